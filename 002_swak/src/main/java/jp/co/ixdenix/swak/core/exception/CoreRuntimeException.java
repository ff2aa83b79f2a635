package jp.co.ixdenix.swak.core.exception;

import java.util.ResourceBundle;

import jp.co.ixdenix.swak.core.resource.ResourceUtil;

/**
 * <p>coreプロジェクトの実行時例外。</p>
 * <p>このクラスはcoreプロジェクトを構成する各機能からの例外をラップする。</p>
 * <p>メッセージIDは"ESCR0"で開始する。</p>
 * 
 */
public class CoreRuntimeException extends ExRuntimeException {

	/**
	 * Message ids of this family start with "ESCR0" and resolve in this class's own bundle.
	 */
	private static final long serialVersionUID = 20110001L;

	/**
	 * <p>コンストラクタ。</p>
	 * @param pMessageId   メッセージID
	 */
	public CoreRuntimeException(String pMessageId) {
		super(pMessageId);
	}

	/**
	 * <p>コンストラクタ。</p>
	 * @param pMessageId   メッセージID
	 * @param pArguments   メッセージパラメータ
	 */
	public CoreRuntimeException(String pMessageId, Object... pArguments) {
		// A call with only an id binds to the one-argument constructor, not this varargs one.
		super(pMessageId, pArguments);
	}

	/**
	 * <p>コンストラクタ。</p>
	 * @param pCause       原因例外
	 * @param pMessageId   メッセージID
	 */
	public CoreRuntimeException(Throwable pCause, String pMessageId) {
		super(pCause, pMessageId);
	}

	/**
	 * <p>コンストラクタ。</p>
	 * @param pCause          原因例外
	 * @param pMessageId      メッセージID
	 * @param pMessageParams  メッセージパラメータ
	 */
	public CoreRuntimeException(Throwable pCause, String pMessageId, Object... pMessageParams) {
		super(pCause, pMessageId, pMessageParams);
	}

	@Override
	protected ResourceBundle getMessageResource() {
		// Overrides the application messages so subclasses find their ESCR0 ids here.
		return ResourceUtil.getMessageResource(CoreRuntimeException.class);
	}

}
