/*
 * Tracks managed entities whose field changes should reach the database. add only counts and
 * records an entity and issues no update call. Each instance registers with AutoFlushManager on
 * construction, detach releases all recorded entities, and close unregisters the instance.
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
 * 複数のEntityを一括でDB更新.
 *
 */
public class MultipleEntityUpdater implements Serializable, AutoFlushElement, Closeable {
    private static final long serialVersionUID = 1L;

    private static final Logger logger = LoggerFactory.getLogger(MultipleEntityUpdater.class);

    private final List<AbstractExDBEntity<?, ?>> entityList = Lists.newArrayList();
    private final AutoFlushManager manager = SWAKInjector.getInstance(AutoFlushManager.class);
    private EntityManager entityManager = SWAKInjector.getInstance(ExDBEntityManager.class).getEntityManager();

    /* コンストラクタ. */
    public MultipleEntityUpdater() {
        manager.add(this);
    }

    /**
     * Entityを追加.
     *
     * @param entity Entity
     */
    public void add(AbstractExDBEntity<?, ?> entity) {
        // An unmanaged entity is rejected before the count is raised, because only managed
        // entities have their changes written on flush.
        if (!entityManager.contains(entity)) {
            throw new IllegalArgumentException("argument is unmanaged");
        }
        manager.increment();
        // Nothing is written here. As a managed entity, its changes go to the database when the
        // manager flushes, and the list keeps it only so detach can release it.
        entityList.add(entity);
    }

    @Deprecated
    @Override
    public void detach() {
        for (AbstractExDBEntity<?, ?> entity : entityList) {
            entityManager.detach(entity);
        }

        if (logger.isDebugEnabled()) {
            logger.debug("| " + toString() + ": " + entityList.size() + " records detached");
        }

        entityList.clear();
    }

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
