/*
 * Splits a date string into era, year, month and day text by scanning it one character at a time.
 * Digits accumulate into the current part. The separators / . - and spaces close a part and move
 * to the next, and the markers 年, 月 and 日 name the part that the preceding digits belong to. Any
 * other character must match an era symbol or a character of an era kanji name. Each closed part
 * is validated by partCheck, and the filled dateParts array is returned without copying, so a
 * second parse on the same instance writes into that same array.
 */
package jp.co.ixdenix.swak.date;

import jp.co.ixdenix.swak.date.exception.DateParseException;
import jp.co.ixdenix.swak.date.exception.WarekiOutOfRangeException;

/**
 * <p>
 * 日付解析クラス
 * </p>
 *
 */
public class DateParser {

    /** 未判定 */
    private static final int PART_NONE = -1;

    /** 元号部 */
    private static final int PART_GENGOU = 0;

    /** 年部 */
    private static final int PART_YEAR = 1;

    /** 月部 */
    private static final int PART_MONTH = 2;

    /** 日部 */
    private static final int PART_DAY = 3;

    /** 日付文字列 */
    private String date;

    /** [0]:元号, [1]:年, [2]:月, [3]:日 */
    private String[] dateParts = new String[4];

    /**
     * 解析対象となる日付文字列を設定します。
     *
     * @param pDate 日付文字列
     */
    public DateParser(final String pDate) {
        date = pDate;
    }

    /**
     * 日付文字列を解析します。
     *
     * @return 解析結果 [0]:元号, [1]:年, [2]:月, [3]:日
     */
    public String[] parse() {
        // Null input returns a fresh array of four nulls instead of failing.
        if(null == date) return new String[] {null, null, null, null};

        // トリムする
        final String trimDate = date.replaceAll("^[\\s　]*", "").replaceAll("[\\s　]*$", "");

        // Leading and trailing ASCII whitespace and the full-width space have been trimmed, so
        // blank input also ends here with four nulls.
        if(trimDate.length() == 0) {
            return new String[] {null, null, null, null};
        }

        // The part starts undetermined; the first digit makes it the year and the first era
        // character makes it the era.
        int part = PART_NONE;
        StringBuilder sb = new StringBuilder();
        for(final char c : trimDate.toCharArray()) {
            boolean determine = false;
            boolean partIncrease = false;
            boolean appendChar = true;

            switch(c) {
            case '/':
            case '.':
            case '-':
            case ' ':
            case '　':
                // 仮に１文字目がこれなら部を判断できない。
                if(PART_NONE == part) throw new DateParseException(date);
                // A separator closes the current part and moves to the next, so "2011/04/01" gives
                // year "2011", month "04" and day "01".
                determine = true;
                partIncrease = true;
                appendChar = false;
                break;
            case '年':
                // The marker sets the part before the buffer is stored, so in "2011年4月1日" the
                // digits "2011", "4" and "1" become the year, month and day.
                part = PART_YEAR;
                determine = true;
                appendChar = false;
                break;
            case '月':
                part = PART_MONTH;
                determine = true;
                appendChar = false;
                break;
            case '日':
                part = PART_DAY;
                determine = true;
                appendChar = false;
                break;
            default:
                if(c >= '0' && c <= '9') {
                    // 数字の時は年判断
                    if(PART_NONE == part) {
                        part = PART_YEAR;
                    }

                    // 元号判断時は解析完了
                    if(PART_GENGOU == part) {
                        // The first digit after era text closes the era part and moves on to the
                        // year, and the digit itself is then appended as the start of the year.
                        determine = true;
                        partIncrease = true;
                    }
                } else {
                    // それ以外は元号判定
                    final String s = String.valueOf(c);
                    boolean gengou = false;
                    out:
                    for(final GengouInfo gengouInfo : BizDate.getAllGengouInfos()) {
                        // Each character is matched against every era symbol, ignoring case, and
                        // against every character of each era kanji name, so a multi-character
                        // name accumulates one character at a time.
                        if(s.equalsIgnoreCase(gengouInfo.getGengouSymbol())) {
                            gengou = true;
                            break out;
                        }
                        for(final char gengouKanji : gengouInfo.getGengouKanji().toCharArray()) {
                            if(c == gengouKanji) {
                                gengou = true;
                                break out;
                            }
                        }
                    }
                    if(gengou) {
                        // 元号
                        part = PART_GENGOU;
                    } else {
                        // 判定できない場合は不正な文字
                        throw new DateParseException(date);
                    }
                }
                break;
            }

            if(determine) {
                if(sb.length() > 0) {
                    // An empty buffer leaves the slot unchanged, so a doubled separator as in
                    // "2011//04" hands null to partCheck and fails.
                    dateParts[part] = sb.toString();
                }

                partCheck(part, dateParts[part]);

                if(partIncrease) {
                    // A separator after the day part has no part to move to, so it is rejected.
                    if(++part > PART_DAY) {
                        // パートは一つ進める
                        // 日の次は無いので例外
                        throw new DateParseException(date);
                    }
                }
                sb = new StringBuilder();
            }

            if(appendChar) {
                sb.append(c);
            }
        }

        // 残りを代入
        if(sb.length() > 0) {
            // The last part is stored and then checked by partCheck.
            dateParts[part] = sb.toString();
            partCheck(part, dateParts[part]);
        }

        // Digits without separators, such as "20110401", stay whole in the year slot for callers
        // to split.
        return dateParts;
    }

    /**
     * 部毎のチェック
     *
     * @param pPart 部 (元号、年、月、日)
     * @param pData 部の文字列
     */
    private void partCheck(final int pPart, final String pData) {
        // Null or whitespace-only text fails for every part.
        if(null == pData || pData.trim().length() == 0) {
            throw new DateParseException(date);
        }

        switch(pPart) {
        case PART_GENGOU:
            boolean gengou = false;

            // Era text must equal a symbol ignoring case, the whole kanji name, or its first
            // character. A later character of a name passes the scan in parse on its own but fails
            // here with WarekiOutOfRangeException.
            for(final GengouInfo gengouInfo : BizDate.getAllGengouInfos()) {
                // 記号、漢字名、頭文字
                if(pData.equalsIgnoreCase(gengouInfo.getGengouSymbol())
                    || pData.equals(gengouInfo.getGengouKanji())
                    || pData.equals(gengouInfo.getGengouKanji().substring(0, 1))) {
                    gengou = true;
                    break;
                }
            }

            if(!gengou) {
                // 元号が対応外
                throw new WarekiOutOfRangeException(date);
            }
            break;
        case PART_YEAR:
            // 年は１～８桁
            if(pData.length() < 1 || pData.length() > 8) {
                throw new DateParseException(date);
            }
            break;
        case PART_MONTH:
        case PART_DAY:
            // 月、日は１～２桁
            if(pData.length() < 1 || pData.length() > 2) {
                throw new DateParseException(date);
            }
            break;
        default:
            break;
        }
    }
}
