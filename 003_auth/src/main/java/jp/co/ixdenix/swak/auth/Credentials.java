/*
 * Holds the username, password, an invalid flag and a free-form info map for one HTTP session's
 * login attempt. Setting a username or password that differs from the current one clears the
 * invalid flag, so credentials rejected once are tried again only after the user changes them.
 * createCallbackHandler hands the current values to a JAAS login module through name and password
 * callbacks, reading them each time the handler runs rather than when it is created.
 */
package jp.co.ixdenix.swak.auth;

import com.google.inject.servlet.SessionScoped;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

/**
 * ログインするユーザの認証情報(ユーザ名、パスワード)を保持するSWAKコンポーネント
 * <p>
 * info には認証処理(Authenticator)が付加情報を設定します。
 * Web では info["duplicateLogin"](Boolean)が必要です。
 * </p>
 */
@SessionScoped
public class Credentials implements Serializable {

    /** serialVersionUID */
    private static final long serialVersionUID = 20121107L;

    /** ユーザ名 */
    private String username;

    /** パスワード */
    private String password;

    /** ログイン失敗で無効になったか */
    private boolean invalid = false;

    /** 付加情報 */
    private Map<String, Object> info = new HashMap<String, Object>();

    public String getUsername() {
        return username;
    }

    /**
     * ユーザ名を設定します。値が変わった場合は無効状態を解除します。
     *
     * @param pUsername ユーザ名
     */
    public void setUsername(final String pUsername) {
        // Objects.equals treats two nulls as equal, so setting null over null keeps the flag;
        // after invalidate with "alice", setting "alice" again leaves invalid true, while setting
        // "bob" clears it.
        if (!Objects.equals(username, pUsername)) {
            invalid = false;
        }
        username = pUsername;
    }

    public String getPassword() {
        return password;
    }

    /**
     * パスワードを設定します。値が変わった場合は無効状態を解除します。
     *
     * @param pPassword パスワード
     */
    public void setPassword(final String pPassword) {
        if (!Objects.equals(password, pPassword)) {
            invalid = false;
        }
        password = pPassword;
    }

    /**
     * Returns null both for a key never set and for a key stored with a null value.
     */
    public Object getInfo(final String pKey) {
        return info.get(pKey);
    }

    public void setInfo(final String pKey, final Object pValue) {
        info.put(pKey, pValue);
    }

    /**
     * ユーザ名とパスワードが設定されているか
     *
     * @return 両方設定されている場合 true
     */
    public boolean isSet() {
        return username != null && password != null;
    }

    public boolean isInvalid() {
        return invalid;
    }

    /**
     * Only clear or a changed username or password resets this flag.
     */
    public void invalidate() {
        invalid = true;
    }

    /**
     * 認証情報をすべて消去します。
     */
    public void clear() {
        username = null;
        password = null;
        invalid = false;
        // The info map is emptied in place, so a later login starts without extra data from the
        // Authenticator.
        info.clear();
    }

    /**
     * JAAS のログインモジュールにユーザ名とパスワードを渡す CallbackHandler を生成します。
     *
     * @return CallbackHandler
     */
    public CallbackHandler createCallbackHandler() {
        // The anonymous handler calls the getters when handle runs, so values set after this
        // method returns are the ones passed on.
        return new CallbackHandler() {
            @Override
            public void handle(final Callback[] callbacks) throws IOException, UnsupportedCallbackException {
                for (Callback callback : callbacks) {
                    if (callback instanceof NameCallback) {
                        ((NameCallback) callback).setName(getUsername());
                    } else if (callback instanceof PasswordCallback) {
                        ((PasswordCallback) callback).setPassword(
                                getPassword() == null ? null : getPassword().toCharArray());
                    } else {
                        // The whole handle call fails on any other callback type, even though
                        // earlier callbacks in the same array were already filled.
                        throw new UnsupportedCallbackException(callback);
                    }
                }
            }
        };
    }

    @Override
    public String toString() {
        // Only the username is formatted, so the password never appears through toString.
        return String.format("Credentials[%s]", username);
    }
}
