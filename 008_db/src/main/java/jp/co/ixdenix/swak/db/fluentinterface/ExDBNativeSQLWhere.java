/*
 * Middle stage of the native SQL builder chain, holding the entity manager, root mapping, join map
 * and a WHERE text. orderBy moves on to ExDBNativeSQLOrderBy with a fresh ORDER text and carries
 * the WHERE text along. The build methods instead go straight to ExDBNativeSQLHelper with an empty
 * ORDER text. Unlike the order stage, this one is never changed after construction.
 */
package jp.co.ixdenix.swak.db.fluentinterface;

import java.util.Map;

import jp.co.ixdenix.swak.db.ExDBEntityManager;
import jp.co.ixdenix.swak.db.ExDBNativeSQLQuery;
import jp.co.ixdenix.swak.db.typesafe.ExDBField;
import jp.co.ixdenix.swak.db.typesafe.ExDBMeta;

/**
 * {@link ExDBNativeSQL}のNativeSQL生成時のFluentインターフェース.
 */
public class ExDBNativeSQLWhere {

    /** エンティティマネージャ. */
    private ExDBEntityManager entityManager_;

    /** 指定されたDSLマッピング. */
    private ExDBMeta<?> meta_;

    /** Joinされたテーブルのメタデータ. */
    private Map<ExDBField<?, ?>, ExDBMeta<?>> joinedMetas_;

    /** WHERE句文字列. */
    private String whereQuery_;

    /**
     * コンストラクタ.
     *
     * @param pEntityManager タイプセーフエンティティマネージャ
     * @param pMeta マッピング
     * @param pJoinedMetas joinマッピング
     * @param pWhereQuery WHEREクエリ文字列
     */
    protected ExDBNativeSQLWhere(final ExDBEntityManager pEntityManager, final ExDBMeta<?> pMeta,
            final Map<ExDBField<?, ?>, ExDBMeta<?>> pJoinedMetas, final String pWhereQuery) {
        entityManager_ = pEntityManager;
        meta_ = pMeta;
        // Stored by reference, so it is the same map object that the previous stage filled through
        // joinFetch.
        joinedMetas_ = pJoinedMetas;
        whereQuery_ = pWhereQuery;
    }

    /**
     * 指定されたORDER句でORDER句を追加作成する.
     *
     * @param pOrders ORDER句
     * @return ORDER指定結果
     */
    public ExDBNativeSQLOrderBy orderBy(String... pOrders) {

        // Joins the items with commas, each followed by a space; for example ("id", "name desc")
        // gives "id ,name desc ". With no items the ORDER text is empty.
        StringBuffer sb = new StringBuffer();
        String sep = "";
        for (String order : pOrders) {
            sb.append(sep);
            sb.append(order);
            sb.append(" ");
            sep = ",";
        }

        String orderQuery = sb.toString();

        // A new object is returned, so this WHERE stage can still be reused for other orderings.
        return new ExDBNativeSQLOrderBy(entityManager_, meta_, joinedMetas_, whereQuery_, orderQuery);
    }

    /**
     * 指定されたSELECT句、WHERE句で{@link ExDBNativeSQLQuery}を生成する.
     *
     * @return {@link IExDBQuery}
     */
    public ExDBNativeSQLQuery buildSelect() {
        // The empty string stands for no ORDER clause.
        return ExDBNativeSQLHelper.buildSelect(entityManager_, meta_, joinedMetas_, whereQuery_, "");
    }

    /**
     * 指定されたSELECT句、WHERE句で{@link ExDBNativeSQLQuery}を生成する.
     *
     * 重複行を排除して取得する場合はこちらを使用すること。
     *
     * @return {@link IExDBQuery}
     */
    public ExDBNativeSQLQuery buildSelectDistinct() {
        return ExDBNativeSQLHelper.buildSelectDistinct(entityManager_, meta_, joinedMetas_, whereQuery_, "");
    }

    /**
     * 指定されたSELECT句、WHERE句で{@link ExDBNativeSQLQuery}を生成する.
     *
     * @return {@link IExDBQuery}
     */
    public ExDBNativeSQLQuery buildSelectCount() {
        return ExDBNativeSQLHelper.buildSelectCount(entityManager_, meta_, joinedMetas_, whereQuery_, "");
    }

}
