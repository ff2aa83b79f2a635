/*
 * Guice module that binds the conversation settings as named constants, registers the conversation
 * and action scopes, and attaches the shared ConversationInterceptor to methods carrying any of
 * the five conversation annotations in classes picked by the class matcher. Each setting comes
 * from a protected getter, so a subclass can change a value without touching configure. It also
 * asks Guice to inject ConversationContext's static members.
 */
package jp.co.ixdenix.swak.web.conversation.inject;

import com.google.inject.matcher.Matcher;
import com.google.inject.matcher.Matchers;
import com.google.inject.name.Names;

import jp.co.ixdenix.swak.core.inject.AbstractSWAKModule;
import jp.co.ixdenix.swak.core.inject.matcher.ClassNameEndWithMatcher;
import jp.co.ixdenix.swak.web.action.ActionScope;
import jp.co.ixdenix.swak.web.action.ActionScoped;
import jp.co.ixdenix.swak.web.conversation.ConversationContext;
import jp.co.ixdenix.swak.web.conversation.ConversationScope;
import jp.co.ixdenix.swak.web.conversation.annotations.Begin;
import jp.co.ixdenix.swak.web.conversation.annotations.BeginToken;
import jp.co.ixdenix.swak.web.conversation.annotations.ConversationScoped;
import jp.co.ixdenix.swak.web.conversation.annotations.End;
import jp.co.ixdenix.swak.web.conversation.annotations.EndToken;
import jp.co.ixdenix.swak.web.conversation.annotations.MultiPostConstraints;
import jp.co.ixdenix.swak.web.conversation.interceptors.ConversationInterceptor;

import org.aopalliance.intercept.MethodInterceptor;

/**
 * SWAK Conversationを呼び出すGuice設定です。
 *
 */
public class ConversationModule extends AbstractSWAKModule {

    /**
     * {@inheritDoc}
     */
    @Override
    protected void configure() {

        // ConversationIdLetter
        bind(String.class).annotatedWith(Names.named("SWAK_ConversationIdLetter")).toInstance(getConversationIdLetter());

        // Conversationのタイムアウト時間
        bind(Long.class).annotatedWith(Names.named("SWAK_ConversationTimeout")).toInstance(getConversationTimeout());

        // タイムアウトスキャンの実施間隔
        bind(Long.class).annotatedWith(Names.named("SWAK_ScanTimeoutInterval")).toInstance(getScanTimeoutInterval());

        // タイムアウトスキャンを別スレッドで行う場合はtrue
        bind(Boolean.class).annotatedWith(Names.named("SWAK_ASYN_ScanTimeout")).toInstance(getAsynScanTimeout());

        // トークンチェックを有効にする場合はtrue
        bind(Boolean.class).annotatedWith(Names.named("SWAK_TokenCheck")).toInstance(getTokenCheck());

        // トークンを出力する際に利用する文字列
        bind(String.class).annotatedWith(Names.named("SWAK_TokenLetter")).toInstance(getTokenLetter());

        // Conversationスコープを登録
        bindScope(ConversationScoped.class, ConversationScope.CONVERSATION);

        // アクションスコープを登録
        bindScope(ActionScoped.class, ActionScope.instance);

        // interceptor定義
        bindInterceptor(getAopTargetClassMatcher(),
                Matchers.annotatedWith(Begin.class)
                    .or(Matchers.annotatedWith(End.class))
                    .or(Matchers.annotatedWith(BeginToken.class))
                    .or(Matchers.annotatedWith(EndToken.class))
                    .or(Matchers.annotatedWith(MultiPostConstraints.class))
                , getConversationInterceptor());
        // Needed because ConversationContext is used through static calls, as from the filter and
        // the interceptor, not as a bound instance.
        requestStaticInjection(ConversationContext.class);

    }

    /**
     * Default values for the named bindings above; each getter is called once while configure
     * runs, so overriding it in a subclass changes the bound constant.
     */
    protected String getConversationIdLetter() {
        return "swak-cid";
    }

    protected Long getConversationTimeout() {
        return new Long(1800000);
    }

    protected Long getScanTimeoutInterval() {
        return new Long(300000);
    }

    protected Boolean getAsynScanTimeout() {
        return new Boolean(false);
    }

    protected Boolean getTokenCheck() {
        return new Boolean(false);
    }

    protected String getTokenLetter() {
        return "swak-token";
    }

    /**
     * interceptorを有効にするクラスのmatcher
     *
     * @return クラスmatcher
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    protected Matcher<? super Class<?>> getAopTargetClassMatcher() {
        // The raw cast adapts the class-name matcher to the wildcard Matcher type bindInterceptor
        // expects; a ClassNameEndWithMatcher given the text Action decides which classes get the
        // interceptor, and overriding this widens or narrows that set.
        return (Matcher) new ClassNameEndWithMatcher("Action");
    }

    /**
     *
     * @return インターセプタ
     */
    protected MethodInterceptor getConversationInterceptor() {
        // Returns the one shared instance, whose constructor is private; the interceptor keeps no
        // instance fields, so one object serves every binding.
        return ConversationInterceptor.INSTANCE;
    }
}
