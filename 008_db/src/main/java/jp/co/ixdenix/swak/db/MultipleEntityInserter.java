/*
 * Queues new entities for insertion. add calls persist on each entity, records it, and calls
 * manager.increment on the AutoFlushManager that the instance registered with on construction.
 * detach detaches every recorded entity and empties the list. close unregisters the instance.
 */
package jp.co.ixdenix.swak.db;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.List;

import javax.persistence.EntityManager;

import jp.co.ixdenix.swak.core.inject.SWAKInjector;
import jp.co.ixdenix.swak.core.lang.Closeable;
import jp.co.ixdenix.swak.core.logger.LoggerFactory;
import jp.co.ixdenix.swak.db.typesafe.AbstractExDBEntity;

import org.slf4j.Logger;

/**
 * 複数のEntityを一括でDB登録.
 *
 */
public class MultipleEntityInserter implements Serializable, AutoFlushElement, Closeable {
    private static final long serialVersionUID = 1L;

    private static final Logger logger = LoggerFactory.getLogger(MultipleEntityInserter.class);

    private final List<AbstractExDBEntity<?, ?>> entityList = Lists.newArrayList();
    private final AutoFlushManager manager = SWAKInjector.getInstance(AutoFlushManager.class);
    private EntityManager entityManager = SWAKInjector.getInstance(ExDBEntityManager.class).getEntityManager();

    /** コンストラクタ. */
    public MultipleEntityInserter() {
        manager.add(this);
    }

    /**
     * Entityを追加.
     *
     * @param entity Entity
     */
    public void add(AbstractExDBEntity<?, ?> entity) {
        // Unlike the deleter and updater, there is no managed check here. persist attaches a new
        // entity, and its row is written when the manager flushes.
        manager.increment();
        entityList.add(entity);
        entityManager.persist(entity);
    }

    /**
     * Entityをデタッチ.
     */
    @Deprecated
    @Override
    public void detach() {
        for (AbstractExDBEntity<?, ?> entity : entityList) {
            entityManager.detach(entity);
        }

        if (logger.isDebugEnabled()) {
            logger.debug("| " + toString() + ": " + entityList.size() + " records detached");
        }

        // Clearing after the loop stops a later detach from handling the same entities again.
        entityList.clear();
    }

    /**
     * EntityManagerを取得.
     */
    @Deprecated
    @Override
    public EntityManager getEntityManager() {
        return entityManager;
    }

    @Override
    public void close() {
        manager.remove(this);
    }
}
