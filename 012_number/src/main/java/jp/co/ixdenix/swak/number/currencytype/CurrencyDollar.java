/*
 * US dollar type. Locale.US gives USD with 2 fraction digits, so the default pattern is "#,##0.00"
 * and the shift multiplier is 100. The unit "米ドル" goes after the number.
 */
package jp.co.ixdenix.swak.number.currencytype;

import java.util.Locale;

/**
 * 通貨種別 米ドル<br>
 */
public class CurrencyDollar extends AbstractCurrencyType {

	private static final long serialVersionUID = 1L;

	/**
	 * LOCALE
	 */
	private static final Locale LOCALE = Locale.US;

	/**
	 * 単位
	 */
	private static final String UNIT_VALUE = "米ドル";

	/**
	 * 通貨単位の位置
	 */
	private static final CurrencyUnitPosition POSITION = CurrencyUnitPosition.BACK;

	CurrencyDollar() {
	}

	@Override
	public String getUnitValue() {
		return UNIT_VALUE;
	}

	@Override
	public Locale getLocale() {
		return LOCALE;
	}

	@Override
	public CurrencyUnitPosition getUnitPosition() {
		return POSITION;
	}

}
