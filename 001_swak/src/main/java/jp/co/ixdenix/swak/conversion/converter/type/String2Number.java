/*
 * Serves as the base for numeric converters: null or empty text gives null, and otherwise every
 * comma is removed before the subclass parses the rest.
 */
package jp.co.ixdenix.swak.conversion.converter.type;

import com.google.common.base.Strings;

public abstract class String2Number<T extends Number> extends TypeConverter<String, T>{

	@Override
	protected T convertType(String from, Class<T> toType) throws Exception {
		return Strings.isNullOrEmpty(from) ? null : convertString(from.replace(",", ""));
	}

	/**
	 * Commas are not checked as thousands separators, so "1,2,3" arrives here as "123".
	 */
	protected abstract T convertString(String from) throws Exception;

}
