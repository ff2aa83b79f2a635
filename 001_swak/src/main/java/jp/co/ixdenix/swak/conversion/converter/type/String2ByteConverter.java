/*
 * Parses text into a Byte, or null for null or empty input. Commas are not stripped, and values
 * outside -128..127 throw NumberFormatException.
 */
package jp.co.ixdenix.swak.conversion.converter.type;

import com.google.common.base.Strings;

public class String2ByteConverter extends TypeConverter<String, Byte>{

	@Override
	public Byte convertType(String from, Class<Byte> toType) throws Exception {
		return Strings.isNullOrEmpty(from) ? null : Byte.valueOf(from);
	}

}
