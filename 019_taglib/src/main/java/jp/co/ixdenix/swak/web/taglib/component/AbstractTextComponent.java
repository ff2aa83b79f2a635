package jp.co.ixdenix.swak.web.taglib.component;

import com.google.common.base.Strings;

import jp.co.ixdenix.swak.bizinfr.configuration.fieldconfig.MFieldDef;

/**
 * テキストコンポーネントの抽象クラス。
 *
 */
public abstract class AbstractTextComponent extends AbstractItemComponent {

	/**
	 * imemodeを取得する。
	 *
	 * @return imemode文字列
	 */
	protected String getImeMode() {
		return getImeMode(getDataDic());
	}

	/**
	 * MFieldDefから「imemode-on」または、「imemode-off」の文字列を取得する。
	 *
	 * @param dataDic データディクショナリ
	 * @return imemode文字列
	 */
	protected static String getImeMode(final MFieldDef dataDic) {
		// A null zenhanKbn, like values other than "Z" and "H", gives null.
		if (dataDic.getZenhanKbn() == null) {
			return null;
		}
		switch (dataDic.getZenhanKbn()) {
			case "Z":
				return "imemode-on";
			case "H":
				return "imemode-off";
			default:
				return null;
		}
	}

	/**
	 * These are the upper pixel widths for style classes text1 to text12, in ascending order.
	 */
	private static final int[] boundaries = { 28, 56, 85, 115, 145, 180, 215, 255, 300, 350, 400, 500 };

	/**
	 * maxLENGTHを元に横幅のstyleClassを取得する（もし存在しない場合 null を返す）。<br>
	 * MFieldDefの情報を元にstyleClass名を取得する
	 *
	 * @see #getWidthClass(MFieldDef)
	 * @return styleClass
	 */
	protected String getWidthClass() {
		return getWidthClass(getDataDic());
	}

	/**
	 * 指定された引数maxLengthに応じた横幅のstyleClassを取得する（もし存在しない場合 null を返す）。
	 * MFieldDefの情報を元にstyleClass名を取得する。
	 * <p>枚数など、フィールド定義上のmaxLengthよりも小さい範囲で入力を受け付けるような場合に、本メソッドを利用すること。
	 * 
	 * @see #getWidthClass(MFieldDef)
	 * 
	 * @param maxLength 最大桁数
	 * @return styleClass
	 */
	protected String getWidthClass(int maxLength) {
		return getWidthClass(getDataDic(), maxLength);
	}

	/**
	 * MFieldDefから以下のstyleClassを取得する（もし存在しない場合 null を返す）。<br>
	 * maxLengthを元に計算する。
	 *
	 * <pre>
	 * MFieldDefが、maxLengthを保持していない場合は、null を返す。
	 * MFieldDefが、zenhanKbnを保持していない場合は、デフォルトのZenhanKbn (Z)を使用する。
	 * </pre>
	 * 
	 * @see #getWidthClass(MFieldDef, int)
	 * 
	 * @param dataDic データ辞書
	 * @return styleClass
	 */
	protected static String getWidthClass(final MFieldDef dataDic) {
		if (dataDic.getMaxlength() == null) {
			return null;
		}
		
		return getWidthClass(dataDic, dataDic.getMaxlength());
	}
	
	/**
	 * MFieldDefから以下のstyleClassを取得する（もし存在しない場合 null を返す）。<br>
	 * 引数maxLengthを元に計算する。
	 *
	 * <pre>
	 * MFieldDefが、zenhanKbnを保持していない場合は、デフォルトのZenhanKbn (Z)を使用する。
	 * </pre>
	 * 
	 * @param dataDic データ辞書
	 * @param maxLength 最大桁数
	 * @return styleClass
	 */
	protected static String getWidthClass(final MFieldDef dataDic, final int maxLength) {
		// A zero or negative length gives no width class.
		if (maxLength <= 0) {
			return null;
		}
		
		String zenhanKbn = dataDic.getZenhanKbn();
		
		// A missing value, or one other than Z or H in any case, is treated as Z.
		if (Strings.isNullOrEmpty(zenhanKbn) ||
			(!"Z".equalsIgnoreCase(zenhanKbn) && !"H".equalsIgnoreCase(zenhanKbn))) {
			zenhanKbn = "Z";
		}

		int width = 0;
		if ("Z".equalsIgnoreCase(zenhanKbn)) {
			// For example, Z with maxLength 10 gives 130, which falls between 115 and 145 and
			// yields "text5". H with maxLength 10 gives 100, which yields "text4".
			width = maxLength * 12 + 10;
		} else if ("H".equalsIgnoreCase(zenhanKbn)) {
			width = maxLength * 9 + 10;
		}
		// Capping at 500 keeps every width within the last boundary, so lengths of 41 Z characters
		// or more give "text12".
		width = width > 500 ? 500 : width;
		
		for (int i = 1; i <= boundaries.length; i++) {
			if (width <= boundaries[i - 1]) {
				return "text" + i;
			}
		}
		return "";
	}
}
