package jp.co.ixdenix.swak.number.currencytype;

import java.math.BigDecimal;
import java.text.Format;
import java.util.Currency;
import java.util.Locale;

/**
 * 通貨種類を定義する
 *<p>
 * <ul>
 * <li>通貨種類の単位値・単位の位置を管理</li>
 * <li>パターンによる形式化・抽出</li>
 * <li>小数点をint値としてシフトさせるための計算を提供</li>
 * </ul>
 * 独自拡張をする場合は、{@link AbstractCurrencyType}を継承するものとする。

 */
public interface CurrencyType {

	/**
	 * 単位
	 * @return unitValue
	 */
	public String getUnitValue();

	/**
	 * デフォルトフォーマット
	 * @return デフォルトのフォーマット
	 */
	public Format getDefaultFormat();

	/**
	 * サンプルフォーマット文字列
	 * @return パターンサンプル
	 */
	String getExampleFormatString();

	/**
	 * Locale文字列 通貨情報取得用.<br>
	 * このクラスの局所化Locale
	 * @return ロケール
	 */
	Locale getLocale();

	/**
	 * Locale 通貨情報取得用
	 * @return locale
	 */
	Currency getCurrency();

	/**
	 * 単位の位置を返す
	 * @return unitPosition
	 */
	public CurrencyUnitPosition getUnitPosition();

	/**
	 * 通貨種類で指定されたint値シフト桁数を返す
	 * @return int値のシフト桁数
	 */
	public int getShiftDigits();

	/**
	 * 通貨種類に依存するシフト用乗数(例 yen 1 doll 100)
	 * 内部演算で{@link BigDecimal}を利用しているためこのメソッドの戻り値もBigDecimalとする
	 * BigDecimalの精度は十分大きい範囲として考えこれ以上の丸めは行わないものとする
	 * @return 10のシフト桁数乗
	 */
	public BigDecimal getShiftMultiplier();

	/**
	 * 通貨種類に依存するシフトバック用乗数(例 yen 1 doll 0.01)
	 * 内部演算で{@link BigDecimal}を利用しているためこのメソッドの戻り値もBigDecimalとする
	 * BigDecimalの精度は十分大きい範囲として考えこれ以上の丸めは行わないものとする
	 * @return 10のシフト桁数乗（小数）
	 */
	public BigDecimal getShiftBackMultiplier();

	/**
	 * 通貨種類変更に伴うシフトバック乗数を返す.<br/>
	 * たとえばyen,doll間の乗算に使用される
	 * {@link #getExCurrencyMultiplier()}とは一致しない場合があるのでここでは{@link BigDecimal}で計算し、
	 *
	 * @param type 変更先CurrencyType
	 * @return シフト桁数の乗数
	 */
	public BigDecimal getChangeTypeShiftDigits(CurrencyType type);

	/**
	 * 外部通貨乗数を返す.<br>
	 * デフォルトの通貨に対して外部通貨が乗数としてどの程度の値を持つかを返す。<br/>
	 * デフォルト通貨が日本円の場合に外部通貨が万であるときは{@code 10,000}を返す
	 *
	 * @return 外部乗数
	 */
	public double getExCurrencyMultiplier();

	/**
	 * 同じCurrencyを扱う判定
	 *
	 * @param type 対象のtype
	 * @return 同じCurrencyの場合:{@code true}
	 */
	public boolean isSameCurrency(CurrencyType type);

	/**
	 * 通貨単位の文字列配置用列挙.
	 */
	public static enum CurrencyUnitPosition {
		/** 通貨単位なし */
		NONE,
		/** 前 */
		FRONT,
		/** 後 */
		BACK
	}
}
