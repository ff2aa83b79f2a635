/*
 * Declares an iterable SELECT result set that is also an AutoFlushElement and Closeable, with a
 * filter that can be set and cleared; its entity manager getter and detach are deprecated.
 */
package jp.co.ixdenix.swak.db;

import java.util.Iterator;

import javax.persistence.EntityManager;

import jp.co.ixdenix.swak.core.lang.Closeable;

/**
 * SELECT 文の結果セットを取得するためのインタフェース
 *
 * @param <T> SELECT 結果の型
 *
 */
public interface ExDBUpdatableResults<T> extends Iterable<T>, AutoFlushElement, Closeable {

    @Override
    Iterator<T> iterator();

    /**
     * EntityManagerを取得する.
     *
     * @return EntityManager
     */
    @Override
    @Deprecated
    EntityManager getEntityManager();

    void setFilter(ExDBResultsFilter filter);

    void clearFilter();

    @Override
    @Deprecated
    void detach();
}
