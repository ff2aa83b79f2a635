/*
 * Wraps a Hibernate native SQL query created from the Session behind a JPA EntityManager. Each
 * operation runs in a try that turns HibernateException into PersistenceException, and a
 * non-unique single result into the JPA NonUniqueResultException. addEntity and addJoin declare
 * how result columns map to entities. Like the parameter setters, they return this, so
 * configuration chains ahead of getResultList, getSingleResult, getScrollableResults or
 * executeUpdate. Only the Hibernate query is kept, not the EntityManager.
 */
package jp.co.ixdenix.swak.db.hibernate;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceException;

import jp.co.ixdenix.swak.db.ExDBNativeSQLQuery;
import jp.co.ixdenix.swak.db.ExDBScrollableResults;
import jp.co.ixdenix.swak.db.typesafe.ExDBEntity;
import jp.co.ixdenix.swak.db.typesafe.ExDBMeta;
import jp.co.ixdenix.swak.db.typesafe.ExDBUtil;

import org.hibernate.Hibernate;
import org.hibernate.HibernateException;
import org.hibernate.NonUniqueResultException;
import org.hibernate.SQLQuery;
import org.hibernate.Session;

/**
 *
 * SWAK用NativeSQLQueryインターフェース実装クラスです。
 *
 */
public class ExDBNativeSQLQueryHibernateImpl implements ExDBNativeSQLQuery, ExDBUtil.IExDBAliasBinder {

    /** クエリ */
    private SQLQuery query_;

    /**
     * コンストラクタ
     *
     * @param pEntityManager
     *            EntityManagerインスタンス
     * @param sQuery
     *            NativeSQLクエリ
     */
    public ExDBNativeSQLQueryHibernateImpl(EntityManager pEntityManager, String sQuery) {

        try {
            // The cast assumes the delegate is a Hibernate Session; any other delegate fails with
            // ClassCastException, which this catch does not convert.
            final Session session = (Session) pEntityManager.getDelegate();
            // The query is tied to this session, so the session must still be open when the query
            // runs.
            this.query_ = session.createSQLQuery(sQuery);
        } catch (HibernateException e) {
            throw new PersistenceException(e);
        }
    }

    /*
     * (非 Javadoc)
     *
     * @see jp.co.ixdenix.swak.db.ExDBNativeSQLQuery#getResultList()
     */
    @Override
    public <T> List<T> getResultList() {
        try {
            // Without addEntity, each row comes back as an Object array of column values, or as
            // one value when a single column is selected.
            return query_.list();
        } catch (HibernateException e) {
            throw new PersistenceException(e);
        }
    }

    /*
     * (非 Javadoc)
     *
     * @see jp.co.ixdenix.swak.db.ExDBNativeSQLQuery#getSingleResult()
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T> T getSingleResult() {
        try {
            // No row gives null; an unchecked cast to the caller's type may fail later at the call
            // site.
            return (T) query_.uniqueResult();
        } catch (NonUniqueResultException e) {
            // Must precede the HibernateException catch, since Hibernate's
            // NonUniqueResultException is its subclass; only the message is carried over.
            throw new javax.persistence.NonUniqueResultException(e.getMessage());
        } catch (HibernateException e) {
            throw new PersistenceException(e);
        }
    }

    /*
     * (非 Javadoc)
     *
     * @see jp.co.ixdenix.swak.db.ExDBNativeSQLQuery#getScrollableResults()
     */
    @Override
    public ExDBScrollableResults getScrollableResults() {
        try {
            // The cursor uses the dialect's default scroll mode and stays open inside the wrapper
            // while rows are read.
            return new ExDBScrollableResultsHibernateImpl(query_.scroll());
        } catch (HibernateException e) {
            throw new PersistenceException(e);
        }
    }

    /*
     * (非 Javadoc)
     *
     * @see jp.co.ixdenix.swak.db.ExDBNativeSQLQuery#executeUpdate()
     */
    @Override
    public int executeUpdate() {
        try {
            // Returns the number of affected rows; the statement goes straight to the database, so
            // entities already loaded are not changed.
            return query_.executeUpdate();
        } catch (HibernateException e) {
            throw new PersistenceException(e);
        }
    }

    /*
    * (非 Javadoc)
    *
    * @see jp.co.ixdenix.swak.db.ExDBNativeSQLQuery#setMaxResults(int)
    */
    @Override
    public ExDBNativeSQLQuery setMaxResults(int pCount) {
        try {
            // Caps the rows fetched by later calls; returns this for chaining.
            query_.setMaxResults(pCount);
            return this;
        } catch (HibernateException e) {
            throw new PersistenceException(e);
        }
    }

    /*
    * (非 Javadoc)
    *
    * @see jp.co.ixdenix.swak.db.ExDBNativeSQLQuery#setFirstResult(int)
    */
    @Override
    public ExDBNativeSQLQuery setFirstResult(int pOffset) {
        try {
            // The offset counts from zero and applies to results fetched later.
            query_.setFirstResult(pOffset);
            return this;
        } catch (HibernateException e) {
            throw new PersistenceException(e);
        }
    }

    /*
    * (非 Javadoc)
    *
    * @see jp.co.ixdenix.swak.db.ExDBNativeSQLQuery#addEntity(java.lang.String, java.lang.Class)
    */
    @Override
    public ExDBNativeSQLQuery addEntity(String pAlias, Class<? extends ExDBEntity<?, ?>> pEntityClass) {
        try {
            // The alias must be the one the SQL uses for the entity's table, so that Hibernate can
            // map those columns onto pEntityClass.
            this.query_.addEntity(pAlias, pEntityClass);
            return this;
        } catch (HibernateException e) {
            throw new PersistenceException(e);
        }
    }

    /*
    * (非 Javadoc)
    *
    * @see jp.co.ixdenix.swak.db.ExDBNativeSQLQuery#addJoin(java.lang.String, java.lang.String)
    */
    @Override
    public ExDBNativeSQLQuery addJoin(String pAlias, String pPath) {
        try {
            // pPath names an association of an alias already added, such as alias.property, so the
            // joined columns fill that association.
            this.query_.addJoin(pAlias, pPath);
            return this;
        } catch (HibernateException e) {
            throw new PersistenceException(e);
        }
    }

    /*
     * (非 Javadoc)
     *
     * @see jp.co.ixdenix.swak.db.ExDBNativeSQLQuery#setParameter(java.lang.String,
     * java.lang.Object)
     */
    @Override
    @Deprecated
    public ExDBNativeSQLQuery setParameter(String pParamName, Object pValue) {
        try {
            // Binds a named parameter written as :name in the SQL, with the type inferred from the
            // value.
            query_.setParameter(pParamName, pValue);
            return this;
        } catch (HibernateException e) {
            throw new PersistenceException(e);
        }
    }

    /*
     * (非 Javadoc)
     *
     * @see jp.co.ixdenix.swak.db.fluentinterface.ExDBNativeSQLBoolean#bind(jp.co.
     * slcs.swak.db.typesafe.ExDBMeta[])
     */
    @Override
    public ExDBNativeSQLQuery bind(ExDBMeta<?>... pAliases) {
        try {
            // This object is passed as the alias binder, so typed parameters come back through
            // setParameter(String, Object, Class).
            ExDBUtil.bindParameter(this, pAliases);
            return this;
        } catch (HibernateException e) {
            throw new PersistenceException(e);
        }
    }

    /*
     * (非 Javadoc)
     *
     * @see jp.co.ixdenix.swak.db.typesafe.ExDBUtil.IExDBAliasBinder#setParameter(java.lang
     * .String, java.lang.Object, java.lang.Class)
     */
    @Override
    public void setParameter(String pName, Object pValue, Class<?> pType) {
        try {
            if (pType != null) {
                // pType is used as a Hibernate custom type class for this value; without it,
                // Hibernate infers the type from the value.
                query_.setParameter(pName, pValue, Hibernate.custom(pType));
            } else {
                query_.setParameter(pName, pValue);
            }
        } catch (HibernateException e) {
            throw new PersistenceException(e);
        }
    }

}
