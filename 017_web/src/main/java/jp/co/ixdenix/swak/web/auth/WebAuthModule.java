/*
 * Guice module that binds the login page, timeout page and both login error codes as named strings
 * taken from abstract getters a subclass supplies, installs the permission interceptor for @Roles,
 * and selects WebSession as the session implementation. AuthenticationFilter and
 * LoginFailedExceptionHandler read these named bindings.
 */
package jp.co.ixdenix.swak.web.auth;

import com.google.inject.matcher.Matcher;
import com.google.inject.matcher.Matchers;
import com.google.inject.name.Names;

import jp.co.ixdenix.swak.auth.Session;
import jp.co.ixdenix.swak.auth.inject.SWAKAuthModule;
import jp.co.ixdenix.swak.core.inject.matcher.ClassNameEndWithMatcher;
import jp.co.ixdenix.swak.core.inject.matcher.PublicMethodMatcher;
import jp.co.ixdenix.swak.web.auth.permission.PermissionInterceptor;
import jp.co.ixdenix.swak.web.auth.permission.Roles;

import org.aopalliance.intercept.MethodInterceptor;

/**
 * 認証に関するSWAKのDIモジュールです。
 *
 */
public abstract class WebAuthModule extends SWAKAuthModule {
    
    /** ログイン画面プロパティーキー. */
    static final String LOGIN_PAGE_BIND_KEY = "SWAK_LoginPageURI";
    
    /** セッションタイムアウト画面プロパティーキー. */
    static final String TIMEOUT_PAGE_BIND_KEY = "SWAK_TimeoutPageURI";
    
    /** ログイン失敗時の例外ID. */
    static final String LOGIN_FAILED_ERRORCD_BIND_KEY = "SWAK_LoginFailedErrorCd";
    
    /** ログイン済み + ログイン操作時の例外ID. */
    static final String LOGGEDIN_ERRORCD_BIND_KEY = "SWAK_LoggedInErrorCd";
    
    @Override
    protected void configure() {
        // The base auth module's configuration runs first, before these bindings are added.
        super.configure();
        
        // Each getter is called once while the injector is built, and toInstance rejects null, so
        // every getter must return a value; the two page URIs are context-relative, and
        // AuthenticationFilter prepends the context path.
        bind(String.class).annotatedWith(Names.named(LOGIN_PAGE_BIND_KEY)).toInstance(getLoginPageURI());
        bind(String.class).annotatedWith(Names.named(TIMEOUT_PAGE_BIND_KEY)).toInstance(getSessionTimeoutPageURI());
        bind(String.class).annotatedWith(Names.named(LOGIN_FAILED_ERRORCD_BIND_KEY))
                .toInstance(getLoginFailedErrorCd());
        bind(String.class).annotatedWith(Names.named(LOGGEDIN_ERRORCD_BIND_KEY)).toInstance(getLoggedInErrorCd());
        
        // Two rules: methods annotated @Roles on classes the matcher accepts, by default names
        // ending in Action, and every public method of a class annotated @Roles.
        bindInterceptor(getAopTargetClassMatcher(), Matchers.annotatedWith(Roles.class), getPermissionInterceptor());
        bindInterceptor(Matchers.annotatedWith(Roles.class), PublicMethodMatcher.INSTANCE, getPermissionInterceptor());
        
    }
    
    @Override
    protected Class<? extends Session> getSessionImplClass() {
        
        // Session invalidation is thereby routed to the request's HttpSession.
        return WebSession.class;
    }
    
    /**
     * 認可インターセプターを適用するクラス名のマッチャー.<br>
     * デフォルト「*Action」.
     * 
     * @return クラス名のマッチャー.
     */
    protected Matcher<? super Class<?>> getAopTargetClassMatcher() {
        // Override to change which classes have their @Roles methods intercepted.
        return new ClassNameEndWithMatcher("Action");
    }
    
    /**
     * 認可メソッドインターセプター.<br>
     * デフォルトで認可処理が割り当てられます。 切り替える場合は変更する。
     * 
     * @return 認可インターセプター。
     */
    protected MethodInterceptor getPermissionInterceptor() {
        // Override to replace the authorization check applied to the matched methods.
        return PermissionInterceptor.INSTANCE;
    }
    
    /**
     * ログイン画面のURIを返します。
     * 
     * @return ログイン画面のURI
     */
    protected abstract String getLoginPageURI();
    
    /**
     * セッションタイムアウト画面のURIを返します。
     * 
     * @return セッションタイムアウト画面のURI。
     */
    protected abstract String getSessionTimeoutPageURI();
    
    /**
     * ログインに失敗した場合のエラーコードを返します。
     * 
     * @return エラーコード。
     */
    protected abstract String getLoginFailedErrorCd();
    
    /**
     * このセッションが既にログインされた後のものであるにも かかわらず、ログイン処理が再度行われた場合のエラーコードを返します。
     * 
     * @return エラーコード。
     */
    protected abstract String getLoggedInErrorCd();
}
