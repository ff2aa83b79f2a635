/*
 * Pads a String to a fixed length using the character and side from the Padding annotation.
 */
package jp.co.ixdenix.swak.conversion.converter.customize;

import com.google.common.base.Strings;

import jp.co.ixdenix.swak.conversion.annotations.Padding;

/**
 * パディングコンバーター
 *
 */
public class PaddingConverter extends ParameterizedConverter<String, String, Padding> {

    @Override
    public String convert(String from, Class<String> toType) {
        // Null and empty strings are returned as they are, so an empty value is never padded out.
        if (Strings.isNullOrEmpty(from))
            return from;

        return padding(from, convertorAnnotation.mode(), convertorAnnotation.padChar(), convertorAnnotation.length());
    }

    /**
     * パディング処理をします。
     * @param str 変換元文字列
     * @param mode 適用方向(left:左, right:右)
     * @param padChar パディング文字
     * @param length 文字数
     * @return 変換後文字列
     */
    private static String padding(String str, String mode, char padChar, int length) {
        // Any mode other than "left" (case-insensitive) pads on the right; "7" with length 3 and
        // '0' on the left gives "007", and input already at least length long is unchanged.
        return "left".equalsIgnoreCase(mode) ? Strings.padStart(str, length, padChar) : Strings.padEnd(str, length,
                padChar);
    }

}
