/*
 * Reads application messages by key, returning the key itself when it is missing and formatting
 * {0}, {1}… with MessageFormat only when arguments are given.
 */
package jp.co.ixdenix.swak.util.message;

import java.text.MessageFormat;
import java.util.ResourceBundle;

import jp.co.ixdenix.swak.core.resource.ResourceUtil;

/**
 * アプリケーションメッセージを取得するユーティリティです。
 */
public final class MessageUtil {

    private MessageUtil() {
    }

    /**
     * メッセージを取得します。
     *
     * @param key メッセージキー
     * @return メッセージ。キーがない場合はキーそのもの
     */
    public static String getMessage(String key) {
        return getMessage(key, null);
    }

    /**
     * メッセージを取得し、{0}, {1}... を引数で置き換えます。
     *
     * @param key メッセージキー
     * @param args 引数（null または空の場合は置き換えなし）
     * @return メッセージ。キーがない場合はキーそのもの
     */
    public static String getMessage(String key, String[] args) {
        if (key == null) {
            return null;
        }
        ResourceBundle messages = ResourceUtil.getApplicationMessages();
        if (!messages.containsKey(key)) {
            return key;
        }
        String message = messages.getString(key);
        // Without arguments the raw text is returned with quotes kept as written; with arguments
        // MessageFormat rules apply, so a literal single quote must be doubled.
        return args == null || args.length == 0 ? message : MessageFormat.format(message, (Object[]) args);
    }
}
