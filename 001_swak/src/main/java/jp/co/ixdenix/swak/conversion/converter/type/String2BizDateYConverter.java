/*
 * Passes year text straight to BizDateY.valueOf without any DateParser length check, and returns
 * null for null or empty input.
 */
package jp.co.ixdenix.swak.conversion.converter.type;

import com.google.common.base.Strings;

import jp.co.ixdenix.swak.date.BizDateY;

public class String2BizDateYConverter extends TypeConverter<String, BizDateY> {

	@Override
	public BizDateY convertType(String from, Class<BizDateY> toType) throws Exception {
		if (Strings.isNullOrEmpty(from)) {
			return null;
		}

		return BizDateY.valueOf(from);

	}

}
