package jp.co.ixdenix.swak.date.holiday.pattern;

import jp.co.ixdenix.swak.date.BizDate;
import jp.co.ixdenix.swak.date.BizDateMD;

/**
 * 毎年設定<br>
 * <br>
 * 毎年の同じ月日の休日を設定する
 *
 */
public class SpecificDayEveryYear extends AbstractHolidayPattern {

	private BizDateMD monthDay_;

	/**
	 * 毎年設定
	 *
	 * @param pLegal 法定休日かどうか
	 * @param pStartDate 開始有効日付 null の場合 BizDate.MIN_VALUE
	 * @param pEndDate 終了有効日付 null の場合 BizDate.MAX_VALUE
	 * @param pMonth 月
	 * @param pDay 日
	 */
	public SpecificDayEveryYear(boolean pLegal, BizDate pStartDate, BizDate pEndDate, int pMonth, int pDay) {
		// The period bounds the years. For example, 4/29 from 昭和2年3月4日 first matches in 昭和2年.
		super(pLegal, pStartDate, pEndDate);

		// 値設定
		monthDay_ = BizDateMD.valueOf(pMonth, pDay);
	}

	/**
	 * 休日？
	 *
	 * @param pBizDate 対象日付
	 * @return 休日の場合 true
	 */
	@Override
	protected boolean isHolidayEntity(BizDate pBizDate) {
		// 年毎の月日が休日
		if (monthDay_.equals(pBizDate.getBizDateMD())) {
			// Only month and day are compared, so inside the period every year's date matches.
			return true;
		}

		// 休日ではない
		return false;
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
			"toString_SpecificDayEveryYear",
			monthDay_.getMonth(),
			monthDay_.getDay());
	}

	/**
	 * 休日パターン作成引数
	 *
	 * @return 休日パターン作成引数
	 */
	@Override
	public String getParams() {
		// Month and day are joined by ';', for example 11/23 gives "11;23".
		return monthDay_.getMonth() + ";" + monthDay_.getDay();
	}
}
