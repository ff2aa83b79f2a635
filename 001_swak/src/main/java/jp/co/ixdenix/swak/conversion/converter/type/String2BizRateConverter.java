/*
 * Parses "value" or "value;mode" text into a BizRate. Splitting with limit -1 keeps trailing empty
 * fields, so "5;" has two fields and its empty mode falls back to the configured default. Three or
 * more fields throw ExIllegalArgumentException.
 */
package jp.co.ixdenix.swak.conversion.converter.type;

import com.google.common.base.Strings;

import java.math.BigDecimal;

import jp.co.ixdenix.swak.core.exception.ExIllegalArgumentException;
import jp.co.ixdenix.swak.number.BizRate;
import jp.co.ixdenix.swak.number.configuration.BizNumberConfig;

public class String2BizRateConverter extends TypeConverter<String, BizRate> {

	@Override
	public BizRate convertType(String from, Class<BizRate> toType) throws Exception {
		if(Strings.isNullOrEmpty(from)){
			return null;
		}
		String[] fromValue = from.split(";", -1);
		BigDecimal bdValue = fromValue.length != 0 && !Strings.isNullOrEmpty(fromValue[0]) ? new BigDecimal(fromValue[0]) : null;
		if (fromValue.length < 2) {
			return bdValue == null ? BizRate.optional() : BizRate.valueOf(bdValue);
		} else if (fromValue.length > 2) {
			throw new ExIllegalArgumentException("from", from);
		} else {
			BizRate.RateMode mode = Strings.isNullOrEmpty(fromValue[1]) ? BizNumberConfig.instance.getDefaultRateMode() : BizRate.RateMode
					.valueOf(fromValue[1]);
			// When no mode comes from the text or the configuration, the rate is built without a
			// mode, and a missing value gives null rather than an optional rate.
			if (mode == null) {
				return bdValue == null ? null : BizRate.valueOf(bdValue);
			} else {
				return bdValue == null ? BizRate.optional(mode) : BizRate.valueOf(bdValue, mode);
			}
		}
	}

}
