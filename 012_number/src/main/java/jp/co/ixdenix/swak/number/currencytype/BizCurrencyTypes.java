/*
 * Keeps one shared instance of each currency type. The subclass constructors are package-private,
 * so code outside this package must use these fields. The enum maps names to the same objects.
 */
package jp.co.ixdenix.swak.number.currencytype;

/**
 * ビジネス業務における通貨種類.<br>
 * {@link CurrencyType}をあらかじめインスタンス化しており、業務プログラムはこれを利用するものとする。<br>
 * Enumとの違いは通貨種類クラス内部で単位等の各種設定を持たせることにより、
 * 業務プログラム側で複数の設定を持つ必要がなくなる。また各通貨種類クラスを利用者プログラム側でインスタンス化することはできない。
 */
public class BizCurrencyTypes {

	/**
	 * 通貨種類 日本円
	 */
	public static final CurrencyType YEN = new CurrencyYen();

	/**
	 * 通貨種類 万円
	 */
	public static final CurrencyType MANYEN = new CurrencyManYen();

	/**
	 * 通貨種類 米ドル
	 */
	public static final CurrencyType DOLLAR = new CurrencyDollar();

	/**
	 * 通貨種類 豪ドル
	 */
	public static final CurrencyType AU_DOLLAR = new CurrencyAu_Dollar();

	/**
	 * 通貨種類 ユーロ
	 */
	public static final CurrencyType EURO = new CurrencyEuro();

	/**
	 *	通貨種類区分
	 */
	@Deprecated
	public enum CurrencyTypeEnum {
		/**
		 * Each constant wraps the object in the matching static field, and its name equals that
		 * type's toString().
		 */
		YEN(BizCurrencyTypes.YEN),
		MANYEN(BizCurrencyTypes.MANYEN),
		DOLLAR(BizCurrencyTypes.DOLLAR),
		AU_DOLLAR(BizCurrencyTypes.AU_DOLLAR),
		EURO(BizCurrencyTypes.EURO);

		private CurrencyType type;

		private CurrencyTypeEnum(CurrencyType t) {
			type = t;
		}

		public CurrencyType getType() {
			return type;
		}

	}
}
