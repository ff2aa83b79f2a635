package jp.co.ixdenix.swak.core.exception;

import java.util.Collection;

/**
 * Same signature as Throwable.getMessage, so exceptions satisfy it directly.
 */
public interface Messageable {

	/**
	 * <p>
	 * メッセージを取得する。
	 * </p>
	 * 
	 * @return メッセージ
	 */
	String getMessage();

	/**
	 * <p>
	 * メッセージの一覧を取得する。
	 * </p>
	 * 
	 * @return メッセージの一覧
	 */
	Collection<?> getMessages();
}
