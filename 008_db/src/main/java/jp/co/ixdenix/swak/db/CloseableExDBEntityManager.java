package jp.co.ixdenix.swak.db;

import jp.co.ixdenix.swak.core.lang.Closeable;

/**
 * EntityManager
 */
public interface CloseableExDBEntityManager extends ExDBEntityManager, Closeable {
}
