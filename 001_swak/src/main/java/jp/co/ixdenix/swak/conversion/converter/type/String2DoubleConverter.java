/*
 * Parses comma-stripped text into a Double and accepts forms such as "1e3" or "NaN".
 */
package jp.co.ixdenix.swak.conversion.converter.type;

public class String2DoubleConverter extends String2Number<Double>{

	@Override
	public Double convertString(String from) throws Exception {
		return new Double(from);
	}

}
