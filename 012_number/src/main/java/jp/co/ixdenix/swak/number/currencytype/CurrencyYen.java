/*
 * Japanese yen type. Locale.JAPAN gives JPY with 0 fraction digits, so the pattern is "#,##0" and
 * both shift multipliers are 1. CurrencyManYen extends this class.
 */
package jp.co.ixdenix.swak.number.currencytype;

import java.util.Locale;

/**
 * 通貨種別 日本円<br>
 */
public class CurrencyYen extends AbstractCurrencyType {

	private static final long serialVersionUID = 1L;

	/**
	 * 単位
	 */
	private static final String UNIT_VALUE = "円";

	/**
	 * 通貨単位の位置
	 */
	private static final CurrencyUnitPosition POSITION = CurrencyUnitPosition.BACK;

	/**
	 * イエン用ロケール
	 */
	private static final Locale LOCALE = Locale.JAPAN;

	CurrencyYen() {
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
