/*
 * Checks BizDate and its year and year-month types against the shipped era and holiday
 * configuration. It covers parsing of western and era strings, date arithmetic, era lookup and
 * formatting, holiday names and business-day adjustment. It also covers the SysDate.dat file that
 * shifts the system date for tests. The SysDate.dat tests write a properties file into a
 * TemporaryFolder and point the shared BizDateConfig instance at it, and the bad-offset test
 * restores the previous path afterwards.
 */
package jp.co.ixdenix.swak.date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Properties;
import java.util.concurrent.FutureTask;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import jp.co.ixdenix.swak.date.exception.InvalidDateException;
import jp.co.ixdenix.swak.date.exception.WarekiOutOfRangeException;
import jp.co.ixdenix.swak.date.holiday.group.JapanHolidays;

/**
 * BizDate with the shipped conf/bizdate-config.xml, era and holiday CSVs.
 */
public class BizDateJobsTest {

    /**
     * A new folder is created for each test and deleted afterwards, so each test can create its
     * own SysDate.dat.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void parsesWesternAndEraDates() {
        BizDate expected = BizDate.valueOf(2024, 3, 15);
        assertEquals(expected, BizDate.valueOf("20240315"));
        assertEquals(expected, BizDate.valueOf("2024/03/15"));
        assertEquals(expected, BizDate.valueOf("2024年3月15日"));
        // H31/04/30 is the last day of 平成, and the next line shows 令和1年5月1日 as the day after it.
        assertEquals(BizDate.valueOf(2019, 4, 30), BizDate.valueOf("H31/04/30"));
        assertEquals(BizDate.valueOf(2019, 5, 1), BizDate.valueOf("令和1年5月1日"));
        // Era, era year, month and day are passed as separate arguments; 昭和 64 maps to 1989.
        assertEquals(BizDate.valueOf(1989, 1, 7), BizDate.valueOf("昭和", 64, 1, 7));
        assertEquals(BizDateYM.valueOf(2019, 5), BizDateYM.valueOf("R01/05"));
    }

    @Test
    public void calculatesDates() {
        BizDate date = BizDate.valueOf(2024, 3, 15);
        assertEquals(DayOfWeek.Friday, date.getDayOfWeek());
        // Thirty days from March 15 crosses into April: 16 days finish March, and 14 more give
        // April 14.
        assertEquals(BizDate.valueOf(2024, 4, 14), date.addDays(30));
        assertEquals(BizDate.valueOf(2025, 3, 15), date.addYears(1));
        // The year from 2023-03-01 includes 2024-02-29, so it spans 366 days.
        assertEquals(366, BizDate.valueOf(2024, 3, 1).subtractDays(BizDate.valueOf(2023, 3, 1)));
        // addMonths keeps day 31, which February lacks; getRekijyou returns 2024-02-29 for it.
        assertEquals(BizDate.valueOf(2024, 2, 29), BizDate.valueOf(2024, 1, 31).addMonths(1).getRekijyou());
        assertEquals(BizDate.valueOf(2024, 2, 29), BizDateYM.valueOf(2024, 2).getLastDay());
        // A year converts to January 1 of that year, and a year-month converts to the first day of
        // that month.
        assertEquals(BizDate.valueOf(2024, 1, 1).toDate(), BizDateY.valueOf(2024).toDate());
        assertEquals(BizDate.valueOf(2024, 3, 1).toDate(), BizDateYM.valueOf(2024, 3).toDate());
    }

    @Test
    public void looksUpErasAndFormats() {
        assertEquals("令和", BizDate.valueOf(2019, 5, 1).getGengouInfo().getGengouKanji());
        // getYearW is the year within the era, so 2019-05-01 is year 1.
        assertEquals(1, BizDate.valueOf(2019, 5, 1).getYearW());
        // A year-month takes the era in force for that month; April 2019 is still 平成.
        assertEquals("平成", BizDateYM.valueOf(2019, 4).getGengouInfo().getGengouKanji());
        assertEquals("M", AbstractBizDateY.getGengouInfo("明治").getGengouSymbol());
        // The configuration defines five eras.
        assertEquals(5, AbstractBizDateY.getAllGengouInfos().length);
        assertEquals(1989, AbstractBizDateY.getYear("平成", 1));
        // GG prints the era name and YY the era year, with year 1 shown as 元年; E gives the short
        // weekday.
        assertEquals("令和元年05月01日(水)", new BizDateFormat("GGYY年MM月dd日(E)").format(BizDate.valueOf(2019, 5, 1)));
        // A single G gives the era symbol, yy the two-digit era year, and EEEE the full weekday
        // name.
        assertEquals("H31.04.30 火曜日", new BizDateFormat("Gyy.MM.dd EEEE").format(BizDate.valueOf(2019, 4, 30)));
    }

    @Test
    public void findsHolidaysAndBusinessDays() {
        assertEquals("憲法記念日", BizDate.valueOf(2024, 5, 3).getHolidayInfo("JapanHolidays").getName());
        // May 5, 2024 fell on a Sunday, so the following Monday, May 6, is the substitute holiday.
        assertEquals("振替休日", BizDate.valueOf(2024, 5, 6).getHolidayInfo("JapanHolidays").getName());
        assertEquals("春分の日", BizDate.valueOf(2024, 3, 20).getHolidayInfo("JapanHolidays").getName());
        assertEquals("成人の日", BizDate.valueOf(2024, 1, 8).getHolidayInfo("JapanHolidays").getName());
        assertEquals("天皇誕生日", BizDate.valueOf(2024, 2, 23).getHolidayInfo("JapanHolidays").getName());
        assertEquals("国民の休日", BizDate.valueOf(2019, 4, 30).getHolidayInfo("JapanHolidays").getName());
        assertTrue(BizDate.valueOf(2024, 5, 3).isLegalHoliday("JapanHolidays"));
        JapanHolidays japanHolidays = new JapanHolidays();
        assertTrue(japanHolidays.isHoliday(BizDate.valueOf(2024, 2, 23)));
        // The February 23 holiday does not apply in 2019, and December 23 is no longer a holiday
        // that year.
        assertFalse(japanHolidays.isHoliday(BizDate.valueOf(2019, 2, 23)));
        assertFalse(japanHolidays.isHoliday(BizDate.valueOf(2019, 12, 23)));
        // CalendarHolidays does not treat Saturday 2024-03-16 as a holiday, while the default code
        // below does.
        assertFalse(BizDate.valueOf(2024, 3, 16).isHoliday("CalendarHolidays"));

        // default holiday code BankHolidays: weekends, national holidays and 12/31-1/3
        assertTrue(BizDate.valueOf(2024, 3, 16).isHoliday());
        assertFalse(BizDate.valueOf(2024, 12, 30).isHoliday());
        // From Thursday May 2, the days May 3 to 6 are holidays or the weekend, so one business
        // day later is Tuesday May 7.
        assertEquals(BizDate.valueOf(2024, 5, 7), BizDate.valueOf(2024, 5, 2).addBusinessDays(1));
        // December 31 to January 3 are closed and January 4-5, 2025 fall on a weekend, so NEXT
        // lands on Monday January 6.
        assertEquals(BizDate.valueOf(2025, 1, 6), BizDate.valueOf(2024, 12, 31).getBusinessDay(CHolidayAdjustingMode.NEXT));
        // August 31, 2024 is a Saturday and the next business day falls in September, so this mode
        // moves back to Friday the 30th.
        assertEquals(BizDate.valueOf(2024, 8, 30), BizDate.valueOf(2024, 8, 31).getBusinessDay(CHolidayAdjustingMode.NEXT_IN_THIS_MONTH));
        // PREVIOUS from New Year's Day skips December 31, which is closed, and gives Monday
        // December 30.
        assertEquals(BizDate.valueOf(2024, 12, 30), BizDate.valueOf(2025, 1, 1).getBusinessDay(CHolidayAdjustingMode.PREVIOUS));
    }

    /** A SysDate.dat that turns the test date on with the given day offset. */
    private File writeSysDateDat(String day) throws IOException {
        File dat = tmp.newFile("SysDate.dat");
        Properties props = new Properties();
        // UseSetting turns the test date on, and Day is the number of days added to today.
        props.setProperty("UseSetting", "true");
        props.setProperty("Day", day);
        try (OutputStream out = new FileOutputStream(dat)) {
            props.store(out, null);
        }
        return dat;
    }

    @Test
    public void appliesTheSysDateDatOffset() throws Exception {
        // With no SysDate.dat setting applied, getSysDate is today's date from Calendar.
        assertEquals(BizDate.valueOf(Calendar.getInstance()), BizDate.getSysDate());
        assertFalse(BizDate.isTestSysDate());

        BizDateConfig.getInstance().setSysDateDat(writeSysDateDat("1").getPath());
        // The refresh rereads the configured file so that the new path takes effect.
        BizDate.refreshTestSysDate();
        assertTrue(BizDate.isTestSysDate());
        assertEquals(BizDate.valueOf(Calendar.getInstance()).addDays(1), BizDate.getSysDate());
    }

    @Test
    public void aSysDateDatWithABadOffsetLeavesTheSystemDate() throws Exception {
        String sysDateDat = BizDateConfig.getInstance().getSysDateDat();
        BizDateConfig.getInstance().setSysDateDat(writeSysDateDat("x").getPath());
        // the test date state is per thread: a new thread reads the file first
        FutureTask<BizDate> sysDate = new FutureTask<>(() -> {
            try {
                // The non-numeric Day makes the refresh throw NumberFormatException.
                BizDate.refreshTestSysDate();
                fail();
            } catch (NumberFormatException e) {
                // the bad offset is reported once
            }
            // After the failed refresh, getSysDate returns the real date.
            return BizDate.getSysDate();
        });
        try {
            new Thread(sysDate).start();
            assertEquals(BizDate.valueOf(Calendar.getInstance()), sysDate.get());
        } finally {
            // Restored so that other tests read the original file path.
            BizDateConfig.getInstance().setSysDateDat(sysDateDat);
        }
    }

    @Test
    public void rejectsImpossibleDatesAndDatesBeforeTheFirstEra() {
        // valueOf accepts February 30; the bad date is only flagged by isRekijyou, and it throws
        // once its day of week is needed.
        BizDate feb30 = BizDate.valueOf("2024/02/30");
        assertFalse(feb30.isRekijyou());
        try {
            feb30.getDayOfWeek();
            fail();
        } catch (InvalidDateException e) {
            assertEquals("不正な日付です: 20240230(BizDate)", e.getMessage());
        }
        try {
            // 1868-01-01 lies before the earliest configured era, so the era lookup throws.
            BizDate.valueOf(1868, 1, 1).getGengouInfo();
            fail();
        } catch (WarekiOutOfRangeException e) {
            assertEquals("和暦の範囲外の日付です: 18680101(BizDate)", e.getMessage());
        }
    }
}
