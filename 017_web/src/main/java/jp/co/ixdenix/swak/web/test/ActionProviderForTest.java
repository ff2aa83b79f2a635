/*
 * Supplies the action class, event name and handler method for a request in tests. For a
 * MockHttpServletRequest they come from the injector's strings named TestClass and TestMethod; for
 * any other request all three are null.
 */
package jp.co.ixdenix.swak.web.test;

import com.google.inject.OutOfScopeException;
import com.google.inject.servlet.RequestScoped;

import java.lang.reflect.Method;

import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;

import jp.co.ixdenix.swak.core.inject.SWAKInjector;
import jp.co.ixdenix.swak.web.action.ActionProvider;

@RequestScoped
public class ActionProviderForTest implements ActionProvider {

	/** アクション */
	private final Class<?> actionClass;

	/** イベント名称 */
	private final String eventName;

	/** イベント処理 */
	private final Method eventHandler;

	/**
	 * コンストラクタ
	 * @param  request リクエストオブジェクト
	 */
	@Inject
	ActionProviderForTest(@Nullable final HttpServletRequest request) {
		// A null request means none is bound in this scope, so construction fails with
		// OutOfScopeException.
		if (request == null) {
			throw new OutOfScopeException("No instance was bounded to HttpServletRequest.");
		}

		if (request instanceof MockHttpServletRequest) {
			try {
				final String testClass = SWAKInjector.getInstance(String.class, "TestClass");
				final String testMethod = SWAKInjector.getInstance(String.class, "TestMethod");
				this.actionClass = Class.forName(testClass);
				this.eventName = testMethod;
				// Equal names mean no event handler, e.g. TestClass and TestMethod both
				// "a.FooTest". Otherwise TestMethod names a public no-argument method, e.g.
				// "testSave" gives FooTest.testSave().
				if (testClass.equals(testMethod)) {
					this.eventHandler = null;
				} else {
					this.eventHandler = this.actionClass.getMethod(testMethod);
				}
			} catch (final ClassNotFoundException | NoSuchMethodException | SecurityException e) {
				// Reflection failures such as an unknown class or method are rethrown unchecked.
				throw new RuntimeException(e);
			}
		} else {
			this.eventName = null;
			this.eventHandler = null;
			this.actionClass = null;
		}
	}

	/* (非 Javadoc)
	 * @see jp.co.ixdenix.swak.web.action.ActionProvider#getActionClass()
	 */
	@Override
	public Class<?> getActionClass() {
		return this.actionClass;
	}

	/* (非 Javadoc)
	 * @see jp.co.ixdenix.swak.web.action.ActionProvider#getEventName()
	 */
	@Override
	public String getEventName() {
		return this.eventName;
	}

	/* (非 Javadoc)
	 * @see jp.co.ixdenix.swak.web.action.ActionProvider#getEventHandlerMethod()
	 */
	@Override
	public Method getEventHandlerMethod() {
		return this.eventHandler;
	}

}
