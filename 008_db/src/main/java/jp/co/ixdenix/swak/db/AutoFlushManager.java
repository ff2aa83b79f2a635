/*
 * Counts entity operations registered in this thread. Once the count reaches the configured limit,
 * it flushes every entity manager in use and detaches the entities each registered element holds.
 * Elements (the inserter, updater and deleter) add themselves on construction and remove
 * themselves on close. The manager keeps the list of elements and a set of their distinct entity
 * managers, and rebuilds both as elements come and go. The count is shared by all elements, so
 * adds made through one element can trigger a flush of another element's pending work.
 */
package jp.co.ixdenix.swak.db;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Set;

import javax.persistence.EntityManager;

import jp.co.ixdenix.swak.core.inject.SWAKInjector;
import jp.co.ixdenix.swak.core.inject.annotation.ExcludeTraceLog;
import jp.co.ixdenix.swak.core.inject.annotation.ThreadScoped;
import jp.co.ixdenix.swak.core.logger.LoggerFactory;

import org.slf4j.Logger;

/**
 * 自動フラッシュ管理
 */
@ThreadScoped
@ExcludeTraceLog
public class AutoFlushManager {

    /** ロガー */
    private static final Logger logger = LoggerFactory.getLogger(AutoFlushManager.class);

    /** 自動フラッシュ要素 */
    private final List<AutoFlushElement> elements = Lists.newArrayList();

    /** エンティティマネージャー */
    private final Set<EntityManager> entityManagers = Sets.newHashSet();

    /** 自動フラッシュ設定 */
    private final AutoFlushConfiguration flushConfig = SWAKInjector.getInstance(AutoFlushConfiguration.class);

    /** 件数 */
    private int count = 0;

    /**
     * エレメントを追加します。
     *
     * @param element エレメント
     */
    public void add(AutoFlushElement element) {
        if (logger.isDebugEnabled()) {
            logger.debug("▽------------------Add Element------------------");
            logger.debug("| " + element.toString());
            logger.debug("△-----------------------------------------------");
        }
        elements.add(element);
        // A set, so elements sharing one EntityManager cause it to be flushed only once per batch.
        entityManagers.add(element.getEntityManager());
        outputTraceElements();
    }

    /**
     * エレメントを削除します。
     *
     * @param element エレメント
     */
    public void remove(AutoFlushElement element) {
        if (logger.isDebugEnabled()) {
            logger.debug("▽---------------Flushed EntityManager----------------");
            logger.debug("| " + element.getEntityManager().toString());
            logger.debug("△---------------Flushed EntityManager----------------");
        }
        // Flushes the leaving element's pending work and detaches its entities before it is
        // dropped, so its registrations are written even when the limit was never reached.
        element.getEntityManager().flush();
        element.detach();
        elements.remove(element);
        // The set is rebuilt from the remaining elements rather than losing one entry, because
        // other elements may still share the leaving element's EntityManager.
        entityManagers.clear();
        // With no element left, the shared count starts over. Otherwise it carries on, including
        // adds already flushed here, so the next batch flush comes sooner for the remaining
        // elements.
        if (elements.size() == 0) {
            count = 0;
        } else {
            for (final AutoFlushElement listEelement : elements) {
                entityManagers.add(listEelement.getEntityManager());
            }
        }
        if (logger.isDebugEnabled()) {
            logger.debug("▽-------------------Remove Element-------------------");
            logger.debug("| " + element.toString());
            logger.debug("△--------------------------------------------------");
        }
        outputTraceElements();
    }

    /**
     * インクリメント
     */
    public void increment() {
        // The check runs before the count is raised. With a limit of 3, calls 1 to 3 raise the
        // count to 3; call 4 flushes, resets to 0 and then counts itself as 1. A limit of 0 or
        // less flushes on every call.
        if (count >= flushConfig.getLimit()) {
            // フラッシュ
            if (logger.isDebugEnabled()) {
                logger.debug("▽---------------Flushed EntityManager----------------");
            }
            // Every entity manager is flushed before any element detaches, since JPA does not
            // write pending changes of an entity detached before a flush.
            for (final EntityManager entityManager : entityManagers) {
                if (logger.isDebugEnabled()) {
                    logger.debug("| " + entityManager.toString());
                }
                entityManager.flush();
            }
            if (logger.isDebugEnabled()) {
                logger.debug("△---------------Flushed EntityManager----------------");
                logger.debug("▽-----------------Detached Elements------------------");
            }
            // デタッチ
            for (final AutoFlushElement element : elements) {
                element.detach();
            }
            if (logger.isDebugEnabled()) {
                logger.debug("△-----------------Detached Elements------------------");
            }
            // 件数をリセット
            count = 0;
        }
        count++;
    }

    /**
     * エレメント出力
     */
    private void outputTraceElements() {
        // Dumps the whole element list after each add or remove, only at trace level.
        if (logger.isTraceEnabled()) {
            for (final AutoFlushElement listElement : elements) {
                logger.trace("▽------------------Managed Elements------------------");
                logger.trace("| " + listElement.toString());
                logger.trace("△----------------------------------------------------");
            }
        }
    }
}
