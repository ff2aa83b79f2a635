/*
 * Parses text into a Short, or null for null or empty input. Commas are kept, and values outside
 * -32768..32767 throw NumberFormatException.
 */
package jp.co.ixdenix.swak.conversion.converter.type;

import com.google.common.base.Strings;

public class String2ShortConverter extends TypeConverter<String, Short>{

	@Override
	public Short convertType(String from, Class<Short> toType) throws Exception {
		return Strings.isNullOrEmpty(from) ? null : Short.valueOf(from);
	}

}
