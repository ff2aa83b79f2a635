/*
 * Parses comma-stripped text into a Long; a decimal point or a value beyond the long range throws
 * NumberFormatException.
 */
package jp.co.ixdenix.swak.conversion.converter.type;

public class String2LongConverter extends String2Number<Long>{

	@Override
	public Long convertString(String from) throws Exception {
		return new Long(from);
	}

}
