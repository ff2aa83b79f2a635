package jp.co.ixdenix.swak.db.fluentinterface;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import jp.co.ixdenix.swak.core.inject.SWAKInjector;
import jp.co.ixdenix.swak.db.ExDBEntityManager;
import jp.co.ixdenix.swak.db.ExDBFactory;
import jp.co.ixdenix.swak.db.ExDBNativeSQLQuery;
import jp.co.ixdenix.swak.db.typesafe.ExDBField;
import jp.co.ixdenix.swak.db.typesafe.ExDBMeta;
import jp.co.ixdenix.swak.db.typesafe.ExDBNativeSQLUtil;

/**
 * FluentInterface形式でSQL文を作成するユーティリティ
 */
class ExDBNativeSQLHelper {

    /** コンストラクター */
    private ExDBNativeSQLHelper() {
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
    public static ExDBNativeSQLQuery buildSelect(
            ExDBEntityManager pEntityManager,
            ExDBMeta<?> pMeta,
            Map<ExDBField<?, ?>, ExDBMeta<?>> pJoinedMetas,
            String pWhereQuery,
            String pOrderQuery) {

        // Selects every native column of the root from getAllNative(); true makes build map rows
        // back to the entity.
        return build(
                " SELECT " + pMeta.getAllNative() + " FROM " + pMeta.getAliasExpression(),
                pEntityManager,
                pMeta,
                pJoinedMetas,
                pWhereQuery,
                pOrderQuery,
                true);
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
    public static ExDBNativeSQLQuery buildSelectDistinct(
            ExDBEntityManager pEntityManager,
            ExDBMeta<?> pMeta,
            Map<ExDBField<?, ?>, ExDBMeta<?>> pJoinedMetas,
            String pWhereQuery,
            String pOrderQuery) {

        return build(" SELECT DISTINCT "
                + pMeta.getAllNative() + " FROM " + pMeta.getAliasExpression(),
                pEntityManager,
                pMeta,
                pJoinedMetas,
                pWhereQuery,
                pOrderQuery,
                true);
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
    public static ExDBNativeSQLQuery buildSelectCount(
            ExDBEntityManager pEntityManager,
            ExDBMeta<?> pMeta,
            Map<ExDBField<?, ?>, ExDBMeta<?>> pJoinedMetas,
            String pWhereQuery,
            String pOrderQuery) {
        // A count is not an entity, so false skips addEntity and addJoin; the ORDER BY text is
        // not appended.
        return build(
                " SELECT "
                        + " COUNT " + ExDBNativeSQLUtil._$("*")
                        + " FROM "
                        + pMeta.getAliasExpression(),

                pEntityManager,
                pMeta,
                pJoinedMetas,
                pWhereQuery,
                "",
                false);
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
     * @param pResultAsEntity 結果オブジェクトがエンティティであるか否か
     * @return クエリ
     */
    private static ExDBNativeSQLQuery build(
            String pQueryType,
            ExDBEntityManager pEntityManager,
            ExDBMeta<?> pMeta,
            Map<ExDBField<?, ?>, ExDBMeta<?>> pJoinedMetas,
            String pWhereQuery,
            String pOrderQuery,
            boolean pResultAsEntity) {

        StringBuilder sb = new StringBuilder();

        // SELECT句構築
        sb.append(pQueryType);

        // Root first, then each join in map iteration order; bind receives them in that order.
        List<ExDBMeta<?>> allAliases = new LinkedList<ExDBMeta<?>>();
        {
            // メタ追加
            allAliases.add(pMeta);

            // FROMJOIN句構築
            for (Entry<ExDBField<?, ?>, ExDBMeta<?>> entry : pJoinedMetas.entrySet()) {
                allAliases.add(entry.getValue());

                // Emits " INNER JOIN <field> AS <meta> "; a plain inner join, so root rows with no
                // match drop out. Joined entities are attached through addJoin below.
                sb.append(" INNER JOIN ");
                sb.append(entry.getKey().toString());
                sb.append(" ");
                sb.append(" AS ");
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
            sb.append(ExDBNativeSQLUtil._$ORDER_BY(pOrderQuery));
        }

        ExDBFactory factory = SWAKInjector.getInstance(ExDBFactory.class);
        // Bind runs before addEntity and addJoin, so the aliases are already set when the mappings
        // are added.
        ExDBNativeSQLQuery query = factory.createExDBNativeSQLQuery(
                pEntityManager.getEntityManager(), sb.toString())
                .bind(allAliases.toArray(new ExDBMeta<?>[allAliases.size()]));

        // 結果オブジェクトがエンティティのとき
        if (pResultAsEntity) {
            // Root is mapped under its alias to its entity class.
            query.addEntity(pMeta.getAlias(), pMeta.getEntityClass());

            // Walks the same unchanged map again, so addJoin calls follow the same order as the
            // JOIN text.
            for (Entry<ExDBField<?, ?>, ExDBMeta<?>> entry : pJoinedMetas.entrySet()) {
                query.addJoin(entry.getValue().getAlias(), entry.getKey().toString());
            }
        }

        return query;
    }
}
