/*
 * Converts year-month text to a BizDateYM and returns null for null or empty input. When
 * DateParser reports no format, the part must have at least six characters (yyyyMM) without an era
 * or four (yyMM) with one, so a five-character "20129" with no era is rejected. BizDateYM.valueOf
 * then parses the original text.
 */
package jp.co.ixdenix.swak.conversion.converter.type;

import com.google.common.base.Strings;

import jp.co.ixdenix.swak.date.BizDateYM;
import jp.co.ixdenix.swak.date.DateParser;
import jp.co.ixdenix.swak.date.exception.DateParseException;

public class String2BizDateYMConverter extends TypeConverter<String, BizDateYM> {

	@Override
	public BizDateYM convertType(String from, Class<BizDateYM> toType) throws Exception {
		if (Strings.isNullOrEmpty(from)) {
			return null;
		}

		String[] result = new DateParser(from).parse();
		if (result == null) {
			throw new DateParseException(from);
		}
		if (result[2] == null) {
			final String gengou = result[0];
			final String yearMonth = result[1];

			if (gengou == null) {
				if (yearMonth.length() < "yyyyMM".length()) {
					throw new DateParseException(from);
				}
			} else {
				if (yearMonth.length() < "yyMM".length()) {
					throw new DateParseException(from);
				}
			}

		}
		return BizDateYM.valueOf(from);
	}

}
