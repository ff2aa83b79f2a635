package jp.co.ixdenix.swak.date.holiday.pattern;

import jp.co.ixdenix.swak.date.BizDate;
import jp.co.ixdenix.swak.date.DayOfWeek;

/**
 * 第n曜日定休日<br/>
 * <br/>
 * This pattern defines <b>regular holiday</b> based on a weekday number and a day of the week.<br/>
 * Define holiday group information by a CSV file.<br/>
 * CSVファイルで定休日グループ情報を定義可能です。<br/>
 *
 */
public class SpecificDayOfWeek extends AbstractHolidayPattern {

    /**
	 * month
	 */
	private int month_;

	/**
	 * specify number
	 */
	private int number_;

	/**
	 * specify day of week
	 */
	private DayOfWeek dayOfWeek_;

	/**
	 * Constructor.
	 * @param pLegal legal holiday or not
	 * @param startDate start of effective range<br/>有効範囲の開始
	 * @param endDate end of effective range<br/>有効範囲の終了
	 * @param month month
	 * @param number specify number
	 * @param dayOfWeek specify day of week
	 */
	public SpecificDayOfWeek(boolean pLegal, BizDate startDate, BizDate endDate,
			int month, int number, DayOfWeek dayOfWeek) {
		// The legal flag comes first because the reader inserts it ahead of the dates for this
		// pattern name.
		super(pLegal, startDate, endDate);
		month_ = month;
		number_ = number;
		dayOfWeek_ = dayOfWeek;
	}

	/**
	 * Check is applicable pattern.<br/>
	 * 適用可否の判定<br/>
	 * @param targetDate check target of parameter<br/>判定対象の枠パラメータ
	 * @return match=true, not match=false<br/>適用する=true, 適用しない=false
	 */
	@Override
	protected boolean isHolidayEntity(BizDate targetDate) {

		// A date matches only when its month, its getNumberOfWeek value and its weekday all equal
		// the configured values. For example, month 1, number 2 and Monday can match only dates in
		// January that fall on a Monday.
		if (targetDate.getMonth() == month_
			&& targetDate.getNumberOfWeek() == number_
			&& targetDate.getDayOfWeek() == dayOfWeek_) {

			return true;
		}

		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		return getMessage("toString_SpecificDayOfWeek", month_, number_,
				dayOfWeek_.intValue());
	}

	/**
	 * Return parameter text that defines holiday pattern.
	 * @return parameter text
	 */
	@Override
	public String getParams(){
		// The values are joined with ";" in constructor order (month;number;day of week), the same
		// order the reader splits and type-guesses.
		return month_ + ";" + number_ + ";" + dayOfWeek_.toString();
	}

}
