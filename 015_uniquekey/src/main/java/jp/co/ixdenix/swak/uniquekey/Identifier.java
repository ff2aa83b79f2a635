package jp.co.ixdenix.swak.uniquekey;

/**
 * 識別子のインジェクション機能の定義です。
 */
public interface Identifier {

    /**
     * 識別子をインジェクションします。<br>
     * インジェクションのみを行い処理ロジックは記述しないでください。<br>
     *
     * @param id 識別子
     */
    public void setId(String id);

}
