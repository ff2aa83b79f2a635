/*
 * Australian dollar type. The en_AU locale gives AUD with 2 fraction digits, so the default
 * pattern is "#,##0.00" and values shift by 100. The unit "豪ドル" goes after the number.
 */
package jp.co.ixdenix.swak.number.currencytype;

import java.util.Locale;

/**
 * 通貨種別 豪ドル<br>
 */
public class CurrencyAu_Dollar extends AbstractCurrencyType {

	private static final long serialVersionUID = 1L;

	/**
	 * LOCALE
	 */
	private static final Locale LOCALE = new Locale("en", "AU");

	/**
	 * 単位
	 */
	private static final String UNIT_VALUE = "豪ドル";

	/**
	 * 通貨単位の位置
	 */
	private static final CurrencyUnitPosition POSITION = CurrencyUnitPosition.BACK;

	CurrencyAu_Dollar() {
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
