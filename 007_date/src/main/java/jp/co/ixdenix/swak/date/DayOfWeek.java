package jp.co.ixdenix.swak.date;

/**
 * 曜日を表します。
 * <p>
 * {@link #intValue()} は日曜日 = 1 ～ 土曜日 = 7 です。
 */
public enum DayOfWeek
{
    /** 日曜日 */
    Sunday,
    /** 月曜日 */
    Monday,
    /** 火曜日 */
    Tuesday,
    /** 水曜日 */
    Wednesday,
    /** 木曜日 */
    Thursday,
    /** 金曜日 */
    Friday,
    /** 土曜日 */
    Saturday;

    /**
     * 曜日の数値を返します。
     *
     * @return 日曜日 = 1 ～ 土曜日 = 7
     */
    public int intValue()
    {
        return ordinal() + 1;
    }

    /**
     * 数値から曜日を返します。
     *
     * @param pValue 日曜日 = 1 ～ 土曜日 = 7
     * @return 曜日
     */
    public static DayOfWeek valueOf(int pValue)
    {
        return values()[pValue - 1];
    }
}
