/*
 * Formats a Date as a String using the DateFormat annotation's pattern; FormatConverter returns
 * null for a null date.
 */
package jp.co.ixdenix.swak.conversion.converter.customize;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.ixdenix.swak.conversion.annotations.DateFormat;

/**
 * 日付フォーマットコンバーター
 */
public class DateFormatConverter extends FormatConverter<Date, DateFormat> {

    @Override
    protected Format getFormat() {
        return new SimpleDateFormat(convertorAnnotation.value());
    }

}
