/*
 * Exposes a Hibernate scrollable cursor as a one-shot, read-only iteration. Each row comes back as
 * an entity, as its unwrapped column values, or as an instance of a caller-given bean class.
 * iterator() builds a HibernateExDBIterator over the shared EntityManager and cursor, and hands it
 * a ResultsExecutor. That executor detaches the entities of rows already passed, in batches of the
 * configured select batch size, so the persistence context does not keep every row. A filter is
 * kept here and forwarded to the iterator. close() detaches the entities still held and then
 * closes the cursor.
 */
package jp.co.ixdenix.swak.db.hibernate;

import java.util.Iterator;
import java.util.List;

import javax.persistence.EntityManager;

import jp.co.ixdenix.swak.core.logger.LoggerFactory;
import jp.co.ixdenix.swak.db.EntityContainer;
import jp.co.ixdenix.swak.db.ExDBResults;
import jp.co.ixdenix.swak.db.ExDBResultsFilter;
import jp.co.ixdenix.swak.db.configuration.SwakDbConfig;

import org.hibernate.ScrollableResults;
import org.slf4j.Logger;

/**
 * {@link ScrollableResults}を利用するための実装．<br>
 * {@link #iterator()} の呼び出しを通して、{@link javax.persistence.Entity}を取得する事を前提にしている。
 *
 * @param <T> 取得結果型．第３引数付きコンストラクタで beanClass を指定した場合は、
 *      取得した行を Bean型に変換する際の変換先オブジェクトである。
 */
public class ExDBResultsHibernateImpl<T> implements ExDBResults<T> {

    private static final Logger logger = LoggerFactory.getLogger(ExDBResultsHibernateImpl.class);

    private final EntityManager entityManager;
    private final ScrollableResults scrollableResults;
    /**
     * Created on the first iterator() call; while it is null, close() and the filter methods have
     * nothing to forward to.
     */
    private HibernateExDBIterator<T> iterator = null;
    /**
     * When set, each row's columns are passed to this class's single public constructor instead of
     * being returned as they are.
     */
    private Class<? extends EntityContainer> beanClass = null;
    private ExDBResultsFilter filter = null;

    ExDBResultsHibernateImpl(EntityManager pEntityManager,
            ScrollableResults pScrollableResults) {
        entityManager = pEntityManager;
        scrollableResults = pScrollableResults;
    }

    ExDBResultsHibernateImpl(EntityManager pEntityManager,
            ScrollableResults pScrollableResults, Class<? extends EntityContainer> clazz) {
        entityManager = pEntityManager;
        scrollableResults = pScrollableResults;
        beanClass = clazz;
    }

    /**
     * {@inheritDoc}
     */
    public void close() {
        if (iterator != null) {
            // close() moves the last returned row's entities into the detach list, so this order
            // lets detach() release them too.
            iterator.close();
            iterator.detach();
        }
        scrollableResults.close();
    }

    /**
     * {@inheritDoc}
     */
    public Iterator<T> iterator() {

        if (iterator == null) {

            if (beanClass == null) {
                iterator = new HibernateExDBIterator<T>(entityManager, scrollableResults,
                        new ResultsExecutor(entityManager, logger));
            } else {
                iterator =
                    new HibernateExDBIterator<T>(entityManager, scrollableResults,
                            new ResultsExecutor(entityManager,
                                    logger), beanClass);
            }

            iterator.setFilter(filter);

            return iterator;
        }

        // A second iterator would share the cursor that the first has already advanced, so only
        // one is handed out.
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

    private class ResultsExecutor implements HibernateExDBIterateExecutor {

        private EntityManager entityManager_;
        /**
         * Counts exec calls since the last detach. With a limit of 3, calls one to three raise it
         * to 3; the fourth call detaches the entities of the first three rows and restarts the
         * count at 1.
         */
        private int iCount = 0;
        private int iLimit = 0;
        private Logger logger_;

        public ResultsExecutor(EntityManager manager, Logger logger) {
            entityManager_ = manager;
            iLimit = SwakDbConfig.getInstance().getSelectBatchSize();
            logger_ = logger;
        }

        @Override
        public void exec(List entityList) {
            // A limit of zero or less makes every call detach.
            if (iCount >= iLimit) {
                detach(entityList);
                iCount = 0;
            }
            iCount++;
        }

        @Override
        public void detach(List entityList) {

            if (logger_.isDebugEnabled()) {
                logger_.debug("\u25bd-----------------Detached Entities------------------");
                logger_.debug("| " + this.toString() + ": " + entityList.size()
                    + " records detached");
                logger_.debug("\u25b3-----------------Detached Entities------------------");
            }

            for (Object entity : entityList) {
                entityManager_.detach(entity);
            }

            // Clearing empties the iterator's own list, so entities already detached are not
            // handed over again.
            entityList.clear();
        }
    }
}
