package jp.co.ixdenix.swak.date.holiday.pattern;

import jp.co.ixdenix.swak.date.BizDate;
import jp.co.ixdenix.swak.date.BizDateFormat;

/**
 * 一度だけの設定<br>
 * <br>
 * 一度だけの休日を設定する
 *
 */
public class SpecificDay extends AbstractHolidayPattern {

	private BizDate holiday_;

	/**
	 * 一度だけの設定
	 *
	 * @param pLegal 法定休日かどうか
	 * @param pHoliday 休日
	 */
	public SpecificDay(boolean pLegal, BizDate pHoliday) {
		// The holiday is both start and end date. Since both ends are inclusive, isHolidayEntity
		// is reached only for that one day.
		super(pLegal, pHoliday, pHoliday);

		// 値設定
		holiday_ = pHoliday;
	}

	/**
	 * 休日？
	 *
	 * @param pBizDate 対象日付
	 * @return 休日の場合 true
	 */
	@Override
	protected boolean isHolidayEntity(BizDate pBizDate) {
		return pBizDate.equals(holiday_);
	}

	/**
	 * 表示用文字列
	 *
	 * @return 表示用文字列
	 */
	@Override
	public String toString() {

		// メッセージを取得
		return getMessage(
			"toString_SpecificDay",
			holiday_.getYear(),
			holiday_.getMonth(),
			holiday_.getDay());
	}

	/**
	 * 休日パターン作成引数
	 *
	 * @return 休日パターン作成引数
	 */
	@Override
	public String getParams() {
		// The date is written as yyyy/MM/dd, for example 1993/06/09.
		return new BizDateFormat("yyyy/MM/dd").format(holiday_);
	}
}
