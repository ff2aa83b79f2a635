/*
 * Holds one request's action-processing state, extending the commons-chain ServletWebContext built
 * from the injected servlet context, request and response. It stores the UI bean, two deep-copied
 * backups of it, the form-valid and input-error flags, the forward, any exception with a handled
 * flag, and an Ajax flag. Most setters store the value as given, but the two backup setters store
 * a deep copy. BizLogicExceptionHandler fetches this context from the injector and sets its
 * input-error flag, and DefaultActionProvider uses its functionNameOnClick event name.
 */
package jp.co.ixdenix.swak.web.struts.action;

import com.google.inject.servlet.RequestScoped;

import javax.inject.Inject;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jp.co.ixdenix.swak.bizinfr.exception.BizAppException;
import jp.co.ixdenix.swak.util.ObjectUtil;
import jp.co.ixdenix.swak.web.struts.config.SwakActionForward;
import jp.co.ixdenix.swak.web.ui.AbstractUiBean;

import org.apache.commons.chain.web.servlet.ServletWebContext;

/**
 * Webアクションの実行に関わる処理状態を示すデータをフレームワーク内/アプリ(チーム)間で共通の形式で
 * 扱うためのクラスです。 commons-chain の ServletWebContext を継承したクラスです。
 *
 *
 */
@RequestScoped
public class SwakServletActionContext extends ServletWebContext {

	private static final long serialVersionUID = 1L;

	/** 
	 * functionNameOnClick イベント名
	 * <p>eventがfunctionNameOnClickとなる場合、アクションクラスのfunctionNameOnClickメソッドをコールする。
	 * functionNameOnClickが無かった場合のみ、デフォルト動作（defaultFunctionNameOnClickメソッド呼び出し）が行なわれる。</p>
	 */
	public static final String EVENT_FUNCTION_NAME_ON_CLICK = "functionNameOnClick";
	
	/** UI Bean */
	private AbstractUiBean uiBean;

	/** UI Bean バックアップ。画面アクション開始時のデータ保持しておくためのインスタンス。 */
	private AbstractUiBean uiBeanBackUp;

	/**
	 * UI Bean のバックアップ。ビジネスロジック実行前のデータを保持しておくためのインスタンス。
	 */
	private AbstractUiBean uiBeanBackUpForBizLogic;

	/**
	 * The form starts out valid and only becomes invalid when setFormValid(false) is called.
	 */
	private boolean formValid = true;

	/** 画面遷移URL */
	private SwakActionForward actionForward;

	/** フレのアクション処理中に発生した例外 */
	private Exception exception;

	/** フレのアクション処理で例外が発生した場合に、例外を処理済みかどうかのフラグ */
	private boolean exceptionHandled = false;

	/** Ajax呼び出しかどうか */
	private boolean ajax = false;
	
	/** 入力エラーの有無を示します。入力エラー時は true */
	private boolean inputError = false;

	@Inject
	public SwakServletActionContext(final ServletContext context,
			final HttpServletRequest request, final HttpServletResponse response) {

		// Passing these objects to ServletWebContext lets the chain's request, session and
		// application maps read from them.
		super(context, request, response);
	}

	/**
	 * uiBeanを取得します。
	 * @return uiBean
	 */
	public AbstractUiBean getUIBean() {
		return this.uiBean;
	}

	/**
	 * uiBeanを設定します。
	 * @param uiBean
	 *            uiBean
	 */
	public void setUIBean(final AbstractUiBean uiBean) {
		// The reference is stored as given, with no copy, unlike the backup setters.
		this.uiBean = uiBean;
	}

	/**
	 * uiBeanBackUpを取得します。
	 * @return uiBeanBackUp
	 */
	public AbstractUiBean getUIBeanBackUp() {
		return this.uiBeanBackUp;
	}

	/**
	 * uiBeanBackUpを設定します。
	 * @param uiBeanBackUp
	 *            uiBeanBackUp
	 */
	public void setUIBeanBackUp(AbstractUiBean uiBeanBackUp) {
		try {
			// The deep copy keeps the backup unchanged by later edits to the live bean; any copy
			// failure is rethrown as a BizAppException.
			this.uiBeanBackUp = ObjectUtil.deepCopy(uiBeanBackUp);
		} catch (Exception e) {
			throw new BizAppException(e, "BackUp用 UiBean が作成できませんでした。");
		}
	}

	/**
	 * uiBeanBackUpForBiglogicを取得します。
	 * @return uiBeanBackUpForBiglogic
	 */
	public Object getUIBeanBackUpForBiglogic() {
		// The field is an AbstractUiBean but is returned as Object, so callers must cast it; it is
		// null until set or after removal.
		return this.uiBeanBackUpForBizLogic;
	}

	/**
	 * uiBeanBackUpForBiglogicを設定します。
	 * @param uiBeanBackUpForBiglogic
	 *            uiBeanBackUpForBiglogic
	 */
	public void setUIBeanBackUpForBiglogic(AbstractUiBean uiBeanBackUpForBiglogic) {
		try {
			// The copy is taken at the moment of the call, so it reflects the bean as it was
			// before the business logic runs, provided the call is made first.
			this.uiBeanBackUpForBizLogic = ObjectUtil.deepCopy(uiBeanBackUpForBiglogic);
		} catch (Exception e) {
			throw new BizAppException(e, "BackUp用 UiBean が作成できませんでした。");
		}
	}

	/**
	 * uiBeanBackUpForBiglogicを破棄します。
	 */
	public void removeUIBeanBackUpForBiglogic() {
		// After this call, the getter returns null until the backup is set again.
		this.uiBeanBackUpForBizLogic = null;
	}

	/**
	 * formValidを取得します。
	 *
	 * @return formValid
	 */
	public boolean isFormValid() {
		return this.formValid;
	}

	/**
	 * formValidを設定します。
	 *
	 * @param formValid
	 *            設定する formValid
	 */
	public void setFormValid(boolean formValid) {
		this.formValid = formValid;
	}

	/**
	 * 画面遷移URLを取得します。
	 *
	 * @return 画面遷移URL
	 */
	public SwakActionForward getForwardConfig() {
		return this.actionForward;
	}

	/**
	 * 画面遷移URLを設定します。
	 *
	 * @param actionForward
	 *            画面遷移URL
	 */
	public void setForwardConfig(SwakActionForward actionForward) {
		this.actionForward = actionForward;
	}

	/**
	 * exceptionを取得します。
	 *
	 * @return exception
	 */
	public Exception getException() {
		return this.exception;
	}

	/**
	 * exceptionを設定します。
	 *
	 * @param exception
	 *            exception
	 */
	public void setException(Exception exception) {
		// Setting an exception does not reset exceptionHandled; the two flags change only through
		// their own setters.
		this.exception = exception;
	}

	/**
	 * exceptionHandledを取得します。
	 *
	 * @return exceptionHandled
	 */
	public boolean isExceptionHandled() {
		return this.exceptionHandled;
	}

	/**
	 * exceptionHandledを設定します。
	 *
	 * @param exceptionHandled
	 *            exceptionHandled
	 */
	public void setExceptionHandled(boolean exceptionHandled) {
		this.exceptionHandled = exceptionHandled;
	}

	/**
	 * Ajax呼び出しかどうかを取得します。
	 *
	 * @return ajax Ajax呼び出しならtrue
	 */
	public boolean isAjax() {
		return this.ajax;
	}

	/**
	 * Ajax呼び出しかどうかを設定します。
	 *
	 * @param ajax
	 *            Ajax呼び出しならtrue
	 */
	public void setAjax(boolean ajax) {
		this.ajax = ajax;
	}

	/**
	 * 入力エラーの有無を返します。
	 * @return 入力エラー時は true
	 */
	public boolean isInputError() {
		return this.inputError;
	}

	/**
	 * 入力エラーの有無をセットします。
	 * @param pError 入力エラーの有無
	 */
	public void setInputError(final boolean pError) {
		// BizLogicExceptionHandler sets this to true when it handles a business-logic exception.
		this.inputError = pError;
	}

}
