package jp.co.ixdenix.swak.db.fluentinterface;

import java.util.LinkedHashMap;
import java.util.Map;

import jp.co.ixdenix.swak.db.ExDBEntityManager;
import jp.co.ixdenix.swak.db.ExDBNativeSQLQuery;
import jp.co.ixdenix.swak.db.typesafe.ExDBField;
import jp.co.ixdenix.swak.db.typesafe.ExDBMeta;

/**
 * {@link ExDBNativeSQL}のNativeSQL生成時のFluentインターフェース.
 */
public class ExDBNativeSQLSelectFrom {

    /** エンティティマネージャ. */
    private ExDBEntityManager entityManager_;

    /** 指定されたDSLマッピング. */
    private ExDBMeta<?> meta_;

    /** Joinされたテーブルのメタデータ. */
    private Map<ExDBField<?, ?>, ExDBMeta<?>> joinedMetas_;

    /**
     * コンストラクタ.
     *
     * @param pEntityManager JPAエンティティマネージャ
     * @param pMeta マッピング
     */
    public ExDBNativeSQLSelectFrom(final ExDBEntityManager pEntityManager, final ExDBMeta<?> pMeta) {
        entityManager_ = pEntityManager;
        meta_ = pMeta;
        // A fresh map per builder. The same map object is handed on to the WHERE and ORDER
        // builders.
        joinedMetas_ = new LinkedHashMap<ExDBField<?, ?>, ExDBMeta<?>>();
    }

    /**
     * 指定されたマッピング、JOIN条件でJOIN句を追加する.
     *
     * @param pAssosiationField 関連付けフィールド
     * @param pJoinedMeta JOINマッピング
     * @return JOIN指定結果
     */
    public ExDBNativeSQLSelectFrom joinFetch(final ExDBField<?, ?> pAssosiationField, final ExDBMeta<?> pJoinedMeta) {
        // Keyed by association field, so joining the same field twice replaces the earlier meta.
        // Joins are emitted in call order.
        joinedMetas_.put(pAssosiationField, pJoinedMeta);
        return this;
    }

    /**
     * 指定されたWHERE句でWHERE句文字列を作成する.
     *
     * @param pWhereQuery WHERE句文字列
     * @return WHERE指定結果
     */
    public ExDBNativeSQLWhere where(String pWhereQuery) {
        // The join map is passed by reference. A later joinFetch on this object also changes the
        // map held by the returned builder.
        return new ExDBNativeSQLWhere(entityManager_, meta_, joinedMetas_, pWhereQuery);
    }

    /**
     * 指定されたORDER句でORDER句を作成する.
     *
     * @param pOrders ORDER句
     * @return ORDER指定結果
     */
    public ExDBNativeSQLOrderBy orderBy(String... pOrders) {

        // Each entry gets a trailing space and entries are comma-separated. For example, ("a", "b
        // DESC") gives "a ,b DESC ". No arguments give an empty clause.
        StringBuffer sb = new StringBuffer();
        String sep = "";
        for (String order : pOrders) {
            sb.append(sep);
            sb.append(order);
            sb.append(" ");
            sep = ",";
        }

        String orderQuery = sb.toString();

        // No WHERE was given on this path, so an empty WHERE string is passed.
        return new ExDBNativeSQLOrderBy(entityManager_, meta_, joinedMetas_, "", orderQuery);
    }

    /**
     * 指定されたSELECT句で{@link ExDBNativeSQLQuery}を生成する.
     *
     * @return {@link IExDBQuery}
     */
    public ExDBNativeSQLQuery buildSelect() {
        // Builds with empty WHERE and ORDER strings.
        return ExDBNativeSQLHelper.buildSelect(entityManager_, meta_, joinedMetas_, "", "");
    }

    /**
     * 指定されたSELECT句で{@link ExDBNativeSQLQuery}を生成する.
     *
     * 重複行を排除して取得する場合はこちらを使用する。
     *
     * @return {@link IExDBQuery}
     */
    public ExDBNativeSQLQuery buildSelectDistinct() {
        return ExDBNativeSQLHelper.buildSelectDistinct(entityManager_, meta_, joinedMetas_, "", "");
    }

    /**
     * 指定されたSELECT句で{@link ExDBNativeSQLQuery}を生成する.
     *
     * @return {@link IExDBQuery}
     */
    public ExDBNativeSQLQuery buildSelectCount() {
        return ExDBNativeSQLHelper.buildSelectCount(entityManager_, meta_, joinedMetas_, "", "");
    }

}
