package jp.co.ixdenix.swak.date.holiday.pattern;

import jp.co.ixdenix.swak.date.BizDate;
import jp.co.ixdenix.swak.date.DayOfWeek;
import jp.co.ixdenix.swak.date.HolidayGroup;

/**
 * 振替休日1パターン<br/>
 * <br/>
 * 前日が祝日にあたる場合、月曜日を振替休日とするパターンです。<br/>
 *
 */
public class SubstituteHoliday1 extends AbstractHolidayPattern {

    /** 対象の休日グループ */
    private HolidayGroup group_;

	/**
	 * Constructor.
	 * @param startDate start of effective range<br/>有効範囲の開始
	 * @param endDate end of effective range<br/>有効範囲の終了
     * @param group 対象の休日グループ
	 */
	public SubstituteHoliday1(BizDate startDate, BizDate endDate, HolidayGroup group) {
		// This pattern is always non-legal. The reader builds the arguments as (start, end,
		// group), which matches this constructor.
		super(false, startDate, endDate);
        group_ = group;
	}

	/**
	 * 適用可否の判定
	 * @param targetDate 判定対象の枠パラメータ
	 * @return 適用する=true, 適用しない=false
	 */
	@Override
	protected boolean isHolidayEntity(BizDate targetDate) {

        if (targetDate.getDayOfWeek() != DayOfWeek.Monday) {
            // 月曜日以外は対象外
            return false;
        }

        // Only the immediately preceding day is checked, which is the Sunday. A holiday on
        // Saturday does not move to Monday.
        if (targetDate.getPreviousDay().isLegalHoliday(group_)) {
            // 前日(日曜日)が対象グループの法定休日
            return true;
        }

        return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		return getMessage("toString_SubstituteHoliday1");
	}

	/**
	 * 休日パターンを定義するパラメータ文字列を返します
     *
     * 独自に定義する場合は、適用開始日と適用終了日は含めないでください
	 * @return パラメータ文字列
	 */
	@Override
	public String getParams(){
		// Returns null because the reader passes the group directly rather than taking it from
		// parameter text.
		return null;
	}

}
