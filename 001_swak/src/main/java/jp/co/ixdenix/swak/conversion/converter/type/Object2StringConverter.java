/*
 * Turns any object into its toString() text, and gives an empty string rather than null when the
 * input is null.
 */
package jp.co.ixdenix.swak.conversion.converter.type;

public class Object2StringConverter extends TypeConverter<Object, String>{

	@Override
	public String convertType(Object from, Class<String> toType) {
		return from == null ? "" : from.toString();
	}

}
