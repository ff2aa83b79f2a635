/*
 * Euro type. The German locale gives EUR with 2 fraction digits. The default format is replaced so
 * that it uses German symbols, while the example string still comes from the base class pattern.
 */
package jp.co.ixdenix.swak.number.currencytype;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Format;
import java.util.Locale;

/**
 * 通貨種別 ユーロ<br>
 */
public class CurrencyEuro extends AbstractCurrencyType {

	private static final long serialVersionUID = 1L;

	/**
	 * LOCALE
	 */
	private static final Locale LOCALE = Locale.GERMANY;

	/**
	 * 単位
	 */
	private static final String UNIT_VALUE = "ユーロ";

	/**
	 * 通貨単位の位置
	 */
	private static final CurrencyUnitPosition POSITION = CurrencyUnitPosition.BACK;

	CurrencyEuro() {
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

	@Override
	public Format getDefaultFormat() {
		// The pattern characters stay fixed and the German symbols supply the output separators,
		// so 1234.5 formats as "1.234,50".
		return new DecimalFormat("#,##0.00", new DecimalFormatSymbols(getLocale()));
	}
}
