package example.web.action;

import com.google.inject.servlet.RequestScoped;

import jp.co.ixdenix.swak.web.ui.AbstractUiBean;

import lombok.Getter;
import lombok.Setter;

/**
 * ログイン画面の画面データ.
 */
@RequestScoped
@Getter
@Setter
public class LoginUiBean extends AbstractUiBean {

    /** serialVersionUID. */
    private static final long serialVersionUID = 1L;

    /** 利用者ID. */
    private String userId;

    /** パスワード. */
    private String password;
}
