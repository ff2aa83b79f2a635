/*
 * Wraps a Hibernate-backed JPA EntityManager and puts argument checks and transaction or
 * managed-state checks in front of most calls, turning HibernateException into
 * PersistenceException. Persist, remove and flush require an active transaction. Example-based
 * lookups, counts and findAll use the native Hibernate Session from getDelegate and its Criteria
 * API. Every Iterable overload loops over the single-entity form, so the first failing element
 * stops the loop after earlier elements were already handled. Query creation goes to the injected
 * ExDBFactory, and the fluent select builders receive this wrapper; the wrapped manager is the
 * only state and can be swapped by setEntityManager.
 */
package jp.co.ixdenix.swak.db.hibernate;

import java.sql.Connection;
import java.util.LinkedList;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityTransaction;
import javax.persistence.FlushModeType;
import javax.persistence.LockModeType;
import javax.persistence.PersistenceException;

import jp.co.ixdenix.swak.core.exception.ExIllegalArgumentException;
import jp.co.ixdenix.swak.core.inject.SWAKInjector;
import jp.co.ixdenix.swak.db.ExDBEntityManager;
import jp.co.ixdenix.swak.db.ExDBFactory;
import jp.co.ixdenix.swak.db.ExDBJPQLQuery;
import jp.co.ixdenix.swak.db.ExDBNativeSQLQuery;
import jp.co.ixdenix.swak.db.configuration.SwakDbConfig;
import jp.co.ixdenix.swak.db.fluentinterface.ExDBJPQLSelectFrom;
import jp.co.ixdenix.swak.db.fluentinterface.ExDBNativeSQLSelectFrom;
import jp.co.ixdenix.swak.db.param.ExDBLockModeType;
import jp.co.ixdenix.swak.db.typesafe.ExDBEntity;
import jp.co.ixdenix.swak.db.typesafe.ExDBMeta;
import jp.co.ixdenix.swak.db.typesafe.ExDBPrimaryKey;

import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.NonUniqueResultException;
import org.hibernate.Session;
import org.hibernate.TypeMismatchException;
import org.hibernate.criterion.Example;
import org.hibernate.criterion.Projections;

/**
 *
 * SWAK用EntityManagerインターフェース実装クラスです。
 *
 */
public class ExDBEntityManagerHibernateImpl implements ExDBEntityManager {

    /** EntityManager */
    private EntityManager entityManager_;

    /**
     * コンストラクタ
     *
     * @param pEntityManager
     *            EntityManagerインスタンス
     */
    public ExDBEntityManagerHibernateImpl(EntityManager pEntityManager) {
        // The field must be set before the next line, because getTransaction reads it; a null
        // manager fails there with NullPointerException.
        entityManager_ = pEntityManager;

        // 有効なトランザクション外で初期化した場合、フラッシュモード設定変更
        if (!getTransaction().isActive()) {
            // The configured flush mode is applied only when no transaction is active, so a
            // manager that is already inside an active transaction keeps whatever mode it has.
            entityManager_.setFlushMode(SwakDbConfig.instance.getFlushMode());
        }
    }

    // ====================================================================== //
    // CRUD //
    // ====================================================================== //
    /*
     * (非 Javadoc)
     *
     * @see jp.co.ixdenix.swak.db.ExDBEntityManager#persist(jp.co.ixdenix.swak.db.typesafe.ExDBEntity)
     */
    @Override
    public <E extends ExDBEntity<E, ?>> void persist(E pEntity) {
        if (pEntity == null) {
            // The null check comes first, so a null argument is reported as NullPointerException
            // even when no transaction is active.
            throw new NullPointerException("Entity is null.");
        }

        // トランザクションが取られていない場合、例外を発生
        if (!getTransaction().isActive()) {
            // Checked before delegating, so nothing is added to the persistence context when there
            // is no active transaction.
            throw new IllegalStateException("Transaction is not active.");
        }

        entityManager_.persist(pEntity);
    }

    /*
     * (非 Javadoc)
     *
     * @see jp.co.ixdenix.swak.db.ExDBEntityManager#persist(java.lang.Iterable)
     */
    @Override
    public <E extends ExDBEntity<E, ?>> void persist(Iterable<E> pEntities) {
        // A null Iterable throws NullPointerException at the loop; a null or failing element stops
        // it, and the entities before it stay persisted.
        for (E entity : pEntities) {
            persist(entity);
        }
    }

    /*
     * (非 Javadoc)
     *
     * @see jp.co.ixdenix.swak.db.ExDBEntityManager#remove(jp.co.ixdenix.swak.db.typesafe.ExDBEntity)
     */
    @Override
    public <E extends ExDBEntity<E, ?>> void remove(E pEntity) {
        if (pEntity == null) {
            throw new NullPointerException("Entity is null.");
        }

        // トランザクションが取られていない場合、例外を発生
        if (!getTransaction().isActive()) {
            throw new IllegalStateException("Transaction is not active.");
        }

        // Entityが切り離されている場合、例外を発生
        if (!entityManager_.contains(pEntity)) {
            // Remove only accepts managed entities; this check reports a detached one as
            // IllegalStateException with the entity in the message instead of the EntityManager's
            // own IllegalArgumentException.
            throw new IllegalStateException("The entity is detached. " + pEntity);
        }

        entityManager_.remove(pEntity);
    }

    /*
     * (非 Javadoc)
     *
     * @see jp.co.ixdenix.swak.db.ExDBEntityManager#remove(java.lang.Iterable)
     */
    @Override
    public <E extends ExDBEntity<E, ?>> void remove(Iterable<E> pEntities) {
        // Same order of checks as remove(E) for each element; a failure stops the loop, and the
        // earlier removals remain pending in the persistence context.
        for (E entity : pEntities) {
            remove(entity);
        }
    }

    /*
     * (非 Javadoc)
     *
     * @see jp.co.ixdenix.swak.db.ExDBEntityManager#remove(jp.co.ixdenix.swak.db.typesafe.ExDBPrimaryKey)
     */
    @Override
    public <E extends ExDBEntity<E, PK>, PK extends ExDBPrimaryKey<E, PK>> void remove(PK pPrimaryKey) {
        if (pPrimaryKey == null) {
            throw new NullPointerException("PrimaryKey is null.");
        }

        // findByPK returns null when no row has this key, and remove(E) then throws
        // NullPointerException "Entity is null.", so a missing row shows up as a null entity.
        remove(findByPK(pPrimaryKey));
    }

    @Override
    public <E extends ExDBEntity<E, ?>> void refresh(E pEntity) {
        if (pEntity == null) {
            throw new NullPointerException("Entity is null.");
        }

        // Unlike persist and remove, no transaction is required; the entity's state is reloaded
        // from the database, overwriting any unflushed changes made to it.
        entityManager_.refresh(pEntity);
    }

    /*
     * (非 Javadoc)
     *
     * @see jp.co.ixdenix.swak.db.ExDBEntityManager#refresh(java.lang.Iterable)
     */
    @Override
    public <E extends ExDBEntity<E, ?>> void refresh(Iterable<E> pEntities) {
        for (E entity : pEntities) {
            refresh(entity);
        }
    }

    /*
     * (非 Javadoc)
     *
     * @see jp.co.ixdenix.swak.db.ExDBEntityManager#findAll(java.lang.Class)
     */
    @Override
    public <E extends ExDBEntity<E, ?>> List<E> findAll(Class<E> pEntityClass) {
        try {
            // A Criteria with no restrictions selects every row of the mapped class; the cast
            // assumes the delegate is a Hibernate Session and throws ClassCastException otherwise.
            Criteria criteria = ((Session) entityManager_.getDelegate()).createCriteria(pEntityClass);
            return criteria.list();
        } catch (HibernateException e) {
            throw new PersistenceException(e);
        }
    }

    /*
     * (非 Javadoc)
     *
     * @see jp.co.ixdenix.swak.db.ExDBEntityManager#countAll(java.lang.Class)
     */
    public <E extends ExDBEntity<E, ?>> long countAll(Class<E> pEntityClass) {
        try {
            // The rowCount projection reduces the query to one count row, so uniqueResult below
            // yields a single value.
            Criteria criteria = ((Session) entityManager_.getDelegate()).createCriteria(pEntityClass).setProjection(
                Projections.rowCount());
            Object result = criteria.uniqueResult();
            // Any Number is accepted and widened to long; a null or non-numeric result raises
            // TypeMismatchException, a HibernateException that the catch below rethrows as
            // PersistenceException.
            if (!(result instanceof Number)) {
                throw new TypeMismatchException("'" + result + "' can not convert to long.");
            }
            return ((Number) result).longValue();
        } catch (HibernateException e) {
            throw new PersistenceException(e);
        }
    }

    /*
     * (非 Javadoc)
     *
     * @see jp.co.ixdenix.swak.db.ExDBEntityManager#findByPK(jp.co.ixdenix.swak.db.typesafe.ExDBEntity)
     */
    @Override
    public <E extends ExDBEntity<E, PK>, PK extends ExDBPrimaryKey<E, PK>> E findByPK(E entity) {
        if (entity == null) {
            throw new NullPointerException("Entity is null.");
        }

        try {
            // The lookup uses the runtime class of the given entity and its primary key, so the
            // entity serves only as a key holder; the cast is unchecked and null comes back when
            // no row matches.
            return (E) entityManager_.find(entity.getClass(), entity.getPrimaryKey());
        } catch (HibernateException e) {
            throw new PersistenceException(e);
        }
    }

    /*
     * (非 Javadoc)
     *
     * @see jp.co.ixdenix.swak.db.ExDBEntityManager#findByPK(jp.co.ixdenix.swak.db.typesafe.ExDBEntity,
     * jp.co.ixdenix.swak.db.param.ExDBLockModeType)
     */
    @Override
    public <E extends ExDBEntity<E, PK>, PK extends ExDBPrimaryKey<E, PK>> E findByPK(E pEntity, ExDBLockModeType pLockMode) {
        if (pEntity == null) {
            throw new NullPointerException("Entity is null.");
        }

        try {
            // Delegates to the key-based overload, which maps the lock mode; a null key from the
            // entity ends there as NullPointerException.
            return findByPK(pEntity.getPrimaryKey(), pLockMode);
        } catch (HibernateException e) {
            throw new PersistenceException(e);
        }
    }

    /*
     * (非 Javadoc)
     *
     * @see jp.co.ixdenix.swak.db.ExDBEntityManager#findByPK(jp.co.ixdenix.swak.db.typesafe.ExDBPrimaryKey)
     */
    @Override
    public <E extends ExDBEntity<E, PK>, PK extends ExDBPrimaryKey<E, PK>> E findByPK(PK pPrimaryKey) {
        if (pPrimaryKey == null) {
            throw new NullPointerException("PrimaryKey is null.");
        }

        try {
            return entityManager_.find(pPrimaryKey.getEntityClass(), pPrimaryKey);
        } catch (HibernateException e) {
            throw new PersistenceException(e);
        }
    }

    /*
     * (非 Javadoc)
     *
     * @see jp.co.ixdenix.swak.db.ExDBEntityManager#findByPK(jp.co.ixdenix.swak.db.typesafe.ExDBPrimaryKey,
     * jp.co.ixdenix.swak.db.param.ExDBLockModeType)
     */
    @Override
    public <E extends ExDBEntity<E, PK>, PK extends ExDBPrimaryKey<E, PK>> E findByPK(PK pPrimaryKey, ExDBLockModeType pLockMode) {
        if (pPrimaryKey == null) {
            throw new NullPointerException("PrimaryKey is null.");
        }

        try {
            LockModeType lockMode;
            // A null pLockMode throws NullPointerException at the switch. READ and WRITE map to
            // the JPA modes of the same name, while PESSIMISTIC maps to PESSIMISTIC_READ, a shared
            // lock.
            switch (pLockMode) {
            case READ:
                lockMode = LockModeType.READ;
                break;
            case WRITE:
                lockMode = LockModeType.WRITE;
                break;
            case PESSIMISTIC:
                lockMode = LockModeType.PESSIMISTIC_READ;
                break;
            default:
                // Reached only by constants not listed above; the exception names the parameter
                // and the value.
                throw new ExIllegalArgumentException("pLockMode", pLockMode.toString());
            }
            // JPA requires a transaction for any lock mode other than NONE, so this find throws
            // TransactionRequiredException when none is active.
            return entityManager_.find(pPrimaryKey.getEntityClass(), pPrimaryKey, lockMode);
        } catch (HibernateException e) {
            throw new PersistenceException(e);
        }
    }

    /*
     * (非 Javadoc)
     *
     * @see jp.co.ixdenix.swak.db.ExDBEntityManager#findBy(jp.co.ixdenix.swak.db.typesafe.ExDBEntity)
     */
    @Override
    public <E extends ExDBEntity<E, ?>> E findBy(E pCondEntity) {
        if (pCondEntity == null) {
            throw new NullPointerException("SearchCondition is null.");
        }

        try {
            // Hibernate's Example turns the condition entity's properties into equality tests and
            // skips null-valued ones by default. No match returns null, and several matches raise
            // NonUniqueResultException.
            return (E) createCriteriaByExample(pCondEntity).uniqueResult();
        } catch (NonUniqueResultException ne) {
            // This catch must come before the HibernateException one because Hibernate's
            // NonUniqueResultException is a subclass of it; only the message is carried into the
            // JPA exception.
            throw new javax.persistence.NonUniqueResultException(ne.getMessage());
        } catch (HibernateException e) {
            throw new PersistenceException(e);
        }
    }

    /*
     * (非 Javadoc)
     *
     * @see
     * jp.co.ixdenix.swak.db.ExDBEntityManager#findListBy(jp.co.ixdenix.swak.db.typesafe.
     * ExDBEntity)
     */
    @Override
    public <E extends ExDBEntity<E, ?>> List<E> findListBy(E pCondEntity) {
        if (pCondEntity == null) {
            throw new NullPointerException("SearchCondition is null.");
        }

        try {
            // Same example matching as findBy, returning all matches; an example whose properties
            // are all null adds no property conditions.
            return createCriteriaByExample(pCondEntity).list();
        } catch (HibernateException e) {
            throw new PersistenceException(e);
        }
    }

    /*
     * (非 Javadoc)
     *
     * @see jp.co.ixdenix.swak.db.ExDBEntityManager#countBy(jp.co.ixdenix.swak.db.typesafe.ExDBEntity)
     */
    @Override
    public <E extends ExDBEntity<E, ?>> long countBy(E pCondEntity) {
        if (pCondEntity == null) {
            throw new NullPointerException("SearchCondition is null.");
        }

        try {
            // Combines the example conditions with a row count, and then checks and widens the
            // count the same way countAll does.
            Object result = createCriteriaByExample(pCondEntity).setProjection(Projections.rowCount()).uniqueResult();

            if (!(result instanceof Number)) {
                throw new TypeMismatchException("'" + result + "' can not convert to long.");
            }

            return ((Number) result).longValue();
        } catch (HibernateException e) {
            throw new PersistenceException(e);
        }
    }

    /*
     * (非 Javadoc)
     *
     * @see jp.co.ixdenix.swak.db.ExDBEntityManager#lock(jp.co.ixdenix.swak.db.typesafe.ExDBEntity)
     */
    @Override
    public <E extends ExDBEntity<E, ?>> void lock(E pEntity, ExDBLockModeType pLockMode) {
        if (pEntity == null) {
            throw new NullPointerException("Entity is null.");
        }

        // Uses the same mapping as findByPK(PK, ExDBLockModeType); a null pLockMode throws
        // NullPointerException at the switch.
        LockModeType lockMode = null;
        switch (pLockMode) {
        case READ:
            lockMode = LockModeType.READ;
            break;
        case WRITE:
            lockMode = LockModeType.WRITE;
            break;
        case PESSIMISTIC:
            lockMode = LockModeType.PESSIMISTIC_READ;
            break;
        }

        // JPA requires the entity to be managed and a transaction to be active here; otherwise it
        // throws IllegalArgumentException or TransactionRequiredException.
        entityManager_.lock(pEntity, lockMode);
    }

    /*
     * (非 Javadoc)
     *
     * @see jp.co.ixdenix.swak.db.ExDBEntityManager#lock(java.lang.Iterable)
     */
    @Override
    public <E extends ExDBEntity<E, ?>> void lock(Iterable<E> pEntities, ExDBLockModeType pLockMode) {
        for (E entity : pEntities) {
            lock(entity, pLockMode);
        }
    }

    /*
     * (非 Javadoc)
     *
     * @see jp.co.ixdenix.swak.db.ExDBEntityManager#getFlushMode()
     */
    @Override
    public FlushModeType getFlushMode() {
        return entityManager_.getFlushMode();
    }

    /*
     * (非 Javadoc)
     *
     * @see jp.co.ixdenix.swak.db.ExDBEntityManager#setFlushMode(javax.persistence.FlushModeType)
     */
    @Override
    public void setFlushMode(FlushModeType pFlushMode) {
        // Overrides the mode the constructor may have taken from SwakDbConfig, for this manager
        // only.
        entityManager_.setFlushMode(pFlushMode);
    }

    /*
     * (非 Javadoc)
     *
     * @see jp.co.ixdenix.swak.db.ExDBEntityManager#flush()
     */
    @Override
    public void flush() {
        // トランザクションが取られていない場合、例外を発生
        if (!getTransaction().isActive()) {
            // Refused up front, so flush runs only inside an active transaction of this manager.
            throw new IllegalStateException("Transaction is not active.");
        }

        entityManager_.flush();
    }

    /*
     * (非 Javadoc)
     *
     * @see jp.co.ixdenix.swak.db.ExDBEntityManager#clear()
     */
    @Override
    public void clear() {
        // All managed entities become detached, and their unflushed changes are discarded.
        entityManager_.clear();
    }

    /*
     * (非 Javadoc)
     *
     * @see jp.co.ixdenix.swak.db.ExDBEntityManager#joinTransaction()
     */
    @Override
    public void joinTransaction() {
        entityManager_.joinTransaction();
    }

    /*
     * (非 Javadoc)
     *
     * @see jp.co.ixdenix.swak.db.ExDBEntityManager#getTransaction()
     */
    @Override
    public EntityTransaction getTransaction() {
        // The constructor, persist, remove and flush all depend on this; JPA throws
        // IllegalStateException here for a JTA entity manager.
        return entityManager_.getTransaction();
    }

    /*
     * (非 Javadoc)
     *
     * @see jp.co.ixdenix.swak.db.ExDBEntityManager#getEntityManager()
     */
    @Override
    public EntityManager getEntityManager() {
        return entityManager_;
    }

    /*
     * (非 Javadoc)
     *
     * @see
     * jp.co.ixdenix.swak.db.ExDBEntityManager#setEntityManager(javax.persistence
     * .EntityManager)
     */
    @Override
    public ExDBEntityManager setEntityManager(EntityManager pEntityManager) {
        // The replacement does not get the configured flush mode that the constructor applies;
        // returning this allows chaining.
        this.entityManager_ = pEntityManager;
        return this;
    }

    // ====================================================================== //
    // Extension //
    // ====================================================================== //
    /*
     * (非 Javadoc)
     *
     * @see jp.co.ixdenix.swak.db.ExDBEntityManager#getJDBCConnection()
     */
    @Override
    @Deprecated
    public Connection getJDBCConnection() {
        try {
            // Hands out the JDBC connection that the Hibernate Session is using, so work done on
            // it shares the session's connection.
            return ((Session) entityManager_.getDelegate()).connection();
        } catch (HibernateException e) {
            throw new PersistenceException(e);
        }
    }

    /*
     * (非 Javadoc)
     *
     * @see
     * jp.co.ixdenix.swak.db.ExDBEntityManager#setReadOnly(jp.co.ixdenix.swak.db.typesafe
     * .ExDBEntity, boolean)
     */
    @Override
    public <E extends ExDBEntity<E, ?>> void setReadOnly(E pEntity, boolean pReadOnly) {
        // The entity goes to the Hibernate Session, which stops dirty-checking a read-only entity,
        // so its changes are not written at flush.
        if (pEntity == null) {
            throw new NullPointerException("Entity is null.");
        }

        ((Session) entityManager_.getDelegate()).setReadOnly(pEntity, pReadOnly);
    }

    /*
     * (非 Javadoc)
     *
     * @see
     * jp.co.ixdenix.swak.db.ExDBEntityManager#setReadOnly(java.lang.Iterable, boolean)
     */
    @Override
    public <E extends ExDBEntity<E, ?>> void setReadOnly(Iterable<E> pEntities, boolean pReadOnly) {
        for (E entity : pEntities) {
            setReadOnly(entity, pReadOnly);
        }
    }

    // ====================================================================== //
    // Query //
    // ====================================================================== //
    /*
     * (非 Javadoc)
     *
     * @see jp.co.ixdenix.swak.db.ExDBEntityManager#createJPQL(java.lang.String)
     */
    @Override
    public ExDBJPQLQuery createJPQL(String pQuery) {
        // The factory is looked up on each call and receives the currently wrapped manager, so a
        // later setEntityManager does not move queries already created.
        return SWAKInjector.getInstance(ExDBFactory.class).createExDBJPQLQuery(entityManager_, pQuery);
    }

    /*
     * (非 Javadoc)
     *
     * @see jp.co.ixdenix.swak.db.ExDBEntityManager#createJPQL(java.lang.String,
     * java.lang.Class)
     */
    @Override
    public <T> ExDBJPQLQuery createJPQL(String pQuery, Class<T> clazz) {
        // Same as the untyped form, but the query is created with clazz as its result type.
        return SWAKInjector.getInstance(ExDBFactory.class).createExDBJPQLQuery(entityManager_, pQuery, clazz);
    }

    /*
     * (非 Javadoc)
     *
     * @see jp.co.ixdenix.swak.db.ExDBEntityManager#createNativeSQL(java.lang.String)
     */
    @Override
    public ExDBNativeSQLQuery createNativeSQL(String pQuery) {
        // Native SQL goes through the same factory and is bound to the manager wrapped at this
        // moment.
        return SWAKInjector.getInstance(ExDBFactory.class).createExDBNativeSQLQuery(entityManager_, pQuery);
    }

    // ====================================================================== //
    // JPQLSELECT FLUENT-INTERFACE //
    // ====================================================================== //
    /*
     * (非 Javadoc)
     *
     * @see jp.co.ixdenix.swak.db.ExDBEntityManager#selectJPQL(jp.co.ixdenix.swak.db.
     * typesafe.ExDBMeta)
     */
    @Override
    public <E extends ExDBEntity<E, ?>> ExDBJPQLSelectFrom selectJPQL(ExDBMeta<E> pAlias) {
        // The builder keeps this wrapper, so the queries it builds use whichever manager is
        // wrapped when they run.
        return new ExDBJPQLSelectFrom(this, pAlias);
    }

    /*
     * (非 Javadoc)
     *
     * @see jp.co.ixdenix.swak.db.ExDBEntityManager#selectNativeSQL(jp.co.ixdenix.swak.
     * db.typesafe.ExDBMeta)
     */
    @Override
    public <E extends ExDBEntity<E, ?>> ExDBNativeSQLSelectFrom selectNativeSQL(ExDBMeta<E> pAlias) {
        return new ExDBNativeSQLSelectFrom(this, pAlias);
    }

    // ====================================================================== //
    // The end of public-method. //
    // ====================================================================== //

    /**
     * Entity指定でCriteriaを作成します。
     *
     * @param <E>
     *            ExDBEntity型
     * @param pCondEntity
     *            検索条件を格納したEntity
     * @return 作成したCriteria
     */
    private <E extends ExDBEntity<E, ?>> Criteria createCriteriaByExample(E pCondEntity) {
        if (pCondEntity == null) {
            throw new NullPointerException("SearchCondition is null.");
        }

        // Uses the runtime class of the condition entity as the criteria root and adds it as an
        // Example, so the class and the matched values come from the same object.
        return ((Session) entityManager_.getDelegate()).createCriteria(pCondEntity.getClass()).add(Example.create(pCondEntity));
    }

    /*
     * (非 Javadoc)
     *
     * @see
     * jp.co.ixdenix.swak.db.ExDBEntityManager#merge(jp.co.ixdenix.swak.db.typesafe.
     * ExDBEntity)
     */
    @Override
    public <E extends ExDBEntity<E, ?>> E merge(E pEntity) {
        if (pEntity == null) {
            throw new NullPointerException("Entity is null.");
        }

        // Only unmanaged entities are accepted, so merge here works only for detached or new
        // instances; the returned managed copy differs from the argument, which stays unmanaged.
        if (entityManager_.contains(pEntity)) {
            throw new IllegalStateException("The entity is already managed. " + pEntity);
        }

        return entityManager_.merge(pEntity);
    }

    /*
     * (非 Javadoc)
     *
     * @see jp.co.ixdenix.swak.db.ExDBEntityManager#merge(java.lang.Iterable)
     */
    @Override
    public <E extends ExDBEntity<E, ?>> List<E> merge(Iterable<E> pEntities) {
        // The list keeps input order and holds the managed copies returned by merge, not the
        // arguments; a failure stops the loop after earlier merges.
        List<E> mergedEntities = new LinkedList<E>();
        for (E entity : pEntities) {
            mergedEntities.add(merge(entity));
        }

        return mergedEntities;
    }

    /*
     * (非 Javadoc)
     *
     * @see jp.co.ixdenix.swak.db.ExDBEntityManager#detach(jp.co.ixdenix.swak.db.typesafe.
     * ExDBEntity)
     */
    @Override
    public <E extends ExDBEntity<E, ?>> void detach(E pEntity) {
        if (pEntity == null) {
            throw new NullPointerException("Entity is null.");
        }

        // Detaching an entity that is not managed is refused with its description in the message.
        if (!entityManager_.contains(pEntity)) {
            throw new IllegalStateException("The entity is already detached. " + pEntity);
        }

        entityManager_.detach(pEntity);
    }

    /*
     * (非 Javadoc)
     *
     * @see jp.co.ixdenix.swak.db.ExDBEntityManager#detach(java.lang.Iterable)
     */
    @Override
    public <E extends ExDBEntity<E, ?>> void detach(Iterable<E> pEntities) {
        // Each element must be managed; the first one that is not stops the loop after the earlier
        // ones are detached.
        for (E entity : pEntities) {
            detach(entity);
        }
    }

    @Override
    public <E extends ExDBEntity<E, ?>> void removeAll(Class<E> entityType) {
        try {
            // The entity class needs an accessible no-argument constructor, and so does its meta
            // class; executeUpdate needs an active transaction under JPA.
            E e = entityType.newInstance();
            // The meta instance's alias expression gives the entity name in the JPQL. A bulk DELETE
            // bypasses the persistence context, so instances already loaded stay managed.
            createJPQL(" DELETE FROM " + e.getMetaClass().newInstance().getAliasExpression()).executeUpdate();
        } catch (InstantiationException | IllegalAccessException ex) {
            // Reflection failures from either newInstance call are wrapped unchecked.
            throw new RuntimeException(ex);
        }
    }
}
