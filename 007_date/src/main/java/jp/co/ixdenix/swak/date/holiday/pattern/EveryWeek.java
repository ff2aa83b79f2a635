package jp.co.ixdenix.swak.date.holiday.pattern;

import jp.co.ixdenix.swak.date.BizDate;
import jp.co.ixdenix.swak.date.DayOfWeek;

/**
 * 毎週<br>
 * <br>
 * 期間限定で、すべての週に同じ曜日を休日とする休日設定
 *
 */
public class EveryWeek extends AbstractHolidayPattern {

	private DayOfWeek dayOfWeek_;

	/**
	 * 毎週
	 *
	 * @param pStartDate 開始日付 null の場合 BizDate.MIN_VALUE
	 * @param pEndDate 終了日付 null の場合 BizDate.MAX_VALUE
	 * @param pDayOfWeek 曜日
	 */
	public EveryWeek(BizDate pStartDate, BizDate pEndDate, DayOfWeek pDayOfWeek) {
		// The pattern is built with pLegal false, so isLegalHoliday is false on every matching
		// weekday.
		super(false, pStartDate, pEndDate);

		// 値設定
		dayOfWeek_ = pDayOfWeek;
	}

	/**
	 * 休日？
	 *
	 * @param pBizDate 対象日付
	 * @return 休日の場合 true
	 */
	@Override
	protected boolean isHolidayEntity(BizDate pBizDate) {
		// 曜日チェック
		return pBizDate.getDayOfWeek() == dayOfWeek_;
	}

	/**
	 * 表示用文字列
	 *
	 * @return 表示用文字列
	 */
	@Override
	public String toString() {

		// メッセージを取得
		return getMessage("toString_EveryWeek", dayOfWeek_.intValue());
	}

	/**
	 * 休日パターン作成引数
	 *
	 * @return 休日パターン作成引数
	 */
	@Override
	public String getParams() {
		// Only the weekday is returned; the period dates are not part of this string.
		return dayOfWeek_.toString();
	}
}
