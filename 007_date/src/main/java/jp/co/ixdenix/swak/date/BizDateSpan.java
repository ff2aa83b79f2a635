/*
 * Holds an immutable triple of year, month and day counts, used as an amount added to business
 * dates, with ready-made constants for common steps such as next day or previous year. The three
 * counts are independent and may have mixed signs, as in YESTERDAY_OF_NEXT_YEAR. equals compares
 * all three counts, and hashCode folds them into one weighted number.
 */
package jp.co.ixdenix.swak.date;

import java.io.Serializable;

/**
 * <p>
 * 業務日付間隔クラス. 2つの業務日付クラスの間の差異を表現する汎用クラス.
 * </p>
 *
 */
public class BizDateSpan implements Serializable {

    /**
     * SerialVersionUID.<br>
     *
     */
    private static final long serialVersionUID = 20110001L;

    /**
     * ゼロ(同日)を表す値オブジェクト.<br>
     */
    public static final BizDateSpan ZERO = new BizDateSpan(0, 0, 0);
    /**
     * 翌日を表す値オブジェクト.<br>
     *
     */
    public static final BizDateSpan NEXT_DAY = new BizDateSpan(0, 0, 1);
    /**
     * 来週を表す値オブジェクト.<br>
     *
     */
    public static final BizDateSpan NEXT_WEEK = new BizDateSpan(0, 0, 7);
    /**
     * 来月を表す値オブジェクト.<br>
     *
     */
    public static final BizDateSpan NEXT_MONTH = new BizDateSpan(0, 1, 0);
    /**
     * 来年を表す値オブジェクト.<br>
     *
     */
    public static final BizDateSpan NEXT_YEAR = new BizDateSpan(1, 0, 0);
    /**
     * 昨日を表す値オブジェクト.<br>
     *
     */
    public static final BizDateSpan PREVIOUS_DAY = new BizDateSpan(0, 0, -1);
    /**
     * 先週を表す値オブジェクト.<br>
     *
     */
    public static final BizDateSpan PREVIOUS_WEEK = new BizDateSpan(0, 0, -7);
    /**
     * 先月を表す値オブジェクト.<br>
     *
     */
    public static final BizDateSpan PREVIOUS_MONTH = new BizDateSpan(0, -1, 0);
    /**
     * 去年を表す値オブジェクト.<br>
     *
     */
    public static final BizDateSpan PREVIOUS_YEAR = new BizDateSpan(-1, 0, 0);
    /**
     * 来年の前日を表す値オブジェクト.<br>
     *
     */
    public static final BizDateSpan YESTERDAY_OF_NEXT_YEAR = new BizDateSpan(1, 0, -1);
    /**
     * 去年の翌日を表す値オブジェクト.<br>
     *
     */
    public static final BizDateSpan TOMORROW_OF_LAST_YEAR = new BizDateSpan(-1, 0, 1);

    /**
     * 間隔（年数）.<br>
     */
    protected final int year_;

    /**
     * 間隔（月数）.<br>
     */
    protected final int month_;

    /**
     * 間隔（日数）.<br>
     */
    protected final int day_;

    /**
     * 指定した年数・月数・日数からBizDateSpan値オブジェクトを作成するためのコンストラクターです<br>
     * 各間隔は、足し合わせるものを指定します.<br>
     *
     * @param pYear 間隔（年数）
     * @param pMonth 間隔（月数）
     * @param pDay 間隔（日数）
     */
    public BizDateSpan(final int pYear, final int pMonth, final int pDay) {

        // No normalisation is done, so 0, 13, 0 stays thirteen months and is not turned into one
        // year and one month.
        year_ = pYear;
        month_ = pMonth;
        day_ = pDay;
    }

    // ゲッター
    /**
     * 間隔（年数）.<br>
     *
     * @return 年数
     */
    public int getYears() {
        return year_;
    }

    /**
     * 間隔（月数）.<br>
     *
     * @return 月数
     */
    public int getMonths() {
        return month_;
    }

    /**
     * 間隔（日数）.<br>
     *
     * @return 日数
     */
    public int getDays() {
        return day_;
    }

    @Override
    public String toString() {
        // For example, YESTERDAY_OF_NEXT_YEAR prints "1/0/-1".
        return getYears() + "/" + getMonths() + "/" + getDays();
    }

    @Override
    public int hashCode() {
        // Equal spans get equal hashes, but different spans can collide. For example, 0/1/0 and
        // 0/0/30 both give 30, and equals then tells them apart.
        return (getYears() * 365) + (getMonths() * 30) + getDays();
    }

    @Override
    public boolean equals(final Object pObj) {
        // 引数がnullの場合
        if (pObj == null) {
            return false;
        }

        // 指定のクラスと違う場合は同じ値ではないので
        if (!(pObj instanceof BizDateSpan)) {
            return false;
        }

        // 同じインスタンスの場合は同じ
        if (pObj == this) {
            return true;
        }

        final BizDateSpan span = (BizDateSpan) pObj;

        // Each count must match exactly, so one month and thirty days are treated as different
        // spans.
        return (getYears() == span.getYears()) &&
               (getMonths() == span.getMonths()) &&
               (getDays() == span.getDays());
    }
}
