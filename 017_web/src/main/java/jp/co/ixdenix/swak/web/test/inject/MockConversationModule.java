/*
 * Configures a Guice module for tests that wires conversation support with fixed settings and the
 * mock conversation scope. configure() binds each setting under a SWAK_-prefixed name, taking the
 * value from a protected getter. It then registers the action and conversation scopes and attaches
 * the conversation interceptor to annotated methods of matched classes. Last, it requests static
 * injection into ConversationContext. A subclass changes a setting, the target-class matcher or
 * the interceptor by overriding the matching getter, because configure() reads every getter when
 * the injector is built.
 */
package jp.co.ixdenix.swak.web.test.inject;

import com.google.inject.matcher.Matcher;
import com.google.inject.matcher.Matchers;
import com.google.inject.name.Names;

import jp.co.ixdenix.swak.core.inject.AbstractSWAKModule;
import jp.co.ixdenix.swak.core.inject.matcher.ClassNameEndWithMatcher;
import jp.co.ixdenix.swak.core.inject.scope.ThreadScope;
import jp.co.ixdenix.swak.web.action.ActionScoped;
import jp.co.ixdenix.swak.web.conversation.ConversationContext;
import jp.co.ixdenix.swak.web.conversation.annotations.Begin;
import jp.co.ixdenix.swak.web.conversation.annotations.BeginToken;
import jp.co.ixdenix.swak.web.conversation.annotations.ConversationScoped;
import jp.co.ixdenix.swak.web.conversation.annotations.End;
import jp.co.ixdenix.swak.web.conversation.annotations.EndToken;
import jp.co.ixdenix.swak.web.conversation.annotations.MultiPostConstraints;
import jp.co.ixdenix.swak.web.conversation.interceptors.ConversationInterceptor;
import jp.co.ixdenix.swak.web.test.inject.scope.MockConversationScope;

import org.aopalliance.intercept.MethodInterceptor;

public class MockConversationModule extends AbstractSWAKModule {

	@Override
	protected void configure() {
		// Conversationの設定をパラメータにして、各種サービスをバインドする
		bind(String.class).annotatedWith(Names.named("SWAK_ConversationIdLetter")).toInstance(getConversationIdLetter());
		// Timeout and scan interval are bound as Long and the two flags as Boolean, so injection
		// points must ask for those boxed types under the same names.
		bind(Long.class).annotatedWith(Names.named("SWAK_ConversationTimeout")).toInstance(getConversationTimeout());
		bind(Long.class).annotatedWith(Names.named("SWAK_ScanTimeoutInterval")).toInstance(getScanTimeoutInterval());
		bind(Boolean.class).annotatedWith(Names.named("SWAK_ASYN_ScanTimeout")).toInstance(getAsynScanTimeout());
		bind(Boolean.class).annotatedWith(Names.named("SWAK_TokenCheck")).toInstance(getTokenCheck());
		bind(String.class).annotatedWith(Names.named("SWAK_TokenLetter")).toInstance(getTokenLetter());
		// ActionScopeとConversationScopeを登録する
		bindScope(ActionScoped.class, ThreadScope.instance);
		// Conversation-scoped objects go through MockConversationScope, which starts a
		// conversation on first use instead of needing one from a real request.
		bindScope(ConversationScoped.class, MockConversationScope.CONVERSATION);
		// ConversaionのInterceptorをmatcherに設定されている対象に対して、バインドする
		bindInterceptor(getAopTargetClassMatcher(),
						Matchers.annotatedWith(Begin.class).
								 or(Matchers.annotatedWith(End.class)).
								 or(Matchers.annotatedWith(BeginToken.class)).
								 or(Matchers.annotatedWith(EndToken.class)).
								 or(Matchers.annotatedWith(MultiPostConstraints.class)),
						getConversationInterceptor());
		// ConversationContextでstaticインジェクションを使用する為、それを有効化する
		requestStaticInjection(ConversationContext.class);
	}
	
	protected String	getConversationIdLetter() {
		return "swak-cid";
	}
	
	protected Long		getConversationTimeout() {
		return new Long(1800000L);
	}
	
	protected Long		getScanTimeoutInterval() {
		return new Long(300000L);
	}

	protected Boolean getAsynScanTimeout() {
		return new Boolean(false);
	}
	
	protected Boolean	getTokenCheck() {
		return new Boolean(false);
	}
	
	protected String	getTokenLetter() {
		return "swak-token";
	}
	
	// interceptをかける対象をclassのMatcherで定義する
	// 通常、Actionクラスに対して、intercpetしたいので ~Actionクラスのみをかける様にする。
	protected Matcher<? super Class<?>>	getAopTargetClassMatcher() {
		// Overriding this method is how a subclass widens or narrows which classes receive the
		// interceptor; configure() reads it once while the module is configured.
		return (Matcher<? super Class<?>>)new ClassNameEndWithMatcher("Action");
	}
	
	protected MethodInterceptor		getConversationInterceptor() {
		return ConversationInterceptor.INSTANCE;
	}
	
}
