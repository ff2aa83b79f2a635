/*
 * Parses comma-stripped text into a BigInteger. A decimal point, as in "1.5", throws
 * NumberFormatException, which TypeConverter.convert reports as a ConversionException.
 */
package jp.co.ixdenix.swak.conversion.converter.type;

import java.math.BigInteger;

public class String2BigIntegerConverter extends String2Number<BigInteger> {

	@Override
	public BigInteger convertString(String from) throws Exception {
		return new BigInteger(from);
	}

}
