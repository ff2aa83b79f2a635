/*
 * Parses dates strictly: the constructor turns leniency off, and parse rejects any text that is
 * not consumed to its end.
 */
package jp.co.ixdenix.swak.conversion.converter.customize;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 厳密な日付フォーマットです。
 * <p>
 * 暦上ありえない日付（13月、2月30日など）を受け付けず（non-lenient）、
 * 文字列全体が書式に一致しない場合（後ろに余分な文字がある場合など）も解析エラーとします。
 * </p>
 */
public class StrictDateFormat extends SimpleDateFormat {

    private static final long serialVersionUID = 20120919L;

    /**
     * コンストラクタ
     * @param pattern 日付書式
     */
    public StrictDateFormat(String pattern) {
        super(pattern);
        setLenient(false);
    }

    /**
     * 文字列の最後まで解析できた場合のみ日付を返します。それ以外は null を返し、pos にエラー位置を設定します。
     */
    @Override
    public Date parse(String text, ParsePosition pos) {
        int start = pos.getIndex();
        Date date = super.parse(text, pos);
        // For example, yyyyMMdd with "20120919x" stops at index 8, not 9, so it sets errorIndex 8,
        // restores the start index and returns null.
        if (date != null && pos.getIndex() != text.length()) {
            pos.setErrorIndex(pos.getIndex());
            pos.setIndex(start);
            return null;
        }
        return date;
    }
}
