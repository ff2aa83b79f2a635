/*
 * Loads holiday groups and then holiday patterns from two configured CSV resources, passing each
 * data row to the base class's addGroup or addPattern. The group file is processed completely
 * first, because addPattern needs each pattern's group and any group code used in its parameters
 * to be registered already. Both readers skip the header line and empty rows. Failures on pattern
 * rows surface as HolidayInfoReadException carrying the file name and row number.
 */
package jp.co.ixdenix.swak.date.reader;

import jp.co.ixdenix.swak.core.resource.ConfigFile;
import jp.co.ixdenix.swak.date.BizDate;
import jp.co.ixdenix.swak.date.exception.HolidayInfoReadException;

/**
 * 休日情報読み込みクラス
 * 
 * 祝日グループ定義CSV、祝日パターン定義CSVから休日情報を読み込みます。
 * 
 *
 */
public class HolidayInfoCsvReader extends AbstractHolidayInfoReader {

    /** holiday groups CSV file name */
    private static final String HOLIDAY_GROUP_CSV_FILE_NAME = "bizdate-holiday-group.csv";

    /** holiday patterns CSV file name */
    private static final String HOLIDAY_PATTERN_CSV_FILE_NAME = "bizdate-holiday-pattern.csv";

    /**
     * {@inheritDoc}
     */
    @Override
    public void read() {

        // Load holiday groups
        new CsvReader(ConfigFile.getConfigFileStream(
                HOLIDAY_GROUP_CSV_FILE_NAME), 3) {

            @Override
            protected boolean readLine(int pLineNo, String[] pValues) {

                if (pLineNo == 1) {
                    return true;
                }

                // Empty rows are skipped and reading goes on.
                if (pValues.length == 0) {
                    return true;
                }

                // Columns are holiday code, display name and description.
                addGroup(pValues[0], pValues[1], pValues[2]);
                return true;
            }
        }.process();

        // Load holiday patterns
        new CsvReader(ConfigFile.getConfigFileStream(HOLIDAY_PATTERN_CSV_FILE_NAME), 8) {

            @Override
            protected boolean readLine(int pLineNo, String[] pValues) throws Throwable {

            if (pLineNo == 1) {
                    return true;
                }

                if (pValues.length == 0) {
                    return true;
                }

                // Columns: 0 code, 1 legal flag, 2 start, 3 end, 4 pattern name, 5 parameter text,
                // 6 display name, 7 description. Boolean.parseBoolean gives true only for "true"
                // in any letter case.
                String holidayCode = pValues[0];
                // 法定休日 or 独自定休日
                boolean legal = Boolean.parseBoolean(pValues[1]);
                // An empty start or end stays null and reaches the pattern constructor as null.
                BizDate startDate = null;
                if (pValues[2].length() > 0) {
                    startDate = BizDate.valueOf(pValues[2]);
                }
                BizDate endDate = null;
                if (pValues[3].length() > 0) {
                    endDate = BizDate.valueOf(pValues[3]);
                }

                addPattern(holidayCode, legal, startDate, endDate, pValues[4], pValues[5], pValues[6], pValues[7]);
                return true;
            }
    
            @Override
            protected void handleException(Throwable pThrowable, int pRowNo) throws Throwable {
                // Wraps only once, so an exception that is already a HolidayInfoReadException
                // keeps its original file and row details.
                if (!(pThrowable instanceof HolidayInfoReadException)) {
                    throw new HolidayInfoReadException(pThrowable, 
                            HOLIDAY_PATTERN_CSV_FILE_NAME, 
                            String.valueOf(pRowNo));
                }
                // Reached only when the throwable is already a HolidayInfoReadException.
                throw pThrowable;
            }
    
        }.process();
    }

}
