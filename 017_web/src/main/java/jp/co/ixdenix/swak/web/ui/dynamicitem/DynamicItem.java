package jp.co.ixdenix.swak.web.ui.dynamicitem;

import java.io.Serializable;

/***
 * 画面に描画可能な要素を表します。
 * 
 */
public interface DynamicItem<T> extends Serializable {

    /**
     * このマスタ項目が登録されている項目グループを返します。
     * 
     * @return 項目グループ
     */
    DynamicItemGroup getGroup();

    /**
     * 項目のIDを返します。
     * 
     * @return ID
     */
    String getId();

    /**
     * この項目が保有する値の型を返します。
     * 
     * @return この項目が保有する値の型
     */
    Class<T> getJavaType();

    /**
     * 現在のインスタンスが保持する値を返します。
     * 
     * @return 値
     */
    T getValue();

    /**
     * このインスタンスに値を設定します。
     * valueがnullの場合、値は空白で初期化されます。
     * 
     * @param value 値
     */
    void setValue(T value);

    /**
     * UI表現のメタデータを取得します。
     * 
     * @return UI表現のメタデータ
     */
    UiMetaData getUiMetaData();

    /**
     * 項目の説明文を取得します。
     * 
     * @return 項目の説明文
     */
    String getDescription();

}
