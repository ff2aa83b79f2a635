package example.web.action.secure;

import com.google.inject.servlet.RequestScoped;

import jp.co.ixdenix.swak.web.ui.AbstractUiBean;

/**
 * メニュー画面の画面データ.
 */
@RequestScoped
public class MenuUiBean extends AbstractUiBean {

    /** serialVersionUID. */
    private static final long serialVersionUID = 1L;
}
