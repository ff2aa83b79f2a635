package jp.co.ixdenix.swak.web.ui.dynamicitem;

/**
 * UI変換時のメタデータを表すクラスです。
 * 
 */
public interface UiMetaData {

    /**
     * 現時点でEnabledになっているかを返します。
     * 
     * @return 現在Enableを表す値ならtrue、さもなくばfalse. 
     *         また、これはUIが有効になっているか否かを表します。
     */
    boolean isEnabled();

    /**
     * この項目の名称を取得します。
     * 
     * @return 名称
     */
    String getName();

    /**
     * この項目が持つ名前の接頭語を取得します。
     * 
     * @return 接頭語
     */
    String getPrefix();

    /**
     * この項目が持つ名前の接尾語を取得します。
     * 
     * @return 接尾語
     */
    String getSuffix();

    /**
     * 単位を取得します
     * 
     * @return 単位
     */
    String getUnit();

    /**
     * この項目が持つUI型を取得します。
     * 
     * @return UI型
     */
    UiType getType();

    /**
     * UIとして使用する項目の幅を表します。 UiTypeがSELECTまたはTEXTです。
     * 
     * @return UIコンポーネントの幅 
     *         幅を指定しない場合、この項目が持つ値の大きさで可変となります。
     */
    String getWidth();

    /**
     * UIとして使用する項目の高さを表します。 UiTypeがTEXTAREAです。
     * 
     * @return UIコンポーネントの高さ
     */
    String getHeight();
}
