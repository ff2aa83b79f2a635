/*
 * Keeps the last stage of the native SQL builder chain: the entity manager, root mapping, join
 * map, WHERE text and ORDER text gathered by earlier stages. The build methods pass all five
 * unchanged to ExDBNativeSQLHelper. orderBy may be called again on this stage; it appends to the
 * stored ORDER text and returns this same instance, so every holder of the object sees the longer
 * ORDER text.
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
public class ExDBNativeSQLOrderBy {

    /** エンティティマネージャ. */
    private ExDBEntityManager entityManager_;

    /** 指定されたDSLマッピング. */
    private ExDBMeta<?> meta_;

    /** Joinされたテーブルのメタデータ. */
    private Map<ExDBField<?, ?>, ExDBMeta<?>> joinedMetas_;

    /** WHERE句文字列. */
    private String whereQuery_;

    /** ORDER句文字列. */
    private String orderQuery_;

    /**
     * コンストラクタ.
     *
     * @param pEntityManager タイプセーフエンティティマネージャ
     * @param pMeta マッピング
     * @param pJoinedMetas joinマッピング
     * @param pWhereQuery WHEREクエリ文字列
     * @param pOrderQuery ORDERクエリ文字列
     */
    protected ExDBNativeSQLOrderBy(final ExDBEntityManager pEntityManager, final ExDBMeta<?> pMeta,
            final Map<ExDBField<?, ?>, ExDBMeta<?>> pJoinedMetas, final String pWhereQuery,
            final String pOrderQuery) {
        entityManager_ = pEntityManager;
        meta_ = pMeta;
        // The join map is kept by reference, not copied, so it is the same map object the caller
        // built.
        joinedMetas_ = pJoinedMetas;
        whereQuery_ = pWhereQuery;
        orderQuery_ = pOrderQuery;
    }

    /**
     * 指定されたORDER句でORDER句を追加作成する.
     *
     * @param pOrders ORDER句
     * @return ORDER指定結果
     */
    public ExDBNativeSQLOrderBy orderBy(String... pOrders) {

        StringBuffer sb = new StringBuffer();
        String sep = "";
        // A blank stored ORDER text gets no leading comma. A non-blank one is kept as the first
        // item and puts a comma before the new items.
        if (!"".equals(orderQuery_.trim())) {
            sb.append(orderQuery_);
            sep = ",";
        }

        // Each item is followed by a space, and every item after the first is preceded by a comma.
        // For example, stored "id " plus ("name", "age desc") gives "id ,name ,age desc ". With no
        // items, a non-blank stored text comes back unchanged.
        for (String order : pOrders) {
            sb.append(sep);
            sb.append(order);
            sb.append(" ");
            sep = ",";
        }

        orderQuery_ = sb.toString();

        // Returns this instance rather than a new stage, so chained calls keep adding to the same
        // ORDER text.
        return this;
    }

    /**
     * 指定されたSELECT句、WHERE句、ORDER句で{@link ExDBNativeSQLQuery}を生成する.
     *
     * @return {@link IExDBQuery}
     */
    public ExDBNativeSQLQuery buildSelect() {
        return ExDBNativeSQLHelper.buildSelect(entityManager_, meta_, joinedMetas_, whereQuery_, orderQuery_);
    }

    /**
     * 指定されたSELECT句、WHERE句、ORDER句で{@link ExDBNativeSQLQuery}を生成する.
     *
     * 重複行を排除して取得する場合はこちらを使用すること。
     *
     * @return {@link IExDBQuery}
     */
    public ExDBNativeSQLQuery buildSelectDistinct() {
        return ExDBNativeSQLHelper.buildSelectDistinct(entityManager_, meta_, joinedMetas_, whereQuery_, orderQuery_);
    }

    /**
     * 指定されたSELECT句、WHERE句、ORDER句で{@link ExDBNativeSQLQuery}を生成する.
     *
     * @return {@link IExDBQuery}
     */
    public ExDBNativeSQLQuery buildSelectCount() {
        // The ORDER text is passed to the count builder as well; what it does with it is up to the
        // helper.
        return ExDBNativeSQLHelper.buildSelectCount(entityManager_, meta_, joinedMetas_, whereQuery_, orderQuery_);
    }
}
