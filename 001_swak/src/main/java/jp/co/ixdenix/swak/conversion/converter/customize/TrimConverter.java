package jp.co.ixdenix.swak.conversion.converter.customize;

import com.google.common.base.Strings;

import jp.co.ixdenix.swak.conversion.annotations.Trim;

/**
 * トリムコンバーター
 *
 */
public class TrimConverter extends ParameterizedConverter<String, String, Trim> {

    @Override
    public String convert(String from, Class<String> toType) {
        if (Strings.isNullOrEmpty(from))
            return from;

        return trim(from, convertorAnnotation.value(), convertorAnnotation.target());
    }

    /**
     * トリム処理をします。
     * @param str 変換元文字列
     * @param mode 適用方向(left:左, right:右,both:両方)
     * @param trimString トリム対象文字列
     * @return 変換後文字列
     */
    private static String trim(String str, String mode, String trimString) {
        // An empty target set leaves the string untouched.
        if (Strings.isNullOrEmpty(trimString))
            return str;

        // Modes other than both, left or right trim nothing.
        int len = str.length();
        int leftLocation = 0;
        // The range is exclusive of rightLocation. For example, "  ab " with both gives 2 and 4,
        // which yields "ab".
        int rightLocation = len;      // index after last char to keep

        // Find left end of trimmed word
        if ("both".equalsIgnoreCase(mode) || "left".equalsIgnoreCase(mode))
            while ((leftLocation < len) && (trimString.indexOf(str.charAt(leftLocation)) >= 0)) {
                leftLocation++;
            }

        // Find right end of trimmed word.
        if ("both".equalsIgnoreCase(mode) || "right".equalsIgnoreCase(mode))
            while ((rightLocation > leftLocation) && (trimString.indexOf(str.charAt(rightLocation - 1)) >= 0)) {
                rightLocation--;
            }

        // Input that needs no trimming is returned as the same instance. An all-target string
        // yields "".
        return (leftLocation == 0 && rightLocation == len) ? str : str.substring(leftLocation, rightLocation);
    }

}
