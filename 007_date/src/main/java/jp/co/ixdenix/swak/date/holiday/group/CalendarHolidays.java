/*
 * Builds a group for an ordinary calendar: national holidays through a wrapped JapanHolidays group
 * plus every Sunday, with Saturdays left as working days.
 */
package jp.co.ixdenix.swak.date.holiday.group;

import jp.co.ixdenix.swak.date.DayOfWeek;
import jp.co.ixdenix.swak.date.HolidayGroup;
import jp.co.ixdenix.swak.date.holiday.pattern.EveryWeek;
import jp.co.ixdenix.swak.date.holiday.pattern.OtherHolidayGroup;

/**
 * カレンダー通りの休日
 * <p>
 *
 * カレンダーにおける休日情報に準じ、「祝日」と「日曜日」を休日とする休日グループです。
 *
 * </p>
 *
 *
 * @see HolidayGroup
 * @see jp.co.ixdenix.swak.date.HolidayPattern
 * @see OtherHolidayGroup
 */

public class CalendarHolidays extends HolidayGroup
{

    /**
     * カレンダーに準ずる休日を取り扱うグループインスタンスを生成します。
     *
     */
     public CalendarHolidays()
     {
        super("CalendarHolidays", "カレンダー通りの休日",
            "日本の祝日法で定められた休日と日曜日を休日と見なす休日グループです。"+
            "この休日グループは土曜日を休日と見なしません。");

        // getHolidayInfo replaces a match on this wrapper with the matching pattern inside the
        // wrapped group.
        addPattern(new OtherHolidayGroup(new JapanHolidays()));

        // Null bounds keep Sunday a holiday in every year.
        addPattern(new EveryWeek(null, null, DayOfWeek.Sunday));

     }
}
