package jp.co.ixdenix.swak.db;

import java.util.List;

import jp.co.ixdenix.swak.db.typesafe.ExDBMeta;

/**
 * for JPQL Query
 */
public interface ExDBJPQLQuery {

    /**
     * 結果リスト取得
     *
     * @param <T> タイプ
     * @return リスト
     */
    <T> List<T> getResultList();

    /**
     * 1件のみ取得
     *
     * @param <T> タイプ
     * @return 1件
     */
    <T> T getSingleResult();

    /**
     * スクロール
     *
     * @return スクロール
     */
    ExDBScrollableResults getScrollableResults();

    /**
     * resultsの取得
     *
     * @param <T> タイプ
     * @return results
     */
    <T> ExDBResults<T> getResults();

    /**
     * resultsの取得
     *
     * @param <T> タイプ
     * @param containerClazz コンテナクラス
     * @return results
     */
    <T> ExDBResults<T> getResults(Class<? extends EntityContainer> containerClazz);

    /**
     * update用resultsの取得
     *
     * @param <T> タイプ
     * @return results
     */
    <T> ExDBUpdatableResults<T> getUpdatableResults();

    /**
     * executeUpdate
     * @return record count
     */
    int executeUpdate();

    /**
     * setMaxResults
     * @param maxResults max results
     * @return ExDBSQLQuery
     */
    ExDBJPQLQuery setMaxResults(int maxResults);

    /**
     * setFirstResults
     * @param firstResults first results
     * @return ExDBSQLQuery
     */
    ExDBJPQLQuery setFirstResult(int firstResults);

    /**
     * @param name parameter name
     * @param value parameter value
     * @return query
     */
    @Deprecated
    ExDBJPQLQuery setParameter(String name, Object value);

    /**
     * パラメータをバインドします。
     *
     * @param entities エンティティ
     * @return query
     */
    ExDBJPQLQuery bind(ExDBMeta<?>... entities);
}
