/*
 * Holds an immutable month-day pair with no year and provides arithmetic on it. Every factory, the
 * month and day stepping methods and readResolve go through valueOf(int, int). That method shares
 * each pair accepted by isRekijyouMonthDay through a 366-slot cache and creates a fresh instance
 * for any other in-range pair, which getRekijyou can later correct. Day arithmetic converts to a
 * day of year via row 1 of DAY_OF_YEARS and wraps around a 366-day year.
 */
package jp.co.ixdenix.swak.date;

import java.io.ObjectStreamException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import jp.co.ixdenix.swak.date.exception.DateOutOfRangeException;
import jp.co.ixdenix.swak.date.exception.DateParseException;
import jp.co.ixdenix.swak.date.exception.InvalidDateException;

/**
 * <p>
 * 業務日付 月日クラス. イミュータブルクラスです.
 * </p>
 *
 */
public class BizDateMD extends AbstractBizDate<BizDateMD> {
    /**
     * 直列化ＩＤ.
     *
     */
    private static final long serialVersionUID = 20110001L;

    /**
     * マルチプライア（月）.
     *
     */
    protected static final int MULTIPLIER_MONTH = 100;

    /**
     * 年あたりの日数（閏年を含む既定値）.
     *
     */
    private static final int DAYS_IN_YEAR = 366;

    /**
     * 月.
     *
     */
    private final int month_;

    /**
     * 日.
     *
     */
    private final int day_;

    /**
     * 月日から業務日付(月日)を作成するためのコンストラクタ.<br>
     *
     * @param pMonth 月
     * @param pDay 日
     */
    protected BizDateMD(final int pMonth, final int pDay) {
        // 有効範囲チェック
        if ((pMonth < MIN_INT_VALUE_MONTH) || (pMonth > MAX_INT_VALUE_MONTH) ||
            (pDay < MIN_INT_VALUE_DAY) || (pDay > MAX_INT_VALUE_DAY)) {
            // Only the field ranges are checked here. Whether the pair exists on the calendar is
            // left to isRekijyou.
            throw new DateOutOfRangeException(pMonth + "/" + pDay);
        }

        month_ = pMonth;
        day_ = pDay;
    }

    /**
     * 元の日付からクローンを作成するためのコンストラクタ.<br>
     * オブジェクトのインスタンス情報をそのままコピーします.<br>
     *
     * @param pMonthDay 月日
     */
    protected BizDateMD(final BizDateMD pMonthDay) {
        // Used by clone. No range check is needed because the source instance already passed one.
        month_ = pMonthDay.month_;
        day_ = pMonthDay.day_;
    }

    /**
     * 月の取得を行う.<br>
     *
     * @return 月
     */
    public int getMonth() {
        return month_;
    }

    /**
     * 日の取得を行う.<br>
     *
     * @return 日
     */
    public int getDay() {
        return day_;
    }

    /**
     * １２３１の様な値を返します.<br>
     *
     * @return 月日の数値
     */
    @Override
    public int intValue() {
        // For example, 12/31 gives 1231 and 1/5 gives 105; valueOf(int) splits these back.
        return (month_ * MULTIPLIER_MONTH) + day_;
    }

    /**
     * 月日が暦上のものかどうかを返します.<br>
     *
     * @return 月日が暦上ならtrue
     */
    @Override
    public boolean isRekijyou() {
        return isRekijyouMonthDay(month_, day_);
    }

    /**
     * 暦上の月日であれば自身を返し、違えば補正した暦上の月日を返します.<br>
     *
     * @return 暦上の月日
     */
    @Override
    public BizDateMD getRekijyou() {
        // A calendar pair returns itself. Otherwise correctMonth and correctDay each receive the
        // original month, so the day is corrected against the uncorrected month.
        if (isRekijyou()) {
            return this;
        }

        return BizDateMD.valueOf(
            correctMonth(month_),
            correctDay(month_, day_));
    }

    /**
     * 翌月の同日を返します.<br>
     *
     * @return 翌月の同日
     */
    public BizDateMD getNextMonth() {
        // The day is kept as is, so the result may not be a calendar date. For example, 1/31 gives
        // 2/31. December wraps to January.
        if (getMonth() < 12) {
            return BizDateMD.valueOf(getMonth() + 1, getDay());
        }

        return BizDateMD.valueOf(1, getDay());
    }

    /**
     * 先月の同日を返します.<br>
     *
     * @return 先月の同日
     */
    public BizDateMD getPreviousMonth() {
        // January wraps to December, with the day kept unchanged.
        if (getMonth() > 1) {
            return BizDateMD.valueOf(getMonth() - 1, getDay());
        }

        return BizDateMD.valueOf(12, getDay());
    }

    /**
     * 翌日を返します.<br>
     *
     * @return 翌日
     */
    public BizDateMD getNextDay() {
        // On the month's last day, as given by getDaysInMonth, the result moves to day 1 of the
        // next month, and the year's last day wraps to 1/1.
        if (getDay() < getDaysInMonth(getMonth())) {
            return BizDateMD.valueOf(getMonth(), getDay() + 1);
        }

        if (getMonth() < 12) {
            return BizDateMD.valueOf(getMonth() + 1, 1);
        }

        return BizDateMD.valueOf(1, 1);
    }

    /**
     * 前日を返します.<br>
     *
     * @return 前日
     */
    public BizDateMD getPreviousDay() {
        if (getDay() > 1) {
            return BizDateMD.valueOf(getMonth(), getDay() - 1);
        }

        // Day 1 moves to the last day of the previous month, and 1/1 wraps to 12/31.
        if (getMonth() > 1) {
            final int month = getMonth() - 1;
            return BizDateMD.valueOf(month, getDaysInMonth(month));
        }

        return BizDateMD.valueOf(12, 31);
    }

    /**
     * 月日に対する通算日を求めます.<br>
     *
     * @return 通算日
     */
    public int getDayOfYear() {
        if (!isRekijyou()) {
            throw new InvalidDateException(this);
        }

        // The row-1 entry at index month-1 is added to the day. A non-calendar pair throws first,
        // so the sum always uses a real day.
        return DAY_OF_YEARS[1][getMonth() - 1] + getDay();
    }

    /**
     * 通算日に対する月日を求めます.<br>
     * 通算日は閏年(366日)を基準とします.<br>
     *
     * @param pDayOfYear 通算日
     * @return 月日
     * @throws DateOutOfRangeException 通算日が1未満、または366より大きい場合
     */
    public static BizDateMD getDayOfYear(final int pDayOfYear) {
        // Days outside 1..366 are rejected before the table lookup.
        if ((pDayOfYear < 1) ||
            (pDayOfYear > DAYS_IN_YEAR)) {
            throw new DateOutOfRangeException("getDayOfYear(" + pDayOfYear + ")");
        }

        // 通算日を含む月を探します
        for (int i = 1; i < DAY_OF_YEARS[1].length; i++) {
            // The first index whose entry reaches the requested day is the month, and the day is
            // the excess over the previous entry.
            if (DAY_OF_YEARS[1][i] >= pDayOfYear) {
                return BizDateMD.valueOf(i, pDayOfYear - DAY_OF_YEARS[1][i - 1]);
            }
        }

        // Returned only when no entry in the row reaches pDayOfYear.
        return null;
    }

    /**
     * 月を足します.<br>
     * 元の値は変更しない。<br>
     *
     * @param pMonths 足す月数
     * @return 加算結果
     */
    public BizDateMD addMonths(final int pMonths) {
        // 暦上でない場合エラー
        if (!isRekijyouMonth(getMonth())) {
            // Only the month must be valid. The day is carried over unchanged and may not exist in
            // the target month.
            throw new InvalidDateException(this);
        }

        // 現在の月に 12 で割った余りの月数を加算
        int month = getMonth() + (pMonths % 12);
        // 1～12の範囲に収まるように補正する
        if (month < 1) {
            // pMonths % 12 keeps the sign of pMonths, so month lies between -10 and 23, and one
            // correction brings it into 1..12. For example, month 11 plus 14 gives 13, then 1;
            // month 2 minus 5 gives -3, then 9.
            month += 12;
        } else if (month > 12) {
            month -= 12;
        }

        return BizDateMD.valueOf(month, getDay());
    }

    /**
     * 日を足します.<br>
     * 元の値は変更しない。<br>
     * 1年は366日として循環します。
     *
     * @param pDays 足す日
     * @return 加算結果
     */
    public BizDateMD addDays(final int pDays) {
        // 暦上でない場合エラー
        if (!isRekijyou()) {
            throw new InvalidDateException(this);
        }

        // 0日ならばそのまま返す
        if (pDays == 0) {
            // A zero step returns this, which is only reached after the calendar check.
            return this;
        }

        int days = pDays;

        // プラス方向
        if (pDays > 0) {
            // The count to the year's end includes today, so day 366 gives 1. If the step reaches
            // it, the remainder is reduced modulo 366 and one is added because the wrapped year
            // starts at day 1. For example, day 366 plus 1 gives 0, then 1 (1/1), and day 10 plus
            // 5 gives 15.
            final int daysToYearEnd = DAYS_IN_YEAR - getDayOfYear() + 1;
            if (daysToYearEnd <= days) {
                // 1年の日数分減らす
                // 相対的に1から始まるように1日を後で足す。

                days -= daysToYearEnd;
                while (DAYS_IN_YEAR <= days) {
                    days -= DAYS_IN_YEAR;
                }

                days++;
            } else {
                days += getDayOfYear();
            }
        } else {
            // Going back, if the step reaches day 1, the remainder is raised by 366 until
            // non-negative, then one is added. For example, day 1 minus 1 gives -1, then 365, then
            // 366 (the last day), and day 20 minus 5 gives 15.
            final int daysToYearStart = getDayOfYear() - 1;
            if (daysToYearStart <= -days) {
                days += daysToYearStart;
                while (days < 0) {
                    days += DAYS_IN_YEAR;
                }

                days++;
            } else {
                days = getDayOfYear() + days;
            }
        }

        // Both branches leave days between 1 and 366, so the static lookup always finds a month.
        return getDayOfYear(days);
    }

    /**
     * 指定した期間を足し算します.<br>
     * 年は無視し、月、日の順に加算します.<br>
     * 元の値は変更しない。<br>
     *
     * @param pSpan 差分の業務日間隔オブジェクト
     * @return 算出した差分を適用した日付オブジェクト
     */
    @Override
    public BizDateMD add(final BizDateSpan pSpan) {
        // With no day step only the month must be valid, which is all addMonths needs. With a day
        // step the whole pair must be a calendar date.
        if (pSpan.getDays() == 0) {
            // 日が0の時は月が暦上でない場合はエラー
            if (!isRekijyouMonth(getMonth())) {
                throw new InvalidDateException(this);
            }
        } else {
            // 日が0で無い時に日付が暦上でない場合はエラー
            if (!isRekijyou()) {
                throw new InvalidDateException(this);
            }
        }

        // Months are applied first and getRekijyou corrects a day that overshoots the new month,
        // so addDays always receives a calendar pair. The span's years are ignored.
        return addMonths(pSpan.getMonths())
            .getRekijyou()
            .addDays(pSpan.getDays());
    }

    /**
     * 自分自身のクローンを作成します.<br>
     * 新たに別のインスタンスを作成して返します.<br>
     *
     * @return BizDateMDクローン
     */
    @Override
    public BizDateMD clone() {
        // A new instance is always made, so a clone is never identical to the cached instance
        // returned by valueOf.
        return new BizDateMD(this);
    }

    /**
     * 自分自身と指定した日付の比較を行います.<br>
     * 比較処理を行います.<br>
     *
     * {@inheritDoc}
     */
    @Override
    public int compareTo(final BizDateMD pBizDateMD) {
        // Ordered by month, then day. The values are small, so the subtractions cannot overflow.
        final int result = month_ - pBizDateMD.month_;

        if (result != 0) {
            return result;
        }

        return day_ - pBizDateMD.day_;
    }

    /**
     * 自分自身と指定した引数の判断を行います.<br>
     * 比較処理を行います.<br>
     * 引数は変更しない。<br>
     *
     * @param pObj 比較対象のインスタンス
     * @return 比較対象と等しい場合は true、 それ以外は false
     */
    @Override
    public boolean equals(final Object pObj) {
        // 引数がnullの場合はfalseを返す
        if (pObj == null) {
            return false;
        }

        // 自分自身と引数のインスタンスが同じ場合はtrueを返す
        if (pObj == this) {
            return true;
        }

        // 引数が業務日付（月日）クラスではない場合はfalseを返す
        if (!(pObj instanceof BizDateMD)) {
            return false;
        }

        // 月日の全てが一致している場合はtrue
        final BizDateMD dtMD = (BizDateMD) pObj;

        // ハッシュコードが違う場合はfalse
        if (hashCode() != dtMD.hashCode()) {
            // The hash codes are compared first as a quick rejection; the month and day then
            // decide.
            return false;
        }

        // 月が違う場合はfalse
        if (this.month_ != dtMD.month_) {
            return false;
        }

        // 日が違う場合はfalse
        if (this.day_ != dtMD.day_) {
            return false;
        }

        // 一致するものとして返す
        return true;
    }

    /**
     * 月日を文字列に返す.<br>
     * 月日を４ケタの文字列にして返します.<br>
     *
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        // For example, 1/5 gives 105, which is padded to "0105".
        return padLeftZero(Integer.toString(intValue()), 4);
    }

    /**
     * システム日付の取得
     * システムの日付を月日で返します.<br>
     *
     * @return 業務日付（月日）
     */
    public static BizDateMD getSysDate() {
        return BizDateMD.valueOf(BizDate.getSystemDate());
    }

    /**
     * キャッシュ 1～366
     *
     */
    private static final BizDateMD[] cache__ = new BizDateMD[DAYS_IN_YEAR];

    // ファクトリ
    /**
     * ＭＭＤＤの様な数値から月日を作成します. intValue()の逆の動きをします.<br>
     *
     * @param pMonthDay 月日
     * @return 業務日付（月日）オブジェクト
     */
    public static BizDateMD valueOf(final int pMonthDay) {
        // For example, 1231 splits into 12 and 31, and 105 into 1 and 5.
        return BizDateMD.valueOf(pMonthDay / MULTIPLIER_MONTH, pMonthDay % MULTIPLIER_MONTH);

    }

    /**
     * 業務日付（月日）の値オブジェクト作成メソッド.<br>
     * 指定した月日文字列から、業務日付（月日）オブジェクトを作成する<br>
     * 元号を含む文字列はエラーとなります.<br>
     *
     * @param pDate 業務日付（月日）を表す文字列
     * @return 業務日付（月日）オブジェクト
     */
    public static BizDateMD valueOf(final String pDate) {
        // パース処理
        String[] result = new DateParser(pDate).parse();

        // パース結果が無い場合はnullを返す
        if (result == null) {
            // When the parser gives no result this returns null instead of throwing.
            return null;
        }

        // 元号文字列
        final String gengou = result[0];

        // 月日
        final int month;
        final int day;

        // 月日アクセス
        if (result[2] == null) {
            // 月日は区切り無しの数字列で入っている
            final int date = Integer.parseInt(result[1]);
            // With no separate day field, result[1] holds the digits together and is split like
            // MMDD.
            month = date / MULTIPLIER_MONTH;
            day = date % MULTIPLIER_MONTH;
        } else {

            // 月データ
            month = Integer.parseInt(result[1]);
            // 日データ
            day = Integer.parseInt(result[2]);
        }

        // 元号取れたらエラー
        if (gengou == null) {
            // パースOKだったから月日を作成して返す
            return BizDateMD.valueOf(month, day);
        }

        // Text that parsed with an era describes a full date, so it is rejected here.
        throw new DateParseException(pDate);

    }

    /**
     * 業務日付（月日）の値オブジェクト作成メソッド.<br>
     * プリミティブで月日を渡して業務日付（月日）オブジェクトを取得します.<br>
     * 暦上の月日はキャッシュされたインスタンスを返します.<br>
     *
     * @param pMonth 月
     * @param pDay 日
     * @return 業務日付（月日）オブジェクト
     */
    public static BizDateMD valueOf(final int pMonth, final int pDay) {
        // The cache slot is the zero-based day of year, so 1/1 uses slot 0. Only calendar pairs
        // are shared; others get a new object on every call.
        if (isRekijyouMonthDay(pMonth, pDay)) {

            // 1月1日を0とした通算日をキャッシュの位置とする
            final int i = DAY_OF_YEARS[1][pMonth - 1] + pDay - 1;

            BizDateMD md = cache__[i];

            if (md == null) {
                md = new BizDateMD(pMonth, pDay);
                cache__[i] = md;
            }

            return md;
        }

        return new BizDateMD(pMonth, pDay);
    }

    /**
     * 業務日付（月日）の値オブジェクト作成メソッド.<br>
     * Calendarから業務日付オブジェクトを取得します.<br>
     * 合わせてインスタンスキャッシュにも対応します.<br>
     *
     * @param pCalendar カレンダー
     * @return 業務日付（月日）オブジェクト
     */
    public static BizDateMD valueOf(final Calendar pCalendar) {
        // Calendar.MONTH counts from zero, hence the +1.
        return BizDateMD.valueOf(pCalendar.get(Calendar.MONTH) + 1, pCalendar.get(Calendar.DATE));
    }

    /**
     * 業務日付（月日）の値オブジェクト作成メソッド.<br>
     * Dateから業務日付オブジェクトを取得します.<br>
     * 合わせてインスタンスキャッシュにも対応します.<br>
     *
     * @param pDate 日付
     * @return 業務日付（月日）オブジェクト
     */
    public static BizDateMD valueOf(final Date pDate) {
        // The GregorianCalendar uses the default time zone, which decides the month and day read
        // from the Date.
        final Calendar cal = new GregorianCalendar();
        cal.setTime(pDate);
        return BizDateMD.valueOf(cal);
    }

    /**
     * デシリアライズ後にファクトリを通して、キャッシュされたインスタンスに置き換えます.
     *
     * {@inheritDoc}
     */
    @Override
    protected Object readResolve() throws ObjectStreamException {
        // Deserialised calendar pairs are replaced by the cached instance, so identity matches
        // valueOf results.
        return BizDateMD.valueOf(getMonth(), getDay());
    }
}
