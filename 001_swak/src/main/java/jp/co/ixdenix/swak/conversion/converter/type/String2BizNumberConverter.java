/*
 * Converts text to a BizNumber after removing every comma ("1,234" becomes 1234). Null or empty
 * input yields BizNumber.optional() instead of null.
 */
package jp.co.ixdenix.swak.conversion.converter.type;

import com.google.common.base.Strings;

import java.math.BigDecimal;

import jp.co.ixdenix.swak.number.BizNumber;

public class String2BizNumberConverter extends TypeConverter<String, BizNumber> {

	@Override
	public BizNumber convertType(String from, Class<BizNumber> toType) throws Exception {
		if (Strings.isNullOrEmpty(from)) {
			return BizNumber.optional();
		} else {
			return BizNumber.valueOf(new BigDecimal(from.toString().replaceAll(",", "")));
		}
	}

}
