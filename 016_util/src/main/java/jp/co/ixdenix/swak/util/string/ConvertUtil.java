/*
 * Converts full-width text to half-width one character at a time. ASCII-range forms and the
 * ideographic space are converted when convKbn is non-zero, and katakana and Japanese punctuation
 * when kanaKbn is non-zero. Every other character is copied unchanged.
 */
package jp.co.ixdenix.swak.util.string;

import java.text.Normalizer;

/**
 * 全角・半角変換のユーティリティです。
 */
public final class ConvertUtil {

    /** 半角カナ（U+FF61～U+FF9F）に順に対応する全角文字 */
    private static final String KANA_Z =
            "。「」、・ヲァィゥェォャュョッーアイウエオカキクケコサシスセソタチツテトナニヌネノハヒフヘホマミムメモヤユヨラリルレロワン゛゜";

    private ConvertUtil() {
    }

    /**
     * 全角文字を半角文字に変換します。
     *
     * @param str 変換対象（null の場合は null）
     * @param convKbn 0 以外: 全角の英数字・記号・空白を半角に変換する
     * @param kanaKbn 0 以外: 全角カナ（濁音・半濁音を含む）を半角カナに変換する
     * @return 変換後の文字列
     */
    public static String toHanAll(String str, int convKbn, int kanaKbn) {
        if (str == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(str.length());
        for (char c : str.toCharArray()) {
            if (convKbn != 0 && c >= '\uFF01' && c <= '\uFF5E') {
                // Full-width forms sit exactly 0xFEE0 above ASCII, so 'Ａ' U+FF21 becomes 'A'
                // U+0041.
                sb.append((char) (c - 0xFEE0));
            } else if (convKbn != 0 && c == '\u3000') {
                sb.append(' ');
            } else if (kanaKbn != 0 && toHanKana(c) != null) {
                // One katakana may become two characters, e.g. ガ becomes the half-width カ followed
                // by the half-width voiced mark.
                sb.append(toHanKana(c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * 全角カナ 1 文字を半角カナにします。
     *
     * @return 半角カナ。対応がない場合は null
     */
    private static String toHanKana(char c) {
        // ガ → カ + 濁点 のように分解して 1 文字ずつ対応付ける
        String decomposed = Normalizer.normalize(String.valueOf(c), Normalizer.Form.NFD)
                .replace('\u3099', '゛').replace('\u309A', '゜');
        StringBuilder sb = new StringBuilder();
        for (char d : decomposed.toCharArray()) {
            // If any piece is missing from KANA_Z, as with hiragana, null is returned and the
            // caller copies the original character.
            int i = KANA_Z.indexOf(d);
            if (i < 0) {
                return null;
            }
            // Position i maps to U+FF61 + i: ア is at index 16 and becomes U+FF71.
            sb.append((char) ('\uFF61' + i));
        }
        return sb.toString();
    }
}
