/*
 * Parses comma-stripped text into a Float; magnitudes beyond float range become Infinity instead
 * of failing.
 */
package jp.co.ixdenix.swak.conversion.converter.type;

public class String2FloatConverter extends String2Number<Float>{

	@Override
	public Float convertString(String from) throws Exception {
		return new Float(from);
	}

}
