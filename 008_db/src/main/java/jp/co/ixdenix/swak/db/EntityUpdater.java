/*
 * Tracks managed entities whose changes are to be written in batches; it issues no update call
 * itself. It relies on the EntityManager writing changes to managed entities when AutoFlushManager
 * flushes. Each tracked entity is detached after a flush, and close unregisters the updater, which
 * flushes whatever remains.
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
 * Entity updater.
 *
 * @param <E> エンティティタイプ
 */
public class EntityUpdater<E extends AbstractExDBEntity<E, ?>> implements Serializable, AutoFlushElement, Closeable {

    /** serialVersionUID */
    private static final long serialVersionUID = 1L;

    /** ロガー */
    private static final Logger logger = LoggerFactory.getLogger(EntityUpdater.class);

    /** エンティティリスト */
    private final List<E> entityList = Lists.newArrayList();

    /** 自動フラッシュ管理 */
    private final AutoFlushManager manager = SWAKInjector.getInstance(AutoFlushManager.class);

    /** エンティティマネージャー */
    private EntityManager entityManager = SWAKInjector.getInstance(ExDBEntityManager.class).getEntityManager();

    /**
     * コンストラクタ
     */
    public EntityUpdater() {
        // 管理対象に追加
        manager.add(this);
    }

    /**
     * 登録します。
     *
     * @param entity エンティティ
     */
    public void add(E entity) {
        // 管理なら追加
        if (entityManager.contains(entity)) {
            // インクリメント
            manager.increment();
            // Listing only marks the entity for detaching after the next flush; the EntityManager
            // already tracks its changes because it is managed.
            entityList.add(entity);
        } else {
            // Detached or new entities are rejected, since changes to them are not written without
            // a persist or merge.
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
            // Once detached after the flush, later edits to these objects are no longer written.
            entityManager.detach(entity);
        }
        if (logger.isDebugEnabled()) {
            logger.debug("| " + toString() + ": " + entityList.size() + " records detached");
        }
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
