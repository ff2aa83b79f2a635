/*
 * Joins a key array into one comma-separated string and splits such a string back into keys. A
 * null or empty array becomes the marker _DEFAULT_, and any key that contains a comma is rejected
 * with IllegalArgumentException.
 */
package jp.co.ixdenix.swak.sequence;

import javax.inject.Singleton;

/**
 * カンマ区切りでキーを連結・分解します
 *
 */
@Singleton
public class CommaKeysBuilder implements KeysBuilder, KeysUnbuilder {

    /** デフォルトキー */
    private static final String DEFAULT_KEYS = "_DEFAULT_";

    /** キー配列が空の場合の配列オブジェクト */
    private static final String[] EMPTY_KEYS = new String[0];

    /** カンマ */
    private static final String COMMA = ",";

    @Override
    public String build(String[] keys) {
        if (keys == null || keys.length == 0) {
            return DEFAULT_KEYS;
        }
        return concateKeys(keys);
    }

    @Override
    public String[] unbuild(String keys) {
        if (DEFAULT_KEYS.equals(keys)) {
            return EMPTY_KEYS;
        }
        // The negative limit keeps trailing empty fields, so "a,," splits into a, an empty key and
        // another empty key instead of just a.
        return keys.split(COMMA, -2);
    }

    /**
     * キーをカンマ区切りで連結します。<br>
     * キーの中にカンマが含まれている場合はエラーとし、
     * カンマ区切りでキーが分離できない場合があります。
     *
     * @param keys キー
     * @return 連結済みキー
     */
    private static String concateKeys(String[] keys) {
        // A single key skips the StringBuilder and is returned as it is once the comma check
        // passes.
        if (keys.length == 1) {
            assertNotExistsComma(keys[0]);
            return keys[0];
        }
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            assertNotExistsComma(key);
            sb.append(key).append(COMMA);
        }
        // Removes the trailing comma the loop leaves after the last key: keys a and b give a,b.
        return sb.deleteCharAt(sb.length()-1).toString();
    }

    /**
     * キーにカンマが含まれていないことをチェックします。<br>
     * 含まれている場合はエラーとします。
     *
     * @param key キー
     */
    private static void assertNotExistsComma(String key) {
        if (key.indexOf(COMMA) >= 0) {
            throw new IllegalArgumentException("キーにカンマが含まれています。");
        }
    }
}
