package jp.co.ixdenix.swak.date.holiday.group;

import jp.co.ixdenix.swak.date.BizDate;
import jp.co.ixdenix.swak.date.DayOfWeek;
import jp.co.ixdenix.swak.date.HolidayGroup;
import jp.co.ixdenix.swak.date.holiday.pattern.Equinox;
import jp.co.ixdenix.swak.date.holiday.pattern.NationalHoliday;
import jp.co.ixdenix.swak.date.holiday.pattern.SpecificDay;
import jp.co.ixdenix.swak.date.holiday.pattern.SpecificDayEveryYear;
import jp.co.ixdenix.swak.date.holiday.pattern.SpecificDayOfWeek;
import jp.co.ixdenix.swak.date.holiday.pattern.SubstituteHoliday1;
import jp.co.ixdenix.swak.date.holiday.pattern.SubstituteHoliday2;

/**
 * 日本の祝日法の休日<br>
 * <br>
 * 日本の祝日法で定められた国民の祝日・国民の休日を休日と見なす休日グループです。<br>
 * このグループは日曜日を休日と見なしません。<br>
 * <br>
 *
 * @see jp.co.ixdenix.swak.date.HolidayGroup
 */
@Deprecated
public class JapanHolidays extends HolidayGroup {

	/** 休暇日ヲ定ムの施行日 */
	private static final BizDate kyuukabiwosadamuStartDate__ = BizDate.valueOf("明治", 6, 10, 14);

	/** 休暇日ヲ定ムの改正日 (1回目) */
	private static final BizDate kyuukabiwosadamuKaisei1Date__ = BizDate.valueOf("明治", 11, 6, 5);

	/** 休暇日ヲ定ムの改正日 (2回目) */
	private static final BizDate kyuukabiwosadamuKaisei2Date__ = BizDate.valueOf("明治", 12, 7, 5);

	/** 休日ニ関スル件の施行日 */
	private static final BizDate kyuujitunikansurukenStartDate__ = BizDate.valueOf("大正", 1, 9, 4);

	/** 祝日法の施行日 */
	private static final BizDate syukujituhouStartDate__ = BizDate.valueOf("昭和", 23, 7, 20);

	/** ハッピーマンデー制度の施行日 (1回目) */
	private static final BizDate happyMonday1StartDate__ = BizDate.valueOf("平成", 12, 1, 1);

	/** ハッピーマンデー制度の施行日 (2回目) */
	private static final BizDate happyMonday2StartDate__ = BizDate.valueOf("平成", 15, 1, 1);

	/**
	 * インスタンス作成
	 */
	public JapanHolidays() {
		// Each period ends on the day before the next law's start date, and both ends are
		// inclusive in AbstractHolidayPattern, so adjacent periods neither overlap nor leave a
		// gap; for example, 1/15 ends on 1999/12/31 and the second-Monday rule starts on 2000/1/1.
		// A null end date becomes BizDate.MAX_VALUE, so that pattern stays open-ended. Sunday is a
		// holiday only where some pattern matches it. NationalHoliday and the substitute patterns
		// receive this group while it is still being built. NationalHoliday looks up the group's
		// patterns only when a date is checked.
		super(
			// コード
			"JapanHolidays",

			// 名称
			"日本の祝日法の休日",

			// 説明
			"日本の祝日法で定められた国民の祝日・国民の休日を休日と見なす休日グループです。"
					+ "このグループは日曜日を休日と見なしません。");

		//------------------------------------
		// 休暇日ヲ定ム (明治6年10月14日-大正1年9月3日)
		//------------------------------------
		// 1月3日、1月5日、1月30日、2月11日、4月3日
		addPattern(
			new SpecificDayEveryYear(
				true,
				kyuukabiwosadamuStartDate__,
				kyuujitunikansurukenStartDate__.getPreviousDay(),
				1, 3));
		// Same inclusive range as the 1/3 pattern above: from kyuukabiwosadamuStartDate__ through
		// the day before kyuujitunikansurukenStartDate__.
		addPattern(
			new SpecificDayEveryYear(
				true,
				kyuukabiwosadamuStartDate__,
				kyuujitunikansurukenStartDate__.getPreviousDay(),
				1, 5));
		// 1/30 has no counterpart in the second period below, so from
		// kyuujitunikansurukenStartDate__ on, it is not a holiday in this group.
		addPattern(
			new SpecificDayEveryYear(
				true,
				kyuukabiwosadamuStartDate__,
				kyuujitunikansurukenStartDate__.getPreviousDay(),
				1, 30));
		// 2/11 is registered again for the second period and from 昭和41年12月9日. No 2/11 pattern
		// covers 昭和23年7月20日 through 昭和41年12月8日, so 2/11 is not a holiday in that span.
		addPattern(
			new SpecificDayEveryYear(
				true,
				kyuukabiwosadamuStartDate__,
				kyuujitunikansurukenStartDate__.getPreviousDay(),
				2, 11));
		// This pattern ends where the first period ends, and 4/3 is registered separately for the
		// second period, so any one date falls in at most one of the two.
		addPattern(
			new SpecificDayEveryYear(
				true,
				kyuukabiwosadamuStartDate__,
				kyuujitunikansurukenStartDate__.getPreviousDay(),
				4, 3));

		// 9月17日 (明治12年7月4日まで)
		addPattern(
			new SpecificDayEveryYear(
				true,
				kyuukabiwosadamuStartDate__,
				kyuukabiwosadamuKaisei2Date__.getPreviousDay(),
				9, 17));

		// 10月17日 (明治12年7月5日から)
		addPattern(
			new SpecificDayEveryYear(
				true,
				kyuukabiwosadamuKaisei2Date__,
				kyuujitunikansurukenStartDate__.getPreviousDay(),
				10, 17));

		// 11月3日
		addPattern(
			new SpecificDayEveryYear(
				true,
				kyuukabiwosadamuStartDate__,
				kyuujitunikansurukenStartDate__.getPreviousDay(),
				11, 3));

		// 11月23日
		addPattern(
			new SpecificDayEveryYear(
				true,
				kyuukabiwosadamuStartDate__,
				kyuujitunikansurukenStartDate__.getPreviousDay(),
				11, 23));

		// 春分の日・秋分の日 (明治11年6月5日から)
		addPattern(
			new Equinox(
				kyuukabiwosadamuKaisei1Date__,
				kyuujitunikansurukenStartDate__.getPreviousDay()));

		//------------------------------------
		// 休日ニ関スル件 (大正1年9月4日-昭和23年7月19日)
		//------------------------------------
		// 1月3日、1月5日、2月11日、4月3日
		addPattern(
			new SpecificDayEveryYear(
				true,
				kyuujitunikansurukenStartDate__,
				syukujituhouStartDate__.getPreviousDay(),
				1, 3));
		// Second-period patterns start exactly on kyuujitunikansurukenStartDate__, the day after
		// the first period's inclusive end date.
		addPattern(
			new SpecificDayEveryYear(
				true,
				kyuujitunikansurukenStartDate__,
				syukujituhouStartDate__.getPreviousDay(),
				1, 5));
		// This pattern and the one from 昭和41年12月9日 are the only 2/11 patterns after the first
		// period.
		addPattern(
			new SpecificDayEveryYear(
				true,
				kyuujitunikansurukenStartDate__,
				syukujituhouStartDate__.getPreviousDay(),
				2, 11));
		// 4/3 ends on the day before syukujituhouStartDate__, and no later pattern adds it back,
		// so 4/3 is not a holiday from 昭和23年7月20日 on.
		addPattern(
			new SpecificDayEveryYear(
				true,
				kyuujitunikansurukenStartDate__,
				syukujituhouStartDate__.getPreviousDay(),
				4, 3));

		// 7月30日 (昭和2年3月3日まで)
		addPattern(
			new SpecificDayEveryYear(
				true,
				kyuujitunikansurukenStartDate__,
				BizDate.valueOf("昭和", 2, 3, 3),
				7, 30));

		// 8月31日 (大正2年12月31日まで)
		addPattern(
			new SpecificDayEveryYear(
				true,
				kyuujitunikansurukenStartDate__,
				BizDate.valueOf("大正", 2, 12, 31),
				8, 31));

		// 10月31日 (大正3年1月1日から昭和2年3月3日まで)
		addPattern(
			new SpecificDayEveryYear(
				true,
				BizDate.valueOf("大正", 3, 1, 1),
				BizDate.valueOf("昭和", 2, 3, 3),
				10, 31));

		// 4月29日 (昭和2年3月4日から)
		addPattern(
			new SpecificDayEveryYear(
				true,
				BizDate.valueOf("昭和", 2, 3, 4),
				syukujituhouStartDate__.getPreviousDay(),
				4, 29));

		// 10月17日
		addPattern(
			new SpecificDayEveryYear(
				true,
				kyuujitunikansurukenStartDate__,
				syukujituhouStartDate__.getPreviousDay(),
				10, 17));

		// 11月23日
		addPattern(
			new SpecificDayEveryYear(
				true,
				kyuujitunikansurukenStartDate__,
				syukujituhouStartDate__.getPreviousDay(),
				11, 23));

		// 春分の日・秋分の日
		addPattern(
			new Equinox(
				kyuujitunikansurukenStartDate__,
				syukujituhouStartDate__.getPreviousDay()));

		// 11月3日 (昭和2年3月4日から)
		addPattern(
			new SpecificDayEveryYear(
				true,
				BizDate.valueOf("昭和", 2, 3, 4),
				syukujituhouStartDate__.getPreviousDay(),
				11, 3));

		// 12月25日 (昭和2年3月4日から)
		addPattern(
			new SpecificDayEveryYear(
				true,
				BizDate.valueOf("昭和", 2, 3, 4),
				syukujituhouStartDate__.getPreviousDay(),
				12, 25));

		//------------------------------------
		// 国民の祝日 (1948年7月20日-現在)
		//------------------------------------

		// 1948年7月20日-現在 まで、 1 月 1 日を「元日」とした
		addPattern(
			new SpecificDayEveryYear(
				true,
				syukujituhouStartDate__,
				null,
				1, 1));

		// 1948年7 月 20 日-1999年12 月31 日まで、 1月15日を「成人の日」とした
		addPattern(
			new SpecificDayEveryYear(
				true,
				syukujituhouStartDate__,
				happyMonday1StartDate__.getPreviousDay(),
				1, 15));

		// 1948年7 月 20 日-現在 まで、春分の日・秋分の日を祝日とした
		addPattern(new Equinox(syukujituhouStartDate__, null));

		// 1948年7 月 20 日-現在 まで、 4 月 29 日を祝日とした
		addPattern(
			new SpecificDayEveryYear(
				true,
				syukujituhouStartDate__,
				null,
				4, 29));

		// 1948年7 月 20 日-現在 まで、 5 月 3 日を「憲法記念日」とした
		addPattern(
			new SpecificDayEveryYear(
				true,
				syukujituhouStartDate__,
				null,
				5, 3));

		// 1948年7 月 20 日-現在 まで、 5 月 5 日を「子どもの日」とした
		addPattern(
			new SpecificDayEveryYear(
				true,
				syukujituhouStartDate__,
				null,
				5, 5));

		// 1948年7 月 20 日-現在 まで、 11 月 3 日を「文化の日」とした
		addPattern(
			new SpecificDayEveryYear(
				true,
				syukujituhouStartDate__,
				null,
				11, 3));

		// 1948年7 月 20 日-現在 まで、 11 月 23 日を「勤労感謝の日」とした
		addPattern(
			new SpecificDayEveryYear(
				true,
				syukujituhouStartDate__,
				null,
				11, 23));

		// 1966 年 6月 25 日-2002年12 月31 日まで、 9 月 15 日を「敬老の日」とした
		addPattern(
			new SpecificDayEveryYear(
				true,
				BizDate.valueOf("昭和", 41, 6, 25),
				happyMonday2StartDate__.getPreviousDay(),
				9, 15));

		// 1966 年 6月 25 日-1999年12 月31 日まで、 10 月 10 日を「体育の日」とした
		addPattern(
			new SpecificDayEveryYear(
				true,
				BizDate.valueOf("昭和", 41, 6, 25),
				happyMonday1StartDate__.getPreviousDay(),
				10, 10));

		// 1966 年 12月 9 日-現在 まで、 2 月 11 日を「建国記念の日」とした
		addPattern(
			new SpecificDayEveryYear(
				true,
				BizDate.valueOf("昭和", 41, 12, 9),
				null,
				2, 11));

		// 1989年 2月 17 日-2018年12 月31 日まで、 12 月 23 日を「天皇誕生日」とした
		addPattern(
			new SpecificDayEveryYear(
				true,
				BizDate.valueOf("平成", 1, 2, 17),
				BizDate.valueOf("平成", 30, 12, 31),
				12, 23));

		// 2020 年 2月 23 日-現在 まで、 2 月 23 日を「天皇誕生日」とした (2019 年は該当日なし)
		addPattern(
			new SpecificDayEveryYear(
				true,
				BizDate.valueOf("令和", 2, 1, 1),
				null,
				2, 23));

		// 1996 年 1月 1日-2002年12 月31 日まで、 7 月 20 日を「海の日」とした
		addPattern(
			new SpecificDayEveryYear(
				true,
				BizDate.valueOf("平成", 8, 1, 1),
				happyMonday2StartDate__.getPreviousDay(),
				7, 20));

		// 2007 年 1月 1日-現在 まで、 5 月 4 日を祝日とした
		addPattern(
			new SpecificDayEveryYear(
				true,
				BizDate.valueOf("平成", 19, 1, 1),
				null,
				5, 4));

		//------------------------------------
		// ハッピーマンデー (2000年1月1日-現在)
		//------------------------------------
		// 1月第2月曜日を「成人の日」とした
		addPattern(
			new SpecificDayOfWeek(
				true,
				happyMonday1StartDate__,
				null,
				1,
				2,
				DayOfWeek.Monday));

		// 10月第2月曜日を「体育の日」とした
		addPattern(
			new SpecificDayOfWeek(
				true,
				happyMonday1StartDate__,
				null,
				10,
				2,
				DayOfWeek.Monday));

		// 7月第3月曜日を「海の日」とした (2003年1月1日から)
		addPattern(
			new SpecificDayOfWeek(
				true,
				happyMonday2StartDate__,
				null,
				7,
				3,
				DayOfWeek.Monday));

		// 9月第3月曜日を「敬老の日」とした (2003年1月1日から)
		addPattern(
			new SpecificDayOfWeek(
				true,
				happyMonday2StartDate__,
				null,
				9,
				3,
				DayOfWeek.Monday));

		//------------------------------------
		// 一度だけの休日
		//------------------------------------
		// 1959年 4月 10 日 皇太子明仁親王の結婚の儀
		addPattern(new SpecificDay(true, BizDate.valueOf("昭和", 34, 4, 10)));

		// 1989年 2月 24日 昭和天皇の大喪の礼
		addPattern(new SpecificDay(true, BizDate.valueOf("平成", 1, 2, 24)));

		// 1990年 11月 12 日 即位礼正殿の儀
		addPattern(new SpecificDay(true, BizDate.valueOf("平成", 2, 11, 12)));

		// 1993年 6月 9 日 皇太子徳仁親王の結婚の儀
		addPattern(new SpecificDay(true, BizDate.valueOf("平成", 5, 6, 9)));

		//------------------------------------
		// 振替休日
		//------------------------------------
		// 1973 年 (昭和 48 年) 4 月 12 日-2006 年 (平成 18 年) 12 月 31 日までの振替休日
		addPattern(
			new SubstituteHoliday1(
				BizDate.valueOf("昭和", 48, 4, 12),
				BizDate.valueOf("平成", 18, 12, 31),
				this));

		// 2007 年 (平成 19 年) 1月 1日-現在 までの振替休日
		addPattern(
			new SubstituteHoliday2(
				BizDate.valueOf("平成", 19, 1, 1),
				null,
				this));

		//------------------------------------
		// 国民の休日
		//------------------------------------
		// 1985年 12月 27 日-現在 まで、前日と翌日がともに祝日である日を休日とする
		addPattern(
			new NationalHoliday(BizDate.valueOf(
				"昭和",
				60,
				12,
				27), null, this));

		// 2016年 1月 1 日-現在 まで、 8 月 11 日を「山の日」とした
		addPattern(
			new SpecificDayEveryYear(
				true,
				BizDate.valueOf("平成", 28, 1, 1),
				null,
				8,
				11));

	}
}
