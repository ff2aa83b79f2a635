/*
 * Converts date text to a BizDate, using DateParser only to check lengths; every successful path
 * returns BizDate.valueOf on the original string. When DateParser detects no format, the
 * year-month-day part needs at least eight characters without an era or six with one, except that
 * a lone "0" without an era is passed through.
 */
package jp.co.ixdenix.swak.conversion.converter.type;

import com.google.common.base.Strings;

import jp.co.ixdenix.swak.date.BizDate;
import jp.co.ixdenix.swak.date.DateParser;
import jp.co.ixdenix.swak.date.exception.DateParseException;

public class String2BizDateConverter extends TypeConverter<String, BizDate> {

	@Override
	public BizDate convertType(String from, Class<BizDate> toType) throws Exception {
		if (Strings.isNullOrEmpty(from)) {
			return null;
		}

		String[] result = new DateParser(from).parse();
		if (result == null) {
			throw new DateParseException(from);
		}
		// result[0]:元号, result[1]:年月日, result[2]:日付フォーマット
		if (result[2] == null) {
			final String gengou = result[0];
			final String yearMonthDay = result[1];
			if (yearMonthDay == null) {
				throw new DateParseException(from);
			}

			if (gengou == null) {
				// A seven-character year-month-day part with no era, such as "2012093", is shorter
				// than yyyyMMdd and is rejected unless it is exactly "0".
				if (yearMonthDay.length() < "yyyyMMdd".length()) {
					if (yearMonthDay.equals("0")) {
						return BizDate.valueOf(from);
					} else {
						throw new DateParseException(from);
					}
				}
			} else {
				if (yearMonthDay.length() < "yyMMdd".length()) {
					throw new DateParseException(from);
				}
			}
		}
		return BizDate.valueOf(from);
	}

}
