package jp.co.ixdenix.swak.file.exception;

/**
 * バリデーション＆コンバートチェック処理でのエラー情報をアプリ側へ提供するための例外クラスです。<br>
 * <br>
 * 
 */
public class CvtVdtException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * メッセージの種別定義です。
	 * <p>
	 * アプリ側でメッセージ種別に対するハンドリングを実装する場合に利用します。
	 * <ul>
	 * <li>CONVERSION : 型変換系エラー、 例）入力値の型変換に失敗など。
	 * <li>VALIDATION : 入力エラー系、 例）必須入力、 文字長エラーなど。
	 * </ul>
	 */
	public enum MessageType {
		CONVERSION, VALIDATION;
	}

	/**
	 * フィールド単位のバリデーション＆変換チェックで発生したメッセージ情報を保持します。<br>
	 * <br>
	 * 
	 */
	public static class Message {
		/** メッセージ */
		private String msg = null;
		/** メッセージ種別 */
		private MessageType type = null;

		/**
		 * コンストラクタ
		 * 
		 * @param msg
		 *            メッセージ
		 * @param type
		 *            メッセージ種別
		 */
		public Message(String msg, MessageType type) {
			this.msg = msg;
			this.type = type;
		}

		public String getMessage() {
			return msg;
		}

		/**
		 * 指定フィールドのメッセージ種別を取得します。
		 * 
		 * @return {@link #type}
		 */
		public MessageType getMessageType() {
			return type;
		}
	}

	/**
	 * フィールド単位のバリデーション＆変換処理で発生したメッセージ情報を保持します。
	 */
	private Message[] messages = null;

	/**
	 * パッケージプライベートのコンストラクタ。
	 */
	CvtVdtException() {
	}

	/**
	 * コンストラクタ。
	 * 
	 * @param messages
	 *            バリデーション＆変換処理で発生したメッセージ情報
	 */
	public CvtVdtException(Message[] messages) {
		this.messages = messages;
	}

	public Message[] getMessages() {
		return messages;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getMessage() {
		StringBuilder sb = new StringBuilder();
		// Requires messages to be non-null; the no-argument constructor leaves it null.
		for (Message m : getMessages()) {
			// The separator test uses buffer length, so an empty message adds no separator: "",
			// "b" gives "[ b ]".
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append(m.getMessage());
		}
		// Brackets go on after the loop so they don't affect the separator test; "a", "b" gives "[
		// a, b ]", none gives "[  ]".
		sb.insert(0, "[ ");
		sb.append(" ]");
		return sb.toString();
	}
}
