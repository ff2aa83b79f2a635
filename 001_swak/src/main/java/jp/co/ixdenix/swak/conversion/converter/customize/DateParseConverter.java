/*
 * Parses a String into a Date with a non-lenient StrictDateFormat built from the DateParse
 * pattern, reporting a failure with the annotation's message or a default key.
 */
package jp.co.ixdenix.swak.conversion.converter.customize;

import com.google.common.base.Strings;

import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.ixdenix.swak.conversion.annotations.DateParse;

/**
 * 日付パースコンバータ
 */
public class DateParseConverter extends ParseConverter<Date, DateParse> {

    @Override
    protected Format getFormat() {
        SimpleDateFormat format = new StrictDateFormat(convertorAnnotation.value());
        // Non-lenient parsing rejects out-of-range fields such as month 13 instead of rolling them
        // into the next year.
        format.setLenient(false);
        return format;
    }

    @Override
    protected String getMessage(ParseException e) {
        // An empty message attribute, which is the default, falls back to the {String_Date} key.
        return Strings.isNullOrEmpty(this.convertorAnnotation.message()) ? "{String_Date}"
                : this.convertorAnnotation.message();
    }

}
