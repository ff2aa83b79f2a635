package example.web.action.secure;

import jp.co.ixdenix.swak.web.config.annotations.Forward;
import jp.co.ixdenix.swak.web.config.annotations.Forwards;
import jp.co.ixdenix.swak.web.config.annotations.UIBean;

/**
 * メニュー画面 (/secure/menu.do) のアクション.<br>
 * ログインが必要で、画面 /secure/menu.jsp は pages.xml で役割 admin に限られます。
 */
@UIBean(beanClass = MenuUiBean.class)
@Forwards(@Forward(name = "menu", path = "/secure/menu.jsp"))
public class MenuAction {

    /**
     * メニューを表示します。
     *
     * @return メニュー画面
     */
    public String init() {
        return "menu";
    }
}
