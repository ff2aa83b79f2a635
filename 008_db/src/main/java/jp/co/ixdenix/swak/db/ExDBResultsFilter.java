package jp.co.ixdenix.swak.db;

/**
 * 結果フィルター
 */
public interface ExDBResultsFilter {

    /**
     * オブジェクトのチェックをします。
     *
     * @param <T> タイプ
     * @param record レコード
     * @return trueの場合はマッチ
     */
    <T> boolean match(T record);
}
