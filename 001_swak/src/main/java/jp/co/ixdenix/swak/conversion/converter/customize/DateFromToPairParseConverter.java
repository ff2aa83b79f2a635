/*
 * Parses a two-element String array into a from/to Date pair with a StrictDateFormat built from
 * the annotation's pattern. Both ends are always attempted, so a single exception can report a bad
 * from, a bad to, or both.
 */
package jp.co.ixdenix.swak.conversion.converter.customize;

import com.google.common.base.Strings;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.ixdenix.swak.bean.FromToPair;
import jp.co.ixdenix.swak.conversion.annotations.DateFromToPairParse;
import jp.co.ixdenix.swak.conversion.converter.ConversionException;

/**
 * 日付フォーマットコンバーター
 */
public class DateFromToPairParseConverter
        extends ParameterizedConverter<String[], FromToPair<Date>, DateFromToPairParse> {

	@Override
    public FromToPair<Date> convert(String[] from, Class<FromToPair<Date>> toType) throws ConversionException {
        DateFormat df = new StrictDateFormat(convertorAnnotation.value());
        FromToPair<Date> pair = new FromToPair<Date>();
        List<String> msgs = null;
        try {
            // A null or empty from[0] leaves the from date null instead of failing; the array
            // needs at least two elements.
            pair.setFrom(Strings.isNullOrEmpty(from[0]) ? null : df.parse(from[0]));
        } catch (ParseException e) {
            // Capacity 2 leaves room for a later to-side failure.
            msgs = new ArrayList<String>(2);
            msgs.add("{String[]_DateFromToPair_From}");
        }
        try {
            pair.setTo(Strings.isNullOrEmpty(from[1]) ? null : df.parse(from[1]));
        } catch (ParseException e) {
            // The list is created only on a failure, so it stays null when both ends parse.
            if (msgs == null)
                msgs = new ArrayList<String>(1);
            msgs.add("{String[]_DateFromToPair_To}");
        }
        // Keys keep from-then-to order; if both ends fail, the messages are
        // {String[]_DateFromToPair_From} then {String[]_DateFromToPair_To}.
        if (msgs != null && !msgs.isEmpty())
            throw new ConversionException(this.convertorAnnotation, msgs.toArray(new String[msgs.size()]));
        else
            return pair;
    }

}
