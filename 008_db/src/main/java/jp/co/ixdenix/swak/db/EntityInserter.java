/*
 * Persists new entities through the thread's JPA EntityManager and registers with the thread's
 * AutoFlushManager, so inserts are flushed and detached in batches of the configured size. Unlike
 * the updater and deleter, it accepts any entity without checking whether it is managed. Close
 * unregisters it, which flushes whatever is still pending.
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
 * Entity inserter.
 *
 * @param <E> エンティティタイプ
 */
public class EntityInserter<E extends AbstractExDBEntity<E, ?>> implements Serializable, AutoFlushElement, Closeable {

    /** serialVersionUID */
    private static final long serialVersionUID = 1L;

    /** ロガー */
    private static final Logger logger = LoggerFactory.getLogger(EntityInserter.class);

    /** エンティティリスト */
    private final List<E> entityList = Lists.newArrayList();

    /** 自動フラッシュ管理 */
    private final AutoFlushManager manager = SWAKInjector.getInstance(AutoFlushManager.class);

    /** エンティティマネージャー */
    private EntityManager entityManager = SWAKInjector.getInstance(ExDBEntityManager.class).getEntityManager();

    /**
     * コンストラクタ
     */
    public EntityInserter() {
        // 管理対象に追加
        manager.add(this);
    }

    /**
     * 登録します。
     *
     * @param entity エンティティ
     */
    public void add(E entity) {
        // インクリメント
        manager.increment();
        // The count is raised before persisting, so when it triggers a flush this entity is not
        // yet in the context and starts the next batch.
        entityList.add(entity);
        entityManager.persist(entity);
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
            // Runs after the manager has flushed, so the inserts are already written when the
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
