/*
 * Resolves message templates in two stages. First, `{name}` placeholders are replaced from the
 * `ConversionMessages` resource bundle for the locale; bundle values that contain placeholders are
 * resolved recursively, and passes repeat until nothing changes. Second, any placeholders still
 * unresolved are filled from the context's message arguments, and the escapes `\{`, `\}` and `\\`
 * are turned back into literals. One bundle per locale is cached in a concurrent map, so the
 * singleton can be shared across threads.
 */
package jp.co.ixdenix.swak.conversion.messageinterpolation;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Singleton;

@Singleton
public class ResourceBundleMessageInterpolator extends AbstractMessageInterpolator {

	/**
	 * Base name handed to `ResourceBundle.getBundle`, so the bundles are
	 * `ConversionMessages.properties` and its locale variants.
	 */
	private static final String DEFAULT_CONVERSION_MESSAGES = "ConversionMessages";

	/**
	 * メッセージの変数のパターン(e.g. {foo} )
	 */
	private static final Pattern MESSAGE_VAR_PATTERN = Pattern.compile("\\{\\s*([^\\}]+?)\\s*\\}");

	/**
	 * ロケールとリソースバンドルをマッピングするキャッシュ
	 */
	private Map<Locale, ResourceBundle> resourceBundleCache = new ConcurrentHashMap<Locale, ResourceBundle>();

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String interpolate(String messageTemplate, Context context, Locale locale) {
		return interpolateMessage(messageTemplate, context.getMessageArguments(), locale);
	}

	/**
	 * 指定されたロケールに対して対応するリソースバンドルを返します
	 *
	 * @param locale
	 *            ロケール
	 * @return リソースバンドル
	 */
	protected ResourceBundle getResourceBundle(Locale locale) {
		return ResourceBundle.getBundle(DEFAULT_CONVERSION_MESSAGES, locale);
	}

	/**
	 * 解釈処理
	 *
	 * @param message
	 *            メッセージテンプレート
	 * @param messageArguments
	 *            メッセージ解釈に使用する引数（以下の２つが含まれている）
	 *            <ul>
	 *            <li>属性に定義された引数
	 *            <li>組み込み引数
	 *            </ul>
	 * @param locale
	 *            ロケール
	 * @return 解釈されたメッセージ
	 */
	private String interpolateMessage(String message, Map<String, Object> messageArguments, Locale locale) {

		// `ConcurrentHashMap` does not accept null keys, so a null locale throws
		// `NullPointerException` here.
		ResourceBundle resourceBundle = resourceBundleCache.get(locale);

		if (resourceBundle == null) {
			// A cache miss loads through the overridable `getResourceBundle`. If two threads miss
			// at the same time, both may load, and the later `put` replaces the earlier entry.
			resourceBundle = getResourceBundle(locale);
			resourceBundleCache.put(locale, resourceBundle);
		}

		String resolvedMessage = message;

		boolean evaluatedDefaultBundleOnce = false;
		// The first pass always runs. After that, the loop stops only when a pass leaves the text
		// unchanged. Example: with `a={b}` and `b=x`, the template `{a}` becomes `x` on the first
		// pass, and the second pass finds nothing to change.
		while (true) {
			// 中括弧をローカライズされたリソースバンドルの値に置き換えます
			String bundleResolvedMessage = replaceVariables(resolvedMessage, resourceBundle);

			if (evaluatedDefaultBundleOnce && !hasReplacementTakenPlace(bundleResolvedMessage, resolvedMessage)) {
				break;
			}

			evaluatedDefaultBundleOnce = true;
			resolvedMessage = bundleResolvedMessage;
		}

		// 最後にリテラル値を置き換え( \\ から \, \{ から {, \} ... )
		resolvedMessage = replaceMessageArguments(resolvedMessage, messageArguments);
		// Escapes are undone last, so escaped braces survive both replacement stages as text.
		resolvedMessage = resolvedMessage.replace("\\{", "{");
		resolvedMessage = resolvedMessage.replace("\\}", "}");
		resolvedMessage = resolvedMessage.replace("\\\\", "\\");

		return resolvedMessage;
	}

	/**
	 * 中括弧をリソースバンドルの値に置き換えます。再帰的にリソースバンドルのリソースを置き換えます。
	 *
	 * @param message
	 *            メッセージ
	 * @param bundle
	 *            リソースバンドル
	 * @return 変数をリソースバンドル文字列で置き換えた解釈されたメッセージ
	 */
	private String replaceVariables(String message, ResourceBundle bundle) {

		Matcher matcher = MESSAGE_VAR_PATTERN.matcher(message);
		StringBuffer sb = new StringBuffer();
		String resolvedParameterValue;

		while (matcher.find()) {

			String parameter = matcher.group(1);
			resolvedParameterValue = resolveParameter(parameter, bundle);

			if (resolvedParameterValue != null) {
				// `quoteReplacement` makes any `$` or `\` in the bundle text literal rather than a
				// group reference.
				matcher.appendReplacement(sb, Matcher.quoteReplacement(resolvedParameterValue));
			} else {
				// 置き換えることができないので、オリジナルの値を追加します
				matcher.appendReplacement(sb, Matcher.quoteReplacement(matcher.group()));
			}
		}

		// Copies the text after the last match, or the whole message if no placeholder matched.
		matcher.appendTail(sb);

		return sb.toString();
	}

	/**
	 * I18Nリソースバンドルにリソースが見つからない場合はnullを返します。
	 *
	 * @param parameterName
	 *            パラメータの名前
	 * @param bundle
	 *            リソースバンドル
	 * @return リソースバンドルで見つかった値
	 */
	private String resolveParameter(String parameterName, ResourceBundle bundle) {
		try {
			// `getString` throws `MissingResourceException` for an absent key, which is turned
			// into null below so the caller keeps the placeholder.
			String parameterValue = bundle.getString(parameterName);
			// Resolves placeholders inside the bundle value with the same bundle. This is the
			// recursion that the outer loop relies on.
			parameterValue = replaceVariables(parameterValue, bundle);
			return parameterValue;
		} catch (MissingResourceException e) {
			// リソースバンドル内でパラメータが見つからない
			return null;
		}
	}

	/**
	 * Message内に指定したパラメータがある場合は、変数の解釈を行う。<br/>
	 * <li>messageが返される前に、 Message内の変数を置換します。 <li>未定義の変数は置き換わらないです
	 *
	 * @param message
	 *            Message内の置換対象
	 * @param messageArguments
	 *            メッセージ解釈に使用する引数（以下の２つが含まれている）
	 *            <ul>
	 *            <li>属性に定義された引数
	 *            <li>組み込み引数
	 *            </ul>
	 * @return 変数を置換した結果のメッセージ
	 */
	private static String replaceMessageArguments(String message, Map<String, Object> messageArguments) {

		// メッセージ内にある変数のパターン
		Matcher matcher = MESSAGE_VAR_PATTERN.matcher(message);
		// 置換した結果を格納するバッファ
		StringBuffer sb = new StringBuffer();
		while (matcher.find()) {
			// 括弧を取り除いた変数名を取る
			String parameter = matcher.group(1);
			// 変数がマップに登録してあるかどうかを調べる
			Object variable = messageArguments.get(parameter);
			String resolvedParameterValue;
			// 値があれば置換する
			if (variable != null) {
				// Object arrays and primitive arrays are both handled here. For example, {"a","b"}
				// becomes "[a, b]".
				if (variable.getClass().isArray()) {
					resolvedParameterValue = arrayToString(variable);
				} else {
					resolvedParameterValue = variable.toString();
				}
				// Only argument-derived values are quoted. The unresolved branch below reinserts
				// the matched text as it is.
				resolvedParameterValue = Matcher.quoteReplacement(resolvedParameterValue);
			}
			// 値がなければ置換しない
			else {
				// デフォルト値
				resolvedParameterValue = matcher.group(0);
			}
			// 途中までの結果を置換
			matcher.appendReplacement(sb, resolvedParameterValue);
		}
		// 置換しなかった部分を結果に追加する
		matcher.appendTail(sb);

		return sb.toString();
	}

	/**
	 * 引数の {@code origMessage} と {@code newMessage} を比較し、置き換えが行われたかを確認します。
	 *
	 * @param origMessage
	 *            オリジナルメッセージ
	 * @param newMessage
	 *            置換後のメッセージ
	 * @return {@code true} 置き換えが行われた場合／ {@code false} 置き換えが行われなかった場合
	 */
	private static boolean hasReplacementTakenPlace(String origMessage, String newMessage) {
		// Plain string inequality. The caller passes the new text first, but the order does not
		// matter for `equals`.
		return !origMessage.equals(newMessage);
	}

	private static String arrayToString(Object array) {
		// Uses reflection, so primitive arrays work too, with each element boxed before
		// `Arrays.toString` formats it.
		int length = Array.getLength(array);
		Object[] elements = new Object[length];
		for (int i = 0; i < length; i++) {
			elements[i] = Array.get(array, i);
		}
		return Arrays.toString(elements);
	}
}
