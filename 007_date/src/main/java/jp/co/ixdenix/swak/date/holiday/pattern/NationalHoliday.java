package jp.co.ixdenix.swak.date.holiday.pattern;

import jp.co.ixdenix.swak.date.BizDate;
import jp.co.ixdenix.swak.date.HolidayGroup;

/**
 * 国民の休日<br>
 * <br>
 * 前日と翌日がともに法定休日である日を休日とする
 *
 */
public class NationalHoliday extends AbstractHolidayPattern {

	private HolidayGroup group_;

	/**
	 * 国民の休日
	 *
	 * @param pStartDate 開始有効日付 null の場合 BizDate.MIN_VALUE
	 * @param pEndDate 終了有効日付 null の場合 BizDate.MAX_VALUE
	 * @param pGroup 休日グループ
	 */
	public NationalHoliday(BizDate pStartDate, BizDate pEndDate, HolidayGroup pGroup) {
		// The pattern is built with pLegal false, so its own isLegalHoliday is always false.
		super(false, pStartDate, pEndDate);

		// 値設定
		group_ = pGroup;
	}

	/**
	 * 休日？
	 *
	 * @param pBizDate 対象日付
	 * @return 休日の場合 true
	 */
	@Override
	protected boolean isHolidayEntity(BizDate pBizDate) {
		// 両隣がともに法定休日
		if (!pBizDate.getPreviousDay().isLegalHoliday(group_)) {
			// Example: with legal holidays on 5/3 and 5/5 in group_, 5/4 qualifies. group_ is
			// consulted at check time, so it must not be null.
			return false;
		}
		if (!pBizDate.getNextDay().isLegalHoliday(group_)) {
			return false;
		}

		return true;
	}

	/**
	 * 表示用文字列
	 *
	 * @return 表示用文字列
	 */
	@Override
	public String toString() {

		// メッセージを取得
		return getMessage("toString_NationalHoliday");
	}

	/**
	 * 休日パターン作成引数
	 *
	 * @return 休日パターン作成引数
	 */
	@Override
	public String getParams() {
		return null;
	}
}
