/*
 * Reads era definitions from the configured CSV resource into a GengouInfo array in file order. An
 * anonymous CsvReader callback uses the header line only to detect a four-column layout that lacks
 * the ASCII name, and keeps that choice in oldFormat for every later row. Each later row is mapped
 * by that layout, and an empty end date becomes BizDate.MAX_VALUE.
 */
package jp.co.ixdenix.swak.date.reader;

import java.util.LinkedList;
import java.util.List;

import jp.co.ixdenix.swak.core.resource.ConfigFile;
import jp.co.ixdenix.swak.date.BizDate;
import jp.co.ixdenix.swak.date.GengouInfo;
import jp.co.ixdenix.swak.date.GengouInfoReader;

/**
 * 元号情報を定義CSVから読み込むクラスです。
 * <p/>
 * CSVの仕様：
 * <table border="1">
 *  <tr><td>列</td><td>必須説明</td><td>説明</td></tr>
 *  <tr><td>0</td><td>○</td><td>元号(ASCII)</td></tr>
 *  <tr><td>1</td><td>○</td><td>元号(日本語)</td></tr>
 *  <tr><td>2</td><td>○</td><td>元号読み</td></tr>
 *  <tr><td>3</td><td>○</td><td>開始日</td></tr>
 *  <tr><td>4</td><td></td><td>終了日(省略時は無期限)</td></tr>
 * </table>
 *
 */
public class GengouInfoCsvReader implements GengouInfoReader {

    /** CSV ファイル名(資源名称) */
    private static final String GENGOU_CSV_FILE_NAME = "bizdate-gengou.csv";

    /** CSV フィールド数 */
    private static final int GENGOU_CSV_FIELDS = 5;

    /**
     * {@inheritDoc}
     */
    @Override
    public GengouInfo[] read() {

        final List<GengouInfo> gengouList = new LinkedList<GengouInfo>();
        new CsvReader(ConfigFile.getConfigFileStream(GENGOU_CSV_FILE_NAME),
                GENGOU_CSV_FIELDS) {

            boolean oldFormat = false;

            @Override
            protected boolean readLine(int pLineNo, String[] pValues) {

                // The header is not stored; an empty fifth column there selects the four-column
                // mapping for every later row.
                if (pLineNo == 1) {
                    // first line ... check format
                    if (pValues[4].length() == 0) {
                        // 前バージョンの形式(元号(ASCII)列なし)
                        oldFormat = true;
                    }
                    return true;
                }

                // An empty row returns false to CsvReader, while every stored row returns true.
                if (pValues.length == 0) {
                    return false;
                }
                
                // Here columns shift left by one: 0 is the Japanese name, 1 the reading, 2 the
                // start and 3 the end, and the ASCII name is passed as null.
                if (oldFormat) {
                    // 前バージョンの形式(元号(ASCII)列なし)
                    BizDate endDate = null;
                    if (pValues[3].length() > 0) {
                        endDate = BizDate.valueOf(pValues[3]);
                    } else {
                        endDate = BizDate.MAX_VALUE;
                    }
                    gengouList.add(new GengouInfo(null, pValues[0], pValues[1],
                                    BizDate.valueOf(pValues[2]), endDate));
                    return true;
                }
                BizDate endDate = null;
                if (pValues[4].length() > 0) {
                    endDate = BizDate.valueOf(pValues[4]);
                } else {
                    endDate = BizDate.MAX_VALUE;
                }
                gengouList.add(new GengouInfo(pValues[0], pValues[1],
                        pValues[2], BizDate.valueOf(pValues[3]), endDate));
                return true;
            }

        }.process();

        // LinkedList keeps insertion order, so the array follows the row order of the file.
        return gengouList.toArray(new GengouInfo[gengouList.size()]);
    }

}
