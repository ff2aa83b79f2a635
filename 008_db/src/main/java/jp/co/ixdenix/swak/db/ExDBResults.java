package jp.co.ixdenix.swak.db;

import java.util.Iterator;

import jp.co.ixdenix.swak.core.lang.Closeable;

/**
 * スクロール可能な結果オブジェクトです
 *
 * @param <T> タイプ
 */
public interface ExDBResults<T> extends Iterable<T>, Closeable {

    /**
     * iterator
     *
     * @return iterator
     */
    @Override
    Iterator<T> iterator();

    /**
     * フィルターを設定します。
     *
     * @param filter フィルター
     */
    void setFilter(ExDBResultsFilter filter);

    /**
     * フィルターをクリアします。
     */
    void clearFilter();
}
