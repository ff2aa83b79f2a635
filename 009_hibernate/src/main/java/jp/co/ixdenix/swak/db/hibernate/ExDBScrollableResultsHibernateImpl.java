package jp.co.ixdenix.swak.db.hibernate;

import javax.persistence.PersistenceException;

import jp.co.ixdenix.swak.db.ExDBScrollableResults;

import org.hibernate.HibernateException;
import org.hibernate.ScrollableResults;

/**
 * {@link ScrollableResults}を利用するための実装．<br>
 * {@link HibernateException} は {@link PersistenceException} に変換して送出する。
 */
public class ExDBScrollableResultsHibernateImpl implements ExDBScrollableResults {

    /**
     * Not checked for null; a null cursor fails with NullPointerException, which is not
     * translated.
     */
    private ScrollableResults scrollableResults_;

    ExDBScrollableResultsHibernateImpl(ScrollableResults pScrollableResults) {
        scrollableResults_ = pScrollableResults;
    }

    /**
     * Go to a location just after the last row of the result set.
     */
    public void afterLast() {
        try {
            scrollableResults_.afterLast();
        } catch (HibernateException e) {
            // HibernateException is unchecked, so without this catch it would reach callers that
            // only expect PersistenceException; the original exception is kept as the cause.
            throw new PersistenceException(e);
        }
    }

    /**
     * Go to a location just before the first row of the result set.
     */
    public void beforeFirst() {
        try {
            scrollableResults_.beforeFirst();
        } catch (HibernateException e) {
            throw new PersistenceException(e);
        }
    }

    /**
     * Release resources immediately.
     */
    public void close() {
        try {
            // Closing is translated too, so a failure while releasing the cursor also surfaces as
            // PersistenceException.
            scrollableResults_.close();
        } catch (HibernateException e) {
            throw new PersistenceException(e);
        }
    }

    /**
     * Scroll to the first row of the result set.
     *
     * @return true if there is such a row.
     */
    public boolean first() {
        try {
            return scrollableResults_.first();
        } catch (HibernateException e) {
            throw new PersistenceException(e);
        }
    }

    /**
     * Get the current row.
     *
     * @param <T> 取得物のマッパーとなるクラス
     * @return T
     */
    @SuppressWarnings("unchecked")
    public <T> T get() {
        try {
            // Only the first column of the current row is returned; for a row of several columns
            // the others are reached through get(int). The cast is unchecked, so a wrong T fails
            // with ClassCastException at the caller, outside this catch.
            return (T) scrollableResults_.get()[0];
        } catch (HibernateException e) {
            throw new PersistenceException(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    public <T> T get(int pColumnIndex) {
        try {
            // The index is passed to the cursor unchanged, and the cast is unchecked in the same
            // way as in get().
            return (T) scrollableResults_.get(pColumnIndex);
        } catch (HibernateException e) {
            throw new PersistenceException(e);
        }
    }

    /**
     * Get the current location in the result set. The first row is number <tt>0</tt>,
     * contrary to {@link java.sql.ResultSet} where it is <tt>1</tt>.
     * @return the row number, numbered from <tt>0</tt>, or <tt>-1</tt> if there is
     *         no current row.
     */
    public int getRowNumber() {
        try {
            return scrollableResults_.getRowNumber();
        } catch (HibernateException e) {
            throw new PersistenceException(e);
        }
    }

    /**
     * Check if the cursor is currently positioned on the first record.
     *
     * @return <tt>true</tt> if the result set is empty or if
     * the cursor is currently positioned on the first row; <tt>false</tt>
     * otherwise.
     */
    public boolean isFirst() {
        try {
            return scrollableResults_.isFirst();
        } catch (HibernateException e) {
            throw new PersistenceException(e);
        }
    }

    /**
     * Check if the cursor is currently positioned on the last record.
     *
     * @return <tt>true</tt> if the result set is empty
     * or if the cursor is currently positioned on the last row; <tt>false</tt>
     * otherwise.
     */
    public boolean isLast() {
        try {
            return scrollableResults_.isLast();
        } catch (HibernateException e) {
            throw new PersistenceException(e);
        }
    }

    /**
     * Scroll to the last row of the result set.
     *
     * @return true if there is such a row.
     */
    public boolean last() {
        try {
            return scrollableResults_.last();
        } catch (HibernateException e) {
            throw new PersistenceException(e);
        }
    }

    /**
     * Scroll to the next row of the result set.
     *
     * @return true if there is such a row.
     */
    public boolean next() {
        try {
            // Every cursor move here follows one pattern: the cursor's boolean is returned as is,
            // and only HibernateException is translated.
            return scrollableResults_.next();
        } catch (HibernateException e) {
            throw new PersistenceException(e);
        }
    }

    /**
     * Scroll to the previous row of the result set.
     *
     * @return true if there is such a row.
     */
    public boolean previous() {
        try {
            return scrollableResults_.previous();
        } catch (HibernateException e) {
            throw new PersistenceException(e);
        }
    }

    /**
     * Scroll <tt>n</tt> rows of the result set.
     *
     * @param pRowCount 移動行数
     * @return true if there is such a row.
     */
    public boolean scroll(int pRowCount) {
        try {
            return scrollableResults_.scroll(pRowCount);
        } catch (HibernateException e) {
            throw new PersistenceException(e);
        }
    }

    /**
     * Scroll to a particular row of the result set.
     *
     * @param pRowIndex the row number (first row is <tt>0</tt>)
     * @return true if there is such a row.
     */
    public boolean setRowNumber(int pRowIndex) {
        try {
            return scrollableResults_.setRowNumber(pRowIndex);
        } catch (HibernateException e) {
            throw new PersistenceException(e);
        }
    }
}
