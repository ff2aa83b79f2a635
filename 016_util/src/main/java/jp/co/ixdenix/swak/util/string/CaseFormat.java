/*
 * Converts identifiers between naming styles such as camel, underscore and hyphen case. Five of
 * the constants wrap a Guava CaseFormat and delegate to it. LOWER_CASE, UPPER_CASE and
 * UPPER_HYPHEN hold only a label string, and the to method maps them onto a Guava format by hand.
 * detect guesses the style of an input string, and of chains detect with to, so a target constant
 * can be applied to input written in any style.
 */
package jp.co.ixdenix.swak.util.string;

/**
 * CaseFormat
 *
 */
public class CaseFormat {

	/** 半角小文字 */
	public static final CaseFormat LOWER_CASE = new CaseFormat("lowercase");

	/** 半角大文字 */
	public static final CaseFormat UPPER_CASE = new CaseFormat("UPPERCASE");

	/** 小文字から始まるキャメルケース */
	public static final CaseFormat LOWER_CAMEL = new CaseFormat(com.google.common.base.CaseFormat.LOWER_CAMEL);

	/** 大文字から始まるキャメルケース */
	public static final CaseFormat UPPER_CAMEL = new CaseFormat(com.google.common.base.CaseFormat.UPPER_CAMEL);

	/** 小文字始まりアンダースコア連結ケース */
	public static final CaseFormat LOWER_UNDERSCORE = new CaseFormat(com.google.common.base.CaseFormat.LOWER_UNDERSCORE);

	/** 大文字始まりアンダースコア連結ケース */
	public static final CaseFormat UPPER_UNDERSCORE = new CaseFormat(com.google.common.base.CaseFormat.UPPER_UNDERSCORE);

	/** 小文字始まりハイフン連結ケース */
	public static final CaseFormat LOWER_HYPHEN = new CaseFormat(com.google.common.base.CaseFormat.LOWER_HYPHEN);
	
	/** 大文字始まりハイフン連結ケース */
	public static final CaseFormat UPPER_HYPHEN = new CaseFormat("UPPER-HYPHEN");

	/**
	 * Guavaによるケースフォーマット
	 */
	private com.google.common.base.CaseFormat guavaCaseFormat;

	/**
	 * 代替ケースフォーマット
	 */
	private String caseFormat;

	/**
	 * コンストラクタ
	 *
	 * @param pCaseFormat 代替ケースフォーマット
	 *
	 */
	private CaseFormat(String pCaseFormat) {
		caseFormat = pCaseFormat;
	}

	/**
	 * コンストラクタ
	 *
	 * @param pCaseFormat Guavaケースフォーマット
	 *
	 */
	private CaseFormat(com.google.common.base.CaseFormat pCaseFormat) {
		guavaCaseFormat = pCaseFormat;
	}

	/**
	 * 対象文字列ケースで変換
	 * @param value 文字列
	 * @return 変換後文字列
	 */
	public String of(String value) {
		// Example: LOWER_HYPHEN.of("userName") has detect return LOWER_CAMEL, and Guava then
		// converts the value to "user-name".
		return detect(value).to(this, value);
	}

	/**
	 * 文字列ケース変換
	 *
	 * @param toFormat
	 *            変換書式
	 *
	 * @param value
	 *            文字列
	 *
	 * @return 変換文字列
	 */
	public String to(CaseFormat toFormat, String value) {

		// 小文字
		if (toFormat.equals(LOWER_CASE)) {
			return value.toLowerCase();
		}

		// 半角大文字
		if (toFormat.equals(UPPER_CASE)) {
			return value.toUpperCase();
		}
		
		// 大文字始まりハイフン連結
		if (toFormat.equals(UPPER_HYPHEN)) {
			// Builds on the LOWER_HYPHEN result: LOWER_UNDERSCORE input "user_name" becomes
			// "user-name" and then "USER-NAME".
			return to(LOWER_HYPHEN, value).toUpperCase();
		}

		// The three label-only targets have already returned above, so toFormat here is one of the
		// five Guava-backed constants and its guavaCaseFormat is set.
		if (guavaCaseFormat != null) {
			return guavaCaseFormat.to(toFormat.guavaCaseFormat, value);
		}

		// A label-only source is read as the nearest Guava style: all-lowercase is treated as
		// LOWER_CAMEL, so "abc" converted to UPPER_CAMEL gives "Abc".
		if (this.equals(LOWER_CASE)) {
			return com.google.common.base.CaseFormat.LOWER_CAMEL.to(toFormat.guavaCaseFormat, value);
		}

		// All-uppercase is treated as UPPER_UNDERSCORE, so "ABC" converted to LOWER_CAMEL gives
		// "abc".
		if (this.equals(UPPER_CASE)) {
			return com.google.common.base.CaseFormat.UPPER_UNDERSCORE.to(toFormat.guavaCaseFormat, value);
		}

		// The value is lowercased first so that Guava can read it as LOWER_HYPHEN: "USER-NAME"
		// converted to UPPER_CAMEL gives "UserName".
		if (this.equals(UPPER_HYPHEN)) {
			return com.google.common.base.CaseFormat.LOWER_HYPHEN.to(toFormat.guavaCaseFormat, value.toLowerCase());
		}

		return null;
	}

	/**
	 * ケースフォーマット検出
	 *
	 * @param value
	 *            文字列
	 *
	 * @return ケースフォーマット
	 */
	public static CaseFormat detect(String value) {

		// Separators are tested before letter case, and only the first character decides lower or
		// upper, so "user_name" gives LOWER_UNDERSCORE and "_id" gives UPPER_UNDERSCORE.
		if (value.indexOf('_') >= 0) {
			return Character.isLowerCase(value.charAt(0)) ? LOWER_UNDERSCORE : UPPER_UNDERSCORE;
		}

		if (value.indexOf('-') >= 0) {
			return Character.isLowerCase(value.charAt(0)) ? LOWER_HYPHEN : UPPER_HYPHEN;
		}

		// ASCII Lower case only
		if (value.matches("[a-z\\d]+")) {
			// Digits are allowed, so "abc123" counts as LOWER_CASE, while "userName" falls through
			// to the camel test.
			return LOWER_CASE;
		}

		// ASCII Upper case only
		if (value.matches("[A-Z\\d]+")) {
			return UPPER_CASE;
		}

		// Mixed case with no separator: "userName" gives LOWER_CAMEL, while "UserName" or "1aB"
		// give UPPER_CAMEL. An empty string fails every test above, reaches this charAt(0) and
		// throws StringIndexOutOfBoundsException.
		return Character.isLowerCase(value.charAt(0)) ? LOWER_CAMEL : UPPER_CAMEL;
	}

	@Override
	public int hashCode() {

		final int prime = 31;
		int result = 1;

		// Hashes the same two fields that equals compares, so equal instances get equal hash
		// codes.
		result = prime * result + ((caseFormat == null) ? 0 : caseFormat.hashCode());
		result = prime * result + ((guavaCaseFormat == null) ? 0 : guavaCaseFormat.hashCode());

		return result;
	}

	@Override
	public boolean equals(Object obj) {

		if (this == obj) {
			return true;
		}

		if (obj == null) {
			return false;
		}

		if (getClass() != obj.getClass()) {
			return false;
		}

		final CaseFormat other = (CaseFormat) obj;

		if (caseFormat == null) {

			if (other.caseFormat != null) {
				return false;
			}

		} else if (!caseFormat.equals(other.caseFormat)) {
			return false;
		}

		// Guava's CaseFormat is an enum, so comparing by identity is enough.
		if (guavaCaseFormat != other.guavaCaseFormat) {
			return false;
		}

		return true;
	}
}
