package jp.co.ixdenix.swak.date.holiday.pattern;

import jp.co.ixdenix.swak.date.BizDate;
import jp.co.ixdenix.swak.date.DayOfWeek;
import jp.co.ixdenix.swak.date.HolidayGroup;

/**
 * 振替休日2パターン<br/>
 * <br/>
 * <ul>
 * <li>国民の祝日が日曜日と重なったときは、その翌日以降で、その日にいちばん近い「国民の祝日でない日」を休日（振替休日）とする。</li>
 * </ul>
 *
 */
public class SubstituteHoliday2 extends AbstractHolidayPattern {

    /** グループ */
    private HolidayGroup group_;

    /**
     * Constructor.
     * @param startDate start of effective range<br/>有効範囲の開始
     * @param endDate end of effective range<br/>有効範囲の終了
     * @param group 対象の休日グループ
     */
    public SubstituteHoliday2(BizDate startDate, BizDate endDate, HolidayGroup group) {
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

        // This walks back through an unbroken run of legal holidays in group_ and returns true
        // once the run contains a Sunday. For example, if Sunday and Monday are both holidays,
        // Tuesday is the substitute.
        BizDate preDay = targetDate.getPreviousDay();
        while (preDay.isLegalHoliday(group_)) {
            // 前日が祝日
            if (preDay.getDayOfWeek() == DayOfWeek.Sunday) {
                // 連続する祝日を遡り、日曜日の祝日があれば振替休日
                return true;
            }
            // The loop stops at the first earlier day that is not a legal holiday of the group.
            preDay = preDay.getPreviousDay();
        }
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return getMessage("toString_SubstituteHoliday2");
    }

    /**
     * 休日パターンを定義するパラメータ文字列を返します
     *
     * 独自に定義する場合は、適用開始日と適用終了日は含めないでください
     * @return パラメータ文字列
     */
    @Override
    public String getParams(){
        // Returns null because the group is supplied directly by the reader, not through parameter
        // text.
        return null;
    }

}
