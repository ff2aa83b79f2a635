package jp.co.ixdenix.swak.db.fluentinterface;

import java.util.LinkedHashMap;
import java.util.Map;

import jp.co.ixdenix.swak.db.ExDBEntityManager;
import jp.co.ixdenix.swak.db.ExDBJPQLQuery;
import jp.co.ixdenix.swak.db.typesafe.ExDBField;
import jp.co.ixdenix.swak.db.typesafe.ExDBMeta;

/**
 * SELECT〜FROMをビルドするクエリビルダ
 */
public class ExDBJPQLSelectFrom {

    /** エンティティマネージャ */
    private ExDBEntityManager entityManager_;
    /** Join元オブジェクト */
    private ExDBMeta<?> meta_;
    /** 結合したMetaのMap */
    private Map<ExDBField<?, ?>, ExDBMeta<?>> joinedMetas_;

    /**
     * コンストラクター
     *
     * @param pEntityManager エンティティマネージャ
     * @param pMeta         Join元のオブジェクト
     */
    public ExDBJPQLSelectFrom(ExDBEntityManager pEntityManager, ExDBMeta<?> pMeta) {
        entityManager_ = pEntityManager;
        meta_ = pMeta;
        // Keyed by association field: joining the same field twice keeps only the last meta, and
        // join order in the query follows call order.
        joinedMetas_ = new LinkedHashMap<ExDBField<?, ?>, ExDBMeta<?>>();
    }

    /**
     * JOIN句構築
     *
     * @param pAssosiationField          結合先プロパティ
     * @param pJoinedMeta   JOIN先のオブジェクト
     * @return クエリビルダ
     */
    public ExDBJPQLSelectFrom joinFetch(ExDBField<?, ?> pAssosiationField,
            ExDBMeta<?> pJoinedMeta) {
        // 結合対象のMetaを保持
        joinedMetas_.put(pAssosiationField, pJoinedMeta);

        // 自分自身を返却
        return this;
    }

    /**
     * WHERE句構築
     *
     * @param pWhereQuery   WHERE句
     * @return クエリビルダ
     */
    public ExDBJPQLWhere where(String pWhereQuery) {
        // The same map is passed on, so joinFetch calls made after where() still affect the
        // returned builder's query.
        return new ExDBJPQLWhere(entityManager_, meta_, joinedMetas_,
                pWhereQuery);
    }

    /**
     * ORDER句構築
     *
     * @param pOrders ORDER句
     * @return クエリビルダ
     */
    public ExDBJPQLOrderBy orderBy(String... pOrders) {
        StringBuffer sb = new StringBuffer();

        // ORDER句
        String sep = "";
        // Items are joined with "," and each gets a trailing space; e.g. orderBy("a", "b desc")
        // gives "a ,b desc ". No items give "", which skips ORDER BY.
        for (String order : pOrders) {
            sb.append(sep);
            sb.append(order);
            sb.append(" ");

            sep = ",";
        }
        String orderQuery = sb.toString();

        // Empty WHERE text, not null, because the helper trims it.
        return new ExDBJPQLOrderBy(entityManager_, meta_, joinedMetas_, "",
                orderQuery);
    }

    /**
     * SELECTクエリ構築
     *
     * @return クエリ
     */
    public ExDBJPQLQuery buildSelect() {
        // Empty strings rather than null, since the helper trims both clauses.
        return ExDBJPQLHelper.buildSelect(entityManager_, meta_, joinedMetas_, "", "");
    }

    /**
     * SELECT DISTINCTクエリ構築
     *
     * @return クエリ
     */
    public ExDBJPQLQuery buildSelectDistinct() {
        return ExDBJPQLHelper.buildSelectDistinct(entityManager_, meta_, joinedMetas_, "", "");
    }

    /**
     * SELECT COUNTクエリ構築
     *
     * @return クエリ
     */
    public ExDBJPQLQuery buildSelectCount() {
        return ExDBJPQLHelper.buildSelectCount(entityManager_, meta_, joinedMetas_, "", "");
    }
}
