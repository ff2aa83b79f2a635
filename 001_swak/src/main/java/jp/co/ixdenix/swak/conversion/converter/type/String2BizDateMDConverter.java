/*
 * Converts month-day text to a BizDateMD and returns null for null or empty input. When DateParser
 * reports no format, a month-day part shorter than MMdd throws DateParseException before
 * BizDateMD.valueOf parses the original text.
 */
package jp.co.ixdenix.swak.conversion.converter.type;

import com.google.common.base.Strings;

import jp.co.ixdenix.swak.date.BizDateMD;
import jp.co.ixdenix.swak.date.DateParser;
import jp.co.ixdenix.swak.date.exception.DateParseException;

public class String2BizDateMDConverter extends TypeConverter<String, BizDateMD> {

	@Override
	public BizDateMD convertType(String from, Class<BizDateMD> toType) throws Exception {
		if (Strings.isNullOrEmpty(from)) {
			return null;
		}

		String[] result = new DateParser(from).parse();
		if (result == null) {
			throw new DateParseException(from);
		}
		if (result[2] == null) {
			final String monthDay = result[1];

			if (monthDay.length() < "MMdd".length()) {
				throw new DateParseException(from);
			}

		}
		return BizDateMD.valueOf(from);
	}

}
