/*
 * Represents a year and month as an immutable pair of a shared BizDateY and an int month, with
 * intValue packing them as the year times 100 plus the month. The static valueOf overloads for int
 * pairs, packed ints, era triples, strings, Calendar and Date end in valueOf(BizDateY, int). That
 * method returns MIN_VALUE or MAX_VALUE for the exact bound pairs and serves months that pass
 * isRekijyouYearMonth in years near the current one from a lazily filled cache. Other pairs get a
 * new object. Month stepping, year stepping and arithmetic require isRekijyou and rebuild their
 * results through valueOf and BizDateY, so year overflow is reported by BizDateY. A class-wide
 * counter tracks constructions minus finalizations.
 */
package jp.co.ixdenix.swak.date;

import java.io.ObjectStreamException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import jp.co.ixdenix.swak.date.exception.DateOutOfRangeException;
import jp.co.ixdenix.swak.date.exception.InvalidDateException;
import jp.co.ixdenix.swak.date.exception.WarekiOutOfRangeException;

/**
 * 年月クラス
 */
public class BizDateYM extends AbstractBizDateY<BizDateYM> {

    /** Serial Version UID */
    private static final long serialVersionUID = 20110001;

    /** {@link BizDateY} インスタンスから {@link BizDateYM} インスタンス値を求める場合に必要な乗数 (100) */
    private static final int MULTIPLIER_YEAR = 100;

    /** 最小値 (0年0月) */
    public static final BizDateYM MIN_VALUE = new BizDateYM(0);

    /** 最大値 (9999年99月) */
    public static final BizDateYM MAX_VALUE = new BizDateYM(999999);


    /**
     * コンストラクタ for 編暦を使った派生クラス
     *
     * @param pYearMonth 年月 西暦 4 桁, 月 2 桁 (0 &lt;= pYear &lt;= 9999)(0 &lt;= pMonth &lt;= 99)
     */
    protected BizDateYM(final int pYearMonth) {
        // The packed value is split by 100: 999999 gives year 9999 and month 99, and 0 gives year
        // 0 and month 0. Unlike the pair constructor, this one does not check the month range.
        dtYear_ = BizDateY.valueOf(pYearMonth / MULTIPLIER_YEAR);
        month_ = pYearMonth % MULTIPLIER_YEAR;
        synchronized (BizDateYM.class) {
            countOfIncetances++;
        }
    }

    /**
     * コピーコンストラクタ
     *
     * @param pBizDateYM コピー元のインスタンス
     */
    protected BizDateYM(final BizDateYM pBizDateYM){
        dtYear_ = pBizDateYM.dtYear_;
        month_ = pBizDateYM.month_;
        synchronized (BizDateYM.class) {
            countOfIncetances++;
        }
    }

    /**
     * コンストラクタ for 編暦を使った派生クラス
     *
     * @param pBizDateY 編年クラス
     * @param pMonth 月 (0 &lt;= pMonth &lt;= 99)
     */
    protected BizDateYM(final BizDateY pBizDateY, final int pMonth) {
        // 年(BizDateY)は範囲チェックずみなのでなにもしない
        if (pMonth < MIN_INT_VALUE_MONTH || pMonth > MAX_INT_VALUE_MONTH) {
            // The month is checked against the inherited month bounds. The year is taken as valid
            // because both BizDateY constructors either check or copy an in-range year.
            throw new DateOutOfRangeException(pBizDateY.getYear() + "/" + pMonth);
        }
        dtYear_ = pBizDateY;
        month_ = pMonth;
        synchronized (BizDateYM.class) {
            countOfIncetances++;
        }
    }

    /** 年 */
    private final BizDateY dtYear_;

    /** 月 */
    private final int month_;

    /**
     * {@link BizDateY}を取得します
     *
     * @return {@link BizDateY}
     */
    public BizDateY getBizDateY() {
        return dtYear_;
    }

    /**
     * この年月での{@link BizDate}を取得します。
     *
     * @param pDay 日付
     * @return BizDate
     */
    public BizDate getBizDate(final int pDay) {
        return BizDate.valueOf(this, pDay);
    }

    /** {@inheritDoc} */
    @Override
    public int getYear() {
        return dtYear_.getYear();
    }

    /**
     * 月を取得します。
     *
     * @return 月
     */
    public int getMonth() {
        return month_;
    }

    /** {@inheritDoc} */
    @Override
    public int intValue() {
        // For example, year 2011 and month 4 give 201104.
        return dtYear_.intValue() * MULTIPLIER_YEAR + month_;
    }

    /**
     * この年月の1日の{@link BizDate}インスタンスを取得します。
     *
     * @return {@link BizDate}
     */
    public BizDate getFirstDay() {
        return BizDate.valueOf(this, 1);
    }

    /**
     * この年月の末日の{@link BizDate}インスタンスを取得します。
     *
     * @return {@link BizDate}
     */
    public BizDate getLastDay() {
        // The month length comes from getDaysInMonth, so a month outside the calendar throws
        // InvalidDateException before BizDate is asked.
        return BizDate.valueOf(this, getDaysInMonth());
    }

    /**
     * この年月の日数を取得します。
     *
     * @return 日数
     */
    public int getDaysInMonth() {
        // 暦の範囲外
        if (!isRekijyou()) {
            throw new InvalidDateException(this);
        }
        // The first index picks the leap row only for February of a leap year and the normal row
        // otherwise, and the month itself is the column; for example, February of a leap year
        // reads DAYS_IN_MONTHS[1][2].
        return DAYS_IN_MONTHS[
            getMonth() == 2 ? (getBizDateY().isLeapYear() ? 1 : 0) : 0
            ][getMonth()];
    }

    /**
     * この暦上で有効な年月かどうかを判定します。
     *
     * @return 有効年月のときは true、無効年月のときは false
     */
    @Override
    public boolean isRekijyou() {
        return isRekijyouYearMonth(getYear(), month_);
    }

    /** {@inheritDoc} */
    @Override
    public BizDateYM getRekijyou() {
        // Year and month are corrected separately, the year by BizDateY.getRekijyou and the month
        // by correctMonth, and then recombined through valueOf.
        if (isRekijyou()) {
            return this;
        }
        // 範囲外を範囲内におさめる
        return valueOf(getBizDateY().getRekijyou(), correctMonth(month_));
    }

    /** {@inheritDoc} */
    @Override
    public GengouInfo[] getGengouInfos() {
        final List<GengouInfo> gengouList = new ArrayList<GengouInfo>(2);
        final GengouInfo[] gengouInfos = getAllGengouInfos();
        for (int i = 0; i < gengouInfos.length; i++) {
            // Start and end dates are reduced to year and month and compared inclusively, so a
            // month in which one entry ends and the next begins yields both.
            if (compareTo(gengouInfos[i].getStartDate().getBizDateYM()) >= 0 &&
                compareTo(gengouInfos[i].getEndDate().getBizDateYM()) <= 0) {
                gengouList.add(gengouInfos[i]);
            }
        }
        return gengouList.toArray(new GengouInfo[gengouList.size()]);
    }

    /**
     * 次月の{@link BizDateYM}を得ます。
     *
     * @return 次月の{@link BizDateYM}
     */
    public BizDateYM getNextMonth() {
        if (!isRekijyou()) {
            throw new InvalidDateException(this);
        }

        // Months 1 to 11 step within the year; December rolls over to January of
        // BizDateY.getNextYear, which is where the year bound is enforced.
        if (getMonth() < 12) {
            return valueOf(getBizDateY(), getMonth() + 1);
        } else {
            return valueOf(getBizDateY().getNextYear(), 1);
        }
    }

    /**
     * 前月の{@link BizDateYM}を得ます。
     * @return 前月の{@link BizDateYM}
     */
    public BizDateYM getPreviousMonth() {
        if (!isRekijyou()) {
            throw new InvalidDateException(this);
        }

        // January rolls back to December of BizDateY.getPreviousYear; other months step down
        // within the year.
        if (getMonth() > 1) {
            return valueOf(getBizDateY(), getMonth() - 1);
        } else {
            return valueOf(getBizDateY().getPreviousYear(), 12);
        }
    }

    /** {@inheritDoc} */
    @Override
    public BizDateYM getNextYear() {
        if (!isRekijyou()) {
            throw new InvalidDateException(this);
        }
        // The month is kept and only the year moves; isRekijyou is checked both here and again
        // inside BizDateY.getNextYear.
        return BizDateYM.valueOf(getBizDateY().getNextYear(), getMonth());
    }

    /** {@inheritDoc} */
    @Override
    public BizDateYM getPreviousYear() {
        if (!isRekijyou()) {
            throw new InvalidDateException(this);
        }
        return BizDateYM.valueOf(getBizDateY().getPreviousYear(), getMonth());
    }

    /** {@inheritDoc} */
    @Override
    public BizDateYM add(final BizDateSpan pSpan) {
        // Years are applied before months: a span of 1 year and -2 months on 2011/01 gives 2012/01
        // and then 2011/11. Days in the span are ignored.
        if (pSpan.getYears() == 0 && pSpan.getMonths() == 0) {
            return this;
        }
        return addYears(pSpan.getYears()).addMonths(pSpan.getMonths());
    }

    /** {@inheritDoc} */
    @Override
    public BizDateYM addYears(final int pYears) {
        // The year's isRekijyou check inside BizDateY.addYears applies, and that method returns
        // the same year object for zero; the month is carried over unchanged through the cache.
        return valueOf(dtYear_.addYears(pYears), month_);
    }

    /**
     * 年月加減算
     *
     * @param pMonths 月数
     * @return 年月
     */
    public BizDateYM addMonths(final int pMonths) {
        if (!isRekijyou()) {
            throw new InvalidDateException(this);
        }

        if (pMonths == 0) {
            return this;
        }

        // Java division and remainder truncate toward zero, so both take the sign of pMonths; for
        // example, -14 gives years -1 and remainder -2.
        int years = pMonths / 12;  // 余りは無視(切り捨て)される
        int month = getMonth() + (pMonths % 12);  // 加算

        // From month 5, adding 10 gives 15, so one year is carried and the month becomes 3. From
        // month 3, adding -14 gives month 1 with years -1, and no borrow is needed.
        if (month < 1){
            // 繰り下がり
            years--;
            month += 12;
        } else if (month > 12) {
            // 繰り上がり
            years++;
            month -= 12;
        }

        // 上で計算した加減算結果に基づき、もう一度年単位の加減算
        return valueOf(getBizDateY().addYears(years), month);
    }

    /** {@inheritDoc} */
    @Override
    public BizDateYM clone() {
        return new BizDateYM(this);
    }

    /** {@inheritDoc} */
    @Override
    public int compareTo(final BizDateYM pBizDateYM) {

        // The years decide first and the month difference breaks ties, so only the sign of the
        // result is meaningful.
        int result = dtYear_.compareTo(pBizDateYM.dtYear_);
        if (result != 0) {
            return result;
        }

        result = month_ - pBizDateYM.month_;
        return result;
    }

    /** {@inheritDoc} */
    @Override
    public boolean equals(final Object pObj) {
        if (pObj == null) {
            return false;
        }
        if (pObj == this) {
            return true;
        }
        if (!(pObj instanceof BizDateYM)) {
            return false;
        }
        final BizDateYM sd = (BizDateYM) pObj;
        // hashCode serves as a quick reject before the year and the month are compared.
        if (this.hashCode() != sd.hashCode()) {
            return false;
        }

        if(!dtYear_.equals(sd.dtYear_)) {
            return false;
        }
        if (month_ != sd.month_) {
            return false;
        }
        return true;
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        // The packed intValue is handed to padLeftZero with width 6, for example 201104 for April
        // 2011.
        return padLeftZero(Integer.toString(intValue()), 6);
    }

    /**
     * システム年月を元に処理されるべき年月を取得します。<br><br>
     *
     * {@link BizDate#getSystemDate()} を元に年月を求めます。
     *
     * @return {@link BizDateYM}
     */
    public static BizDateYM getSysDate() {
        return BizDateYM.valueOf(BizDate.getSystemDate());
    }


    // ===========================================================
    // valueOf
    // ===========================================================

    /**
     * インスタンスを生成します。
     *
     * @param pYear 年
     * @param pMonth 月
     * @return インスタンス
     */
    public static BizDateYM valueOf(final int pYear, final int pMonth) {
        // The year goes through BizDateY.valueOf first, so its range check and cache apply before
        // the month is considered.
        return valueOf(BizDateY.valueOf(pYear), pMonth);
    }

    /**
     * インスタンスを生成します。
     *
     * @param pYearMonth 年月 西暦 4 桁, 月 2 桁
     * @return インスタンス
     */
    public static BizDateYM valueOf(final int pYearMonth) {
        // For example, 201104 is split into year 2011 and month 4.
        return valueOf(pYearMonth / MULTIPLIER_YEAR, pYearMonth % MULTIPLIER_YEAR);
    }

    /**
     * BizDateYMを和暦指定で生成します。
     *
     * @param pGengou 元号記号
     * @param pYearW 和暦年 (1 - 元号有効範囲内)
     * @param pMonth 月
     * @return BizDateYM
     * @throws WarekiOutOfRangeException 対応する元号が存在しない場合または範囲外の場合
     * @throws DateOutOfRangeException pYear &lt; 0 または pYear &gt; 9999 の場合
     */
    public static BizDateYM valueOf(final String pGengou, final int pYearW, final int pMonth) {
        // getGengouInfo resolves the era and getYear turns the era year into a year. The built
        // year-month is returned only if isInGengou accepts it, so a month of that year outside
        // the era is rejected.
        final GengouInfo gengou = getGengouInfo(pGengou);
        final BizDateYM ym = valueOf(getYear(pGengou, pYearW), pMonth);
        if (gengou.isInGengou(ym)) {
            return ym;
        } else {
            throw new WarekiOutOfRangeException(pGengou + "." + pYearW + "/" + pMonth);
        }
    }

    /**
     * 文字列から年月クラスを作成します。
     *
     * @param pDate 日付文字列
     * @return 年月クラス
     */
    public static BizDateYM valueOf(final String pDate) {
        final String[] result = new DateParser(pDate).parse();
        if (null == result) {return null;}
        final String gengou = result[0];
        final int year, month;
        // A missing month part means the digits were not separated, as in "201104", so they are
        // split by 100. Otherwise the year and month come from their own parts. Any day part is
        // ignored.
        if (null == result[2]) {
            // result[1]は年と月を連結した数値
            final int date = Integer.parseInt(result[1]);
            year = date / MULTIPLIER_YEAR;
            month = date % MULTIPLIER_YEAR;
        } else {
            // 年と月が分かれている場合
            year = Integer.parseInt(result[1]);
            month = Integer.parseInt(result[2]);
        }

        // With an era part, the year is an era year checked through valueOf(String, int, int);
        // without one, it is a plain year.
        if (null == gengou) {
            return BizDateYM.valueOf(year, month);
        } else {
            return BizDateYM.valueOf(gengou, year, month);
        }
    }


    // キャッシュ定数
    /** キャッシュ機構でキャッシュする年月クラスの年の最小値 */
    private static final int CACHE_MIN_YEAR =
        GregorianCalendar.getInstance().get(Calendar.YEAR) -
        BizDateConfig.getInstance().getBizDateYMCachePastYears();

    /** キャッシュ機構でキャッシュする年月クラスの年の最大値 */
    private static final int CACHE_MAX_YEAR =
        GregorianCalendar.getInstance().get(Calendar.YEAR) +
        BizDateConfig.getInstance().getBizDateYMCacheFutureYears();

    /** キャッシュ機構でキャッシュされる年月クラス */
    private static final BizDateYM[] cache__ = new BizDateYM[(CACHE_MAX_YEAR - CACHE_MIN_YEAR + 1)*12];

    /**
     * BizDateYMインスタンスを生成します。
     *
     * @param pYear 年
     * @param pMonth 月
     * @return BizDateYM
     */
    public static BizDateYM valueOf(final BizDateY pYear, final int pMonth) {
        final int year = pYear.getYear();

        // Exact bound pairs return the shared constants before the cache is consulted.
        if (year == MIN_INT_VALUE_YEAR && pMonth == MIN_INT_VALUE_MONTH) {
            return MIN_VALUE;
        }
        if (year == MAX_INT_VALUE_YEAR && pMonth == MAX_INT_VALUE_MONTH) {
            return MAX_VALUE;
        }

        // キャッシュから
        if (year >= CACHE_MIN_YEAR &&
            year <= CACHE_MAX_YEAR &&
            isRekijyouYearMonth(year, pMonth)) {
            // Each cached year has 12 consecutive slots; for example, month 3 of the year two
            // above the lower bound lands in slot 2*12 + 3 - 1 = 26. Only months accepted by
            // isRekijyouYearMonth reach this index.
            final int i = (year - CACHE_MIN_YEAR)*12 + pMonth -1;
            if (null == cache__[i]) {
                cache__[i] = new BizDateYM(pYear, pMonth);
            }
            return cache__[i];
        }
        // Other pairs, including months outside the calendar, get a fresh instance that the pair
        // constructor range-checks.
        return new BizDateYM(pYear, pMonth);
    }

    /**
     * {@link Calendar}からの変換<br>
     * 引数で指定された暦の年月日を元にBizDateYMに変換して返す
     *
     * @param pCalendar Calendar
     * @return BizDateYM
     */
    public static BizDateYM valueOf(final Calendar pCalendar) {
        // Calendar.MONTH counts from 0, so one is added.
        return valueOf(pCalendar.get(Calendar.YEAR), pCalendar.get(Calendar.MONTH) + 1);
    }

    /**
     * {@link Date}からの変換<br>
     * 引数で指定された暦の年月日を元にBizDateYMに変換して返す
     *
     * @param pDate Date
     * @return BizDateYM
     */
    public static BizDateYM valueOf(final Date pDate) {
        // A GregorianCalendar in the default time zone decides which month the instant falls in.
        final Calendar cal = new GregorianCalendar();
        cal.setTime(pDate);
        return valueOf(cal);
    }

    /**
     * ２つの年月の月の差を計算します。
     *
     * @param pFromDate 引き算する年月インスタンス
     * @return 計算結果
     */
    public int subtractMonths(final BizDateYM pFromDate) {
        if (!isRekijyou()) {
            throw new InvalidDateException(this);
        }
        if (!pFromDate.isRekijyou()) {
            throw new InvalidDateException(pFromDate);
        }

        // The result is this minus the argument in months, and both must pass isRekijyou first.
        final int comp = compareTo(pFromDate);

        if (comp == 0) {
            // 同じ年月
            return 0;
        }

        // Within one year, the plain month difference is enough.
        if (getBizDateY().equals(pFromDate.getBizDateY())) {
            // 同じ年
            return getMonth() - pFromDate.getMonth();
        }

        int months;

        // For this 2012/03 against 2010/11: 3 + (12 - 11) = 4 months bridge the partial years, and
        // (2012 - 2010 - 1) * 12 = 12 adds the whole year between, giving 16.
        if (comp > 0) {
            // 引数より大きい
            months = (this.getMonth() + (12 - pFromDate.getMonth()));  // 不足分を加算
            months += (this.getYear() - pFromDate.getYear() - 1) * 12;
        } else {
            // 引数よりマイナス値を返す場合。
            months = -pFromDate.getMonth() - (12 - this.getMonth());
            // Mirror case: 2010/11 against 2012/03 gives -3 - (12 - 11) = -4, and subtracting 12
            // for the whole year between gives -16.
            months -= ((pFromDate.getYear() - this.getYear() - 1) * 12);
        }

        return months;
    }

    // ===========================================================
    // 内部メソッド実装
    // ===========================================================

    /** {@inheritDoc} */
    @Override
    protected Object readResolve() throws ObjectStreamException {
        // Deserialized objects are replaced through valueOf, so bound pairs and cached months come
        // back as the shared instances.
        return BizDateYM.valueOf(getBizDateY(), getMonth());
    }

    /** {@inheritDoc} */
    @Override
    protected Date toDateImpl() {
        // The deprecated Date constructor takes the year minus 1900 and a zero-based month, so
        // this is the first of the month at local midnight.
        return new Date(getYear() - 1900, getMonth() - 1, 1);  // 年,月,日
    }

    /**
     * インスタンスの生成総数を取得します。<br>
     * このメソッドはdeprecatedです。
     *
     * @return インスタンスの生成総数
     */
    @Deprecated
    public static long getCount() {
        return countOfIncetances;
    }

    /** {@link #getCount()}のカウンタ本体 */
    private static long countOfIncetances;

    @Override
    protected void finalize() throws Throwable {
        synchronized (BizDateYM.class) {
            // Undoes the constructor's increment when the garbage collector finalizes an instance.
            countOfIncetances--;
        }
    }

}
