package jp.co.ixdenix.swak.web.ui.ajax;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;

import jp.co.ixdenix.swak.core.inject.SWAKInjector;

/**
 * Ajaxリターンデータ型。　リターンするデータ定義を実装すること。
 * 
 * 
 */
public abstract class ResultBean implements Serializable {

    /** serialVersionUID */
    private static final long serialVersionUID = 20120520L;

    /** リクエストスコープ内での属性Key */
    public static final String ATTR_KEY = ResultBean.class.getName()
        + "_ATTR_KEY";

    /**
     * デフォルトコンストラクタ
     */
    protected ResultBean() {
        // コンストラクト時リクエストの属性にセットする
        SWAKInjector.getInstance(HttpServletRequest.class).setAttribute(
            ATTR_KEY, this);
    }
}
