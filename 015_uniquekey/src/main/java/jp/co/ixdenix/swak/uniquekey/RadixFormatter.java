/*
 * Converts a decimal digit string to another base and left-pads it with zeros; subclasses choose
 * the base and the width, and RADIX_36 uses base 36 and width 15.
 */
package jp.co.ixdenix.swak.uniquekey;

import com.google.common.base.Strings;

import java.math.BigInteger;

/**
 * キー名を一定の基準でフォーマットするフォーマッタです。
 */
public abstract class RadixFormatter implements Formatter {

	/** 36進法。 */
	public static final RadixFormatter RADIX_36 = new RadixFormatter(){

		@Override
		protected int getRadix() {
			return 36;
		}

		@Override
		protected int getLength() {
			return 15;
		}};
	
	@Override
	public String format(String key) {

		int length = getLength();

		// BigInteger parses the whole decimal key, so keys longer than a long still convert;
		// padStart adds nothing when the result already reaches the width.
		String rtnVal = new BigInteger(key).toString(getRadix());
		return Strings.padStart(String.valueOf(rtnVal), length, '0');
	}

	/**
	 * 変換する際のラディクス。 N進法のNの部分です。 このクラスでは、その基数を設定してください。
	 *
	 * @return 任意の基数
	 */
	protected abstract int getRadix();

	/**
	 * ゼロ詰めする際のキーの長さ
	 * 
	 * @return キー長
	 */
	protected abstract int getLength();
}
