/*
 * Builds a fixed group of bank non-business days: national holidays through a wrapped
 * JapanHolidays group, every Saturday and Sunday, and December 31, January 2 and January 3 each
 * year.
 */
package jp.co.ixdenix.swak.date.holiday.group;

import jp.co.ixdenix.swak.date.DayOfWeek;
import jp.co.ixdenix.swak.date.HolidayGroup;
import jp.co.ixdenix.swak.date.holiday.pattern.EveryWeek;
import jp.co.ixdenix.swak.date.holiday.pattern.OtherHolidayGroup;
import jp.co.ixdenix.swak.date.holiday.pattern.SpecificDayEveryYear;

/**
 * 銀行の非営業日を取り扱う休日グループです。
 * <p>
 * 国民の祝日に加え、土日と年末年始(12月31日、1月2日、1月3日)を非営業日とします。
 * </p>
 *
 * @see HolidayGroup
 * @see jp.co.ixdenix.swak.date.HolidayPattern
 * @see OtherHolidayGroup
 */
public class BankHolidays extends HolidayGroup
{

	/**
	 * 金融機関の非営業日を取り扱うグループインスタンスを生成します。
	 */
	public BankHolidays() {
		super("BankHolidays", "金融機関の非営業日",
				"国民の祝日に土日と年末年始(12月31日～1月3日)を足した「日本の金融機関の非営業日」を表す休日グループです。");

		// Added first, so getHolidayInfo keeps this group's match unless a later matching pattern
		// is legal.
		addPattern(new OtherHolidayGroup(new JapanHolidays()));
		// Null start and end dates leave the weekly patterns in force with no time limit.
		addPattern(new EveryWeek(null, null, DayOfWeek.Saturday));
		addPattern(new EveryWeek(null, null, DayOfWeek.Sunday));
		addPattern(new SpecificDayEveryYear(false, null, null, 12, 31));
		addPattern(new SpecificDayEveryYear(false, null, null, 1, 2));
		addPattern(new SpecificDayEveryYear(false, null, null, 1, 3));
	}
}
