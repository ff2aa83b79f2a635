package jp.co.ixdenix.swak.db.fluentinterface;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import jp.co.ixdenix.swak.core.inject.SWAKInjector;
import jp.co.ixdenix.swak.db.ExDBEntityManager;
import jp.co.ixdenix.swak.db.ExDBFactory;
import jp.co.ixdenix.swak.db.ExDBJPQLQuery;
import jp.co.ixdenix.swak.db.typesafe.ExDBField;
import jp.co.ixdenix.swak.db.typesafe.ExDBJPQLUtil;
import jp.co.ixdenix.swak.db.typesafe.ExDBMeta;

/**
 * FluentInterface形式でSQL文を作成するユーティリティ
 */
class ExDBJPQLHelper {

    /** コンストラクター */
    private ExDBJPQLHelper() {
        // なにもしない
    }

    // ======================================
    // SELECT句生成
    // ======================================
    /**
     * SELECTクエリ構築
     *
     * @param pEntityManager エンティティマネージャ
     * @param pMeta メタ
     * @param pJoinedMetas 結合したMetaのMap
     * @param pWhereQuery WHERE句
     * @param pOrderQuery ORDER句
     * @return クエリ
     */
    public static ExDBJPQLQuery buildSelect(ExDBEntityManager pEntityManager, ExDBMeta<?> pMeta,
            Map<ExDBField<?, ?>, ExDBMeta<?>> pJoinedMetas,
            String pWhereQuery, String pOrderQuery) {
        // Gives " SELECT <meta> FROM <alias expression>"; build then appends the joins, WHERE and
        // ORDER BY.
        return build(" SELECT " + pMeta + " FROM " + pMeta.getAliasExpression(), pEntityManager, pMeta,
                pJoinedMetas, pWhereQuery, pOrderQuery);
    }

    /**
     * SELECT DISTINCTクエリ構築
     *
     * @param pEntityManager エンティティマネージャ
     * @param pMeta メタ
     * @param pJoinedMetas 結合したMetaのMap
     * @param pWhereQuery WHERE句
     * @param pOrderQuery ORDER句
     * @return クエリ
     */
    public static ExDBJPQLQuery buildSelectDistinct(ExDBEntityManager pEntityManager, ExDBMeta<?> pMeta,
            Map<ExDBField<?, ?>, ExDBMeta<?>> pJoinedMetas,
            String pWhereQuery, String pOrderQuery) {
        return build(" SELECT DISTINCT " + pMeta + " FROM " + pMeta.getAliasExpression(), pEntityManager, pMeta,
                pJoinedMetas, pWhereQuery, pOrderQuery);
    }

    /**
     * SELECT COUNTクエリ構築
     *
     * @param pEntityManager エンティティマネージャ
     * @param pMeta メタ
     * @param pJoinedMetas 結合したMetaのMap
     * @param pWhereQuery WHERE句
     * @param pOrderQuery ORDER句
     * @return クエリ
     */
    public static ExDBJPQLQuery buildSelectCount(
            ExDBEntityManager pEntityManager,
            ExDBMeta<?> pMeta,
            Map<ExDBField<?, ?>, ExDBMeta<?>> pJoinedMetas,
            String pWhereQuery,
            String pOrderQuery) {
        // Counts via ExDBJPQLUtil.$(pMeta) on the root; joins are still appended by build, the
        // ORDER BY text is not.
        return build(
                " SELECT "
                        + " COUNT " + ExDBJPQLUtil.$(pMeta)
                        + " FROM "
                        + pMeta.getAliasExpression(),

                pEntityManager,
                pMeta,
                pJoinedMetas,
                pWhereQuery,
                "");
    }

    // ======================================
    // クエリ構築
    // ======================================
    /**
     * クエリ構築
     *
     * @param pQueryType クエリタイプ
     * @param pEntityManager エンティティマネージャ
     * @param pMeta メタ
     * @param pJoinedMetas 結合したMetaのMap
     * @param pWhereQuery WHERE句
     * @param pOrderQuery ORDER句
     * @return クエリ
     */
    private static ExDBJPQLQuery build(String pQueryType, ExDBEntityManager pEntityManager, ExDBMeta<?> pMeta,
            Map<ExDBField<?, ?>, ExDBMeta<?>> pJoinedMetas,
            String pWhereQuery, String pOrderQuery) {
        StringBuffer sb = new StringBuffer();

        // SELECT句構築
        sb.append(pQueryType);

        // Bound in the order the aliases appear: root first, then each join in map iteration
        // order.
        List<ExDBMeta<?>> allAliases = new LinkedList<ExDBMeta<?>>();
        {
            // メタ追加
            allAliases.add(pMeta);

            // FROMJOIN句構築
            for (Entry<ExDBField<?, ?>, ExDBMeta<?>> entry : pJoinedMetas.entrySet()) {
                allAliases.add(entry.getValue());

                // Every join is an inner fetch join, so root rows with no matching joined row drop
                // out of the result and the count.
                sb.append(" INNER JOIN FETCH ");
                sb.append(entry.getKey().toString());
                sb.append(" ");
                sb.append(entry.getValue().toString());
                sb.append(" ");
            }

        }

        // WHERE句
        if (!"".equals(pWhereQuery.trim())) {
            // Reached only for non-blank text; a null clause throws NullPointerException at the
            // trim check above.
            sb.append(" WHERE " + pWhereQuery);
        }

        // ORDER-BY句
        if (!"".equals(pOrderQuery.trim())) {
            // Same rule for the order text: blank skips the clause and null throws.
            sb.append(ExDBJPQLUtil.$ORDER_BY(pOrderQuery));
        }

        // The factory is looked up from the injector on every build.
        ExDBFactory factory = SWAKInjector.getInstance(ExDBFactory.class);
        // Alias array length equals 1 plus the number of joins.
        return factory.createExDBJPQLQuery(pEntityManager.getEntityManager(), sb.toString())
                .bind(allAliases.toArray(new ExDBMeta<?>[allAliases.size()]));
    }
}
