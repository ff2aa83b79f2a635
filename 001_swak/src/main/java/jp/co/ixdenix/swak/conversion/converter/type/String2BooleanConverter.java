/*
 * "1" and "true" in any letter case give TRUE. Everything else, including null and "0", gives
 * FALSE, so this converter never returns null.
 */
package jp.co.ixdenix.swak.conversion.converter.type;

public class String2BooleanConverter extends TypeConverter<String, Boolean> {

	@Override
	public Boolean convertType(String from, Class<Boolean> toType) throws Exception {
		return "1".equals(from) ? Boolean.TRUE : Boolean.valueOf(from);
	}

}
