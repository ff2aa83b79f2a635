/*
 * Creates the Hibernate-backed implementations of the SWAK database wrappers: entity managers,
 * JPQL queries and native SQL queries. The query objects and the plain manager wrapper are built
 * around an EntityManager the caller supplies. The no-argument form instead creates a new
 * EntityManager from the injector's EntityManagerFactory and passes its closeable wrapper through
 * the injector's ThreadScope.
 */
package jp.co.ixdenix.swak.db.hibernate;

import com.google.inject.Injector;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

import jp.co.ixdenix.swak.core.inject.SWAKInjector;
import jp.co.ixdenix.swak.core.inject.scope.ThreadScope;
import jp.co.ixdenix.swak.db.CloseableExDBEntityManager;
import jp.co.ixdenix.swak.db.ExDBEntityManager;
import jp.co.ixdenix.swak.db.ExDBFactory;
import jp.co.ixdenix.swak.db.ExDBJPQLQuery;
import jp.co.ixdenix.swak.db.ExDBNativeSQLQuery;

/**
 *
 * SWAK用FactoryクラスImpl（Hibernate用）です。
 *
 */
public class ExDBFactoryHibernateImpl implements ExDBFactory {

    /*
     * (非 Javadoc)
     *
     * @see jp.co.ixdenix.swak.db.ExDBFactory#createExDBEntityManager()
     */
    @Override
    public CloseableExDBEntityManager createExDBEntityManager() {
        final Injector injector = SWAKInjector.getInjector();
        // The wrapper around a newly created EntityManager goes to ThreadScope.put, and the value
        // put returns is cast back; this manager belongs to the caller, who closes it through
        // close().
        return (CloseableExDBEntityManager) injector.getInstance(ThreadScope.class).put(
            new CloseableExDBEntityManagerHibernateImpl(injector.getInstance(EntityManagerFactory.class).createEntityManager()));
    }

    /*
     * (非 Javadoc)
     *
     * @see jp.co.ixdenix.swak.db.ExDBFactory#createExDBEntityManager(javax.persistence
     * .EntityManager)
     */
    @Override
    public ExDBEntityManager createExDBEntityManager(EntityManager pEntityManager) {
        // Wraps a manager the caller already owns and keeps closing with the caller; its
        // constructor may still change the flush mode when no transaction is active.
        return new ExDBEntityManagerHibernateImpl(pEntityManager);
    }

    /*
     * (非 Javadoc)
     *
     * @see jp.co.ixdenix.swak.db.ExDBFactory#createExDBJPQLQuery(javax.persistence.
     * EntityManager , java.lang.String)
     */
    @Override
    public ExDBJPQLQuery createExDBJPQLQuery(EntityManager pEntityManager, String pQuery) {
        return new ExDBJPQLQueryHibernateImpl(pEntityManager, pQuery);
    }

    /*
     * (非 Javadoc)
     *
     * @see jp.co.ixdenix.swak.db.ExDBFactory#createExDBJPQLQuery(javax.persistence.
     * EntityManager , java.lang.String, java.lang.Class)
     */
    @Override
    public <T> ExDBJPQLQuery createExDBJPQLQuery(EntityManager pEntityManager, String pQuery, Class<T> clazz) {
        return new ExDBJPQLQueryHibernateImpl(pEntityManager, pQuery, clazz);
    }

    /*
     * (非 Javadoc)
     *
     * @see jp.co.ixdenix.swak.db.ExDBFactory#createExDBNativeSQLQuery(javax.persistence
     * .EntityManager , java.lang.String)
     */
    @Override
    public ExDBNativeSQLQuery createExDBNativeSQLQuery(EntityManager pEntityManager, String pQuery) {
        return new ExDBNativeSQLQueryHibernateImpl(pEntityManager, pQuery);
    }

}
