package jp.co.ixdenix.swak.db;

import java.sql.Connection;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityTransaction;
import javax.persistence.FlushModeType;

import jp.co.ixdenix.swak.db.fluentinterface.ExDBJPQLSelectFrom;
import jp.co.ixdenix.swak.db.fluentinterface.ExDBNativeSQLSelectFrom;
import jp.co.ixdenix.swak.db.param.ExDBLockModeType;
import jp.co.ixdenix.swak.db.typesafe.ExDBEntity;
import jp.co.ixdenix.swak.db.typesafe.ExDBMeta;
import jp.co.ixdenix.swak.db.typesafe.ExDBPrimaryKey;

/**
 * エンティティマネージャーのインターフェースです。
 * （拡張DB用）
 */
public interface ExDBEntityManager {

    /**
     * Make an instance managed and persistent.
     *
     * @param <E> エンティティ
     * @param entity エンティティ
     * @throws EntityExistsException if the entity already exists.  (If the entity already exists, the EntityExistsException may be thrown when the persist operation is invoked, or the EntityExistsException or another PersistenceException may be thrown at flush or commit time.)
     * @throws IllegalArgumentException if the instance is not an entity
     * @throws TransactionRequiredException if there is no transaction and the persistence context is of type PersistenceContextType.TRANSACTION
     * @throws PersistenceException if the operation fails due to general API failure
     */
    <E extends ExDBEntity<E, ?>> void persist(E entity);

    /**
     * 複数のエンティティを登録します。
     *
     * @param <E> エンティティ
     * @param entities エンティティ
     */
    <E extends ExDBEntity<E, ?>> void persist(Iterable<E> entities);

    /**
     * Remove the entity instance (it must be of managed type) from the persistence context and make it removed.
     *
     * @param <E> エンティティ
     * @param entity エンティティ
     * @throws IllegalArgumentException if the instance is not an entity
     * @throws TransactionRequiredException if there is no transaction and the persistence context is of type PersistenceContextType.TRANSACTION
     */
    <E extends ExDBEntity<E, ?>> void remove(E entity);

    /**
     * Remove the entity instance (it must be of managed type) from the persistence context and make it removed.
     *
     * @param <E> エンティティ
     * @param primaryKey エンティティ
     * @throws IllegalArgumentException if the instance is not an entity
     * @throws TransactionRequiredException if there is no transaction and the persistence context is of type PersistenceContextType.TRANSACTION
     */
    <E extends ExDBEntity<E, PK>, PK extends ExDBPrimaryKey<E, PK>> void remove(PK primaryKey);

    /**
     * Remove the entity instance (it must be of managed type) from the persistence context and make it removed.
     *
     * @param <E> エンティティ
     * @param entities エンティティ
     * @throws IllegalArgumentException if the instance is not an entity
     * @throws TransactionRequiredException if there is no transaction and the persistence context is of type PersistenceContextType.TRANSACTION
     */
    <E extends ExDBEntity<E, ?>> void remove(Iterable<E> entities);

    /**
     * すべてを削除します。
     *
     * @param <E> エンティティ
     * @param entityClass エンティティクラス
     */
    <E extends ExDBEntity<E, ?>> void removeAll(Class<E> entityClass);

    /**
     * Refresh the state of the instance from the database, overwriting changes made to the entity, if any.
     *
     * @param <E> エンティティ
     * @param entity エンティティ
     * @throws IllegalArgumentException if the instance is not an entity or the entity is not managed
     * @throws TransactionRequiredException if invoked on a container-managed entity manager of type PersistenceContextType.TRANSACTION and there is no transaction
     * @throws EntityNotFoundException if the entity no longer exists in the database
     */
    <E extends ExDBEntity<E, ?>> void refresh(E entity);

    /**
     * Refresh the state of the instance from the database, overwriting changes made to the entity, if any.
     *
     * @param <E> エンティティ
     * @param entities エンティティ
     * @throws IllegalArgumentException if the instance is not an entity or the entity is not managed
     * @throws TransactionRequiredException if invoked on a container-managed entity manager of type PersistenceContextType.TRANSACTION and there is no transaction
     * @throws EntityNotFoundException if the entity no longer exists in the database
     */
    <E extends ExDBEntity<E, ?>> void refresh(Iterable<E> entities);

    /**
     * すべて検索します。
     *
     * @param <E> エンティティ
     * @param entityClass エンティティタイプ
     * @return リスト
     */
    <E extends ExDBEntity<E, ?>> List<E> findAll(Class<E> entityClass);

    /**
     * すべてカウントします。
     *
     * @param <E> エンティティ
     * @param entityClass エンティティタイプ
     * @return 件数
     */
    <E extends ExDBEntity<E, ?>> long countAll(Class<E> entityClass);

    /**
     * 主キーを指定して検索します。
     *
     * @param <E> エンティティ
     * @param <PK> 主キー
     * @param entity エンティティ
     * @return エンティティ
     */
    <E extends ExDBEntity<E, PK>, PK extends ExDBPrimaryKey<E, PK>> E findByPK(E entity);

    /**
     * 主キーを指定して検索します。
     *
     * @param <E> エンティティ
     * @param <PK> 主キー
     * @param entity エンティティ
     * @param lockModeType ロックモードタイプ
     * @return エンティティ
     */
    <E extends ExDBEntity<E, PK>, PK extends ExDBPrimaryKey<E, PK>> E findByPK(E entity, ExDBLockModeType lockModeType);

    /**
     * 主キーを指定して検索します。
     *
     * @param <E> エンティティ
     * @param <PK> 主キー
     * @param primaryKey 主キー
     * @return エンティティ
     */
    <E extends ExDBEntity<E, PK>, PK extends ExDBPrimaryKey<E, PK>> E findByPK(PK primaryKey);

    /**
     * 主キーを指定して検索します。
     *
     * @param <E> エンティティ
     * @param <PK> 主キー
     * @param primaryKey 主キー
     * @param lockModeType ロックモードタイプ
     * @return エンティティ
     */
    <E extends ExDBEntity<E, PK>, PK extends ExDBPrimaryKey<E, PK>> E findByPK(PK primaryKey, ExDBLockModeType lockModeType);

    /**
     * エンティティに設定されている内容で検索します。
     *
     * @param <E> エンティティ
     * @param entity エンティティ
     * @return エンティティ
     */
    <E extends ExDBEntity<E, ?>> E findBy(E entity);

    /**
     * エンティティに設定されている内容でリスト取得します。
     *
     * @param <E> エンティティ
     * @param entity エンティティ
     * @return リスト
     */
    <E extends ExDBEntity<E, ?>> List<E> findListBy(E entity);

    /**
     * エンティティに設定されている内容で件数取得します。
     *
     * @param <E> エンティティ
     * @param entity エンティティ
     * @return 件数
     */
    <E extends ExDBEntity<E, ?>> long countBy(E entity);

    /**
     * Lock an entity instance that is contained in the persistence context with the specified lock mode type.
     *
     * @param <E> エンティティ
     * @param entity エンティティ
     * @param lockModeType ロックモードタイプ
     * @throws IllegalArgumentException if the instance is not an entity or is a detached entity
     * @throws TransactionRequiredException if there is no transaction or if invoked on a container-managed entity manager of type PersistenceContextType.TRANSACTION and there is no transaction
     * @throws PessimisticLockException if pessimistic locking fails and the transaction is rolled back.
     * @throws LockTimeoutException if pessimistic locking fails and only the statement is rolled back.
     * @throws PersistenceException if the provider detects an error such that the persistence context must be marked for rollback.
     */
    <E extends ExDBEntity<E, ?>> void lock(E entity, ExDBLockModeType lockModeType);

    /**
     * Lock entity instances that are contained in the persistence context with the specified lock mode type.
     *
     * @param <E> エンティティ
     * @param entities エンティティ
     * @param lockModeType ロックモードタイプ
     * @throws IllegalArgumentException if the instance is not an entity or is a detached entity
     * @throws TransactionRequiredException if there is no transaction or if invoked on a container-managed entity manager of type PersistenceContextType.TRANSACTION and there is no transaction
     * @throws PessimisticLockException if pessimistic locking fails and the transaction is rolled back.
     * @throws LockTimeoutException if pessimistic locking fails and only the statement is rolled back.
     * @throws PersistenceException if the provider detects an error such that the persistence context must be marked for rollback.
     */
    <E extends ExDBEntity<E, ?>> void lock(Iterable<E> entities, ExDBLockModeType lockModeType);

    /**
     * フラッシュモードの取得
     *
     * @return FLUSHモード
     */
    FlushModeType getFlushMode();

    /**
     * フラッシュモードの設定
     *
     * @param flushMode フラッシュモード
     */
    void setFlushMode(FlushModeType flushMode);

    /**
     * Synchronize the persistence context to the underlying database.
     *
     * @throws TransactionRequiredException if there is no transaction
     * @throws PersistenceException if the flush fails
     */
    void flush();

    /**
     * Clear the persistence context, causing all managed entities to become detached. Changes made to entities that have not been flushed to the data- base will not be persisted.
     */
    void clear();

    /**
     * Join the persistence context to the current transaction.
     * @throws TransactionRequiredException if there is no transaction.
     */
    void joinTransaction();

    /**
     * トランザクションの取得
     *
     * @return トランザクション
     */
    EntityTransaction getTransaction();

    /**
     * エンティティマネージャーの取得
     *
     * @return エンティティマネージャー
     */
    EntityManager getEntityManager();

    /**
     * エンティティマネージャーの設定
     *
     * @param entityManager エンティティマネージャー
     * @return this
     */
    ExDBEntityManager setEntityManager(EntityManager entityManager);

    /**
     * Return a JDBC connection for a JPA entity manager.
     *
     * @return JDBC Connection
     */
    @Deprecated
    Connection getJDBCConnection();

    /**
     * Make an instance readonly.
     *
     * @param entity エンティティ
     * @param readOnly read only フラグ
     */
    <E extends ExDBEntity<E, ?>> void setReadOnly(E entity, boolean readOnly);

    /**
     * Make an instance readonly.
     *
     * @param entities エンティティ
     * @param readOnly read only フラグ
     */
    <E extends ExDBEntity<E, ?>> void setReadOnly(Iterable<E> entities, boolean readOnly);

    /**
     * create JPQLによるクエリを作成します
     *
     * @param schema JPQL
     * @return クエリ
     */
    ExDBJPQLQuery createJPQL(String schema);

    /**
     * create JPQLによるクエリを作成します。（戻り値あり）
     *
     * @param <T> タイプ
     * @param schema スキーマ
     * @param resultClass 戻り値
     * @return クエリ
     */
    <T> ExDBJPQLQuery createJPQL(String schema, Class<T> resultClass);

    /**
     * create NativeSQLによるクエリを作成します
     *
     * @param schema SQL
     * @return クエリ
     */
    ExDBNativeSQLQuery createNativeSQL(String schema);

    /**
     * select-jpqlによるクエリを作成します
     *
     * @param entityMeta エンティティメタ
     * @return select
     */
    <E extends ExDBEntity<E, ?>> ExDBJPQLSelectFrom selectJPQL(ExDBMeta<E> entityMeta);

    /**
     * select-nativesqlによるクエリを作成します。
     *
     * @param entityMeta エンティティメタ
     * @return select
     */
    <E extends ExDBEntity<E, ?>> ExDBNativeSQLSelectFrom selectNativeSQL(ExDBMeta<E> entityMeta);

    /**
     * マージします。
     *
     * @param <E> エンティティ
     * @param entity エンティティ
     * @return エンティティ
     */
    <E extends ExDBEntity<E, ?>> E merge(E entity);

    /**
     * マージします。
     *
     * @param <E> エンティティ
     * @param entities エンティティ
     * @return エンティティ
     */
    <E extends ExDBEntity<E, ?>> List<E> merge(Iterable<E> entities);

    /**
     * Detach
     *
     * @param entity エンティティ
     */
    <E extends ExDBEntity<E, ?>> void detach(E entity);

    /**
     * Detach
     *
     * @param entities エンティティ
     */
    <E extends ExDBEntity<E, ?>> void detach(Iterable<E> entities);
}
