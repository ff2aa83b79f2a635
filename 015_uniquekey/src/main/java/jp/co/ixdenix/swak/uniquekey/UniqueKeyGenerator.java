package jp.co.ixdenix.swak.uniquekey;

/**
 * ユニークキーを生成するための機能の定義です。
 */
public interface UniqueKeyGenerator {

    /* 定数 */

    /**
     * ユニークキーの取得のキー値
     */
    String UNIQUE_KEY = "UniqueKeyGenerator.UNIQUE_KEY";

    /**
     * ユニークキーを取得します。<br>
     *
     * @return ユニークキー
     */
    String generateUniqueKey();

}
