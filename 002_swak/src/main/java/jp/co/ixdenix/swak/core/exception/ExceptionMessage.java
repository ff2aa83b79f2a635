/*
 * Holds an exception's message ID and arguments and turns them into text from a resource bundle
 * with MessageFormat, keeping the first result for reuse; a null ID marks the message as empty.
 */
package jp.co.ixdenix.swak.core.exception;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * <p>swakフレームワークの例外のメッセージを定義するクラス。</p>
 * 
 */
class ExceptionMessage implements Serializable {

	private static final long serialVersionUID = 20110001L;

	/** メッセージID */
	private String messageId;

	/** メッセージパラメータ */
	private Object[] messageParams;

	/** メッセージ文字列 */
	private String detailMessage = null;

	/**
	 * コンストラクタ。
	 */
	ExceptionMessage() {
		this.messageId = null;
		this.messageParams = null;
	}

	/**
	 * コンストラクタ。
	 * @param pMessageId    メッセージID
	 */
	ExceptionMessage(String pMessageId) {
		this.messageId = pMessageId;
		this.messageParams = null;
	}

	/**
	 * コンストラクタ。
	 * @param pMessageId    メッセージID
	 * @param pMessageParams  メッセージパラメータ
	 */
	ExceptionMessage(String pMessageId, Object... pMessageParams) {
		this.messageId = pMessageId;
		// The argument array is stored, not copied, and getMessageParams returns this same array.
		this.messageParams = pMessageParams;
	}

	/**
	 * <p>メッセージが空かどうか否かを取得する。</p>
	 * @return 空の場合、<code>true</code>
	 */
	boolean isEmpty() {
		return (this.messageId == null);
	}

	/**
	 * <p>メッセージIDを取得する。</p>
	 * @return メッセージID
	 */
	String getMessageId() {
		return (this.messageId);
	}

	/**
	 * <p>メッセージパラメータを取得する。</p>
	 * @return メッセージパラメータ
	 */
	Object[] getMessageParams() {
		return (this.messageParams);
	}
	
	/**
	 * <p>現在のメッセージIDとメッセージパラメータから、メッセージ文字列を作成する。</p>
	 * <p>2回目以降の呼び出しでは、初回にキャッシュされた文字列を返す。</p>
	 * 
	 * @param pMessageResource メッセージリソース
	 * @return メッセージ文字列
	 */
	String toString(ResourceBundle pMessageResource) {
		// Once set, the cached text is returned even if a different bundle is passed later.
		if (this.detailMessage == null) {
			if (this.messageId == null) {
				this.detailMessage = "";
			} else {
				// With pattern "{0} not found" and arguments {"app.xml"} this gives "app.xml not
				// found"; if the key is missing, getString throws and nothing is cached.
				this.detailMessage = MessageFormat.format(pMessageResource.getString(this.messageId), this.messageParams);
			}
		}
		return (this.detailMessage);
	}
}
