/*
 * Converts a one-character string to a Character, or null for null or empty input. Longer text
 * throws, and this includes a surrogate pair, whose length is two.
 */
package jp.co.ixdenix.swak.conversion.converter.type;

import com.google.common.base.Strings;

public class String2CharacterConverter extends TypeConverter<String, Character>{

	@Override
	public Character convertType(String from, Class<Character> toType) throws Exception {
		if(Strings.isNullOrEmpty(from)){
			return null;
		}
		if(from.length() != 1){
			throw new Exception();
		}
		return new Character(from.charAt(0));
	}

}
