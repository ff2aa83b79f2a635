/*
 * Final stage of the JPQL fluent builder: it keeps the root meta, the joined metas, the WHERE text
 * and a growing ORDER BY text, and its build methods hand all of these to ExDBJPQLHelper to
 * produce an ExDBJPQLQuery. orderBy changes this object and returns it, so repeated calls
 * accumulate.
 */
package jp.co.ixdenix.swak.db.fluentinterface;

import java.util.Map;

import jp.co.ixdenix.swak.db.ExDBEntityManager;
import jp.co.ixdenix.swak.db.ExDBJPQLQuery;
import jp.co.ixdenix.swak.db.typesafe.ExDBField;
import jp.co.ixdenix.swak.db.typesafe.ExDBMeta;

/**
 * ORDER句をビルドするクエリビルダ
 */
public class ExDBJPQLOrderBy {

    /** エンティティマネージャ */
    private ExDBEntityManager entityManager_;
    /** Join元オブジェクト */
    private ExDBMeta<?> meta_;
    /** 結合したMetaのMap */
    private Map<ExDBField<?, ?>, ExDBMeta<?>> joinedMetas_;
    /** WHERE句 */
    private String whereQuery_;
    /** ORDER句 */
    private String orderQuery_;

    /**
     * コンストラクター
     *
     * @param pEntityManager エンティティマネージャ
     * @param pMeta         Join元のオブジェクト
     * @param pJoinedMetas  JOIN先のMetaのMap
     * @param pWhereQuery   作成済みWHERE句
     * @param pOrderQuery   作成済みORDER句
     */
    protected ExDBJPQLOrderBy(ExDBEntityManager pEntityManager,
            ExDBMeta<?> pMeta,
            Map<ExDBField<?, ?>, ExDBMeta<?>> pJoinedMetas,
            String pWhereQuery, String pOrderQuery) {
        entityManager_ = pEntityManager;
        meta_ = pMeta;
        // Stores the caller's map itself, not a copy.
        joinedMetas_ = pJoinedMetas;
        whereQuery_ = pWhereQuery;
        orderQuery_ = pOrderQuery;
    }

    /**
     * ORDER句構築
     *
     * @param pOrders     ORDER句
     * @return クエリビルダ
     */
    public ExDBJPQLOrderBy orderBy(String... pOrders) {
        StringBuffer sb = new StringBuffer();

        // 作成済みORDER句追加
        String sep = "";
        // Continuing an existing order list needs a comma first; orderQuery_ must not be null
        // here.
        if (!"".equals(orderQuery_.trim())) {
            sb.append(orderQuery_);

            sep = ",";
        }

        // ORDER句追加
        for (String order : pOrders) {
            // Each item is followed by a space: with "a " already held, orderBy("b", "c") yields
            // "a ,b ,c ".
            sb.append(sep);
            sb.append(order);
            sb.append(" ");

            sep = ",";
        }

        // クエリ再構築
        orderQuery_ = sb.toString();

        return this;
    }

    /**
     * SELECTクエリ構築
     *
     * @return クエリ
     */
    public ExDBJPQLQuery buildSelect() {
        // The helper appends ORDER BY only if the text is not blank after trimming.
        return ExDBJPQLHelper.buildSelect(entityManager_, meta_, joinedMetas_, whereQuery_,
                orderQuery_);
    }

    /**
     * SELECT DISTINCTクエリ構築
     *
     * @return クエリ
     */
    public ExDBJPQLQuery buildSelectDistinct() {
        return ExDBJPQLHelper.buildSelectDistinct(entityManager_, meta_, joinedMetas_, whereQuery_,
                orderQuery_);
    }

    /**
     * SELECT COUNTクエリ構築
     *
     * @return クエリ
     */
    public ExDBJPQLQuery buildSelectCount() {
        // The order text is passed but ExDBJPQLHelper.buildSelectCount drops it, so a count query
        // never has ORDER BY.
        return ExDBJPQLHelper.buildSelectCount(entityManager_, meta_, joinedMetas_, whereQuery_,
                orderQuery_);
    }
}
