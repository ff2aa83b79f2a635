/*
 * Parses "amount;type" text into a BizCurrency, where type must be the exact name of a
 * CurrencyTypeEnum constant. An empty amount gives an optional value of that type, and null or
 * empty input gives null.
 */
package jp.co.ixdenix.swak.conversion.converter.type;

import com.google.common.base.Strings;

import java.math.BigDecimal;

import jp.co.ixdenix.swak.number.BizCurrency;
import jp.co.ixdenix.swak.number.currencytype.BizCurrencyTypes;
import jp.co.ixdenix.swak.number.currencytype.CurrencyType;

public class String2BizCurrencyConverter extends TypeConverter<String, BizCurrency> {

	@Override
	public BizCurrency convertType(String from, Class<BizCurrency> toType) throws Exception {
		if(Strings.isNullOrEmpty(from)){
			return null;
		}

		// Without a limit, split drops trailing empty strings, so "100;" yields one element and is
		// rejected, just like "a;b;c".
		String[] strValue = from.toString().split(";");
		if (strValue == null || strValue.length != 2) {
			throw new Exception();
		}

		CurrencyType type = Enum.valueOf(BizCurrencyTypes.CurrencyTypeEnum.class, strValue[1]).getType();
		if(Strings.isNullOrEmpty(strValue[0])){
			return BizCurrency.optional(type);
		}
		// Commas are removed before parsing, so an amount of "1,000" becomes 1000.
		return BizCurrency.valueOf(new BigDecimal(strValue[0].replaceAll(",", "")), type);
	}

}
