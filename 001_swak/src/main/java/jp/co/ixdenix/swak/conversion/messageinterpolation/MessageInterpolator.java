package jp.co.ixdenix.swak.conversion.messageinterpolation;

import java.util.Locale;
import java.util.Map;

/**
 * Turns a message template into display text. The locale comes either from the implementation or
 * from the caller. Context carries the original value and the arguments used for substitution.
 */
public interface MessageInterpolator {

	/**
	 * デフォルトロケールを使用して、メッセージを解釈します。
	 *
	 * @param messageTemplate
	 *            メッセージテンプレート
	 * @param context
	 *            メッセージ解釈に必要な情報を持つクラス
	 * @return 解釈されたメッセージ
	 */
	String interpolate(String messageTemplate, Context context);

	/**
	 * 指定されたロケールを使用して、メッセージを解釈します。
	 *
	 * @param messageTemplate
	 *            メッセージテンプレート
	 * @param context
	 *            メッセージ解釈に必要な情報を持つクラス
	 * @param locale
	 *            ロケール
	 * @return 解釈されたメッセージ
	 */
	String interpolate(String messageTemplate, Context context, Locale locale);

	/**
	 * メッセージ解釈に必要な情報を持つクラス
	 */
	interface Context {
		/**
		 * @return オリジナルのソース値
		 */
		Object getOriginalValue();

		/**
		 * @return メッセージ解釈に使用する引数（以下の２つが含まれている）
		 *         <ul>
		 *         <li>属性に定義された引数
		 *         <li>組み込み引数
		 *         </ul>
		 */
		Map<String, Object> getMessageArguments();
	}
}
