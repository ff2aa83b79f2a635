package jp.co.ixdenix.swak.db;

import jp.co.ixdenix.swak.core.lang.Closeable;

/**
 * Results
 */
public interface ExDBScrollableResults extends Closeable {

    /**
     * Position this result iterator after the last row of the result.
     */
    void afterLast();

    /**
     * Position this result iterator before the first row of the result.
     */
    void beforeFirst();

    /**
     * クローズ
     */
    @Override
    void close();

    /**
     * 最初のレコードへ
     * @return boolean
     */
    boolean first();

    /**
     * 現在のレコードを取得
     * @param <T> type
     * @return 現在のレコード
     */
    <T> T get();

    /**
     * 指定の行のレコードを取得
     * @param rowNumber Row number
     * @param <T> type
     * @return 指定の行のレコード
     */
    <T> T get(int rowNumber);

    /**
     * 行数を返します。
     *
     * @return 行数
     */
    int getRowNumber();

    /**
     * @return boolean
     */
    boolean isFirst();

    /**
     * @return boolean
     */
    boolean isLast();

    /**
     * @return boolean
     */
    boolean last();

    /**
     * @return boolean
     */
    boolean next();

    /**
     * @return boolean
     */
    boolean previous();

    /**
     * @param i interval size
     * @return boolean
     */
    boolean scroll(int i);

    /**
     * @param rowNumber row number
     * @return boolean
     */
    boolean setRowNumber(int rowNumber);
}
