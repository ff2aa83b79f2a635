package jp.co.ixdenix.swak.web.ui.dynamicitem;

import java.util.List;

/**
 * 画面に描画するための項目群を表します。
 * 
 */
public interface DynamicItemGroup extends List<DynamicItem<?>> {

    /**
     * このグループのIDを取得します。
     * 
     * @return グループのID
     */
    String getGroupId();
}
