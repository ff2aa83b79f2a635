package jp.co.ixdenix.swak.date;

import java.io.ObjectStreamException;
import java.io.Serializable;

import jp.co.ixdenix.swak.date.exception.InvalidDateException;

/**
 * Abstract class of other BizDate classes.<br/>
 * If it is necessary to implement another date class, inherit this abstract class.<br/>
 * Implementations are Serializable.<br/>
 */
public abstract class AbstractBizDate<T extends AbstractBizDate<?>> implements Serializable, Comparable<T>, Cloneable {

    /**
     * serialVersionUID.
     */
    private static final long serialVersionUID = 20110001L;

    /**
     * MAX : 9999<br/>
     * Maximum year integer value of BizDate (excluding dates).
     */
    protected static final int MAX_INT_VALUE_YEAR = 9999;

    /**
     * MAX : 99<br/>
     * Maximum monthly integer value of BizDate (excluding dates).
     */
    protected static final int MAX_INT_VALUE_MONTH = 99;

    /**
     * MAX : 99<br/>
     * Maximum day integer value of BizDate (excluding dates).
     */
    protected static final int MAX_INT_VALUE_DAY = 99;

    /**
     * MAX : 999999<br/>
     * Maximum YearMonth integer value of BizDate (not including day).
     */
    protected static final int MAX_INT_VALUE_YEARMONTH = MAX_INT_VALUE_YEAR * 100 + MAX_INT_VALUE_MONTH;

    /**
     * MAX : 99999999<br/>
     * Maximum YearMonthDay integer value of BizDate class.
     */
    protected static final int MAX_INT_VALUE_YEARMONTHDAY = MAX_INT_VALUE_YEARMONTH * 100 + MAX_INT_VALUE_DAY;

    /**
     * MIN : 0<br/>
     * Minimum year integer value of BizDate (excluding dates).
     */
    protected static final int MIN_INT_VALUE_YEAR = 0;

    /**
     * MIN : 0<br/>
     * Minimum monthly integer value of BizDate class.
     */
    protected static final int MIN_INT_VALUE_MONTH = 0;

    /**
     * MIN : 0<br/>
     */
    protected static final int MIN_INT_VALUE_DAY = 0;

    /**
     * MIN : 0<br/>
     * Minimum YearMonth integer value of BizDate class (excluding dates).
     */
    protected static final int MIN_INT_VALUE_YEARMONTH = MIN_INT_VALUE_YEAR * 100 + MIN_INT_VALUE_MONTH;

    /**
     * MIN : 0<br/>
     * Minimum YearMonthDay integer value of BizDate class.
     */
    protected static final int MIN_INT_VALUE_YEARMONTHDAY = MIN_INT_VALUE_YEARMONTH * 100 + MIN_INT_VALUE_DAY;

    /**
     * MAX : 9999
     */
    protected static final int MAX_INT_VALUE_VALID_YEAR = 9999;

    /**
     * MAX : 12
     */
    protected static final int MAX_INT_VALUE_VALID_MONTH = 12;

    /**
     * MAX : 31
     */
    protected static final int MAX_INT_VALUE_VALID_DAY = 31;

    /**
     * MAX : 999912
     */
    protected static final int MAX_INT_VALUE_VALID_YEARMONTH = MAX_INT_VALUE_VALID_YEAR * 100 + MAX_INT_VALUE_VALID_MONTH;

    /**
     * MAX : 99991231
     */
    protected static final int MAX_INT_VALUE_VALID_YEARMONTHDAY = MAX_INT_VALUE_VALID_YEARMONTH * 100 + MAX_INT_VALUE_VALID_DAY;

    /**
     * MIN : 1
     */
    protected static final int MIN_INT_VALUE_VALID_YEAR = 1;

    /**
     * MIN : 1
     */
    protected static final int MIN_INT_VALUE_VALID_MONTH = 1;

    /**
     * MIN : 1
     */
    protected static final int MIN_INT_VALUE_VALID_DAY = 1;

    /**
     * MIN : 101
     */
    protected static final int MIN_INT_VALUE_VALID_YEARMONTH = MIN_INT_VALUE_VALID_YEAR * 100 + MIN_INT_VALUE_VALID_MONTH;

    /**
     * MIN : 10101
     */
    protected static final int MIN_INT_VALUE_VALID_YEARMONTHDAY = MIN_INT_VALUE_VALID_YEARMONTH * 100 + MIN_INT_VALUE_VALID_DAY;

    /**
     * 1-12の月に対する,1月1日からの日数 [閏年判定 (0...平年 1..閏年)][対応する月]<br/>
     */
    protected static final int[][] DAY_OF_YEARS = { {0,31,59,90,120,151,181,212,243,273,304,334,365},
                                                {0,31,60,91,121,152,182,213,244,274,305,335,366} };

    /**
     * 1-12の月に対する,その月の日数 [閏年判定 (0...平年 1..閏年)][対応する月]
     */
    protected static final int[][] DAYS_IN_MONTHS = { {0,31,28,31,30,31,30,31,31,30,31,30,31},
                                                  {0,31,29,31,30,31,30,31,31,30,31,30,31} };

    /**
     * Leading [zero (0)] padding.
     * @param pValue String whose length is filled up to pLength with 0 from the head.
     * @param pLength Length of character number to be return.
     * @return 0 and the character was done zero padding is return.
     */
    protected static String padLeftZero(String pValue, int pLength) {

        // When it is not lack of length, it is return as it is.
        if(pValue.length() >= pLength) {
            // Input at or beyond the length is returned unchanged, never truncated. A null value
            // throws NullPointerException at length().
            return pValue;
        }

        // 0 It refills from a head.
        StringBuilder sb = new StringBuilder(pValue);
        // Inserts one '0' per missing character. Example: ("7", 3) gives "007".
        for(int i = pLength - pValue.length(); i > 0; i--) {
            sb.insert(0, '0');
        }
        return sb.toString();
    }

    // -----------------------------------------------------------------------
    // Static Utility ----------------------------------------------------------------- Start
    // -----------------------------------------------------------------------
    /**
     * Does it return the leap year?<br/>
     * Specification of the leap year<br/>
     * 1. When it is not a multiple of 4, it is not leap year.<br/>
     * 2. When it is not a multiple of 100, it is leap year.<br/>
     * 3. When is not multiple of 400, it is not leap year.<br/>
     * 4. Leap year in other cases.<br/>
     * @param pYear Year.
     * @return Is it a leap year?
     */
    public static boolean isLeapYear(int pYear) {

        // 1. When it is not a multiple of 4, it is not leap year.
        if(pYear % 4 != 0) {
            // The checks must run in this order: the 100 rule only overrides the 4 rule, and the
            // 400 rule only overrides the 100 rule. Example: 2023 is not leap, 2024 is, 1900 is
            // not, 2000 is. Year 0 counts as leap.
            return false;
        }

        // 2. When it is not a multiple of 100, it is leap year.
        if(pYear % 100 != 0) {
            return true;
        }

        // 3. When is not multiple of 400, it is not leap year.
        if(pYear % 400 != 0) {
            return false;
        }

        // 4. Leap year in other cases.
        return true;
    }

    /**
     * 月における、その月の月末日を返す。
     * 2月における閏年処理も考慮されている。
     * @param pYear 西暦年。
     * @param pMonth 月。
     * @return 日。
     * @throws InvalidDateException 年月が暦上の範囲外の場合。
     */
    public static int getDaysInMonth(int pYear, int pMonth) {

        // 西暦年月の検証。
        if(!isRekijyouYearMonth(pYear, pMonth)) {
            // Checked before indexing the table: month 0 would hit the placeholder 0 column, and
            // months past 12 would throw ArrayIndexOutOfBoundsException.
            throw new InvalidDateException(pYear + "/" + pMonth);
        }

        // Only February uses the leap row; every other month has the same length in both rows.
        // Column 0 is a placeholder so months 1 to 12 index directly. Example: (2024, 2) gives 29,
        // (2023, 2) gives 28, (2023, 4) gives 30.
        return DAYS_IN_MONTHS[pMonth == 2 ? (isLeapYear(pYear) ? 1 : 0) : 0][pMonth];
    }

    /**
     * 月における、その月の月末日を返す。
     * 2月は29日とする。
     * @param pMonth 月。
     * @return 日。
     * @throws InvalidDateException 月が暦上の範囲外の場合。
     */
    public static int getDaysInMonth(int pMonth) {

        // 擬似月情報の検証。
        if(!isRekijyouMonth(pMonth)) {
            // Same guard as the two-argument form; no year is needed because February is fixed at
            // 29.
            throw new InvalidDateException(pMonth);
        }

        // 2月=29 固定
        return DAYS_IN_MONTHS[1][pMonth];
    }

    // -----------------------------------------------------------------------
    // Static Utility ----------------------------------------------------------------- End
    // -----------------------------------------------------------------------

    // -----------------------------------------------------------------------
    // Calendar Validation ----------------------------------------------------------------- Start
    // -----------------------------------------------------------------------
    /**
     * 暦上の範囲で有効かどうかを返す。<br/>
     * この暦日付クラスを利用する上で暦上正しいかどうかはこのメソッドにより判定される。
     * @return boolean この暦日付クラスの表現する日付が暦上存在しうる場合true
     */
    public abstract boolean isRekijyou();

    /**
     * 指定した年が暦上の範囲で有効かどうかを返す。<br/>
     * @param pYear 西暦年
     * @return boolean 暦上正しい年の場合 true
     */
    public static boolean isRekijyouYear(int pYear) {
        return pYear >= MIN_INT_VALUE_VALID_YEAR && pYear <= MAX_INT_VALUE_VALID_YEAR;
    }

    /**
     * 指定した年月が暦上の範囲で有効かどうかを返す。<br/>
     * 
     * @param pYear 西暦年
     * @param pMonth 月
     * @return boolean 暦上正しい年月の場合 true
     */
    public static boolean isRekijyouYearMonth(int pYear, int pMonth) {
        // Both month bounds are inclusive; the year check runs first.
        return isRekijyouYear(pYear) && pMonth >= MIN_INT_VALUE_VALID_MONTH && pMonth <= MAX_INT_VALUE_VALID_MONTH;
    }

    /**
     * 指定した月が暦上の範囲で有効かどうかを返す。<br/>
     * @param pMonth 月
     * @return boolean 暦上正しい月の場合 true
     */
    public static boolean isRekijyouMonth(int pMonth) {
        return pMonth >= MIN_INT_VALUE_VALID_MONTH && pMonth <= MAX_INT_VALUE_VALID_MONTH;
    }

    /**
     * 指定した月日が暦上の範囲で有効かどうかを返す。<br/>
     * 
     * @param pMonth 月
     * @param pDay 日
     * @return boolean 暦上正しい月日の場合 true
     */
    public static boolean isRekijyouMonthDay(int pMonth, int pDay) {
        // The && short-circuits, so an invalid month returns false instead of reaching
        // getDaysInMonth, which would throw. No year is known, so February's limit is 29 and 2/29
        // is always accepted.
        return isRekijyouMonth(pMonth) && pDay >= MIN_INT_VALUE_VALID_DAY && pDay <= getDaysInMonth(pMonth);
    }

    /**
     * 指定した日が暦上の範囲で有効かどうかを返す。<br/>
     * @param pYear 西暦年
     * @param pMonth 月
     * @param pDay 日
     * @return boolean 暦上正しい場合 true
     */
    public static boolean isRekijyouDay(int pYear, int pMonth, int pDay) {
        // Same short-circuit: an out-of-range year or month yields false rather than an
        // InvalidDateException. Here February's limit depends on the year.
        return isRekijyouYearMonth(pYear, pMonth) && pDay >= MIN_INT_VALUE_VALID_DAY && pDay <= getDaysInMonth(pYear, pMonth);
    }

    /**
     * 暦上の範囲でこの暦日付と同値のクラスインスタンスを返す。<br/>
     * 
     * @return T この日付の暦日付クラスインスタンス
     */
    public abstract T getRekijyou();

    /**
     * 指定した年を暦上の範囲で補正して返す。<br/>
     * 
     * @return int 年
     */
    public static int correctYear(int pYear) {
        // Clamps into 1..9999. Example: 0 becomes 1, 12000 becomes 9999.
        if(pYear < MIN_INT_VALUE_VALID_YEAR) {
            return MIN_INT_VALUE_VALID_YEAR;
        }
        if(pYear > MAX_INT_VALUE_VALID_YEAR) {
            return MAX_INT_VALUE_VALID_YEAR;
        }
        return pYear;
    }

    /**
     * 指定した月を暦上の範囲で補正して返す。<br/>
     * 
     * @return int 月
     */
    public static int correctMonth(int pMonth) {
        // Clamps into 1..12. Example: 0 becomes 1, 13 becomes 12.
        if(pMonth < MIN_INT_VALUE_VALID_MONTH) {
            return MIN_INT_VALUE_VALID_MONTH;
        }
        if(pMonth > MAX_INT_VALUE_VALID_MONTH) {
            return MAX_INT_VALUE_VALID_MONTH;
        }
        return pMonth;
    }

    /**
     * 指定した年月に対する日を補正して返す。<br/>
     * @param pYear
     * @param pMonth
     * @param pDay
     * @return 補正された日
     */
    public static int correctDay(int pYear, int pMonth, int pDay) {
        // A day below 1 becomes 1 without looking at the year or month.
        if(pDay < MIN_INT_VALUE_VALID_DAY) {
            return MIN_INT_VALUE_VALID_DAY;
        }
        // Year and month are clamped before the lookup so getDaysInMonth never throws. Example:
        // correctDay(2023, 2, 31) gives 28, and correctDay(2023, 13, 40) uses December and gives
        // 31.
        int lastDay = getDaysInMonth(correctYear(pYear), correctMonth(pMonth));
        if(pDay > lastDay) {
            return lastDay;
        }
        return pDay;
    }

    /**
     * 擬似年月に対して与えられた日を補正する。
     * 暦日付クラスにおける年月に対しては使用しない。
     * @param pMonth 補正なしの月
     * @param pDay 補正なしの日
     * @return 補正された日
     */
    public static int correctDay(int pMonth, int pDay) {
        int month = correctMonth(pMonth);
        // The floor here is MIN_INT_VALUE_DAY, which is 0, not the calendar minimum 1, so day 0 is
        // kept and negative days become 0. The month is clamped to 1..12 first, so
        // getDaysInMonth(int) cannot throw.
        if(pDay < MIN_INT_VALUE_DAY) {
            return MIN_INT_VALUE_DAY;
        }
        // February's ceiling is always 29 here, whatever the year. Example: correctDay(2, 30)
        // gives 29, correctDay(4, 31) gives 30.
        if(pDay > getDaysInMonth(month)) {

            // pMonthに対する閏年判定は行わない。
            return getDaysInMonth(month);
        }
        return pDay;
    }

    /**
     * 暦日付がある年の日数を返す。
     * @param pYear 西暦年
     * @return 日数(366 or 365)
     */
    public static int getDaysInYear(int pYear) {
        // Example: 2024 gives 366, 2100 gives 365.
        return isLeapYear(pYear) ? 366 : 365;
    }

    /**
     * 年月日から年単位の日数を返す。<br/>
     * 
     * @param pYear 年
     * @param pMonth 月
     * @param pDay 日
     */
    public static int getDayOfYear(int pYear, int pMonth, int pDay) {

        // 年月日検証
        if(!isRekijyouDay(pYear, pMonth, pDay)) {
            // Invalid dates throw rather than returning an ordinal outside 1 to 366.
            throw new InvalidDateException(pYear + "/" + pMonth + "/" + pDay);
        }

        // DAY_OF_YEARS[row][m-1] is the number of days before month m begins, so adding the day
        // gives a 1-based ordinal. Example: 2024-03-01 is in a leap year, so 60 + 1 = 61;
        // 2023-03-01 gives 59 + 1 = 60; 2023-12-31 gives 334 + 31 = 365.
        return DAY_OF_YEARS[isLeapYear(pYear) ? 1 : 0][pMonth - 1] + pDay;
    }

    // -----------------------------------------------------------------------
    // Calendar Validation  ----------------------------------------------------------------- End
    // -----------------------------------------------------------------------

    /**
     * 暦日付値に指定した日付間隔で加算をした暦日付クラスインスタンスを返す。<br/>
     * 実装クラスの数字範囲を超える年月日を指定した場合の挙動は各実装による。
     * @param bizSpan 加算する日付間隔
     * @return T 加算後の暦日付インスタンス
     */
    public abstract T add(BizDateSpan bizSpan);

    /**
     * この暦日付をint型数値として保持するとき、その値を返す。<br/>
     * @return 暦日付int型数字　<br/>
     */
    public abstract int intValue();

    // -----------------------------------------------------------------------
    //  Object  ----------------------------------------------------------------- Start
    // -----------------------------------------------------------------------

    /**
     * このクラスをもう一つ作成し、すべてのフィールドを同じ値に設定する。
     * @return 新しいこのクラス。
     */
    @Override
    public abstract T clone();

    /**
     * このインスタンスのハッシュ値を返す値。
     * ハッシュ値はintValue()に定義される値となる。
     * @return ハッシュ値。
     */
    @Override
    public int hashCode() {
        // Instances with the same intValue always hash the same, including instances of different
        // subclasses.
        return intValue();
    }

    /**
     * Serializable interface による直列化を行う場合にこのメソッドを実装すること。<br/>
     * @return instance AbstractBizDate型インスタンス(実体)
     * @throws ObjectStreamException
     */
    protected abstract Object readResolve() throws ObjectStreamException;

    // -----------------------------------------------------------------------
    // Object --------------------------------------------------------------------- End
    // -----------------------------------------------------------------------

}
