package jp.co.ixdenix.swak.db;

import javax.persistence.EntityManager;

/**
 * ファクトリーのインターフェースです。
 * （拡張DB用）
 */
public interface ExDBFactory {

    /**
     * クローズ可能なエンティティマネージャーを作成します。
     *
     * @return エンティティマネージャー
     */
    CloseableExDBEntityManager createExDBEntityManager();

    /**
     * エンティティマネージャーを作成します。
     *
     * @param entityManager エンティティマネージャー
     * @return エンティティマネージャー
     */
    ExDBEntityManager createExDBEntityManager(EntityManager entityManager);

    /**
     * create JPQLによるクエリを作成します
     *
     * @param entityManager エンティティマネージャー
     * @param schema JPQL
     * @return クエリ
     */
    ExDBJPQLQuery createExDBJPQLQuery(EntityManager entityManager, String schema);

    /**
     * create JPQLによるクエリを作成します。
     *
     * @param <T> 戻り値タイプ
     * @param entityManager エンティティマネージャー
     * @param schema スキーマ
     * @param resultClass 戻り値タイプ
     * @return クエリ
     */
    <T> ExDBJPQLQuery createExDBJPQLQuery(EntityManager entityManager, String schema, Class<T> resultClass);

    /**
     * create NativeSQLによるクエリを作成します
     *
     * @param entityManager エンティティマネージャー
     * @param schema SQL
     * @return クエリ
     */
    ExDBNativeSQLQuery createExDBNativeSQLQuery(EntityManager entityManager, String schema);
}
