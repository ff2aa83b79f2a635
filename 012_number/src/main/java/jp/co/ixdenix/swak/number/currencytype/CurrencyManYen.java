/*
 * Ten-thousand-yen type. It inherits the JPY locale, which makes it the same currency as yen, and
 * its multiplier 10000 sets the conversion ratio against yen.
 */
package jp.co.ixdenix.swak.number.currencytype;

/**
 * 通貨種別 万円<br>
 */
public class CurrencyManYen extends CurrencyYen {

	private static final long serialVersionUID = 1L;

	/**
	 * 単位
	 */
	private static final String UNIT_VALUE = "万円";

	/**
	 * 万円用乗数
	 */
	private static final int EX_MULTIPLIER = 10000;

	CurrencyManYen() {
	}

	@Override
	public String getUnitValue() {
		return UNIT_VALUE;
	}

	@Override
	public double getExCurrencyMultiplier() {
		return EX_MULTIPLIER;
	}

}
