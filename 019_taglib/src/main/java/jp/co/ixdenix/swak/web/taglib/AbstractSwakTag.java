/*
 * Wraps the JSP TagSupport lifecycle in template hooks for the framework's tags: doStartTag runs
 * initTag, checks isPresent, then calls startTag; doAfterBody defers to afterBody; doEndTag calls
 * endTag and then, in a finally, termTag. Every Throwable from these hooks goes to
 * processExcepion, which logs it and, for render-time failures, writes an error span into the page
 * instead of propagating it. The throwable field holds the first error of the current tag pass
 * across these calls and is cleared at start and end. Shared helpers build HTML attributes, escape
 * text, encode URLs and read values through EL or the injector.
 */
package jp.co.ixdenix.swak.web.taglib;

import com.google.common.base.Strings;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ResourceBundle;

import javax.el.ELContext;
import javax.el.ExpressionFactory;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import jp.co.ixdenix.swak.bizinfr.configuration.kinouconfig.KinouDef;
import jp.co.ixdenix.swak.bizinfr.configuration.kinouconfig.KinouDefManager;
import jp.co.ixdenix.swak.core.aop.TraceInterceptor;
import jp.co.ixdenix.swak.core.inject.SWAKInjector;
import jp.co.ixdenix.swak.core.logger.LoggerFactory;
import jp.co.ixdenix.swak.core.resource.ResourceUtil;
import jp.co.ixdenix.swak.web.action.ActionProvider;
import jp.co.ixdenix.swak.web.config.annotations.Forwards;
import jp.co.ixdenix.swak.web.config.annotations.UIBean;
import jp.co.ixdenix.swak.web.taglib.config.TaglibConfig;
import jp.co.ixdenix.swak.web.ui.AbstractUiBean;
import jp.co.ixdenix.swak.web.ui.Event;

import org.slf4j.Logger;

/**
 * ベースタグクラス.
 *
 */
public abstract class AbstractSwakTag extends TagSupport {

	private static final long serialVersionUID = 4870998075153727307L;

	/**
	 * Platform line separator, appended after generated markup so the HTML output is split into
	 * lines.
	 */
	public static final String lineSeparator = System.getProperty("line.separator");
	
	public static final boolean labelEnabled;
	
	public static final boolean verboseTraceLog = false;
	
	static {
		// Read once when the class loads, so later changes to TaglibConfig are not seen by this
		// flag.
		labelEnabled = TaglibConfig.instance.isLabelEnabled();
	}

	protected Logger log;

	/**
	 * First error recorded in the current tag pass; null means none yet, which is how
	 * processExcepion tells the first failure from later ones.
	 */
	protected Throwable throwable;

	/**
	 * These enums limit each hook to the return codes the wrappers handle; doStartTag, doAfterBody
	 * and doEndTag map them back to the TagSupport int constants.
	 */
	protected enum StartTagResult {
		EVAL_BODY_INCLUDE, SKIP_BODY,
	}

	protected enum EndTagResult {
		EVAL_PAGE, SKIP_PAGE,
	}

	protected enum AfterBodyResult {
		EVAL_BODY_AGAIN, SKIP_BODY,
	}

	@Override
	public int doStartTag() throws JspException {
		// Both fields are reset on every start so a reused tag instance begins clean; the logger
		// must exist before initTag because processExcepion uses it.
		log = LoggerFactory.getLogger(this);
		throwable = null;
		try {
			initTag();
		}
		catch (final Throwable t) {
			// Init failures are only logged (no span), and processing still continues to
			// isPresent.
			processExcepion(t, false);
		}
		// isPresent is evaluated again in doEndTag, so it must give the same answer at both ends;
		// when false, neither the nesting increment below nor termTag and the decrement in
		// doEndTag run, keeping trace nesting balanced.
		if (!isPresent()) {
			return SKIP_BODY;
		}
		if (log.isTraceEnabled()) {
			log.trace("\u25BD {}", this);
			TraceInterceptor.incrementNestingLevel();
		}
		else if (log.isDebugEnabled()) {
			log.debug("\u25C7 {}", this);
		}
		try {
			// A null result from startTag makes this switch throw NullPointerException, which the
			// catch below handles like any other hook failure.
			switch (startTag()) {
			case EVAL_BODY_INCLUDE:
				return EVAL_BODY_INCLUDE;

			case SKIP_BODY:
				break;

			default:
				throw new UnsupportedOperationException();
			}
		}
		catch (final Throwable t) {
			// After a start failure the span is written and SKIP_BODY is returned, so the body is
			// not evaluated but doEndTag still runs.
			processExcepion(t, true);
		}
		return SKIP_BODY;
	}

	@Override
	public int doAfterBody() throws JspException {
		try {
			// A null result from afterBody throws NullPointerException into the catch; both that
			// path and the default branch end in SKIP_BODY.
			switch (afterBody()) {

			case EVAL_BODY_AGAIN:
				return EVAL_BODY_AGAIN;

			case SKIP_BODY:
				return SKIP_BODY;

			default:
				break;
			}
		}
		catch (final Throwable t) {
			processExcepion(t, true);
		}
		return SKIP_BODY;
	}

	/**
	 * end tag
	 */
	@Override
	public int doEndTag() throws JspException {
		
		// The outer finally clears throwable on every path, including the early return when the
		// tag is not present.
		try {
		
			if (!isPresent()) {
				return EVAL_PAGE;
			}

			try {
				// Even when EVAL_PAGE is returned here, the inner finally runs termTag and the
				// trace decrement before the value reaches the container.
				switch (endTag()) {
	
				case EVAL_PAGE:
					return EVAL_PAGE;
	
				case SKIP_PAGE:
					break;

				default:
					throw new UnsupportedOperationException();
				}
			}
			catch (final Throwable t) {
				// An endTag failure falls through to SKIP_PAGE, so the rest of the JSP page is not
				// evaluated after this tag.
				processExcepion(t, true);
			}
			finally {
				try {
					termTag();
				}
				catch (final Throwable t) {
					// If endTag already failed, this second error is logged at warn level because
					// throwable is already set.
					processExcepion(t, false);
				}
				if (log.isTraceEnabled()) {
					TraceInterceptor.decrementNestingLevel();
					log.trace("\u25B3 {}", this.getClass().getSimpleName());
				}
			}
			return SKIP_PAGE;
			
		} finally {
			throwable = null;
		}
	}

	/**
	 * Unwraps one level of InvocationTargetException so the real cause is reported. The first
	 * error of the pass is logged at error level and stored; later ones are logged at warn.
	 * Example: initTag throws A (stored, no span), then startTag throws B, so the span lists A
	 * first and B second; if the same instance is reported twice, only it is shown.
	 */
	protected void processExcepion(final Throwable t, final boolean writeSpan) {
		Throwable currentThrowable;
		if (t instanceof InvocationTargetException) {
			currentThrowable = t.getCause();
		}
		else {
			currentThrowable = t;
		}
		if (throwable == null) {
			log.error("Taglib error occurred. " + this, currentThrowable);
			if (writeSpan) {
				writeException(currentThrowable);
			}
			throwable = currentThrowable;
		}
		else {
			log.warn("Taglib error occurred. " + this, currentThrowable);
			if (writeSpan) {
				if (currentThrowable != throwable) {
					writeException(throwable, currentThrowable);
				}
				else {
					writeException(currentThrowable);
				}
			}
		}
	}
	
	protected void writeException(final Throwable t) {
		writeException(t, null);
	}
	
	/**
	 * The bundle is always resolved from AbstractSwakTag.class, so every subclass shares the same
	 * "taglibError" heading text.
	 */
	private ResourceBundle getMessageResource() {
		return ResourceUtil.getMessageResource(AbstractSwakTag.class);
	}

	/**
	 * The heading text from the bundle becomes part of the format pattern given to write, so any %
	 * in it is read as a format specifier.
	 */
	protected void writeException(
			final Throwable firstException, final Throwable currentException) {
		if (currentException == null) {
			// In this branch a null message is shown as the text "null" via String.valueOf; the
			// two-exception branch shows "(No message)" instead.
			write(
					new StringBuilder()
					.append("<span%s><b>")
					.append(getMessageResource().getString("taglibError"))
					.append("</b><br />")
					.append("\u3000%s(id=%s)<br />")
					.append("\u3000\u3000%s : %s<br /></span>")
					.toString(),
					getStyleClass("taglibError", "fontRed"),
					getClass().getSimpleName(),
					getId(),
					firstException.getClass().getSimpleName(),
					filterNoLineBreak(String.valueOf(firstException.getMessage()))
			);
		}
		else {
			write(
					new StringBuilder()
					.append("<span%s><b>")
					.append(getMessageResource().getString("taglibError"))
					.append("</b><br />")
					.append("\u3000%s(id=%s)<br />")
					.append("\u3000\u3000%s : %s<br />")
					.append("\u3000\u3000%s : %s<br /></span>")
					.toString(),
					getStyleClass("taglibError", "fontRed"),
					getClass().getSimpleName(),
					getId(),
					firstException.getClass().getSimpleName(),
					!Strings.isNullOrEmpty(firstException.getMessage()) ?
							filterNoLineBreak(firstException.getMessage()) : "(No message)",
					currentException.getClass().getSimpleName(),
					!Strings.isNullOrEmpty(currentException.getMessage()) ?
							filterNoLineBreak(currentException.getMessage()) : "(No Message)"
			);
		}
	}

	/**
	 * タグのイニシャライズ.
	 */
	protected abstract void initTag();

	/**
	 * タグ開始.
	 *
	 * @return
	 */
	protected abstract StartTagResult startTag();

	/**
	 * 本文の評価後.
	 *
	 * @return
	 */
	protected AfterBodyResult afterBody() {
		// Default: the body is evaluated at most once.
		return AfterBodyResult.SKIP_BODY;
	}

	/**
	 * タグ終了.
	 *
	 * @return
	 */
	protected abstract EndTagResult endTag();

	/**
	 * タグのターミネータ.
	 */
	protected abstract void termTag();

	/**
	 * コンテンツを書き込む.
	 *
	 * @param html
	 */
	protected void write(final String html, final Object... args) {
		// A null or empty pattern writes nothing; otherwise html is a String.format pattern, so a
		// literal % in it must be written as %%.
		if (Strings.isNullOrEmpty(html)) {
			return;
		}
		try {
			pageContext.getOut().print(String.format(html, args));
		}
		catch (final IOException ioe) {
			// IOException is wrapped unchecked so hooks need not declare it; inside the lifecycle
			// methods it reaches processExcepion like any other failure.
			throw new RuntimeException(ioe);
		}
	}

	/**
	 * リクエストの取得.
	 *
	 * @return
	 */
	protected HttpServletRequest getRequest() {
		return (HttpServletRequest) pageContext.getRequest();
	}

	/**
	 * レスポンスの取得.
	 *
	 * @return
	 */
	protected HttpServletResponse getResponse() {
		return (HttpServletResponse) pageContext.getResponse();
	}

	/**
	 * URLをエンコードする.
	 * <p>
	 * 外部URLの場合
	 * {@link javax.servlet.http.HttpServletResponse#encodeURL(String)}でエコードします.
	 * <br>
	 * 内部URLの場合はコンテキストパスを付加してエンコードします.
	 * </p>
	 *
	 * @param url
	 * @return
	 */
	public String encodeURL(final String url) {
		// Internal example: with context path "/app", "foo.do" becomes "/app" +
		// encodeURL("/foo.do"); a leading slash is added only when missing, so "/foo.do" gives the
		// same result.
		if (url == null) {
			return null;
		}
		if (isExternalUrl(url)) {
			// 外部URL
			return getResponse().encodeURL(url);
		}
		else {
			return getRequest().getContextPath() +
					getResponse().encodeURL((url.startsWith("/") ? url : "/" + url));
		}
	}

	/** スキーム付きのURLを外部URLとみなす */
	public static boolean isExternalUrl(final String url) {
		return url.matches("\\w+(\\+\\w+)?://.+");
	}

	/**
	 * getKinouDef, getForwards and getUiBean all derive from this action class supplied by the
	 * injected ActionProvider.
	 */
	protected Class<?> getActionClass() {
		return getInstance(ActionProvider.class).getActionClass();
	}

	protected KinouDef getKinouDef() {
		return getInstance(KinouDefManager.class).getKinouDef(getActionClass());
	}

	protected Forwards getForwards() {
		return getActionClass().getAnnotation(Forwards.class);
	}

	protected AbstractUiBean getUiBean() {
		return (AbstractUiBean)getInstance(
				getActionClass().getAnnotation(UIBean.class).beanClass());
	}

	protected <T> T getInstance(final Class<T> clazz) {
		return SWAKInjector.getInstance(clazz);
	}

	/**
	 * EL式で値を取得する.
	 *
	 * @param el
	 * @return
	 */
	public Object getValue(final String el) {
		// el is a property path relative to the EL variable uiBean: "user.name" evaluates
		// ${uiBean.user.name}. Any EL failure is rethrown unchecked.
		final ELContext context = pageContext.getELContext();
		try {
			return ExpressionFactory.newInstance()
			          .createValueExpression(context, "${uiBean." + el + "}", Object.class)
			              .getValue(context);
		}
		catch (final Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * HTMLタグの属性を取得する.
	 * <p>
	 * {@code value}がnull又は空文字({@code value}属性以外)の場合は空文字を返します.
	 * </p>
	 *
	 * @param attributeName
	 * @param value
	 * @return
	 */
	public String getTagAttribute(final String attributeName, final Object value) {
		// Examples: ("class", "") gives "", ("value", "") gives ` value=""`, ("size", "3") gives `
		// size="3"`; only the value attribute is kept when empty.
		if (value == null) {
			return "";
		}
		if (value instanceof String &&
				!attributeName.equalsIgnoreCase("value")) {
			final String str = (String)value;
			if (Strings.isNullOrEmpty(str)) {
				return "";
			}
		}
		return String.format(" %s=\"%s\"", attributeName, value);
	}

	/**
	 * HTMLタグの属性を取得する.
	 *
	 * @param attributeName
	 * @param value
	 * @return
	 */
	public String getTagAttribute(final String attributeName, final int value) {
		// Integer.valueOf yields an Integer, so this resolves to the Integer overload and is
		// formatted with %d, not through the Object overload.
		return getTagAttribute(attributeName, Integer.valueOf(value));
	}

	/**
	 * HTMLタグの属性を取得する.
	 * <p>
	 * {@code value}がnullの場合は空文字を返します.
	 * </p>
	 *
	 * @param attributeName
	 * @param value
	 * @return
	 */
	public String getTagAttribute(final String attributeName, final Integer value) {
		if (value == null) {
			return "";
		}
		return String.format(" %s=\"%d\"", attributeName, value);
	}

	/**
	 * HTMLのチェック属性を取得する.
	 *
	 * @param checked
	 * @return
	 */
	public String getCheckedAttribute(final Boolean checked) {
		// null is treated as false, which yields an empty string.
		return getCheckedAttribute(checked == null ? false : checked.booleanValue());
	}

	/**
	 * HTMLのチェック属性を取得する.
	 *
	 * @param checked
	 *         {@code true}の場合は{@code checked="checked"}を返します.
	 *         {@code false}の場合は空文字を返します.
	 * @return
	 */
	public String getCheckedAttribute(final boolean checked) {
		return getBooleanAttribute("checked", checked);
	}

	/**
	 * HTMLの無効化属性を取得する.
	 *
	 * @param disabled
	 * @return
	 */
	public String getDisabledAttribute(final Boolean disabled) {
		return getDisabledAttribute(disabled == null ? false : disabled.booleanValue());
	}

	/**
	 * HTMLの無効化属性を取得する.
	 *
	 * @param disabled
	 *         {@code true}の場合は{@code disabled="disabled"}を返します.
	 *         {@code false}の場合は空文字を返します.
	 * @return
	 */
	public String getDisabledAttribute(final boolean disabled) {
		return getBooleanAttribute("disabled", disabled);
	}

	/**
	 * HTMLの選択属性を取得する.
	 *
	 * @param selected
	 * @return
	 */
	public String getSelectedAttribute(final Boolean selected) {
		return getSelectedAttribute(selected == null ? false : selected.booleanValue());
	}

	/**
	 * HTMLの選択属性を取得する.
	 *
	 * @param selected
	 *         {@code true}の場合は{@code selected="selected"}を返します.
	 *         {@code false}の場合は空文字を返します.
	 * @return
	 */
	public String getSelectedAttribute(final boolean selected) {
		return getBooleanAttribute("selected", selected);
	}

	public String getBooleanAttribute(final String attrName, final boolean bool) {
		// Example: ("checked", true) gives ` checked="checked"`; the leading space lets the result
		// be appended directly after a tag name or another attribute.
		return bool ? String.format(" %s=\"%s\"", attrName, attrName) : "";
	}

	/**
	 * スタイル定義を取得する.
	 *
	 * @param values
	 * @return
	 */
	public String getStyleClass(final String... values) {
		// Joins the non-blank values with single spaces, skipping null and whitespace-only
		// entries: ("a", null, " ", "b") gives ` class="a b"`. When all are blank the joined
		// string is empty and getTagAttribute returns "".
		if (values == null || values.length == 0) {
			return "";
		}
		StringBuilder sb = new StringBuilder();

		for (String value : values) {
			if(value == null || value.trim().length() <= 0) {
				continue;
			}

			if(sb.length() > 0) {
				sb.append(' ');
			}

			sb.append(value);
		}
		return getTagAttribute("class", sb.toString());
	}

	/**
	 * ネストの親クラスを取り除いたプロパティ名を取得します.
	 *
	 * @param propName
	 * @return
	 */
	public static String removeParent(final String propName) {
		// The greedy .+ strips everything up to the last dot: "a.b.c" gives "c" and "list[0].name"
		// gives "name"; a name without a dot, or one whose only dot is its first character, is
		// returned unchanged.
		return propName.replaceFirst("^.+\\.", "");
	}

	/**
	 * Checked at both start and end of the tag; false skips all rendering and termTag.
	 */
	protected abstract boolean isPresent();

	/**
	 * 値を編集します.
	 * <p>
	 * {@code null}の場合は「空文字」を返します.
	 * 改行コードを{@code <br />}に変換します.
	 * 文字{@code &lt;}、文字{@code &gt;}、文字{@code &#39;}、文字{@code &quot;}をそれぞれ「{@code &amp;lt;}」、
	 * 「{@code &amp;gt;}」、「{@code &amp;#39;}」、「{@code &amp;quot;}」に変換します.
	 * </p>
	 *
	 * @param value
	 * @return
	 */
	public String filter(final Object value) {
		if (value == null) {
			return "";
		}
		// Escaping runs first so the inserted <br /> tags are not escaped themselves; \r\n is
		// replaced before lone \r and \n so a CRLF yields one break rather than two.
		return filterNoLineBreak(value)
				.replaceAll("\r\n", "<br />")
				.replaceAll("\r", "<br />")
				.replaceAll("\n", "<br />");
	}

	/**
	 * Works on any object through toString: `a<"b">` becomes `a&lt;&quot;b&quot;&gt;`.
	 */
	public String filterNoLineBreak(final Object value) {
		if (value == null) {
			return "";
		}
		// & must be replaced first, or the & inside &lt; and the others would be escaped again.
		return value.toString()
				.replaceAll("&", "&amp;")
				.replaceAll("<", "&lt;")
				.replaceAll(">", "&gt;")
				.replaceAll("'", "&#39;")
				.replaceAll("\"", "&quot;")
		;
	}

	@Override
	public String toString() {
		// Used in every log line of the tag, e.g. "ButtonGroupTag@0001abcd{ x=1 }"; getProperties
		// may be called after a failed initTag, so overrides must cope with partly set fields.
		String properties = getProperties();
		return String.format(
				"%s@%08x%s",
				getClass().getSimpleName(),
				hashCode(),
				Strings.isNullOrEmpty(properties) ?
						"" : "{ " + properties + " }");
	}
	
	/**
	 * タグのプロパティを出力する.
	 * <p>
	 * フォーマットは「{@code 引数a=値a, 引数b=値b, ...}」とします.
	 * </p>
	 * @return
	 */
	protected abstract String getProperties();

	public Event getEvent() {
		return getInstance(Event.class);
	}
	
	public boolean isPartSubmit() {
		// Only PART_SUBMIT and PAGER event types count as partial submits.
		switch (getEvent().getType()) {
		case PART_SUBMIT:
		case PAGER:
			return true;
		default:
			return false;
		}
	}
}
