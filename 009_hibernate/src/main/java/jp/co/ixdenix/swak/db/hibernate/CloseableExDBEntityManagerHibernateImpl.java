/*
 * Adds closing to the Hibernate-backed entity manager wrapper by delegating to the wrapped
 * EntityManager, which the superclass stores and exposes.
 */
package jp.co.ixdenix.swak.db.hibernate;

import javax.persistence.EntityManager;

import jp.co.ixdenix.swak.db.CloseableExDBEntityManager;

/**
 *
 * SWAK用EntityManagerインターフェース実装クラスです。
 *
 */
public class CloseableExDBEntityManagerHibernateImpl extends ExDBEntityManagerHibernateImpl implements CloseableExDBEntityManager {

    /**
     * コンストラクタ
     *
     * @param pEntityManager EntityManagerインスタンス
     */
    public CloseableExDBEntityManagerHibernateImpl(EntityManager pEntityManager) {
        super(pEntityManager);
    }

    /*
     * (非 Javadoc)
     *
     * @see jp.co.ixdenix.swak.db.CloseableExDBEntityManager#close()
     */
    @Override
    public void close() {
        // The check lets close be called more than once, since closing an EntityManager that is
        // already closed throws IllegalStateException.
        if (getEntityManager().isOpen()) {
            getEntityManager().close();
        }
    }

}
