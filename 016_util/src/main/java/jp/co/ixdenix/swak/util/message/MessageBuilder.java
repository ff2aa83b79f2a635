/*
 * buildMessage fetches both bundles once and passes them with the argument map to replaceVariables
 * on every pass, which asks resolveParameter for each match. The number of passes is capped by
 * MAX_PASSES and ends early once the text stops changing. Whitespace inside the braces is trimmed
 * from the key, so "{ name }" looks up "name".
 */
package jp.co.ixdenix.swak.util.message;

import java.util.Arrays;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Singleton;

import jp.co.ixdenix.swak.core.resource.ResourceUtil;

/**
 * メッセージテンプレートの <code>{key}</code> を展開します。
 * <p>
 * <code>{key}</code> は引数マップの値、なければアプリケーションメッセージ、アプリケーションリソースの値で置き換え、
 * 変化がなくなるまで繰り返します（引数の値やメッセージ自体が <code>{key}</code> を含むため）。
 * 解決できない <code>{key}</code> はそのまま残します。最後に \{ \} \\ のエスケープを戻します。
 */
@Singleton
public class MessageBuilder {

    /** メッセージの変数のパターン(e.g. {foo} ) */
    private static final Pattern MESSAGE_VAR_PATTERN = Pattern.compile("\\{\\s*([^\\}]+?)\\s*\\}");

    /** 自己参照するメッセージで止まらないための展開回数の上限 */
    private static final int MAX_PASSES = 10;

    /**
     * メッセージを組み立てます。
     *
     * @param message メッセージテンプレート
     * @param messageArgs 引数（null 可）
     * @return 組み立てたメッセージ
     */
    public String buildMessage(String message, Map<String, ?> messageArgs) {
        // A null template returns null without reading either bundle.
        if (message == null) {
            return null;
        }
        ResourceBundle messages = ResourceUtil.getApplicationMessages();
        ResourceBundle resources = ResourceUtil.getApplicationResources();

        String resolved = message;
        // Example: for "Hi {name}" with argument name="{user}" and message key user=Taro, pass one
        // gives "Hi {user}", pass two gives "Hi Taro", and pass three changes nothing and stops.
        for (int i = 0; i < MAX_PASSES; i++) {
            String next = replaceVariables(resolved, messageArgs, messages, resources);
            if (next.equals(resolved)) {
                break;
            }
            resolved = next;
        }

        // Unescaping waits until after the loop so that a brace it produces is not read as a
        // placeholder by another pass.
        resolved = resolved.replace("\\{", "{");
        resolved = resolved.replace("\\}", "}");
        resolved = resolved.replace("\\\\", "\\");
        return resolved;
    }

    private static String replaceVariables(String message, Map<String, ?> messageArgs,
            ResourceBundle messages, ResourceBundle resources) {
        Matcher matcher = MESSAGE_VAR_PATTERN.matcher(message);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            String value = resolveParameter(matcher.group(1), messageArgs, messages, resources);
            // quoteReplacement keeps '$' and '\' in a value literal; an unresolved match is
            // written back as its full text, spaces included, so it never counts as a change.
            matcher.appendReplacement(sb, Matcher.quoteReplacement(value != null ? value : matcher.group()));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }

    private static String resolveParameter(String name, Map<String, ?> messageArgs,
            ResourceBundle messages, ResourceBundle resources) {
        // A null map goes straight to the bundles, and a key mapped to null is treated as absent.
        Object variable = messageArgs == null ? null : messageArgs.get(name);
        if (variable != null) {
            // An array argument is rendered as, for example, "[a, b]" rather than as its identity
            // string.
            return variable instanceof Object[] ? Arrays.toString((Object[]) variable) : variable.toString();
        }
        if (messages.containsKey(name)) {
            return messages.getString(name);
        }
        if (resources.containsKey(name)) {
            return resources.getString(name);
        }
        return null;
    }
}
