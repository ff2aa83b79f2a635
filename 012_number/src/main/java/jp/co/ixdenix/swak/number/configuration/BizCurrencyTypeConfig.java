package jp.co.ixdenix.swak.number.configuration;

import jp.co.ixdenix.swak.number.currencytype.BizCurrencyTypes;
import jp.co.ixdenix.swak.number.currencytype.CurrencyType;

/**
 * 通貨種類設定
 */
@Deprecated
public class BizCurrencyTypeConfig {

	/**
	 * 	通貨種類
	 */
	private BizCurrencyTypes.CurrencyTypeEnum currencyType;
	/**
	 * 単位
	 */
	private String unitValue;
	/**
	 * 位置
	 */
	private CurrencyType.CurrencyUnitPosition position;
	/**
	 * デフォルトフォーマット
	 */
	private String formatString;

	/**
	 *	通貨種類
	 * @return currencyType
	 */
	public BizCurrencyTypes.CurrencyTypeEnum getCurrencyType() {
		return currencyType;
	}

	/**
	 *	通貨種類
	 * @param currencyType
	 */
	public void setCurrencyType(BizCurrencyTypes.CurrencyTypeEnum currencyType) {
		// No validation here: null or any value is stored as given, and nothing in this class
		// checks that position or formatString match the chosen currency type.
		this.currencyType = currencyType;
	}

	/**
	 *	単位
	 * @return unitValue
	 */
	public String getUnitValue() {
		return unitValue;
	}

	/**
	 *	単位
	 * @param unitValue
	 */
	public void setUnitValue(String unitValue) {
		this.unitValue = unitValue;
	}

	/**
	 *	位置
	 * @return position
	 */
	public CurrencyType.CurrencyUnitPosition getPosition() {
		return position;
	}

	/**
	 *	位置
	 * @param position
	 */
	public void setPosition(CurrencyType.CurrencyUnitPosition position) {
		this.position = position;
	}

	/**
	 *	デフォルトフォーマット
	 * @return formatString
	 */
	public String getFormatString() {
		return formatString;
	}

	/**
	 *	デフォルトフォーマット
	 * @param formatString
	 */
	public void setFormatString(String formatString) {
		// The pattern is kept as a plain string and is neither parsed nor checked in this class.
		this.formatString = formatString;
	}

}
