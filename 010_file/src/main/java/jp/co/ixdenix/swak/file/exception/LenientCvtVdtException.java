/*
 * Exception holding validation and conversion messages grouped per index, one Message array for
 * each entry. Its constructor uses the parent's no-argument constructor, so the single-level
 * messages stay null; getMessages throws, and callers must use getMultiMessages.
 */
package jp.co.ixdenix.swak.file.exception;

/**
 * 全項目バリデーション＆コンバートチェック処理でのエラー情報をアプリ側へ提供するための例外クラス<br>
 * 
 */
public class LenientCvtVdtException extends CvtVdtException {

	private static final long serialVersionUID = 1L;

	/**
	 * 2次元バリデーションエラーメッセージ情報。
	 * <p>
	 * インデックスごとのバリデーションエラーメッセージ集合を、 各メンバに保持します。
	 * <p>
	 */
	private Message[][] multiMessages = null;

	/**
	 * コンストラクタ。
	 * 
	 * @param multiMessages
	 *            インデックスごとのバリデーションエラーメッセージ集合
	 */
	public LenientCvtVdtException(Message[][] multiMessages) {
		this.multiMessages = multiMessages;
	}

	/**
	 * 多次元バリデーションエラーのメッセージ情報を取得します。
	 * <p>
	 * 
	 * @return {@link #multiMessages}
	 */
	public Message[][] getMultiMessages() {
		return multiMessages;
	}

	/**
	 * 多次元の場合は、この処理をサポートしません。
	 * <p>
	 * 
	 * @throws UnsupportedOperationException
	 *             常に送出します。
	 */
	@Override
	public Message[] getMessages() {
		// Always throws, because this exception holds only grouped messages.
		throw new UnsupportedOperationException();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getMessage() {
		// Example: the groups {a, b} and {c} give "[ [ a, b ], [ c ] ]", and an empty outer array
		// gives "[  ]".
		StringBuilder sb = new StringBuilder();
		for (Message[] messages : multiMessages) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			StringBuilder subSb = new StringBuilder();
			for (Message m : messages) {
				if (subSb.length() > 0) {
					subSb.append(", ");
				}
				subSb.append(m.getMessage());
			}
			sb.append("[ ");
			sb.append(subSb);
			sb.append(" ]");
		}
		sb.insert(0, "[ ");
		sb.append(" ]");
		return sb.toString();
	}
}
