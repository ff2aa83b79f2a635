/*
 * Parses text into a BigDecimal. String2Number has already turned null or empty input into null
 * and removed the commas, so "1,234.50" arrives here as "1234.50".
 */
package jp.co.ixdenix.swak.conversion.converter.type;

import java.math.BigDecimal;

public class String2BigDecimalConverter extends String2Number<BigDecimal> {

	@Override
	public BigDecimal convertString(String from) throws Exception {
		return new BigDecimal(from);
	}

}
