/*
 * Wraps a JPA Query built from a JPQL string and gives its results as a list, a single value,
 * scrollable results or result wrappers. Lists and updates use the JPA Query directly, while
 * single results, scrolling and typed parameter binding unwrap it to Hibernate's Query. The
 * EntityManager is kept only to pass to the result wrappers. Setters return this so that paging
 * and parameters can be chained before executing, and bind hands this object to ExDBUtil as the
 * alias binder.
 */
package jp.co.ixdenix.swak.db.hibernate;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import jp.co.ixdenix.swak.db.EntityContainer;
import jp.co.ixdenix.swak.db.ExDBJPQLQuery;
import jp.co.ixdenix.swak.db.ExDBResults;
import jp.co.ixdenix.swak.db.ExDBScrollableResults;
import jp.co.ixdenix.swak.db.ExDBUpdatableResults;
import jp.co.ixdenix.swak.db.typesafe.ExDBMeta;
import jp.co.ixdenix.swak.db.typesafe.ExDBUtil;

import org.hibernate.Hibernate;
import org.hibernate.ScrollMode;

/**
 *
 * SWAK用JPQLQueryインターフェース実装クラスです。
 *
 */
public class ExDBJPQLQueryHibernateImpl implements ExDBJPQLQuery, ExDBUtil.IExDBAliasBinder {

    /**
     * Kept so the result wrappers built by the getResults methods and getUpdatableResults receive
     * the manager this query came from.
     */
    private EntityManager entityManager;

    /** クエリ */
    private Query query_;

    /**
     * コンストラクタ
     *
     * @param pEntityManager
     *            EntityManagerインスタンス
     * @param sQuery
     *            JPQLクエリ
     */
    public ExDBJPQLQueryHibernateImpl(EntityManager pEntityManager, String sQuery) {
        entityManager = pEntityManager;
        // createQuery throws IllegalArgumentException for an invalid JPQL string, so a bad query
        // fails at construction.
        this.query_ = entityManager.createQuery(sQuery);
    }

    /**
     * コンストラクタ
     *
     * @param pEntityManager
     *            EntityManagerインスタンス
     * @param pQuery
     *            JPQLクエリ
     * @param clazz
     *            クラス
     */
    public ExDBJPQLQueryHibernateImpl(EntityManager pEntityManager, final String pQuery, Class<?> clazz) {
        entityManager = pEntityManager;
        // The typed form also throws IllegalArgumentException when the query's result does not fit
        // clazz.
        this.query_ = entityManager.createQuery(pQuery, clazz);
    }

    /*
     * (非 Javadoc)
     *
     * @see jp.co.ixdenix.swak.db.ExDBJPQLQuery#getResultList()
     */
    @Override
    public <T> List<T> getResultList() {
        return query_.getResultList();
    }

    /*
     * (非 Javadoc)
     *
     * @see jp.co.ixdenix.swak.db.ExDBJPQLQuery#getSingleResult()
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T> T getSingleResult() {
        // Hibernate's uniqueResult is used instead of JPA getSingleResult, so no row gives null
        // rather than NoResultException, and several rows throw Hibernate's
        // NonUniqueResultException.
        return (T) unwrapedQuery().uniqueResult();
    }

    /*
     * (非 Javadoc)
     *
     * @see jp.co.ixdenix.swak.db.ExDBJPQLQuery#getScrollableResults()
     */
    @Override
    public ExDBScrollableResults getScrollableResults() {
        // scroll() without a mode uses the dialect's default scroll mode; the open cursor is
        // handed to the wrapper.
        return new ExDBScrollableResultsHibernateImpl(unwrapedQuery().scroll());
    }

    /*
     * (非 Javadoc)
     *
     * @see jp.co.ixdenix.swak.db.ExDBJPQLQuery#getResults()
     */
    @Override
    public <T> ExDBResults<T> getResults() {
        // FORWARD_ONLY lets the rows be read once, in order; paging set earlier applies.
        return new ExDBResultsHibernateImpl<T>(entityManager, unwrapedQuery().scroll(ScrollMode.FORWARD_ONLY));
    }
    
    @Override
    public <T> ExDBResults<T> getResults(Class<? extends EntityContainer> clazz) {
        // Same forward-only cursor, with clazz passed to the result wrapper along with the
        // manager.
        return new ExDBResultsHibernateImpl<T>(entityManager, unwrapedQuery().scroll(ScrollMode.FORWARD_ONLY), clazz);
    }

    /*
     * (非 Javadoc)
     *
     * @see jp.co.ixdenix.swak.db.ExDBJPQLQuery#getUpdatableResults()
     */
    @Override
    public <T> ExDBUpdatableResults<T> getUpdatableResults() {
        // The updatable wrapper gets the manager with a forward-only cursor, so it can read each
        // row only once.
        return new ExDBUpdatableResultsHibernateImpl<T>(entityManager, unwrapedQuery().scroll(ScrollMode.FORWARD_ONLY));
    }

    /*
     * (非 Javadoc)
     *
     * @see jp.co.ixdenix.swak.db.ExDBJPQLQuery#executeUpdate()
     */
    @Override
    public int executeUpdate() {
        return query_.executeUpdate();
    }

    /*
     * (非 Javadoc)
     *
     * @see jp.co.ixdenix.swak.db.ExDBJPQLQuery#setMaxResults(int)
     */
    @Override
    public ExDBJPQLQuery setMaxResults(int pCount) {
        // Applies to results fetched after this call; returns this for chaining.
        query_.setMaxResults(pCount);
        return this;
    }

    /*
     * (非 Javadoc)
     *
     * @see jp.co.ixdenix.swak.db.ExDBJPQLQuery#setFirstResult(int)
     */
    @Override
    public ExDBJPQLQuery setFirstResult(int pOffset) {
        // The offset counts from zero and, like setMaxResults, must be set before results are
        // fetched.
        query_.setFirstResult(pOffset);
        return this;
    }

    /*
     * (非 Javadoc)
     *
     * @see jp.co.ixdenix.swak.db.ExDBJPQLQuery#setParameter(java.lang.String ,
     * java.lang.Object)
     */
    @Override
    @Deprecated
    public ExDBJPQLQuery setParameter(String pParamName, Object pValue) {
        // Binds by name through the JPA Query, leaving the type to be inferred.
        query_.setParameter(pParamName, pValue);
        return this;
    }

    /*
     * (非 Javadoc)
     *
     * @see jp.co.ixdenix.swak.db.fluentinterface.ExDBJPQLBoolean#bind(
     * jp.co.ixdenix.swak.db.typesafe.ExDBMeta[])
     */
    @Override
    public ExDBJPQLQuery bind(ExDBMeta<?>... pAliases) {
        // This object is passed as the binder, so parameters can come back through
        // setParameter(String, Object, Class).
        ExDBUtil.bindParameter(this, pAliases);
        return this;
    }

    /*
     * (非 Javadoc)
     *
     * @see jp.co.ixdenix.swak.db.typesafe.ExDBUtil.IExDBAliasBinder#setParameter(java.lang
     * .String, java.lang.Object, java.lang.Class)
     */
    @Override
    public void setParameter(String pName, Object pValue, Class<?> pType) {
        if (pType != null) {
            // With a type, pType is used as a Hibernate custom type class on the unwrapped query;
            // without one, the JPA binding infers the type from the value.
            unwrapedQuery().setParameter(pName, pValue, Hibernate.custom(pType));
        } else {
            query_.setParameter(pName, pValue);
        }
    }

    // ====================================================================== //
    // Hibernate Private method //
    // ====================================================================== //
    private org.hibernate.Query unwrapedQuery() {
        // JPA unwrap throws PersistenceException when the provider's query is not a Hibernate
        // Query.
        return query_.unwrap(org.hibernate.Query.class);
    }
}
