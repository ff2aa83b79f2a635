/*
 * Middle stage of the JPQL fluent builder, made by where() on ExDBJPQLSelectFrom with the WHERE
 * text. orderBy moves on to a new ExDBJPQLOrderBy carrying that text, while the build methods call
 * ExDBJPQLHelper with an empty ORDER BY.
 */
package jp.co.ixdenix.swak.db.fluentinterface;

import java.util.Map;

import jp.co.ixdenix.swak.db.ExDBEntityManager;
import jp.co.ixdenix.swak.db.ExDBJPQLQuery;
import jp.co.ixdenix.swak.db.typesafe.ExDBField;
import jp.co.ixdenix.swak.db.typesafe.ExDBMeta;

/**
 * WHERE句をビルドするクエリビルダ
 */
public class ExDBJPQLWhere {

    /** エンティティマネージャ */
    private ExDBEntityManager entityManager_;
    /** Join元オブジェクト */
    private ExDBMeta<?> meta_;
    /** 結合したMetaのMap */
    private Map<ExDBField<?, ?>, ExDBMeta<?>> joinedMetas_;
    /** WHERE句 */
    private String whereQuery_;

    /**
     * コンストラクター
     *
     * @param pEntityManager エンティティマネージャ
     * @param pMeta         Join元のオブジェクト
     * @param pJoinedMetas  JOIN先のMetaのMap
     * @param pWhereQuery   作成済みWHERE句
     */
    protected ExDBJPQLWhere(ExDBEntityManager pEntityManager,
            ExDBMeta<?> pMeta,
            Map<ExDBField<?, ?>, ExDBMeta<?>> pJoinedMetas, String pWhereQuery) {
        entityManager_ = pEntityManager;
        meta_ = pMeta;
        // Shares the map with the ExDBJPQLSelectFrom that created this object, so joins added
        // there later still reach the query.
        joinedMetas_ = pJoinedMetas;
        whereQuery_ = pWhereQuery;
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
        // Items are joined with commas and each gets a trailing space: orderBy("x ASC", "y") gives
        // "x ASC ,y "; no items give an empty string, which the helper skips.
        for (String order : pOrders) {
            sb.append(sep);
            sb.append(order);
            sb.append(" ");

            sep = ",";
        }
        String orderQuery = sb.toString();

        return new ExDBJPQLOrderBy(entityManager_, meta_, joinedMetas_,
                whereQuery_,
                orderQuery);
    }

    /**
     * SELECTクエリ構築
     *
     * @return クエリ
     */
    public ExDBJPQLQuery buildSelect() {
        // The WHERE text goes in as given; the helper adds " WHERE " only when it is not blank
        // after trimming, and the text must not be null, since the helper trims it.
        return ExDBJPQLHelper.buildSelect(entityManager_, meta_, joinedMetas_, whereQuery_, "");
    }

    /**
     * SELECT DISTINCTクエリ構築
     *
     * @return クエリ
     */
    public ExDBJPQLQuery buildSelectDistinct() {
        return ExDBJPQLHelper.buildSelectDistinct(entityManager_, meta_, joinedMetas_, whereQuery_, "");
    }

    /**
     * SELECT COUNTクエリ構築
     *
     * @return クエリ
     */
    public ExDBJPQLQuery buildSelectCount() {
        return ExDBJPQLHelper.buildSelectCount(entityManager_, meta_, joinedMetas_, whereQuery_, "");
    }
}
