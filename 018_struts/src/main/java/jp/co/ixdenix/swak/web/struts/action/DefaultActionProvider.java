/*
 * Works out, once per request and only in its constructor, the action class, event name and
 * event-handler Method that the three getters return unchanged. Mock test requests take the class
 * and method from injected "TestClass" and "TestMethod" strings. Non-online requests get null for
 * all three. Online requests map the servlet path to a class under the configured root package,
 * and the `_eventHandler` parameter to a method on it. The functionNameOnClick event is resolved
 * separately and can fall back to this class's static defaultFunctionNameOnClick. A class or
 * method that cannot be found ends construction with a RuntimeException.
 */
package jp.co.ixdenix.swak.web.struts.action;

import com.google.common.base.CaseFormat;
import com.google.common.base.Joiner;
import com.google.common.base.Predicate;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.Iterables;
import com.google.inject.OutOfScopeException;
import com.google.inject.servlet.RequestScoped;

import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;

import jp.co.ixdenix.swak.bizinfr.configuration.BizInfrConfig;
import jp.co.ixdenix.swak.core.exception.InvalidMethodException;
import jp.co.ixdenix.swak.core.inject.SWAKInjector;
import jp.co.ixdenix.swak.core.logger.LoggerFactory;
import jp.co.ixdenix.swak.web.WebUtil;
import jp.co.ixdenix.swak.web.action.ActionProvider;
import jp.co.ixdenix.swak.web.conversation.ConversationContext;
import jp.co.ixdenix.swak.web.pages.PopupPages;
import jp.co.ixdenix.swak.web.resource.WebRequestType;
import jp.co.ixdenix.swak.web.test.MockHttpServletRequest;

import org.slf4j.Logger;

/**
 * リクエストからアクションクラスとイベント情報を求めて提供するクラスです。 */
@RequestScoped
public class DefaultActionProvider implements ActionProvider {

	/**
	 * This is the event used when the `_eventHandler` parameter is missing or empty, and also the
	 * value that defaultFunctionNameOnClick returns.
	 */
	private static final String DEFAULT_EVENT_NAME = "init";

	/**
	 * The `$` anchors mean replaceFirst rewrites only a trailing ".do" or ".jsp" in the last path
	 * element.
	 */
	private static final String ACTION_MAPPING_SUFFIX = "(\\.do$)|(\\.jsp$)";

	/**
	 * getEventName keeps only the text after the first occurrence of this separator.
	 */
	private static final String EVENT_HANDLER_SEP = ":";

	private static final String EVENT_HANDLER_NAME = "_eventHandler";

	/**
	 * The reluctant group matches from the start up to the first "[digits]." segment, and
	 * getEventName removes that prefix, so "rows[3].save" becomes "save".
	 */
	private static final Pattern EVENT_INDEX_PTN = Pattern.compile("^(.+?)\\[([\\d]+)\\]\\.");

	/** ロガー */
	private static Logger logger = LoggerFactory.getLogger(DefaultActionProvider.class);

	/**
	 * All three fields are set once in the constructor and are null for non-online requests;
	 * eventHandler is also null for a mock request whose class and method names are equal.
	 */
	private final Class<?> actionClass;

	private final String eventName;

	private final Method eventHandler;

	/**
	 * DefaultActionProvider構築子です。
	 * @param request
	 *            リクエストデータ
	 * @param config
	 *            SWAK-biz infr設定
	 * @param webRequestType
	 *            リクエスト種別
	 */
	@Inject
	DefaultActionProvider(@Nullable final HttpServletRequest request, final BizInfrConfig config, WebRequestType webRequestType) {
		// The parameter is @Nullable, so an absent request arrives as null and fails here with an
		// OutOfScopeException.
		if (request == null) {
			throw new OutOfScopeException("No instance was bounded to HttpServletRequest.");
		}

		// Test requests skip path parsing, and the handler they name must be a public no-argument
		// method of the named class.
		if (request instanceof MockHttpServletRequest) {
			try {
				String testClass = SWAKInjector.getInstance(String.class, "TestClass");
				String testMethod = SWAKInjector.getInstance(String.class, "TestMethod");
				this.actionClass = Class.forName(testClass);
				this.eventName = testMethod;
				// When the two injected names are equal, no method lookup happens and eventHandler
				// stays null.
				if (testClass.equals(testMethod)) {
					this.eventHandler = null;
				} else {
					this.eventHandler = this.actionClass.getMethod(testMethod);
				}
				return;
			} catch (ClassNotFoundException | NoSuchMethodException | SecurityException ex) {
				// Reflection failures are rethrown unchecked, so the provider is never built with
				// a partial state.
				throw new RuntimeException(ex);
			}
		}

		// servletPathを元にアクションクラスを取得
		String servletPath = WebUtil.getServletPath(request);

		// Only ONLINE requests are resolved; for the rest, the servlet path has been read but is
		// not used.
		if (!webRequestType.getType().equals(WebRequestType.WebRequestTypes.ONLINE)) {
			this.actionClass = null;
			this.eventName = null;
			this.eventHandler = null;
			return;
		}

		// The prefix is removed so the rest of the path maps to an ordinary action class, while
		// the request attribute records the popup.
		if (servletPath.startsWith("/_modal_popup_")) {
			servletPath = servletPath.substring("/_modal_popup_".length());
			// ポップアップであることを示すフラグを設定
			request.setAttribute(PopupPages.MODAL_POPUP_PAGE, Boolean.TRUE);
		}

		// Splitter keeps empty strings, so a path starting with "/" yields an empty first element.
		Iterable<String> pathIterable = Splitter.on('/').split(servletPath);

		// PathIterableから、/WEB-INF/pages の要素を削除
		pathIterable = Iterables.filter(pathIterable, new Predicate<String>() {
			// This removes every element equal to "WEB-INF" or "pages" wherever it occurs, not
			// only at the start.
			@Override
			public boolean apply(final String pPathElement) {
				return !(pPathElement.equals("WEB-INF") || pPathElement.equals("pages"));
			}
		});

		String[] paths = Iterables.toArray(pathIterable, String.class);

		// Only the last element, the page or action name, has its case changed; the package
		// elements keep theirs.
		int index = paths.length - 1;
		// ".jsp" names are read as lower_underscore, so "order_entry.jsp" becomes
		// "OrderEntry.jsp"; other names are read as lowerCamel, so "orderEntry.do" becomes
		// "OrderEntry.do".
		if (paths[index].endsWith(".jsp")) {
			paths[index] = CaseFormat.LOWER_UNDERSCORE.to(CaseFormat.UPPER_CAMEL, paths[index]);
		} else {
			paths[index] = CaseFormat.LOWER_CAMEL.to(CaseFormat.UPPER_CAMEL, paths[index]);
		}
		// "OrderEntry.jsp" becomes "OrderEntryAction"; a name with neither suffix gets no "Action"
		// appended.
		paths[index] = paths[index].replaceFirst(ACTION_MAPPING_SUFFIX, "Action");
		try {
			// For "/WEB-INF/pages/order/order_entry.jsp", the elements ["", "order",
			// "OrderEntryAction"] join to ".order.OrderEntryAction", which is appended to the root
			// package.
			this.actionClass = Class.forName(config.getAppRootPackage() + Joiner.on('.').join(paths));
		} catch (ClassNotFoundException e) {
			logger.error("\u25C6 ! HttpServletRequest からアクションクラスを求めることができません。servletPath={}", WebUtil.getServletPath(request));
			throw new RuntimeException(e);
		}

		// イベント名をパラメータから取得。イベント名が設定されていない場合デフォルトの"init"を設定
		if (!Strings.isNullOrEmpty(request.getParameter(EVENT_HANDLER_NAME))) {
			this.eventName = getEventName(request.getParameter(EVENT_HANDLER_NAME));
		} else {
			this.eventName = DEFAULT_EVENT_NAME;
		}

		/** functionNameOnClick イベントハンドラーメソッド */
		Method functionNameOnClickHandlerMethod = null;

		// functionNameOnClick の場合
		if (this.eventName.equals(SwakServletActionContext.EVENT_FUNCTION_NAME_ON_CLICK)) {
			// getDeclaredMethods sees methods of any visibility declared on the action class
			// itself, but none it inherits.
			Method[] methodList = this.actionClass.getDeclaredMethods();

			// functionNameOnClick という名前のメソッドを検索
			for (Method method : methodList) {

				// 名前が一致しない場合次のメソッドへ
				if (!method.getName().equals(SwakServletActionContext.EVENT_FUNCTION_NAME_ON_CLICK)) {
					continue;
				}

				// メソッドのパラメーター数が 1以上の場合エラー
				if (method.getParameterTypes().length > 0) {
					logger.error("\u25C6 ! {}() メソッドは、パラメータ無しでなければなりません。actionClass={}", SwakServletActionContext.EVENT_FUNCTION_NAME_ON_CLICK, this.actionClass.getName());
					throw new InvalidMethodException(method, SwakServletActionContext.EVENT_FUNCTION_NAME_ON_CLICK + "() method must have no parameter.");
				}
				// メソッドの戻り値が String型でない場合エラー
				if (!method.getReturnType().equals(String.class)) {
					logger.error("\u25C6 ! {}() メソッドの戻り値は String型 でなければなりません。actionClass={}", SwakServletActionContext.EVENT_FUNCTION_NAME_ON_CLICK, this.actionClass.getName());
					throw new InvalidMethodException(method, SwakServletActionContext.EVENT_FUNCTION_NAME_ON_CLICK + "() method's return type must be String.");
				}
				// 既に functionNameOnClickHandlerMethod が存在する場合（オーバーロード）エラー
				if (functionNameOnClickHandlerMethod != null) {
					logger.error("\u25C6 ! {}() メソッドはオーバーロードしないでください。actionClass={}", SwakServletActionContext.EVENT_FUNCTION_NAME_ON_CLICK, this.actionClass.getName());
					throw new InvalidMethodException(method, SwakServletActionContext.EVENT_FUNCTION_NAME_ON_CLICK + "() method must be no overload.");
				}

				functionNameOnClickHandlerMethod = method;
			}

			// functionNameOnClickHandlerMethod が見つからない場合は、デフォルトの "defaultFunctionNameOnClick()" のメソッドを使う
			if (functionNameOnClickHandlerMethod == null) {
				logger.debug("\u25C6 ! {}() メソッドが見つかりません。actionClass={}, eventName={} : 代わりにswak基盤が提供するデフォルトメソッドが使用されます。", SwakServletActionContext.EVENT_FUNCTION_NAME_ON_CLICK, this.actionClass.getName(),
						this.eventName);
				try {
					functionNameOnClickHandlerMethod = DefaultActionProvider.class.getDeclaredMethod("defaultFunctionNameOnClick");
				} catch (NoSuchMethodException | SecurityException e) {
					throw new RuntimeException(e);
				}

			}
			this.eventHandler = functionNameOnClickHandlerMethod;

		} else {
			// functionNameOnClick 以外の場合
			try {
				// イベントハンドラー(メソッド)を求める
				this.eventHandler = this.actionClass.getMethod(convertPartsEventName(this.eventName));
			} catch (SecurityException e) {
				throw new RuntimeException(e);
			} catch (NoSuchMethodException e) {
				// getMethod finds only public no-argument methods, inherited ones included, after
				// dots are turned into underscores, so "row.save" is looked up as "row_save".
				logger.error("\u25C6 ! HttpServletRequest からイベントハンドラメソッドを求めることができません。actionClass={}, eventName={}", this.actionClass.getName(), this.eventName);
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * イベント名称を返します。
	 * @param value
	 *            _eventHandler（柔軟対応必須）
	 * @return イベント名称 String
	 */
	private static String getEventName(String value) {

		String eventHandler = value;

		// The separator must come after index 0, so "form:save" becomes "save", but ":save" is
		// kept whole.
		if (eventHandler.indexOf(EVENT_HANDLER_SEP) > 0) {

			// The limit of 2 keeps later colons in the remainder, so "a:b:c" yields "b:c".
			String[] tempArray = eventHandler.split(EVENT_HANDLER_SEP, 2);

			eventHandler = tempArray[1];
		}

		StringBuffer eventName = new StringBuffer();

		final Matcher matcher = EVENT_INDEX_PTN.matcher(eventHandler);

		// Because of the `^` anchor, find can remove at most one prefix, and only at the very
		// start.
		boolean isMatch = matcher.find();

		if (isMatch) {
			// Replacing with "" drops the matched prefix; appendTail then copies the rest, or the
			// whole string when nothing matched.
			matcher.appendReplacement(eventName, "");
		}

		matcher.appendTail(eventName);

		return eventName.toString();
	}

	/**
	 * イベント名称に "." 区切りがある場合、"." を、"_" に置き換えたイベント名称を返します。
	 * <p>
	 * "." 区切りがない場合は、そのままのイベント名称を返します。 （イベント名称と実際のメソッド名を一致させるため）
	 * </p>
	 * @param eventName
	 *            イベント名称
	 * @return 変換済みイベント名称
	 */
	private static String convertPartsEventName(final String eventName) {
		// For example, "row.edit" becomes "row_edit", the name looked up on the action class.
		return (eventName.indexOf(".") >= 0 ? eventName.replace(".", "_") : eventName);
	}

	/**
	 * actionClassを取得します。
	 * @return actionClass
	 */
	@Override
	public Class<?> getActionClass() {
		return this.actionClass;
	}

	/**
	 * eventをgetします。
	 * @return 取得した event
	 */
	@Override
	public String getEventName() {
		return this.eventName;
	}

	/**
	 * eventHandlerを取得します。
	 * @return eventHandler
	 */
	@Override
	public Method getEventHandlerMethod() {
		// This is null for non-online requests; for functionNameOnClick without its own method on
		// the action class, it is the static default method on this class.
		return this.eventHandler;
	}

	/**
	 * デフォルトの functionNameOnClick() メソッド
	 * <p>会話を終了して、"init" イベントを呼ぶ。</p>
	 * @return "init"
	 */
	public static String defaultFunctionNameOnClick() {
		// ConversationContext を初期化
		ConversationContext.endConversation();

		// "init" イベントを呼ぶ
		return DEFAULT_EVENT_NAME;
	}
}
