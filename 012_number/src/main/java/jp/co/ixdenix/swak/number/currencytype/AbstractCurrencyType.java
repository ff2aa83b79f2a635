/*
 * Base for the currency types. Each subclass supplies only a locale, a unit and a position. From
 * that locale it derives the java.util.Currency, the fraction digits, the default number pattern
 * and the shift multipliers, and it caches the pattern and the Currency on first use. On
 * deserialization, readResolve swaps the copy for the shared instance in BizCurrencyTypes.
 */
package jp.co.ixdenix.swak.number.currencytype;

import java.io.InvalidObjectException;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Format;
import java.util.Currency;

/**
 * {@link CurrencyType} 抽象
 * <p>
 * デフォルトの形式設定とユニークなタイプ名を設定する。
 */
public abstract class AbstractCurrencyType implements CurrencyType, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * タイプ名 接頭辞
	 */
	private static final String TYPE_PREFIX = "Currency";

	/**
	 * デフォルトフォーマット文字列
	 */
	private String formatString;

	/**
	 * 通貨
	 */
	private Currency currency;

	@Override
	public Format getDefaultFormat() {
		if (formatString == null) {
			setupFormatString();
		}
		return new DecimalFormat(formatString);
	}

	/**
	 * デフォルトフォーマット文字列を作成
	 *
	 */
	private void setupFormatString() {
		// Example: Locale.US has the USD currency with 2 fraction digits, which gives "#,##0.00";
		// Locale.JAPAN has JPY with 0 digits, which gives "#,##0".
		DecimalFormatSymbols symbles = new DecimalFormatSymbols(getLocale());
		String pattern = "#" + symbles.getGroupingSeparator() + "##0";
		int dgt = getShiftDigits();
		if (dgt > 0) {
			pattern += symbles.getMonetaryDecimalSeparator();
			for (int i = 0; i < dgt; i++) {
				pattern += "0";
			}
		}
		formatString = pattern;
	}

	@Override
	public String getExampleFormatString() {
		if (formatString == null) {
			setupFormatString();
		}
		// Turns every digit placeholder into 9, so "#,##0.00" becomes "9,999.99".
		return formatString.replaceAll("#", "9").replaceAll("0", "9");
	}

	@Override
	public Currency getCurrency() {
		if (currency == null) {
			// Currency.getInstance throws IllegalArgumentException for a locale whose country has
			// no currency.
			currency = Currency.getInstance(getLocale());
		}
		return currency;
	}

	@Override
	public BigDecimal getShiftMultiplier() {
		// The power is computed as a double, then cut to 16 places; USD gives
		// 100.0000000000000000.
		return new BigDecimal(Math.pow(10, getShiftDigits())).setScale(16, RoundingMode.DOWN);
	}

	@Override
	public BigDecimal getShiftBackMultiplier() {
		// 10 to the power -2 is not exact as a double, so it is truncated to 16 places and gives
		// 0.0100000000000000.
		return new BigDecimal(Math.pow(10, getShiftDigits() * -1)).setScale(16, RoundingMode.DOWN);
	}

	@Override
	public BigDecimal getChangeTypeShiftDigits(CurrencyType type) {
		if (isSameCurrency(type)) {
			// MANYEN.getChangeTypeShiftDigits(YEN) gives 10000 / 1 = 10000, and the reverse call
			// gives 0.0001000000000000.
			return new BigDecimal(getExCurrencyMultiplier() / type.getExCurrencyMultiplier()).setScale(
					16, RoundingMode.DOWN);
		} else {
			throw new RuntimeException("different currency types this:" + this.getClass().getSimpleName() + " param:"
					+ type.getClass().getSimpleName());
		}
	}

	@Override
	public double getExCurrencyMultiplier() {
		return 1;
	}

	@Override
	public boolean isSameCurrency(CurrencyType type) {
		// Identity works here because Currency.getInstance returns one object per currency code,
		// so YEN and MANYEN both match as JPY.
		return getCurrency() == type.getCurrency();
	}

	@Override
	public int getShiftDigits() {
		return getCurrency().getDefaultFractionDigits();
	}

	@Override
	public String toString() {
		String name = this.getClass().getSimpleName();
		// "CurrencyAu_Dollar" becomes "AU_DOLLAR", which matches the enum constant name that
		// readResolve looks up.
		if (name.indexOf(TYPE_PREFIX) == 0) {
			return name.substring(TYPE_PREFIX.length()).toUpperCase();
		}
		return name.toUpperCase();
	}

	protected Object readResolve() throws ObjectStreamException {
		try {
			return BizCurrencyTypes.CurrencyTypeEnum.valueOf(toString()).getType();
		} catch (IllegalArgumentException e) {
			throw new InvalidObjectException(e.getMessage());
		}
	}
}
