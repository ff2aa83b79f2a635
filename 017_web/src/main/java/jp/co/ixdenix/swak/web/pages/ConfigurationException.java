package jp.co.ixdenix.swak.web.pages;

/**
 * pages.xml などWeb設定の不正・読込失敗時に投げられる例外です<br />
 *
 */
public class ConfigurationException extends RuntimeException {

	/**
	 * コンストラクタです
	 *
	 * @param message 例外メッセージ
	 */
	public ConfigurationException(final String message) {
		super(message);
	}

	/**
	 * コンストラクタです
	 *
	 * @param cause 原因
	 */
	public ConfigurationException(final Throwable cause) {
		super(cause);
	}

	/**
	 * コンストラクタです
	 *
	 * @param message 例外メッセージ
	 * @param cause 原因
	 */
	public ConfigurationException(final String message, final Throwable cause) {
		super(message, cause);
	}

	private static final long serialVersionUID = 1L;
}
