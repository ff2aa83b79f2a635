/*
 * Exposes a Hibernate scrollable cursor as a one-shot iteration whose entities stay attached, so
 * they can be changed or removed while iterating. Each instance registers itself with the injected
 * AutoFlushManager when constructed and unregisters in close(). Its executor only calls
 * increment() on that manager for each row returned and never detaches anything by itself.
 * Entities of passed rows pile up in the iterator until detach() releases them and empties the
 * list. A filter is kept here and forwarded to the iterator whenever one exists.
 */
package jp.co.ixdenix.swak.db.hibernate;

import java.util.Iterator;
import java.util.List;

import javax.persistence.EntityManager;

import jp.co.ixdenix.swak.core.inject.SWAKInjector;
import jp.co.ixdenix.swak.core.logger.LoggerFactory;
import jp.co.ixdenix.swak.db.AutoFlushManager;
import jp.co.ixdenix.swak.db.ExDBResultsFilter;
import jp.co.ixdenix.swak.db.ExDBUpdatableResults;

import org.hibernate.ScrollableResults;
import org.slf4j.Logger;

/**
 * {@link ScrollableResults}を利用するための実装．<br>
 * {@link #iterator()} の呼び出しを通して、{@link javax.persistence.Entity}を取得する事を前提にしている。<br>
 */
public class ExDBUpdatableResultsHibernateImpl<T> implements ExDBUpdatableResults<T> {

    private static final Logger logger = LoggerFactory
        .getLogger(ExDBUpdatableResultsHibernateImpl.class);

    private final EntityManager entityManager;
    private final ScrollableResults scrollableResults;
    /**
     * Obtained from the injector during field initialisation, so it is ready before the
     * constructor registers this object.
     */
    private final AutoFlushManager manager =
        SWAKInjector.getInstance(AutoFlushManager.class);
    private HibernateExDBIterator<T> iterator = null;
    private ExDBResultsFilter filter = null;

    ExDBUpdatableResultsHibernateImpl(EntityManager pEntityManager,
            ScrollableResults pScrollableResults) {
        entityManager = pEntityManager;
        scrollableResults = pScrollableResults;

        manager.add(this);
    }

    /**
     * {@link EntityManager}を取得する．
     *
     * @return entityManager
     */
    public EntityManager getEntityManager() {
        return entityManager;
    }

    /**
     * 処理済みのEntityをデタッチする。
     */
    public void detach() {
        // Before iterator() has been called there are no processed entities, so this does nothing.
        if (iterator != null) {
            iterator.detach();
        }
    }

    /**
     * {@inheritDoc}
     */
    public void close() {
        if (iterator != null) {
            // Moves the last row's entities into the held list; unlike the read-only variant,
            // nothing is detached here.
            iterator.close();
        }
        manager.remove(this);
        scrollableResults.close();
    }

    /**
     * {@inheritDoc}
     */
    public Iterator<T> iterator() {

        if (iterator == null) {

            iterator =
                new HibernateExDBIterator<T>(entityManager, scrollableResults,
                        new UpdatableResultsExecutor(entityManager,
                                manager, logger));

            iterator.setFilter(filter);

            return iterator;
        }

        // Only one iterator is handed out, since a second would share the already advanced cursor.
        throw new UnsupportedOperationException("this method unsupported by re-executing");
    }

    /**
     * {@inheritDoc}
     */
    public void setFilter(ExDBResultsFilter _filter) {
        if (iterator != null) {
            iterator.setFilter(_filter);
        }
        this.filter = _filter;
    }

    /**
     * {@inheritDoc}
     */
    public void clearFilter() {
        if (iterator != null) {
            iterator.clearFilter();
        }
        this.filter = null;
    }

    private class UpdatableResultsExecutor implements HibernateExDBIterateExecutor {

        private EntityManager entityManager_;
        private AutoFlushManager flushManager_;
        private Logger logger_;

        public UpdatableResultsExecutor(EntityManager entityManager, AutoFlushManager flushManager, Logger logger) {
            entityManager_ = entityManager;
            flushManager_ = flushManager;
            logger_ = logger;
        }

        @Override
        public void exec(List entityList) {
            // Called once per next(); the list argument is not used here.
            flushManager_.increment();
        }

        @Override
        public void detach(List entityList) {

            if (logger_.isDebugEnabled()) {
                logger_.debug("| " + this.toString() + ": " + entityList.size()
                        + " records detached");
            }

            // The list is not cleared here; HibernateExDBIterator.detach() clears it afterwards,
            // and the lists for filtered rows are built fresh for each call.
            for (Object entity : entityList) {
                entityManager_.detach(entity);
            }
        }

    }
}
