/*
 * Represents a date held as a year-month object plus a day number. The day may be any value from 0
 * to 99, so dates that are not on the calendar can exist, and isRekijyou tells them apart. Every
 * factory ends in valueOf(BizDateYM, int). That method returns shared instances for the four
 * boundary dates and for calendar days inside a cache window of years. Date arithmetic uses the
 * parent's DAY_OF_YEARS table. Holiday and business-day checks go to HolidayGroup objects, which
 * are loaded lazily into a shared map. The system date is the clock, optionally shifted by offsets
 * read per thread from a properties file.
 */
package jp.co.ixdenix.swak.date;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectStreamException;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import jp.co.ixdenix.swak.core.logger.LoggerFactory;
import jp.co.ixdenix.swak.core.thread.ThreadLocalContext;
import jp.co.ixdenix.swak.date.exception.BizDateConfigurationException;
import jp.co.ixdenix.swak.date.exception.DateOutOfRangeException;
import jp.co.ixdenix.swak.date.exception.DateParseException;
import jp.co.ixdenix.swak.date.exception.InvalidDateException;
import jp.co.ixdenix.swak.date.exception.NoHolidayGroupFoundException;
import jp.co.ixdenix.swak.date.exception.WarekiOutOfRangeException;

import org.slf4j.Logger;

/**
 * ビジネス日付クラスです。日付の前後計算や休日判定などを行います。
 * 
 * <p>不変クラスです。</p>
 * 
 */
public class BizDate extends
		AbstractBizDateY<BizDate>{

	private static final long serialVersionUID = 20110001L;

	/**
	 * ロガーです。
	 */
	private static final Logger logger = LoggerFactory.getLogger(BizDate.class);

	/**
	 * 年用乗数
	 */
	protected static final int MULTIPLIER_YEAR = 10000;

	/**
	 * 月用乗数
	 */
	protected static final int MULTIPLIER_MONTH = 100;

	/**
	 * 最少値日付です。
	 */
	public static final BizDate MIN_VALUE = new BizDate(0);

	/**
	 * 最大値日付です。
	 */
	public static final BizDate MAX_VALUE = new BizDate(99999999);

	/**
	 * 最小値有効日付です。
	 */
	public static final BizDate MIN_VALID_DATE = new BizDate(10101);

	/**
	 * 最大値有効日付です。
	 */
	public static final BizDate MAX_VALID_DATE = new BizDate(99991231);

	/**
	 * <p>日付の順序を規定するComparatorです。</p> 
	 * 
	 */
	public static final Comparator<BizDate> DT_ASC_COMPARATOR = new Comparator<BizDate>(){

				@Override
						public int compare(final BizDate pDT1,
								final BizDate pDT2){
					// Delegates to compareTo, so dates are ordered by year-month first and then by
					// day. A null argument on either side ends in a NullPointerException.
					return pDT1.compareTo(pDT2);
				}
			};

	/**
	 * 休日コードごとの休日グループのMapです。
	 */
	private static volatile Map<String, HolidayGroup> holidayGroupMap_ = null;

	/**
	 * システムテスト日付についてディスクから値を読み取る間隔(ms)です。
	 */
	private static final int SYSDATE_DAT_MODIFY_CHECK_INTERVAL = 1000;// ms

	/**
	 * システムテスト日付設定情報をThreadLocalContextに保持するための識別キーです。
	 */
	private static final String THREAD_LOCAL_CONTEXT_KEY_SYSDATE_DAT = "TestSysDate";

	/** yyyyMMddHHmmssでフォーマットするDateFormatです。 */
	private static final Format fmtSysDateTime__;

	/** yyyyMMddHHmmssSSSでフォーマットするDateFormatです。 */
	private static final Format fmtSysDateTimeMilli__;

	/**
	 * 
	 * システムテスト用日付の設定情報です。
	 * 
	 */
	private static class TestSysDate{

		/** SystemDateを設定したファイルについて前回の読み取り時間(ms)です。 */
		long lastChecked;

		/** SystemDateを設定したファイルの最終更新システムタイム(ms)です。 */
		long lastModified;

		/** 日付のオフセットを設定したかどうかです。 */
		boolean useTestSysDate;

		/** SysDateのオフセット日付です。 */
		BizDateSpan offsetDate;

		/** SysDateのオフセット時間です。 */
		int offsetHours;

		/** SysDateのオフセット分です。 */
		int offsetMinutes;

		/** SysDateのオフセット秒です。 */
		int offsetSeconds;

		/**
		 * コンストラクタです。
		 * 
		 */
		TestSysDate(){
			super();
			// A zero lastChecked makes the first getTestSysDate call on a thread pass the interval
			// check. A zero lastModified makes any existing file count as newer, so the first
			// check always reads it.
			lastChecked    = 0;
			lastModified   = 0;
			useTestSysDate = false;
			offsetDate     = null;
			offsetHours    = 0;
			offsetMinutes  = 0;
			offsetSeconds  = 0;
		}
	}

	static{
		// Registers one ThreadLocal under the key only when it is absent. Each thread then keeps
		// its own TestSysDate, which getTestSysDateDat fetches later.
		if (!ThreadLocalContext.contains(THREAD_LOCAL_CONTEXT_KEY_SYSDATE_DAT)){
			ThreadLocalContext.put(THREAD_LOCAL_CONTEXT_KEY_SYSDATE_DAT, new ThreadLocal<TestSysDate>());
		}
		// SimpleDateFormat keeps internal state while it formats. For that reason getSysDateTime
		// and getSysDateTimeMilli lock on these shared instances before each use.
		fmtSysDateTime__ = new SimpleDateFormat("yyyyMMddHHmmss");
		fmtSysDateTimeMilli__ = new SimpleDateFormat("yyyyMMddHHmmssSSS");
	}

	/** 年月です。 */
	protected final BizDateYM yearMonth_;

	/** 日です。 */
	protected final int day_;

	/** インスタンス数のカウンタです。 */
	private static long countOfIncetances;

	/** デフォルトの休日コードです。 */
	private static String defaultHolidayCode__ = null;

	/**
	 * コンストラクタです。
	 * 
	 * @param pBizDate 複製元の日付
	 */
	protected BizDate(final BizDate pBizDate){
		super();
		// The copy shares the source's year-month object rather than building a new one. Like
		// every constructor, it increments the instance counter.
		yearMonth_ = pBizDate.getBizDateYM();
		day_       = pBizDate.day_;
		addCount(1);
	}

	/**
	 * コンストラクタです。
	 * 
	 * @param pDate 年日 YYYYMMDDで表現される日付
	 */
	protected BizDate(final int pDate){
		super();
		// Splits a packed YYYYMMDD number. For example, 20240315 gives year 2024, month 3 and day
		// 15, and 99999999 gives 9999, 99 and 99. For non-negative input the day is always 0 to
		// 99.
		yearMonth_ = BizDateYM.valueOf(pDate / MULTIPLIER_YEAR, (pDate % MULTIPLIER_YEAR) / MULTIPLIER_MONTH);
		day_       = pDate % MULTIPLIER_MONTH;
		addCount(1);
	}

	/**
	 * コンストラクタです。
	 * 
	 * @param yearMonth 年月
	 * @param pDay      日 1に始まる整数
	 * @exception DateOutOfRangeException 日が0～99の範囲外の場合
	 */
	protected BizDate(final BizDateYM yearMonth, final int pDay) throws DateOutOfRangeException{
		super();
		// Only the 0 to 99 range is checked, not whether the day exists in that month. For
		// example, day 31 in February is accepted, and day 100 throws with the text "2024/1/100".
		if (pDay < 0
			|| pDay > MULTIPLIER_MONTH - 1){
			throw new DateOutOfRangeException((yearMonth.getYear()) + "/" + (yearMonth.getMonth()) + "/" +   (pDay));
		}
		yearMonth_ = yearMonth;
		day_ = pDay;
		addCount(1);
	}

	/**
	 * 年を返却します。
	 * 
	 * @return BizDateYを返却します。
	 */
	public BizDateY getBizDateY(){
		return yearMonth_.getBizDateY();
	}

	/**
	 * 年月を返却します。
	 * 
	 * @return BizDateYMを返却します。
	 */
	public BizDateYM getBizDateYM(){
		return yearMonth_;
	}

	/**
	 * 月日を返却します。
	 * 
	 * @return BizDateMDを返却します。
	 */
	public BizDateMD getBizDateMD(){
		// Builds a month-day pair from this date's month and day, dropping the year.
		return BizDateMD.valueOf(this.getMonth(), this.getDay());
	}

	/**
	 * 年を返却します。
	 * 
	 * @return y 年
	 */
	@Override
	public int getYear(){
		return yearMonth_.getYear();
	}

	/**
	 * 月を返却します。
	 * 
	 * @return m 月 1始まりの整数
	 */
	public int getMonth(){
		return yearMonth_.getMonth();
	}

	/**
	 * 日を返却します。
	 * 
	 * @return d 日 1始まりの整数
	 */
	public int getDay(){
		return day_;
	}

	/**
	 * この日付を含む年号の一覧を返却します。
	 * 
	 * @return 年号情報の配列を返却します。
	 */
	@Override
	public GengouInfo[] getGengouInfos(){

		// Keeps every era whose inclusive start and end dates bracket this date. The result is an
		// empty array when none matches.
		final List<GengouInfo> gengouList = new ArrayList<GengouInfo>(2);
		final GengouInfo[] gengouInfos = this.getAllGengouInfos();
		for (int i = 0; i < gengouInfos.length; i++){
			if (compareTo(gengouInfos[i].getStartDate()) >= 0
				&& compareTo(gengouInfos[i].getEndDate()) <= 0){
				gengouList.add(gengouInfos[i]);
			}
		}
		return gengouList.toArray(new GengouInfo[gengouList.size()]);
	}

	/**
	 * 設定されているデフォルトの休日パターンコードにおいて、このインスタンスの休日区分を計算して返却します。非休日の場合、nullが返却されます。
	 * 
	 * @return 休日区分を返却します。
	 */
	public HolidayPattern getHolidayInfo(){
		// Passing null makes the lookup fall back to the default holiday code inside
		// getHolidayGroup.
		return getHolidayInfo((String)null);
	}

	/**
	 * このインスタンスの休日区分を指定された休日パターンコードにおいて計算して返却します。非休日の場合、nullが返却されます。
	 * 
	 * @param holidayCode 休日パターンコード
	 * @return 休日区分を返却します。
	 * @exception NoHolidayGroupFoundException 指定された休日パターンコードが存在しない場合
	 */
	public HolidayPattern getHolidayInfo(final String holidayCode){
		// isHoliday throws for a non-calendar date or an unknown code. Because of that, the group
		// fetched on the next line is found, and it is only consulted for dates that are holidays.
		if (!isHoliday(holidayCode)){
			return null;
		}
		return getHolidayGroup(holidayCode).getHolidayInfo(this);
	}

	/**
	 * インスタンスの暦上日判定を行います。
	 * 
	 * @see jp.co.ixdenix.swak.date.AbstractBizDateY#isRekijyou()
	 * @return 暦上日の場合にtrue、非暦上日の場合にfalseを返却します。
	 */
	@Override
	public boolean isRekijyou(){
		return isRekijyouDay(getYear(), getMonth(), day_);
	}

	/**
	 * 曜日を計算して返却します。
	 * 
	 * @return 曜日を返却します。
	 * @exception InvalidDateException 非暦上日の場合
	 */
	public DayOfWeek getDayOfWeek(){

		// The weekday is computed only for real calendar dates.
		if (!isRekijyou()){
			throw new InvalidDateException(this);
		}

		int m = getMonth();
		final int q = getDay();
		int j, k;

		// This is Zeller's congruence. January and February are treated as months 13 and 14 of the
		// previous year, with j as the century and k as the year within the century.
		if (m <= 2){
			m += 12;
			j = (getYear() - 1) / 100;
			k = (getYear() - 1) % 100;
		}
		else{
			j = getYear() / 100;
			k = getYear() % 100;
		}
		// For 15 March 2024, q=15, m=3, j=20 and k=24. The sum is 15+10+24+6+5+100=160, and 160
		// mod 7 is 6. The scale runs 1 for Sunday to 6 for Friday.
		int h = (q + (((m + 1) * 26) / 10) + k + (k / 4) + (j / 4) + j * 5) % 7;
		// Zeller's 0 stands for Saturday. It is mapped to 7, so DayOfWeek.valueOf always receives
		// 1 to 7.
		if (h == 0){
			h = 7;
		}

		return DayOfWeek.valueOf(h);

	}

	/**
	 * 翌日を返却します。
	 * 
	 * @return 翌日を返却します。
	 * @exception InvalidDateException 非暦上日の場合
	 */
	public BizDate getNextDay(){
		if (!isRekijyou()){
			throw new InvalidDateException(this);
		}
		// Moves within the month while a following day exists. For example, 28 Feb 2024 goes to 29
		// Feb because February 2024 has 29 days, and 29 Feb rolls to the first day of March.
		if (getDay() < getBizDateYM().getDaysInMonth()){
			return BizDate.valueOf(getBizDateYM(), getDay() + 1);
		}
		else{
			return getBizDateYM().getNextMonth().getFirstDay();
		}
	}

	/**
	 * 前日を返却します。
	 * 
	 * @return 前日を返却します。
	 * @exception InvalidDateException 非暦上日の場合
	 */
	public BizDate getPreviousDay(){
		if (!isRekijyou()){
			throw new InvalidDateException(this);
		}
		// Day 1 rolls back to the last day of the previous month, for example 1 Mar 2024 to 29 Feb
		// 2024.
		if (getDay() > 1){
			return BizDate.valueOf(getBizDateYM(), getDay() - 1);
		}
		else{
			return getBizDateYM().getPreviousMonth().getLastDay();
		}
	}

	/**
	 * 指定された日付に対し、次月の同日を返却します。
	 * 
	 * @return BizDate 次月の同日を返却します。
	 * @exception InvalidDateException 年月が暦上でない場合
	 */
	public BizDate getNextMonth(){
		// Only the year-month is checked. The day is carried over unchanged, so 31 Jan becomes 31
		// Feb, and that is not corrected here.
		if (!getBizDateYM().isRekijyou()){
			throw new InvalidDateException(this);
		}
		return BizDate.valueOf(getBizDateYM().getNextMonth(), getDay());
	}

	/**
	 * 指定された日付に対し、前月の同日を返却します。
	 * 
	 * @return BizDate 前月の同日を返却します。
	 * @exception InvalidDateException 年月が暦上でない場合
	 */
	public BizDate getPreviousMonth(){
		if (!getBizDateYM().isRekijyou()){
			throw new InvalidDateException(this);
		}
		return BizDate.valueOf(getBizDateYM().getPreviousMonth(), getDay());
	}

	/**
	 * 指定された日付に対し、翌年の同月日を返却します。
	 * 
	 * @return BizDate 翌年の同月日を返却します。
	 * @exception InvalidDateException 年が暦上でない場合
	 */
	@Override
	public BizDate getNextYear(){
		// The month and day are kept, so 29 Feb 2024 gives 29 Feb 2025 without correction.
		if (!getBizDateY().isRekijyou()){
			throw new InvalidDateException(this);
		}
		return BizDate.valueOf(this.getBizDateY().getNextYear(), this.getBizDateMD());
	}

	/**
	 * 指定された日付に対し、前年の同月日を返却します。
	 * 
	 * @return BizDate 前年の同月日を返却します。
	 * @exception InvalidDateException 年が暦上でない場合
	 */
	@Override
	public BizDate getPreviousYear(){
		if (!getBizDateY().isRekijyou()){
			throw new InvalidDateException(this);
		}
		return BizDate.valueOf(this.getBizDateY().getPreviousYear(), this.getBizDateMD());
	}

	/**
	 * デフォルトの休日定義を取得します。未設定の場合は設定情報から取得します。
	 * 
	 * @return デフォルトの休日コードを返却します。
	 */
	public static String getDefaultHolidayCode(){
		// Reads the default from BizDateConfig the first time it is asked for. Setting null
		// through setDefaultHolidayCode makes the next call read the configuration again.
		if (defaultHolidayCode__ == null){
			setDefaultHolidayCode(BizDateConfig.instance.getDefaultHolidayCode());
		}
		return defaultHolidayCode__;
	}

	/**
	 * 指定された休日定義を新しくこのクラスのデフォルト休日定義値に設定します。
	 * 
	 * @param pHolidayCode 休日コード
	 */
	public static void setDefaultHolidayCode(final String pHolidayCode){
		defaultHolidayCode__ = pHolidayCode;
	}

	/**
	 * 休日かどうかを返します。休日の定義はデフォルトの休日定義に従います。
	 * 
	 * @return 休日の場合はtrueを返却します。
	 */
	public boolean isHoliday(){
		return isHoliday(getDefaultHolidayCode());
	}

	/**
	 * 休日かどうかを返します。 休日の定義は指定されたHolidayPatternCodeで定義された休日定義に従います。
	 * 
	 * @param pHolidayCode 判定に使用する休日コード
	 * @return 休日の場合はtrueを返却します。
	 */
	public boolean isHoliday(final String pHolidayCode){
		if (!isRekijyou()){
			throw new InvalidDateException(this);
		}
		// A null code resolves to the default code. A code with no group raises
		// NoHolidayGroupFoundException instead of returning false.
		final HolidayGroup group = getHolidayGroup(pHolidayCode);
		if (group == null){
			throw new NoHolidayGroupFoundException(pHolidayCode);
		}
		return group.isHoliday(this);
	}

	/**
	 * 法定休日かどうかを返します。法定休日とは、一般に定義される（一年を通して定まった）国民の祝日を表します。 休日の定義はデフォルトの休日定義に従います。
	 * 
	 * @return 法定休日の場合はtrueを返却します。
	 */
	public boolean isLegalHoliday(){
		return isLegalHoliday(getDefaultHolidayCode());
	}

	/**
	 * 法定休日かどうかを返します。法定休日とは、一般に定義される（一年を通して定まった）国民の祝日を表します。 休日の定義は指定されたHolidayPatternCodeで定義された休日定義に従います。
	 * 
	 * @param pHolidayCode 判定に使用する休日コード
	 * @return 法定休日の場合はtrueを返却します。
	 */
	public boolean isLegalHoliday(final String pHolidayCode){
		if (!isRekijyou()){
			throw new InvalidDateException(this);
		}
		final HolidayGroup group = getHolidayGroup(pHolidayCode);
		if (group == null){
			throw new NoHolidayGroupFoundException(pHolidayCode);
		}
		return group.isLegalHoliday(this);
	}

	/**
	 * 指定された休日グループから法定休日かどうかを返します。
	 * <p>本メソッドは休日グループ内の日付データと合致をして法定休日を判定しています。</p> 
	 * 
	 * @param pGroup 判定に使用する休日グループ
	 * @return 法定休日の場合はtrueを返却します。
	 * 
	 * @deprecated 原則引数の指定が無い方の法定休日算出メソッドを使ってください。
	 */
	@Deprecated
	public boolean isLegalHoliday(final HolidayGroup pGroup){
		// The caller supplies the group directly, so no code lookup happens. A null group fails
		// inside the call.
		if (!isRekijyou()){
			throw new InvalidDateException(this);
		}
		return pGroup.isLegalHoliday(this);
	}

	/**
	 * 指定された休日定義コードから対応する休日パターングループを取得します。引数のholidayCodeがnullの場合、設定されているデフォルトの休日パターンコードが使用されます。
	 * 
	 * @param pHolidayCode 休日コード
	 * @return 該当する休日定義のHolidayGroupを返却します。存在しない場合はnullを返却します。
	 */
	protected static HolidayGroup getHolidayGroup(final String pHolidayCode){
		final String holidayCode;
		// Null is the only value that falls back to the default code. Any other string is looked
		// up exactly as given.
		if (pHolidayCode == null){
			holidayCode = getDefaultHolidayCode();
		}
		else{
			holidayCode = pHolidayCode;
		}
		return getHolidayGroupMap().get(holidayCode);
	}

	/**
	 * 休日のMapを取得します。
	 * 
	 * @return 休日のMapを取得します。初めてロードされる場合、ロードして返却します。
	 */
	private static Map<String, HolidayGroup> getHolidayGroupMap(){
		// The map is loaded on first use only. Later calls reuse it until refreshHolidayInfo
		// replaces it.
		if (holidayGroupMap_ == null){
			refreshHolidayInfo();
		}
		return holidayGroupMap_;
	}

	/**
	 * 休日定義を再ロードするメソッドです。このメソッドを実行することで、設定されている休日定義リーダーより休日定義が再読込みされます。
	 */
	public synchronized static void refreshHolidayInfo(){
		final HolidayInfoReader reader = BizDateConfig.getInstance().getHolidayInfoReaderInstance();
		reader.read();
		// The new map is assigned in a single volatile write after read() finishes. Callers see
		// either the old map or the complete new one.
		holidayGroupMap_ = reader.getHolidayGroupMap();
	}

	/**
	 * この日付が月の何週目であるかを返します。月の1日～7日を1週目とします。
	 * 
	 * @return n週を返します。
	 * @exception InvalidDateException 非暦上日の場合
	 */
	public int getNumberOfWeek(){
		if (!isRekijyou()){
			throw new InvalidDateException(this);
		}
		// Days 1 to 7 are week 1, and days 29 to 31 are week 5. For example, day 15 gives 14/7+1 =
		// 3.
		return (getDay() - 1) / 7 + 1;
	}

	/**
	 * この日付の属する年における日を返します。1月1日を1日目とします。
	 * 
	 * @return n日を返します。
	 * @exception InvalidDateException 非暦上日の場合
	 */
	public int getDayOfYear(){
		if (!isRekijyou()){
			throw new InvalidDateException(this);
		}
		// The table row entry at month-1 holds the days before that month. For 15 March in a leap
		// year this adds 60 and 15 to give 75.
		return DAY_OF_YEARS[getBizDateY().isLeapYear() ? 1 : 0][getMonth() - 1] + getDay();
	}

	/**
	 * 指定された年におけるn日を計算して返却します。
	 * 
	 * @param pYear 年
	 * @param pDayOfYear n日
	 * @return 指定された年のn日を返却します。
	 * @exception DateOutOfRangeException 定義外の日の指定の場合
	 * @exception InvalidDateException 非暦上年の場合
	 */
	public static BizDate getDayOfYear(final int pYear, final int pDayOfYear){

		// The year must be a calendar year and the day number must be within that year's length.
		// Otherwise this method throws before searching.
		if (!isRekijyouYear(pYear)){
			throw new InvalidDateException(pYear);
		}

		if (pDayOfYear < 1
			|| pDayOfYear > getDaysInYear(pYear)){
			throw new DateOutOfRangeException("getDayOfYear(" + pYear + ", " + pDayOfYear + ")");
		}

		final int[] dayOfYears = DAY_OF_YEARS[isLeapYear(pYear) ? 1 : 0];

		// 日付の計算
		for (int i = 1; i < dayOfYears.length; i++){
			if (dayOfYears[i] >= pDayOfYear){
				return valueOf(pYear, (i), (pDayOfYear - dayOfYears[i - 1]));
			}
		}

		return null;
	}

	/**
	 * 暦上日に変換します。変換対象がすでに暦上日である場合、そのまま返却されます。
	 * 
	 * @return 暦上日を返却します。
	 */
	@Override
	public BizDate getRekijyou(){
		// A date that is already on the calendar is returned as is. Otherwise the year-month is
		// normalised first, and correctDay then adjusts the day for that year and month.
		if (isRekijyou()){
			return this;
		}
		final BizDateYM rekijyouYm = getBizDateYM().getRekijyou();
		return valueOf(rekijyouYm, correctDay(rekijyouYm.getYear(), rekijyouYm.getMonth(), getDay()));
	}

	/**
	 * オブジェクトの複製処理を行います。
	 * 
	 * @see java.lang.Object#clone()
	 * @return 複製されたCloneableオブジェクトを返却します。
	 */
	@Override
	public BizDate clone(){
		// This always builds a new instance and bypasses the cache. A clone is equal to the
		// original but not the same object.
		return new BizDate(this);
	}

	/**
	 * BizDateの大小比較を行います。
	 * 
	 * @param pBizDate 比較するBizDate
	 * @return 自身が大きい場合は正の値、等しい場合は0、 小さい場合は負の値を返却します。
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo(final BizDate pBizDate){
		// Year-month decides the order first. The day difference cannot overflow because days stay
		// within 0 to 99.
		final int result = yearMonth_.compareTo(pBizDate.getBizDateYM());
		if (result != 0){
			return result;
		}
		return day_ - pBizDate.day_;
	}

	/**
	 * 指定されたオブジェクトが等価である場合trueを返します。
	 * 
	 * @param pObj 比較するオブジェクト
	 * @return 等価である場合はtrueを、等価でない場合はfalseを返します。nullの場合は非等価とみなします。
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(final Object pObj){
		if (pObj == null){
			return false;
		}
		if (pObj == this){
			return true;
		}
		if (!(pObj instanceof BizDate)){
			return false;
		}
		final BizDate dt = (BizDate) pObj;
		// The parent's hashCode is used as a quick rejection before the year-month and day fields
		// are compared.
		if (hashCode() != dt.hashCode()){
			return false;
		}
		if (!yearMonth_.equals(dt.yearMonth_)){
			return false;
		}
		if (day_ != dt.day_){
			return false;
		}
		return true;
	}

	/**
	 * 日付文字列[YYYYMMDD]を返却します。
	 * 
	 * @see Object#toString()
	 * @return 指定されたフォーマットにフォーマットされた日付文字列
	 */
	@Override
	public String toString(){
		// Pads to eight digits, so MIN_VALID_DATE, with value 10101, prints as "00010101".
		return AbstractBizDateY.padLeftZero(Integer.toString(this.intValue()), 8);
	}

	/**
	 * このオブジェクトをintにして返却します。
	 * 
	 * @see java.lang.Number#intValue()
	 * @return YYYYMMDDの形式の数値を返却します。
	 */
	@Override
	public int intValue(){
		// The year-month value is shifted two digits left and the day is added, for example
		// 202403*100+15 = 20240315.
		return yearMonth_.intValue() * MULTIPLIER_MONTH + day_;
	}

	/**
	 * 日付のy年加算を行います。
	 * 
	 * @param pYears 加算するy年
	 * @return 日付にy年を加算した結果を返却します。
	 */
	@Override
	public BizDate addYears(final int pYears){
		// The month and day are kept, so the result may be a non-calendar date such as 29 February
		// in a common year.
		return valueOf(getBizDateY().addYears(pYears), getBizDateMD());
	}

	/**
	 * 日付のmヶ月加算を行います。
	 * 
	 * @param pMonths 加算するmヶ月
	 * @return 日付にmヶ月を加算した結果を返却します。
	 */
	public BizDate addMonths(final int pMonths){
		// The day is carried over, so 31 January plus one month gives 31 February unchanged.
		return valueOf(getBizDateYM().addMonths(pMonths), getDay());
	}

	/**
	 * 日付の日加算を行います。
	 * 
	 * @param pDays 加算する日付
	 * @return 日付にn日を加算した結果を返却します。
	 * @exception InvalidDateException 非暦上日の場合
	 */
	public BizDate addDays(final int pDays){

		if (!isRekijyou()){
			throw new InvalidDateException(this);
		}

		// Zero returns this instance, after the calendar check above.
		if (pDays == 0){
			return this;
		}

		int days = pDays;

		int year = getYear();
		if (pDays > 0){
			// daysToYearEnd is the number of days needed to reach 1 January of the next year. For
			// 30 Dec 2023 it is 365-364+1 = 2.
			final int daysToYearEnd = getBizDateY().getDaysInYear() - getDayOfYear() + 1;
			if (daysToYearEnd <= days){
				// After this step, days is a zero-based offset from 1 January of the new year.
				// Whole years are then skipped while the offset still covers them, and the final
				// increment makes it one-based. For example, 30 Dec 2023 plus 3 gives offset 1 in
				// 2024, which becomes day 2, that is 2 Jan 2024.
				days -= daysToYearEnd;
				year++;
				int daysInYear;
				while ((daysInYear = BizDate.getDaysInYear(year)) <= days){
					days -= daysInYear;
					year++;
				}
				days++;
			}
			else{
				// 年加算をする必要はないのでまとめて加算
				days += getDayOfYear();
			}
		}
		else{
			// daysToYearStart is the number of days back to 1 January. If the move reaches or
			// passes that day, days becomes an offset from 1 January of this year, where 0 is 1
			// January.
			final int daysToYearStart = getDayOfYear() - 1;
			if (daysToYearStart <= -days){
				days += daysToYearStart;
				// Each step borrows a whole earlier year until the offset is non-negative, then
				// the result becomes one-based. For example, 2 Jan 2024 minus 3 gives -2, then 363
				// in 2023, then day 364, which is 30 Dec 2023.
				while (days < 0){
					year--;
					days += BizDate.getDaysInYear(year);
				}
				days++;
			}
			else{
				// 年加算をする必要はないのでまとめて加算
				days = getDayOfYear() + days;
			}
		}

		// Converts the year and one-based day of year back to a date. This call also checks that
		// the year is a calendar year.
		return getDayOfYear(year, days);
	}

	/**
	 * 時間間隔を表すSpanをもとに、日付の加算を行います。
	 * 
	 * @param pSpan 加算する時間間隔を表すスパン
	 * @return 加算された日付を返却します。
	 * @exception InvalidDateException 日を含む加算の場合で、基準日が暦上日でない場合
	 */
	@Override
	public BizDate add(final BizDateSpan pSpan){
		// The calendar check applies only when days are added. A span of only years and months may
		// be applied to a non-calendar date.
		if (pSpan.getDays() != 0
			&& !isRekijyou()){
			throw new InvalidDateException(this);
		}

		// Years and months are applied to the year-month first, keeping the day number, so the
		// result can be, for example, 31 February.
		final BizDate date = this.getBizDateYM().add(pSpan).getBizDate(getDay());
		if (pSpan.getDays() != 0){
			// The intermediate date is normalised before days are counted, because addDays throws
			// on non-calendar dates. With no day part, the unnormalised date is returned.
			return date.getRekijyou().addDays(pSpan.getDays());
		}
		return date;

	}

	/**
	 * 指定された日付1から日付2を減算した時間差を期間（年月日スパン）で比較して返却します。
	 * 
	 * <PRE>
	 * このメソッドでは期間（年月日スパン）の表示には年–月–日を使用します。
	 * </PRE>
	 * 
	 * @param pDate 比較するBizDate基準日
	 * @return 期間 を返却します。
	 */
	public BizDateSpan subtract(final BizDate pDate){
		// Field differences are computed first and borrows are applied after. All three components
		// share the sign of the comparison.
		int y = getYear() - pDate.getYear();
		int m = getMonth() - pDate.getMonth();
		int d = getDay() - pDate.getDay();

		final int comp = compareTo(pDate);
		if (comp > 0){
			// For example, 10 Mar 2024 minus 25 Jan 2024 gives 0, 2 and -15. Borrowing February
			// 2024's 29 days turns this into 0 years, 1 month and 14 days.
			if (d < 0){
				// 減らす必要があって、まだ調整していない場合
				m--;
				d += getBizDateYM().getPreviousMonth().getDaysInMonth();
			}
			if (m < 0){
				y--;
				m += 12;
			}
		}
		else if (comp < 0){
			// Here borrowing uses this date's own month length. For example, 25 Jan 2024 minus 10
			// Mar 2024 gives 0, -2 and 15, which becomes 0, -1 and 15-31 = -16.
			if (d > 0){
				m++;
				d -= getBizDateYM().getDaysInMonth();
			}
			if (m > 0){
				y++;
				m -= 12;
			}
		}
		else{
			return BizDateSpan.ZERO;
		}

		return new BizDateSpan(y, m, d);
	}

	/**
	 * 指定日付からの経過日数を求めます。
	 * 
	 * @param pFromDate 比較するBizDate
	 * @return 経過日数を返却します。
	 * @exception InvalidDateException 比較元の日付が暦上日ではない場合
	 * @exception InvalidDateException 減算する日が暦上日ではない場合
	 */
	public int subtractDays(final BizDate pFromDate){
		// Both dates must be calendar dates, because day-of-year is used on each.
		if (!isRekijyou()){
			throw new InvalidDateException(this);
		}
		if (!pFromDate.isRekijyou()){
			throw new InvalidDateException(pFromDate);
		}
		final int comp = compareTo(pFromDate);
		if (comp == 0){
			return 0;
		}
		if (this.getBizDateY().equals(pFromDate.getBizDateY())){
			// Within one year, the day-of-year numbers are simply subtracted.
			return getDayOfYear() - pFromDate.getDayOfYear();
		}
		else{
			int days;
			if (comp > 0){
				// This adds the days in this year up to this date and the days left in the start
				// year after the start date, then every whole year in between. For example, 2 Jan
				// 2025 from 30 Dec 2023 gives 2+365-364 = 3, plus 366 for 2024, which is 369.
				days = getDayOfYear()
					 + pFromDate.getBizDateY().getDaysInYear() - pFromDate.getDayOfYear();
				BizDateY year = pFromDate.getBizDateY().getNextYear();
				while (getBizDateY().compareTo(year) > 0){
					days += year.getDaysInYear();
					year = year.getNextYear();
				}
			}
			else{
				// This mirrors the later case with negative signs. For example, 30 Dec 2023 from 2
				// Jan 2025 gives -2-(365-364) = -3, then minus 366 for 2024, which is -369.
				days = -pFromDate.getDayOfYear() - (this.getBizDateY().getDaysInYear() - getDayOfYear());
				BizDateY year = pFromDate.getBizDateY().getPreviousYear();
				while (getBizDateY().compareTo(year) < 0){
					days -= year.getDaysInYear();
					year = year.getPreviousYear();
				}
			}
			return days;
		}
	}

	/**
	 * 営業日かどうかを返します。休日の定義はデフォルトの休日定義に従います。
	 * 
	 * @return 営業日の場合はtrueを返却します。
	 */
	public boolean isBusinessDay(){
		return isBusinessDay(getDefaultHolidayCode());
	}

	/**
	 * 営業日かどうか返します。
	 * 
	 * @param pHolidayCode 判定に使用する休日パターンコード
	 * @return 営業日の場合はtrueを返却します。
	 */
	public boolean isBusinessDay(final String pHolidayCode){
		// A business day is any calendar day that is not a holiday. Non-calendar dates throw
		// through isHoliday.
		return !isHoliday(pHolidayCode);
	}

	/**
	 * 日付のn営業日加算を行います。日付はデフォルトの休日定義で営業日換算されます。
	 * 
	 * @param pDays n営業日
	 * @return 日付にn営業日を加算した結果を返却します。
	 */
	public BizDate addBusinessDays(final int pDays){
		return addBusinessDays(pDays, getDefaultHolidayCode(), false);
	}

	/**
	 * 日付のn営業日加算を行います。本日を含めるかどうかを指定できます。
	 * 日付はデフォルトの休日定義で営業日換算されます。
	 * 
	 * @param pDays n営業日
	 * @param pCountToday 本日を含んで計算するかどうかを指定します。インスタンス自身が営業日の場合のみ意味を持ちます。
	 * @return 日付にn営業日を加算した結果を返却します。
	 */
	public BizDate addBusinessDays(final int pDays, final boolean pCountToday){
		return addBusinessDays(pDays, getDefaultHolidayCode(), pCountToday);
	}

	/**
	 * 日付のn営業日加算を行います。日付は指定された休日定義で営業日換算されます。
	 * 
	 * @param pDays n営業日
	 * @param pHolidayCode 判定に使用する休日パターンコード
	 * @return 日付にn営業日を加算した結果を返却します。
	 */
	public BizDate addBusinessDays(final int pDays, final String pHolidayCode){
		return addBusinessDays(pDays, pHolidayCode, false);
	}

	/**
	 * 営業日計算を行います。
	 * 
	 * @param pDays 加算する日数
	 * @param pHolidayCode 判定に使用する休日パターンコード
	 * @param pCountToday 本日を含んで計算するかどうかを指定します。
	 * @return 日付にn営業日を加算した結果を返却します。
	 */
	public BizDate addBusinessDays(final int pDays, final String pHolidayCode, final boolean pCountToday){
		// Zero returns this date even if it is a holiday, without checking the calendar.
		if (pDays == 0){
			return this;
		}
		BizDate dt = this;

		int days = pDays;
		if (days > 0){
			// isBusinessDay runs before pCountToday is read. A non-calendar start date therefore
			// throws even when today is not counted. When today counts and is a business day, it
			// uses up one of the requested days.
			if (isBusinessDay(pHolidayCode)
				&& pCountToday){
				days--;
			}
			while (days > 0){
				// Each requested day moves one calendar day and then skips every holiday. For
				// example, if Saturday and Sunday are holidays, Friday plus 1 gives Monday, or
				// Friday itself when today counts.
				dt = dt.getNextDay();
				while (dt.isHoliday(pHolidayCode)){
					dt = dt.getNextDay();
				}
				days--;
			}
		}
		else{
			if (isBusinessDay(pHolidayCode)
				&& pCountToday){
				days++;
			}
			while (days < 0){
				// This mirrors the forward loop, stepping back and skipping holidays until the
				// count returns to zero.
				dt = dt.getPreviousDay();
				while (dt.isHoliday(pHolidayCode)){
					dt = dt.getPreviousDay();
				}
				days++;
			}
		}
		return dt;
	}

	/**
	 * 営業日調整計算を行います。休日の定義はデフォルトの休日定義に従います。
	 * 
	 * @param pAdjustingMode 調整モードを指定します。
	 * @return 休日に影響されない日付を返却します。
	 */
	public BizDate getBusinessDay(final IHolidayAdjustingMode pAdjustingMode){
		return getBusinessDay(pAdjustingMode, getDefaultHolidayCode());
	}

	/**
	 * 営業日調整計算を行います。
	 * 
	 * @param pAdjustingMode 調整モードを指定します。
	 * @param pHolidayCode 判定に使用する休日パターンコードを指定します。
	 * @return 休日に影響されない日付を返却します。
	 */
	public BizDate getBusinessDay(final IHolidayAdjustingMode pAdjustingMode, final String pHolidayCode){
		// The date is normalised first, so a non-calendar date such as 31 February is adjusted
		// from its corrected calendar date.
		BizDate target = this.getRekijyou();
		final CHolidayAdjustingMode mode = pAdjustingMode.getCHolidayAdjustingMode();
		// 休日調整無し
		if (mode.eq(CHolidayAdjustingMode.NONE)
			|| target.isBusinessDay(pHolidayCode)){
			return target;
		}
		// 次営業日
		if (mode.eq(CHolidayAdjustingMode.NEXT)){
			target = target.addBusinessDays(1, pHolidayCode, false);
		}
		// 前営業日
		else if (mode.eq(CHolidayAdjustingMode.PREVIOUS)){
			target = target.addBusinessDays(-1, pHolidayCode, false);
		}
		// 当月内の次営業日（月を越える場合は前営業日）
		else if (mode.eq(CHolidayAdjustingMode.NEXT_IN_THIS_MONTH)){
			final BizDateYM thisMonth = target.getBizDateYM();
			// The date moves forward. If that lands in another month, it steps back one business
			// day from there. The days in between are all holidays, so the result is the last
			// business day before the original date.
			target = target.addBusinessDays(1, pHolidayCode, false);
			if (!target.getBizDateYM().equals(thisMonth)){
				target = target.addBusinessDays(-1, pHolidayCode, false);
			}
		}
		// A mode matching none of the branches leaves the normalised date unchanged.
		return target;
	}

	/**
	 * システムの現在日付をBizDateで返却します。
	 * 
	 * @return システムの現在日付
	 */
	public static BizDate getSysDate(){
		// Keeps only the date part of the possibly shifted system clock.
		return BizDate.valueOf(getSystemDate());
	}

	/**
	 * システムの現在日付について、文字列[YYYYMMDDHHmmss]で返却します。
	 * 
	 * @return 指定されたフォーマットにフォーマットされたシステムの現在日付
	 */
	public static String getSysDateTime(){
		synchronized (fmtSysDateTime__){
			// Formats with the shared formatter while holding its lock, using the shifted clock's
			// Date.
			return fmtSysDateTime__.format(getSystemDate().getTime());
		}
	}

	/**
	 * システムの現在日付について、文字列[YYYYMMDDHHmmssSSS]で返却します。
	 * 
	 * @return 指定されたフォーマットにフォーマットされたシステムの現在日付
	 */
	public static String getSysDateTimeMilli(){
		synchronized (fmtSysDateTimeMilli__){
			return fmtSysDateTimeMilli__.format(getSystemDate().getTime());
		}
	}

	/**
	 * システムの現在日付をCalendar型で返却します。
	 * 
	 * <P>システム日付調整機能を使用しています。修正を行う場合、十分に影響範囲を考慮してください。</P>
	 * 
	 * @return 現在のCalendarを返却します。
	 */
	public static Calendar getSystemDate(){
		return getSystemDate(true);
	}

	/**
	 * システムの現在日付をCalendar型で返却します。
	 * 
	 * <P>システム日付調整機能を使用しています。修正を行う場合、十分に影響範囲を考慮してください。</P>
	 * 
	 * @param pUseTestSysDate システムテスト用日付調整機能を使用するかどうかを指定します。
	 * 
	 * @return 現在のCalendarを返却します。
	 */
	public static Calendar getSystemDate(final boolean pUseTestSysDate){

		// Uses the default time zone and locale. With the flag false, the offsets are never read.
		Calendar cal = new GregorianCalendar();

		if (!pUseTestSysDate){
			return cal;
		}

		/*
		 * テストシステム日付を使用する場合の日付計算ロジック
		 */

		final TestSysDate testSysDate = getTestSysDate(false);
		// The file settings are rechecked at most once per second on each thread.
		if (!testSysDate.useTestSysDate){
			// システムテスト日付調整は機能を使わない
			return cal;
		}

		// ミリ秒以下は調整しない
		final BizDate dt = BizDate.valueOf(cal).add(testSysDate.offsetDate).getRekijyou();
		final int milli = cal.get(Calendar.MILLISECOND);
		// The calendar is rebuilt with a zero-based month and the clock's hour, minute and second.
		// Calendar.add then carries into days. For example, a 1-day, 2-hour offset at 15 Mar
		// 23:30:00.250 gives 17 Mar 01:30:00.250.
		cal = new GregorianCalendar(
				dt.getYear(),
				dt.getMonth() - 1,
				dt.getDay(),
				cal.get(Calendar.HOUR_OF_DAY),
				cal.get(Calendar.MINUTE),
				cal.get(Calendar.SECOND));
		cal.add(Calendar.HOUR_OF_DAY, testSysDate.offsetHours);
		cal.add(Calendar.MINUTE, testSysDate.offsetMinutes);
		cal.add(Calendar.SECOND, testSysDate.offsetSeconds);
		// The rebuilt calendar has zero milliseconds, so the original milliseconds are added back
		// last.
		cal.add(Calendar.MILLISECOND, milli);

		return cal;
	}

	/**
	 * システムテスト日付設定情報に変更があれば、間隔時間にかかわらず再読み込みします。
	 */
	public static void refreshTestSysDate(){
		// テストシステム日付の場合・再読み込みが必要な場合にdatを読み込む
		getTestSysDate(true);
	}

	/**
	 * システムテスト日付設定情報を保持するThreadLocalをスレッドローカルコンテキストから取得します。
	 * 
	 * @return システムテスト日付設定情報を保持するThreadLocalです。
	 */
	private static ThreadLocal<TestSysDate> getTestSysDateDat(){
		// Returns the ThreadLocal registered by the static block under the same key.
		return ThreadLocalContext.get(THREAD_LOCAL_CONTEXT_KEY_SYSDATE_DAT);
	}

	/**
	 * システムテスト日付設定情報を取得します。<br>
	 * 前回取得処理から設けた間隔時間が経過するか、強制指定されるかした場合に、システムテスト日付設定ファイルを取得して来て最終更新日時と比較します。<br>
	 * システムテスト日付設定ファイルの最終更新日時が前回値より新しい場合にデータを再構成します。<br>
	 * システムテスト日付の設定フラグが有効である場合、トレースログを出力します。
	 * 
	 * @param pForceReload 前回取得から設けた間隔時間が経過していない場合であってもファイルを確認させたい場合にtrueを指定します。
	 * 
	 * @return システムテスト日付設定情報データオブジェクトです。
	 */
	private static TestSysDate getTestSysDate(final boolean pForceReload){

		TestSysDate testSysDate = getTestSysDateDat().get();
		// The first call on a thread creates its state, so this method never returns null.
		if (testSysDate == null){
			testSysDate = new TestSysDate();
			getTestSysDateDat().set(testSysDate);
		}

		// 指定された間隔を経過した場合、もしくは強制指定の場合に再読み込み
		final long now = new java.util.Date().getTime();
		// The file is checked only if at least SYSDATE_DAT_MODIFY_CHECK_INTERVAL ms have passed
		// since the last check, or when a reload is forced.
		if (testSysDate.lastChecked + SYSDATE_DAT_MODIFY_CHECK_INTERVAL <= now
			|| pForceReload){

			testSysDate.lastChecked = now;

			// 前回読み込み時から変更があった場合に再読み込み
			final File f = BizDateConfig.getInstance().getSysDateDatFile();
			if (f.exists()){
				// The file is parsed again only when its modification time is newer than the one
				// recorded. The time is recorded before parsing, so a read that fails is not
				// retried until the file changes again.
				if (testSysDate.lastModified < f.lastModified()){
					testSysDate.lastModified = f.lastModified();

					InputStream in;
					try{
						in = new FileInputStream(f);
					}
					catch (final FileNotFoundException e){
						throw new BizDateConfigurationException(e, "ESDT013", e.getClass().getSimpleName());
					}
					try{
						final Properties props = new Properties();
						// Year, Month, Day, Hour, Minute and Second default to 0, and UseSetting
						// defaults to false. A non-numeric value raises NumberFormatException from
						// parseInt, which only the IOException handler here does not catch.
						props.load(in);
						testSysDate.offsetDate = new BizDateSpan(
								Integer.parseInt(props.getProperty("Year", "0")),
								Integer.parseInt(props.getProperty("Month", "0")),
								Integer.parseInt(props.getProperty("Day", "0")));
						testSysDate.offsetHours   = Integer.parseInt(props.getProperty("Hour", "0"));
						testSysDate.offsetMinutes = Integer.parseInt(props.getProperty("Minute", "0"));
						testSysDate.offsetSeconds = Integer.parseInt(props.getProperty("Second", "0"));
						testSysDate.useTestSysDate = Boolean.parseBoolean(props.getProperty("UseSetting", "false"));
					}
					catch (final IOException e){
						throw new BizDateConfigurationException(e, "ESDT014", e.getClass().getSimpleName());
					}
					finally{
						try{
							// A failure to close is reported as ESDT016. Thrown from finally, it
							// replaces any exception already leaving the try block.
							in.close();
						}
						catch (final IOException e){
							throw new BizDateConfigurationException(e, "ESDT016", e.getClass().getSimpleName());
						}
					}
					if (testSysDate.useTestSysDate
						&& logger.isTraceEnabled()){
						logger.trace("◇ BizDate : テスト用日付を使用します。");
						logger.trace("└ オフセット=年:{}、月:{}、日:{}、時:{}、分:{}、秒:{}",
								testSysDate.offsetDate.getYears(),
								testSysDate.offsetDate.getMonths(),
								testSysDate.offsetDate.getDays(),
								testSysDate.offsetHours,
								testSysDate.offsetMinutes,
								testSysDate.offsetSeconds);
					}
				}
			}
			else{
				// A missing file turns the test date off but keeps the offsets and lastModified.
				testSysDate.useTestSysDate = false;
			}
		}

		return testSysDate;
	}

	/**
	 * システムテスト日付として使われている場合trueを返却します。
	 * 
	 * @return システムテスト日付として使われている場合true、そうでない場合falseを返却します。
	 */
	public static boolean isTestSysDate(){
		// This call may itself trigger a file check on the current thread.
		return getTestSysDate(false).useTestSysDate;
	}

	/**
	 * BizDateオブジェクトを生成します。
	 * 
	 * @param pDate 日付(yyyyMMdd)
	 * @return 指定された日付のBizDate
	 * @throws DateOutOfRangeException 日付が範囲外である場合
	 * @throws DateParseException 日付が解析できない場合
	 */
	public static BizDate valueOf(final int pDate) throws DateOutOfRangeException, DateParseException{
		// Splits a packed YYYYMMDD number, for example 20240315 into 2024, 3 and 15. Unlike the
		// int constructor, this path goes through the cache and the boundary constants.
		return valueOf(pDate / MULTIPLIER_YEAR, (pDate % MULTIPLIER_YEAR) / MULTIPLIER_MONTH, pDate % MULTIPLIER_MONTH);
	}

	/**
	 * BizDateオブジェクトを生成します。
	 * 
	 * @param pYear 年
	 * @param pMonth 月 1(1月)始まりの整数
	 * @param pDay 日 1始まりの整数
	 * @return BizDateのインスタンスを返却します。
	 * @throws DateOutOfRangeException 日付が範囲外である場合
	 * @throws DateParseException 日付が解析できない場合
	 */
	public static BizDate valueOf(final int pYear, final int pMonth, final int pDay) throws DateOutOfRangeException, DateParseException{
		return valueOf(BizDateYM.valueOf(pYear, pMonth), pDay);
	}

	/**
	 * BizDateオブジェクトを生成します。
	 * 
	 * @param pDate 日付(yyyyMMdd、もしくはyyyy/MM/ddの形式)
	 * @return 指定された日付のBizDate
	 * @throws DateOutOfRangeException 日付が範囲外である場合
	 * @throws DateParseException 日付が解析できない場合
	 */
	public static BizDate valueOf(final String pDate) throws DateOutOfRangeException, DateParseException{
		// A null result from the parser is reported as a parse error with the original text.
		final String[] result = new DateParser(pDate).parse();
		if (result == null){
			throw new DateParseException(pDate);
		}

		final String gengou = result[0];
		int year, month, day;
		// With no separate month, element 1 is read as a packed yyyyMMdd number. Otherwise
		// elements 1 to 3 are the year, month and day, and a missing day is a parse error.
		if (result[2] == null){
			final int date;
			try{
				date = Integer.parseInt(result[1]);
			}
			catch (final NumberFormatException e){
				throw new DateParseException(pDate);
			}
			year = (date / MULTIPLIER_YEAR);
			month = (date % MULTIPLIER_YEAR) / MULTIPLIER_MONTH;
			day = date % MULTIPLIER_MONTH;
		}
		else{
			if (result[3] == null){
				throw new DateParseException(pDate);
			}
			try{
				year = Integer.parseInt(result[1]);
				month = Integer.parseInt(result[2]);
				day = Integer.parseInt(result[3]);
			}
			catch (final NumberFormatException e){
				throw new DateParseException(pDate);
			}
		}
		if (gengou == null){
			return valueOf(year, month, day);
		}
		else{
			// With an era name, the year is an era year, and the era overload converts and
			// range-checks it.
			return valueOf(gengou, year, month, day);
		}
	}

	/**
	 * BizDateオブジェクトを生成します。
	 * 
	 * @param pYear 年
	 * @param pMonthDay 月日
	 * @return 指定された日付のBizDate
	 * @throws DateOutOfRangeException 日付が範囲外である場合
	 */
	public static BizDate valueOf(final int pYear, final BizDateMD pMonthDay) throws DateOutOfRangeException{
		return valueOf(BizDateYM.valueOf(pYear, pMonthDay.getMonth()), pMonthDay.getDay());
	}

	/**
	 * BizDateオブジェクトを生成します。
	 * 
	 * @param pYear 年
	 * @param pMonthDay 月日
	 * @return 指定された日付のBizDate
	 * @throws DateOutOfRangeException 日付が範囲外である場合
	 */
	public static BizDate valueOf(final BizDateY pYear, final BizDateMD pMonthDay) throws DateOutOfRangeException{
		return valueOf(BizDateYM.valueOf(pYear, pMonthDay.getMonth()), pMonthDay.getDay());
	}

	/**
	 * BizDateオブジェクトを生成します。
	 * 
	 * @param pYear 年
	 * @param pMonth 月
	 * @param pDay 日
	 * @return 指定された日付のBizDate
	 * @throws DateOutOfRangeException 日付が範囲外の場合
	 * @throws DateParseException 日付が解析できない場合
	 */
	public static BizDate valueOf(final BizDateY pYear, final int pMonth, final int pDay) throws DateOutOfRangeException, DateParseException{
		return valueOf(BizDateYM.valueOf(pYear.getYear(), pMonth), pDay);
	}

	/**
	 * 和暦からBizDateオブジェクトを生成します。
	 * 
	 * @param pGengou 元号名
	 * @param pYear 元号年
	 * @param pMonth 月
	 * @param pDay 日
	 * @return 指定された日付のBizDate
	 * @throws DateOutOfRangeException 日付が範囲外である場合
	 * @throws WarekiOutOfRangeException 和暦年が元号の年度範囲外である場合
	 */
	public static BizDate valueOf(final String pGengou, final int pYear, final int pMonth, final int pDay){
		final GengouInfo gengouInfo = getGengouInfo(pGengou);
		// The era year is converted to a western year through the parent's getYear. The resulting
		// date must lie inside that era, otherwise WarekiOutOfRangeException is thrown.
		final BizDate dt = valueOf(BizDateYM.valueOf(getYear(pGengou, pYear), pMonth), pDay);
		if (gengouInfo.isInGengou(dt)){
			return dt;
		}
		throw new WarekiOutOfRangeException(pGengou + "." + pYear + "/" + pMonth + "/" + pDay);
	}

	/**
	 * BizDateクラスを生成します。他のvalueOfメソッドは最終的にこのメソッドを使用します。インスタンスの生成は一部についてキャッシュを用いて生成され、既に存在する場合はオブジェクトを再利用して無駄なBizDateのインスタンス生成を抑えます。
	 * 
	 * @param pYearMonth 年月
	 * @param pDay 日 1に始まる整数
	 * @return BizDateのインスタンス
	 * @exception DateOutOfRangeException 日付が範囲外である場合
	 */
	public static BizDate valueOf(final BizDateYM pYearMonth, final int pDay) throws DateOutOfRangeException{

		final int year = pYearMonth.getYear();
		final int month = pYearMonth.getMonth();
		// 最少値日付
		if (year == MIN_INT_VALUE_YEAR
			&& month == MIN_INT_VALUE_MONTH
			&& pDay == MIN_INT_VALUE_DAY){
			return MIN_VALUE;
		}
		// 最大値日付
		else if (year == MAX_INT_VALUE_YEAR
			&& month == MAX_INT_VALUE_MONTH
			&& pDay == MAX_INT_VALUE_DAY){
			return MAX_VALUE;
		}
		// 最少値有効日付
		else if (year == MIN_INT_VALUE_VALID_YEAR
			&& month == MIN_INT_VALUE_VALID_MONTH
			&& pDay == MIN_INT_VALUE_VALID_DAY){
			return MIN_VALID_DATE;
		}
		// 最大値有効日付
		else if (year == MAX_INT_VALUE_VALID_YEAR
			&& month == MAX_INT_VALUE_VALID_MONTH
			&& pDay == MAX_INT_VALUE_VALID_DAY){
			return MAX_VALID_DATE;
		}

		// キャッシュ対象年の範囲内の暦上日であれば、キャッシュを使用します。
		if (year >= CACHE_MIN_YEAR
			&& year <= CACHE_MAX_YEAR
			&& isRekijyouDay(year, month, pDay)){

			// Each cached year reserves 366 slots indexed by day of year minus 1. With a
			// CACHE_MIN_YEAR of 2020, 1 Mar 2024 maps to 4*366+60+1-1 = 1524. Slot 365 stays empty
			// in common years.
			final int i = (year - CACHE_MIN_YEAR) * 366
						+ DAY_OF_YEARS[pYearMonth.getBizDateY().isLeapYear() ? 1 : 0][month - 1]
						+ pDay - 1;

			// The window comes from the clock year at class load and the configured past and
			// future year counts, and it does not move afterwards. Dates outside it, or
			// non-calendar dates, get fresh instances, so use equals rather than identity.
			if (cache__[i] == null){
				cache__[i] = new BizDate(pYearMonth, pDay);
			}
			return cache__[i];
		}

		return new BizDate(pYearMonth, pDay);
	}

	/**
	 * CalendarクラスからBizDateオブジェクトを生成します。
	 * 
	 * @param pCalendar カレンダークラスのインスタンス
	 * @return 指定されたCalendarのBizDateのオブジェクト
	 */
	public static BizDate valueOf(final Calendar pCalendar){
		// Calendar months count from 0, hence the +1.
		return valueOf(pCalendar.get(Calendar.YEAR), pCalendar.get(Calendar.MONTH) + 1, pCalendar.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * DateクラスからBizDateオブジェクトを生成します。
	 * 
	 * @param pDate DateのBizDateのオブジェクト
	 * @return Dateオブジェクトの日付が表すBizDate
	 */
	public static BizDate valueOf(final Date pDate){
		// The date is read in the default time zone, so the day can differ from one in UTC.
		final Calendar cal = new GregorianCalendar();
		cal.setTime(pDate);
		return valueOf(cal);
	}

	/**
	 * デシリアライズ時に、同じ日付を表すインスタンスを返します。
	 * 
	 * @return 同じ日付を表すBizDateを返します。
	 */
	@Override
	protected Object readResolve() throws ObjectStreamException{
		// Deserialised dates inside the cache window, and the four boundary dates, collapse back
		// to the shared instances that valueOf returns.
		return valueOf(getBizDateYM(), getDay());	// キャッシュが有効になるんですね
	}

	/**
	 * Date型を生成して返却します。
	 * 
	 * @return Date型
	 */
	@Override
	protected Date toDateImpl(){
		// The deprecated Date constructor takes years since 1900 and a zero-based month, and gives
		// local midnight.
		return new Date(getYear() - 1900, getMonth() - 1, getDay());
	}

	/**
	 * カウンタです。
	 * 
	 * @return インスタンス数のカウンタです。
	 * @deprecated 
	 */
	@Deprecated
	public static long getCount(){
		// The count is every constructor call minus every finalisation, so cached and cloned
		// instances are all included.
		return countOfIncetances;
	}

	/**
	 * finalizerです。インスタンス数のカウンタを減算します。
	 */
	@Override
	protected void finalize() throws Throwable{
		// The count drops only when the garbage collector finalises an instance, so it can lag
		// behind the number of reachable dates.
		addCount(-1);
	}

	/**
	 * インスタンス数のカウンタを加減算します。
	 * 
	 * @param pDelta 加算する値
	 */
	private static synchronized void addCount(final long pDelta){
		// Synchronised so that constructors running on several threads do not lose updates to the
		// counter.
		countOfIncetances += pDelta;
	}

	/** 日付キャッシュ作成開始年です。 */
	private static final int CACHE_MIN_YEAR = GregorianCalendar.getInstance().get(Calendar.YEAR) - BizDateConfig.getInstance().getBizDateCachePastYears();

	/** 日付キャッシュ作成終了年です。 */
	private static final int CACHE_MAX_YEAR = GregorianCalendar.getInstance().get(Calendar.YEAR) + BizDateConfig.getInstance().getBizDateCacheFutureYears();

	/** キャッシュです。 */
	private static final BizDate[] cache__ = new BizDate[(CACHE_MAX_YEAR - CACHE_MIN_YEAR + 1) * 366];
}
