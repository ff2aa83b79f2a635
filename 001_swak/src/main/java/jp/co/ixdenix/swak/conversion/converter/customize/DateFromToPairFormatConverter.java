/*
 * Formats both ends of a date pair into a two-element String array using the annotation's pattern.
 */
package jp.co.ixdenix.swak.conversion.converter.customize;

import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.ixdenix.swak.bean.FromToPair;
import jp.co.ixdenix.swak.conversion.annotations.DateFromToPairFormat;
import jp.co.ixdenix.swak.conversion.converter.ConversionException;

/**
 * 日付フォーマットコンバーター
 */
public class DateFromToPairFormatConverter
        extends ParameterizedConverter<FromToPair<Date>, String[], DateFromToPairFormat> {

	@Override
	public String[] convert(FromToPair<Date> from, Class<String[]> toType) throws ConversionException {
		// Index 0 holds the from date and index 1 the to date; a null end leaves its slot null.
		String[] value = new String[2];
		// Built on each call, so no formatter instance is shared between calls.
		SimpleDateFormat sdf = new SimpleDateFormat(convertorAnnotation.value());
		if (from.getFrom() != null) {
		    value[0] = sdf.format(from.getFrom());
		}
		if (from.getTo() != null) {
		    value[1] = sdf.format(from.getTo());
		}
		return value;
	}

}
