/*
 * Represents one year as an immutable value whose leap flag is fixed at construction, and hands
 * out shared instances through valueOf. The valueOf overloads for numbers, era pairs, strings,
 * Calendar and Date all funnel into valueOf(int). That method returns MIN_VALUE or MAX_VALUE at
 * the bounds, reuses a lazily filled array cache for years near the current year, and otherwise
 * constructs a new object. Arithmetic methods first require isRekijyou and then go back through
 * valueOf, so an out-of-range result surfaces as the constructor's DateOutOfRangeException. Both
 * constructors and finalize keep a class-wide instance counter under the class lock.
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
 * 年クラス
 */
public class BizDateY extends AbstractBizDateY<BizDateY> {

    /** Serial Version UID */
    private static final long serialVersionUID = 20110001L;

    /** 最小値 (0年) */
    public static final BizDateY MIN_VALUE = new BizDateY(0);

    /** 最大値 (9999年) */
    public static final BizDateY MAX_VALUE = new BizDateY(9999);

    /**
     * コンストラクタ for 編暦を使った派生クラス
     *
     * @param pYear 年 (0 &lt;= pYear &lt;= 9999)
     */
    protected BizDateY(final int pYear) {
        // Rejects years outside the inherited bounds before any field is set, so every instance
        // built here carries an in-range year.
        if (pYear < MIN_INT_VALUE_YEAR || pYear > MAX_INT_VALUE_YEAR) {
            throw new DateOutOfRangeException(String.valueOf(pYear));
        }
        year_ = pYear;
        // The leap flag is computed once from the static isLeapYear(int); isLeapYear() and
        // getDaysInYear() read this cached value instead of recomputing it.
        leapYear_ = isLeapYear(year_);
        // The counter is static and shared by all threads, so the increment is done while holding
        // the class lock; finalize decrements it under the same lock.
        synchronized (BizDateY.class) {
            countOfIncetances++;
        }
    }

    /**
     * コピーコンストラクタ
     *
     * @param pBizDateY コピー元のインスタンス
     */
    protected BizDateY(final BizDateY pBizDateY){
        // Copies the already validated fields without repeating the range check.
        year_ = pBizDateY.year_;
        leapYear_ = pBizDateY.leapYear_;
        synchronized (BizDateY.class) {
            countOfIncetances++;
        }
    }

    /** 年 */
    protected final int year_;

    /** うるう年の場合は true (編暦) */
    protected final boolean leapYear_;


    /** {@inheritDoc} */
    @Override
    public int getYear() {
        return year_;
    }

    /** {@inheritDoc} */
    @Override
    public int intValue() {
        return year_;
    }

    /**
     * うるう年かどうかを判定します。
     *
     * @return うるう年の場合は true
     */
    public boolean isLeapYear() {
        return leapYear_;
    }

    /**
     * 平年かどうかを判定します。
     *
     * @return 平年の場合は true
     */
    public boolean isCommonYear() {
        return ! isLeapYear();
    }

    /**
     * この年の日数を取得します。
     *
     * @return 日数 (365 または 366)
     */
    public int getDaysInYear() {
        return isLeapYear()? 366 : 365;
    }

    /**
     * この年の年月クラスを取得します。
     *
     * @param pMonth 月
     * @return 年月クラス
     */
    public BizDateYM getBizDateYM(final int pMonth) {
        return BizDateYM.valueOf(this, pMonth);
    }

    /**
     * この年の年月日クラスを取得します。
     *
     * @param pMonth 月
     * @param pDay 日
     * @return 年月日クラス
     */
    public BizDate getBizDate(final int pMonth, final int pDay) {
        return BizDate.valueOf(this, pMonth, pDay);
    }

    /**
     * この年の年月日クラスを取得します。
     *
     * @param pMonthDay 月日クラス
     * @return 年月日クラス
     */
    public BizDate getBizDate(final BizDateMD pMonthDay) {
        return BizDate.valueOf(this, pMonthDay);
    }

    /**
     * この年の1月の年月クラスを取得します。
     *
     * @return 年月クラス
     */
    public BizDateYM getFirstMonth() {
        return BizDateYM.valueOf(this, 1);
    }

    /**
     * この年の12月の年月クラスを取得します。
     *
     * @return 年月クラス
     */
    public BizDateYM getLastMonth() {
        return BizDateYM.valueOf(this, 12);
    }

    /** {@inheritDoc} */
    @Override
    public boolean isRekijyou() {
        return isRekijyouYear(year_);
    }

    /** {@inheritDoc} */
    @Override
    public BizDateY getRekijyou() {
        // An in-range year is returned as it is; otherwise correctYear brings the year into range
        // and the result goes through valueOf, so cached and bound instances are reused.
        if (isRekijyou()) {
            return this;
        }
        // 範囲外を範囲内におさめる
        return valueOf(correctYear(year_));
    }

    /** {@inheritDoc} */
    @Override
    public GengouInfo[] getGengouInfos() {
        final List<GengouInfo> gengouList = new ArrayList<GengouInfo>(2);
        final GengouInfo[] gengouInfos = getAllGengouInfos();
        for (int i = 0; i < gengouInfos.length; i++) {
            // Both ends are inclusive and compared by year only, so a year in which one entry ends
            // and the next starts matches both; the list starts with room for two for that case.
            if (compareTo(gengouInfos[i].getStartDate().getBizDateY()) >= 0 &&
                compareTo(gengouInfos[i].getEndDate().getBizDateY()) <= 0) {
                gengouList.add(gengouInfos[i]);
            }
        }
        return gengouList.toArray(new GengouInfo[gengouList.size()]);
    }

    /** {@inheritDoc} */
    @Override
    public BizDateY getNextYear() {
        // Stepping is refused for a year that fails isRekijyou; a step beyond the upper bound
        // fails in the constructor unless it lands exactly on MAX_INT_VALUE_YEAR.
        if (!isRekijyou()) throw new InvalidDateException(this);
        return valueOf(getYear() + 1);
    }

    /** {@inheritDoc} */
    @Override
    public BizDateY getPreviousYear() {
        if (!isRekijyou()) throw new InvalidDateException(this);
        return valueOf(getYear() - 1);
    }
    /** {@inheritDoc} */
    @Override
    public BizDateY add(final BizDateSpan pSpan) {
        // Only the span's year count is applied; any months or days in the span are ignored here.
        return addYears(pSpan.getYears());
    }
    /** {@inheritDoc} */
    @Override
    public BizDateY addYears(final int pYears) {
        if (!isRekijyou()) throw new InvalidDateException(this);
        // A zero offset returns this instance without a cache lookup.
        if (pYears == 0) {
            return this;
        }
        return valueOf(year_ + pYears);
    }

    /** {@inheritDoc} */
    @Override
    public BizDateY clone() {
        return new BizDateY(this);
    }

    /** {@inheritDoc} */
    @Override
    public int compareTo(final BizDateY pBizDateY) {
        // Ordering is the plain difference of the two years, so only its sign should be relied on;
        // for example 2010 against 2012 gives -2.
        return year_ - pBizDateY.year_;
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        // The decimal year is handed to padLeftZero with width 4.
        return padLeftZero(Integer.toString(year_), 4);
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
        if (!(pObj instanceof BizDateY)) {
            return false;
        }
        final BizDateY dtY = (BizDateY) pObj;
        // hashCode serves as a quick reject before the year comparison decides equality.
        if (this.hashCode() != dtY.hashCode()) {
            return false;
        }

        if (year_ != dtY.year_) {
            return false;
        }
        return true;
    }

    /**
     * システム日付を元に処理されるべき年を取得します。<br><br>
     *
     * {@link BizDate#getSystemDate()} を元に年を求めます。
     *
     * @return {@link BizDateY}
     */
    public static BizDateY getSysDate() {
        // The year is taken from BizDate.getSystemDate() through the valueOf overload that matches
        // its type.
        return valueOf(BizDate.getSystemDate());
    }


    // ===========================================================
    // valueOf
    // ===========================================================

    // キャッシュ定数
    /** キャッシュ機構でキャッシュする年クラスの年の最小値 */
    private static final int CACHE_MIN_YEAR =
        GregorianCalendar.getInstance().get(Calendar.YEAR) -
        BizDateConfig.getInstance().getBizDateYCachePastYears();

    /** キャッシュ機構でキャッシュする年クラスの年の最大値 */
    private static final int CACHE_MAX_YEAR =
        GregorianCalendar.getInstance().get(Calendar.YEAR) +
        BizDateConfig.getInstance().getBizDateYCacheFutureYears();

    /** キャッシュ機構でキャッシュされる編暦クラス */
    private static final BizDateY[] cache__ = new BizDateY[CACHE_MAX_YEAR - CACHE_MIN_YEAR + 1];

    /**
     * BizDateYインスタンスを生成します。
     *
     * @param pYear 年 (0 &lt;= pYear &lt;= 9999)
     * @return BizDateY
     */
    public static BizDateY valueOf(final int pYear) {
        // The exact bounds return the shared constants before the cache is consulted.
        if(pYear == MIN_INT_VALUE_YEAR) return MIN_VALUE;
        if(pYear == MAX_INT_VALUE_YEAR) return MAX_VALUE;

        // キャッシュから
        if (pYear >= CACHE_MIN_YEAR &&
            pYear <= CACHE_MAX_YEAR) {
            // The cache window runs from the current calendar year minus the configured past years
            // to the current year plus the configured future years, fixed when the class loads;
            // for example, with a lower bound of 1990, year 2000 uses slot 10.
            final int i = pYear - CACHE_MIN_YEAR;

            // 生成
            if (null == cache__[i]) {
                // A slot is filled on its first request and returned on later ones.
                cache__[i] = new BizDateY(pYear);
            }
            return cache__[i];
        }
        // Years outside the cache window get a fresh instance on each call.
        return new BizDateY(pYear);
    }

    /**
     * BizDateYを和暦指定で生成します。
     *
     * @param pGengou 元号記号
     * @param pYearW 和暦年 (1 &lt;= pYearW &lt;= 元号有効期間年数)
     * @return BizDateY
     * @throws WarekiOutOfRangeException 対応する元号が存在しない場合
     * @throws DateOutOfRangeException pYear &lt; 0 または pYear &gt; 9999 の場合
     */
    public static BizDateY valueOf(final String pGengou, final int pYearW) {
        // getGengouInfo resolves the symbol first and getYear maps the era and era year to a year;
        // the result is returned only when that info's isInGengou accepts it, and otherwise
        // WarekiOutOfRangeException names the pair.
        final GengouInfo gengou = getGengouInfo(pGengou);
        final BizDateY y = valueOf(getYear(pGengou, pYearW));
        if (gengou.isInGengou(y)) {
            return y;
        } else {
            throw new WarekiOutOfRangeException(pGengou + "." + pYearW);
        }
    }

    /**
     * 文字列から編年クラスを作成します。<br>
     * 解析に失敗すると例外がスローされます。
     *
     * @param pDate 日付文字列
     * @return 編暦クラス
     */
    public static BizDateY valueOf(final String pDate) {
        // DateParser splits the text into era, year, month and day parts; only the era and the
        // year are used here.
        final String[] result = new DateParser(pDate).parse();
        if (null == result) {return null;}
        final String gengou = result[0];

        // For null or blank text, parse yields four nulls, so Integer.parseInt receives null and
        // throws NumberFormatException.
        final int year = Integer.parseInt(result[1]);
        // チェック
        if (year < MIN_INT_VALUE_YEAR || year > MAX_INT_VALUE_YEAR){
            // The same numeric bounds apply whether or not an era part was given.
            throw new DateOutOfRangeException(pDate);
        }

        // Without an era part the number is a plain year; with one it is treated as an era year
        // and checked by valueOf(String, int).
        if (null == gengou) {
            return valueOf(year);
        } else {
            return valueOf(gengou, year);
        }
    }

    /**
     * {@link Calendar}からの変換<br>
     * 指定日の年をBizDateYに変換して返す
     *
     * @param pCalendar Calendar
     * @return BizDateY
     */
    public static BizDateY valueOf(final Calendar pCalendar) {
        // Only the YEAR field is used; the month and day of the calendar are ignored.
        return valueOf(pCalendar.get(Calendar.YEAR));
    }

    /**
     * {@link Date}からの変換<br>
     * 指定日の年をBizDateYに変換して返す
     *
     * @param pDate Date
     * @return BizDateY
     */
    public static BizDateY valueOf(final Date pDate) {
        // A GregorianCalendar in the default time zone is used, so the year of an instant near New
        // Year depends on the JVM time zone.
        final Calendar cal = new GregorianCalendar();
        cal.setTime(pDate);
        return valueOf(cal);
    }


    // ===========================================================
    // 内部メソッド実装
    // ===========================================================

    /** {@inheritDoc} */
    @Override
    protected Object readResolve() throws ObjectStreamException {
        // Deserialized objects are swapped for the valueOf result, so bound years come back as
        // MIN_VALUE or MAX_VALUE and cached years as the shared cache entry.
        return BizDateY.valueOf(getYear());
    }

    /** {@inheritDoc} */
    @Override
    protected Date toDateImpl() {
        // The deprecated Date constructor takes the year minus 1900 and a zero-based month, so
        // 2011 becomes (111, 0, 1), which is January 1 at local midnight.
        return new Date(getYear() - 1900, 0, 1);  // 年,月,日
    }


    /**
     * インスタンスの生成総数を取得します。<br>
     * このメソッドはdeprecatedです。
     *
     * @return インスタンスの生成総数
     */
    @Deprecated
    public static long getCount() {
        // Reads the counter without the lock; the value counts constructions minus finalizations,
        // including MIN_VALUE and MAX_VALUE.
        return countOfIncetances;
    }

    private static long countOfIncetances;

    @Override
    protected void finalize() throws Throwable {
        // Runs when the garbage collector finalizes an instance and undoes that instance's
        // constructor increment.
        synchronized (BizDateY.class) {
            countOfIncetances--;
        }
    }

}
