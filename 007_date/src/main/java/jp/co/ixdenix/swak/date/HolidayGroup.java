package jp.co.ixdenix.swak.date;

import java.util.LinkedList;
import java.util.List;

import jp.co.ixdenix.swak.date.holiday.pattern.OtherHolidayGroup;

/**
 * 休日グループを表すクラスです。<br>
 * <p>
 * 休日パターンに設定された休日をグループ化します。
 * </p>
 * <h4>＜実装＞</h4>
 * <p>
 * {@link jp.co.ixdenix.swak.date.holiday.group} パッケージ以下に
 * {@link jp.co.ixdenix.swak.date.holiday.group.CalendarHolidays} カレンダー通りの休日と
 * {@link jp.co.ixdenix.swak.date.holiday.group.BankHolidays} 銀行の非営業日
 * を実装しています。
 * </p>
 * <p>
 * 使用法等は、これらを参照してください。
 * </p>
 */
public class HolidayGroup
{

	/** 休日パターングループコード */
	private final String holidayCode_;

	/** 休日パターングループ名 */
	private String name_;

	/** 休日パターングループ説明文 */
	private String description_;

	/** 休日パターンリスト */
	private final List<HolidayPattern> patteernList_ = new LinkedList<HolidayPattern>();

	//
	// 構築子
	//

	/**
	 * 休日コードのみを指定して休日グループを作成します。
	 * <p>
	 * 名前、説明文が必要な場合は以下のメソッドで個別に設定してください。
	 * </p>
	 * <ul>
	 * <li>HolidayGroup#setName(String)
	 * <li>HolidayGroup#setDescription(String)
	 * </ul>
	 *
	 * @param pHolidayCode
	 *            休日パターンコード
	 */
	public HolidayGroup(final String pHolidayCode) {
		// Name and description stay null until set, so toString returns null for such a group.
		this(pHolidayCode, null, null);
	}

	/**
	 * 休日コード、名前、説明文を指定してグループを作成します。
	 *
	 * @param pHolidayCode
	 *            休日パターンコード
	 * @param pName
	 *            休日グループ名
	 * @param pDescription
	 *            休日グループ説明
	 */
	public HolidayGroup(final String pHolidayCode, final String pName,
			final String pDescription) {
		holidayCode_ = pHolidayCode;
		name_ = pName;
		description_ = pDescription;
	}

	//
	// アクセッサ
	//

	/**
	 * 休日グループコードを返します。<br>
	 *
	 * @return 休日グループコード
	 */
	public String getHolidayCode() {
		return holidayCode_;
	}

	/**
	 * 休日グループ名を返します。<br>
	 *
	 * @return 休日グループ名
	 */
	public String getName() {
		return name_;
	}

	/**
	 * 休日グループ名を設定します。<br>
	 *
	 * @param pName
	 *            休日グループ名
	 */
	public void setName(final String pName) {
		name_ = pName;
	}

	/**
	 * 休日グループの説明文を返します。
	 *
	 * @return 休日グループの説明文
	 */
	public String getDescription() {
		return description_;
	}

	/**
	 * 休日グループの説明文を設定します。<br>
	 *
	 * @param pDescription
	 *            休日グループの説明文
	 */
	public void setDescription(final String pDescription) {
		description_ = pDescription;
	}

	/**
	 * 休日パターンの配列を返します。<br>
	 *
	 * @return 休日パターンの配列
	 */
	public HolidayPattern[] getPatterns() {
		// Callers get a new array on each call, so iterating it is unaffected by later addPattern
		// calls.
		return patteernList_.toArray(new HolidayPattern[patteernList_.size()]);
	}

	/**
	 * 休日パターンを追加します。<br>
	 *
	 * @param pPattern
	 *            追加する休日パターン
	 */
	public void addPattern(final HolidayPattern pPattern) {
		patteernList_.add(pPattern);
	}

	//
	// 休日判定系
	//

	/**
	 * 指定された日付が休日に一致するかどうか判定します。<br>
	 * <p>
	 * 指定された日付が休日パターン群のいずれかに一致すれば「休日」と判定されます。<br>
	 * これは、登録されている休日パターンのいずれか1つに一致すれば良いという判定方法です。<br>
	 * </p>
	 *
	 * @param pDate
	 *            判定対象の日付
	 * @return 指定された日付が休日の場合はtrue
	 */
	public boolean isHoliday(final BizDate pDate) {
		// Stops at the first matching pattern; a group with no patterns never reports a holiday.
		for (final HolidayPattern pattern : getPatterns()) {
			if (pattern.isHoliday(pDate))
				return true;
		}

		return false;
	}

	/**
	 * 指定された日付が法定休日に一致するかどうか判定する。
	 * <p>
	 * 指定された日付が休日グループに登録されている休日の中の「法定休日」パターンと一致した場合trueです。
	 * </p>
	 *
	 * @param pDate
	 *            判定対象の日付
	 * @return 指定された日付が法定休日の場合はtrue
	 */
	public boolean isLegalHoliday(final BizDate pDate) {
		// Only patterns flagged legal can match here, so a date matched solely by non-legal
		// patterns is false.
		for (final HolidayPattern pattern : getPatterns()) {
			if (pattern.isLegalHoliday(pDate))
				return true;
		}

		return false;
	}

	//
	// 補助機能
	//

	/**
	 * 休日グループ名を返します。<br>
	 *
	 * @return 休日グループ名
	 */
	@Override
	public String toString() {
		// Can be null when no name was given.
		return getName();
	}

	/**
	 * 指定された日付に一致する休日パターンを返します。<br>
	 * 複数一致する場合は法定休日のパターンを優先します。
	 *
	 * @param date
	 *            判定対象の日付
	 * @return 一致した休日パターン。一致しない場合はnull
	 */
	public HolidayPattern getHolidayInfo(final BizDate date) {
		return getHolidayInfo(this, date);
	}

	// 他の休日グループを参照するパターンは、参照先グループ内の一致パターンに置き換える
	private HolidayPattern getHolidayInfo(final HolidayGroup group,
			final BizDate date) {
		// The first match is kept unless a later legal pattern matches, and each later legal match
		// replaces it. The result is therefore the last legal match if there is one, else the
		// first match.
		HolidayPattern rtnPtn = null;
		for (HolidayPattern targetPattern : group.getPatterns()) {
			if (targetPattern.isHoliday(date)) {

				// A reference to another group is swapped for the pattern matched inside that
				// group, recursing through nested references. This lets the caller see the
				// concrete holiday pattern rather than the wrapper.
				if (targetPattern instanceof OtherHolidayGroup) {
					targetPattern = getHolidayInfo(
							((OtherHolidayGroup) targetPattern)
							.getSourceGroup(), date);
				}

				if ((rtnPtn == null) || (targetPattern.isLegal())) {
					rtnPtn = targetPattern;
				}
			}
		}

		return rtnPtn;
	}
}
