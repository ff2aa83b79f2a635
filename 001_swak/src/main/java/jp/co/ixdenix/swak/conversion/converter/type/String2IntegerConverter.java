/*
 * Parses comma-stripped text into an Integer; "2,147,483,648" exceeds the int range and throws
 * NumberFormatException.
 */
package jp.co.ixdenix.swak.conversion.converter.type;

public class String2IntegerConverter extends String2Number<Integer> {

	@Override
	public Integer convertString(String from) throws Exception {
		return new Integer(from);
	}

}
