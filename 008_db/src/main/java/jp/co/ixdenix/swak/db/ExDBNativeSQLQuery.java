package jp.co.ixdenix.swak.db;

import java.util.List;

import jp.co.ixdenix.swak.db.typesafe.ExDBEntity;
import jp.co.ixdenix.swak.db.typesafe.ExDBMeta;

/**
 * for NativeSQL Query
 */
public interface ExDBNativeSQLQuery {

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
     * executeUpdate
     * @return record count
     */
    int executeUpdate();

    /**
     * setMaxResults
     * @param maxResults max results
     * @return ExDBSQLQuery
     */
    ExDBNativeSQLQuery setMaxResults(int maxResults);

    /**
     * setFirstResults
     * @param firstResults first results
     * @return ExDBSQLQuery
     */
    ExDBNativeSQLQuery setFirstResult(int firstResults);

    /**
     * @param key key
     * @param value value
     * @return query
     */
    @Deprecated
    ExDBNativeSQLQuery setParameter(String key, Object value);

    /**
     * バインドします。
     *
     * @param metas エンティティメタ
     * @return query
     */
    ExDBNativeSQLQuery bind(ExDBMeta<?>... metas);

    /**
     * エンティティを追加します。
     *
     * @param alias エイリアス
     * @param entityClass エンティティクラス
     * @return エンティティマッピングクエリ
     */
    ExDBNativeSQLQuery addEntity(String alias, Class<? extends ExDBEntity<?, ?>> entityClass);

    /**
     * 紐付けエンティティを追加します。
     *
     * @param alias エイリアス
     * @param path パス
     * @return エンティティマッピングクエリ
     */
    ExDBNativeSQLQuery addJoin(String alias, String path);
}
