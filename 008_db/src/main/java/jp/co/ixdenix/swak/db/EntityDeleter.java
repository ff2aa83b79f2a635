/*
 * Removes managed entities through the thread's JPA EntityManager and registers with the thread's
 * AutoFlushManager, so deletes are flushed and detached in batches of the configured size. Each
 * removed entity is kept in a list until the manager calls detach. Close unregisters the deleter,
 * and unregistering flushes its entity manager one last time.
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
 * Entity deleter.
 *
 * @param <E> エンティティタイプ
 */
public class EntityDeleter<E extends AbstractExDBEntity<E, ?>> implements Serializable, AutoFlushElement, Closeable {

    /** serialVersionUID */
    private static final long serialVersionUID = 1L;

    /** ロガー */
    private static final Logger logger = LoggerFactory.getLogger(EntityDeleter.class);

    /** エンティティリスト */
    private final List<E> entityList = Lists.newArrayList();

    /** 自動フラッシュ管理 */
    private final AutoFlushManager manager = SWAKInjector.getInstance(AutoFlushManager.class);

    /** エンティティマネージャー */
    private EntityManager entityManager = SWAKInjector.getInstance(ExDBEntityManager.class).getEntityManager();

    /**
     * コンストラクタ
     */
    public EntityDeleter() {
        // 管理対象に追加
        manager.add(this);
    }

    /**
     * 登録します。
     *
     * @param entity エンティティ
     */
    public void add(E entity) {
        // 管理なら削除
        if (entityManager.contains(entity)) {
            // インクリメント
            manager.increment();
            // Any batch flush triggered by the increment above has already run, so this entity is
            // listed and removed as part of the next batch.
            entityList.add(entity);
            entityManager.remove(entity);
        } else {
            // Entities not managed by this EntityManager are rejected before the shared count
            // changes, since JPA's remove fails on a detached instance.
            throw new IllegalArgumentException("argument is unmanaged");
        }
    }

    /**
     * {@inheritDoc}
     *
     * @see jp.co.ixdenix.swak.db.AutoFlushElement#detach()
     */
    @Override
    @Deprecated
    public void detach() {
        // すべてのエンティティをデタッチ
        for (final E entity : entityList) {
            // Runs after the manager has flushed, so the deletes are already written when the
            // entities leave the persistence context.
            entityManager.detach(entity);
        }
        if (logger.isDebugEnabled()) {
            logger.debug("| " + toString() + ": " + entityList.size() + " records detached");
        }
        // Emptying the list keeps a later batch from detaching the same entities again.
        entityList.clear();
    }

    /**
     * {@inheritDoc}
     *
     * @see jp.co.ixdenix.swak.db.AutoFlushElement#getEntityManager()
     */
    @Override
    @Deprecated
    public EntityManager getEntityManager() {
        return entityManager;
    }

    /**
     * {@inheritDoc}
     *
     * @see jp.co.ixdenix.swak.core.lang.Closeable#close()
     */
    @Override
    public void close() {
        // 管理対象から削除
        manager.remove(this);
    }
}
