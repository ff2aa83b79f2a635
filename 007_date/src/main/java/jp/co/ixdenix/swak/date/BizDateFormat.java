/*
 * Formats business date objects as text using a pattern of directive letters, and parses text back
 * into a date object. The constructor splits the pattern once into positionList_. Each entry is an
 * int array holding the segment kind (directive run or literal) and the start and end index of
 * that segment in the pattern. The constructor also records whether any g or G makes the whole
 * pattern era-based. format checks the object's type and calls editDate, which walks that list,
 * copying literals and turning each directive run into a value padded by the fill style.
 * parseObject hands the whole text to DateParser without using the segment list.
 */
package jp.co.ixdenix.swak.date;

import com.google.common.base.Strings;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.ResourceBundle;

import jp.co.ixdenix.swak.core.resource.ResourceUtil;
import jp.co.ixdenix.swak.date.exception.BizDateException;
import jp.co.ixdenix.swak.date.exception.FormatException;
import jp.co.ixdenix.swak.date.exception.IllegalFormatException;

/**
 * <p>
 * 業務日付フォーマット。次の指示子を使用します。
 * <ul>
 * <li>"g" - 元号コードです。</li>
 * <li>"G" - 元号です。1文字なら元号記号、2文字以上なら元号漢字です。</li>
 * <li>"y" - 年です。和暦なら元号年、西暦で2文字以下なら下2桁です。</li>
 * <li>"Y" - 年です。"y"と同じですが、和暦の1年は「元」と出力します。</li>
 * <li>"M" - 月です。</li>
 * <li>"d" - 日です。</li>
 * <li>"E" - 曜日です。3文字以下ならその文字数までに切り詰めます。</li>
 * </ul>
 * <br>
 * "g"または"G"を含むフォーマットは和暦として扱います。<br>
 * 指示子以外の文字はそのまま出力されます。
 * シングルクォートで囲まれた文字列はリテラルとして出力され、"''"はシングルクォート1文字として出力されます。
 * 曜日に関しては出力(format())のみ対応します。
 * </p>
 */
public class BizDateFormat extends Format
{
    private static final long serialVersionUID = 20110001L;

    /**
     * メッセージリソース.
     *
     */
    private static final ResourceBundle messages__ = ResourceUtil.getMessageResource(BizDateException.class);

    /**
     * 文字列解析のためのリスト要素の長さ.
     *
     */
    private static final int PATTERN_ELEMENT_LENGTH = 4;

    /**
     * 一致種別の要素位置.<br>
     *
     */
    private static final int AGREE_PATTERN_ELEMENT = 0;
    /**
     * 解析対象の開始位置の要素位置.<br>
     *
     */
    private static final int START_POSITION_ELEMENT = 1;
    /**
     * 解析対象の終了位置の要素位置.<br>
     *
     */
    private static final int END_POSITION_ELEMENT = 2;
    /**
     * 一致パターン(指示子).<br>
     *
     */
    private static final int AGREE_PATTERN = 1;
    /**
     * 区切りパターン(リテラル).<br>
     *
     */
    private static final int DELIMITER_PATTERN = 0;

    /**
     * 和暦 元号コードを出力します.
     *
     */
    private static final char PATTERN_GENGOUCODE = 'g';

    /**
     * 和暦 元号記号または元号漢字を出力します.
     *
     */
    private static final char PATTERN_GENGOU = 'G';

    /**
     * 年 和暦なら元号年、西暦なら西暦年になります.
     *
     */
    private static final char PATTERN_YEAR = 'y';

    /**
     * 年 yと同じですが、和暦の1年は元年表記を使用します.
     *
     */
    private static final char PATTERN_YEAR_GANNEN = 'Y';

    /**
     * 月.
     *
     */
    private static final char PATTERN_MONTH = 'M';

    /**
     * 日.
     *
     */
    private static final char PATTERN_DAY = 'd';

    /**
     * 曜日.
     *
     */
    private static final char PATTERN_DAY_OF_WEEK = 'E';

    /**
     * リテラル文字列の囲み文字.
     *
     */
    private static final char SINGLE_QUOTE = '\'';

    /**
     * STYLEがZeroの場合の設定値.<br>
     *
     */
    private static final char STYLE_ZERO = '0';

    /**
     * STYLEがBlankの場合の設定値.<br>
     *
     */
    private static final char STYLE_BLANK = ' ';

    /**
     * フィルスタイル.<br>
     * 数値を指示子の文字数に満たない時の表示スタイルです.
     * <ul>
     * <li>None - 自然体の出力.</li>
     * <li>Zero - 0 パデイング.</li>
     * <li>Blank - 空白パデイング.</li>
     * </ul>
     *
     */
    public enum FillStyle
    {
        /**
         * NULLスタイル.<br>
         * サイズに関係なく出力をします.<br>
         *
         */
        None,

        /**
         * 0埋めスタイル.<br>
         * 設定サイズ分0で埋めます.<br>
         *
         */
        Zero,

        /**
         * 空白埋めスタイル.<br>
         * 設定サイズ分空白で埋めます.<br>
         *
         */
        Blank,
    }

    /**
     * format pattern.<br>
     *
     */
    private String format_;

    /**
     * 和暦利用フラグ
     *
     */
    private boolean wareki_;

    /**
     * 表示フォーマットスタイル
     *
     */
    private FillStyle fillStyle_;

    /**
     * 解析パターン一覧。<strong>0:</strong>一致種別(指示子、リテラル) <strong>1:</strong>開始位置
     * <strong>2:</strong>終了位置 <strong>3:</strong>未使用
     *
     */
    private ArrayList<int[]> positionList_ = new ArrayList<int[]>();

    /**
     * コンストラクタ.<br>
     *
     * @param pFormat フォーマット文字列
     */
    public BizDateFormat(final String pFormat) {
        // analysisPattern can already add to positionList_ here because field initializers run
        // before the constructor body. It throws FormatException on an unmatched quote, so no
        // instance exists for such a pattern. The default fill style is Zero, so "MM" on month 3
        // gives 03.
        wareki_ = analysisPattern(pFormat);
        format_ = pFormat;
        fillStyle_ = FillStyle.Zero;
    }

    /**
     * コンストラクタ.<br>
     *
     * @param pFormat フォーマット文字列
     * @param pFillStyle 数値のパデイングスタイル
     */
    public BizDateFormat(final String pFormat, final FillStyle pFillStyle) {
        // Parses the pattern the same way as the one-argument constructor. pFillStyle governs
        // month, day and era year; AD years always pad with zeros.
        wareki_ = analysisPattern(pFormat);
        format_ = pFormat;
        fillStyle_ = pFillStyle;
    }

    /**
     * Only the five listed types get past this check; any other object, null included, raises
     * FormatException before anything is appended. An accepted type can still fail in editDate if
     * the pattern asks for a field that type lacks.
     */
    @Override
    public StringBuffer format(final Object pObj, final StringBuffer pToAppendTo, final FieldPosition pPos) {

        // BizDate系クラスでない場合はエラー
        if (!(pObj instanceof BizDate) &&
            !(pObj instanceof BizDateY) &&
            !(pObj instanceof BizDateYM) &&
            !(pObj instanceof BizDateMD) &&
            !(pObj instanceof DayOfWeek)) {
            throw new FormatException(pObj);
        }

        // The whole string is built before appending, so if editDate throws IllegalFormatException
        // the buffer is left as it was.
        pToAppendTo.append(editDate(pObj));
        return pToAppendTo;
    }

    /**
     * On success the index moves to the end of the text. On a null result it stays put, which
     * Format.parseObject(String) reports as a ParseException when the index started at zero.
     */
    @Override
    public Object parseObject(final String pSource, final ParsePosition pPos) {
        final Object result = new DateParser(pSource).parse();
        if (result != null) {
            pPos.setIndex(pSource.length());
        }
        return result;
    }

    /**
     * 用意された解析用インデックスデータを基に対象の日付を出力フォーマットで文字列に編集します.<br>
     *
     * @param pObj 対象の日付
     * @return 編集後文字列
     */
    private String editDate(final Object pObj) {

        // Segments are processed strictly in pattern order, so the output keeps the pattern's
        // sequence of fields and literals.
        StringBuilder dateFormatSb = new StringBuilder();

        // 解析結果がリテラルでなければ指示子ごとの編集を行います.
        for (final int[] outPosition : positionList_) {
            // substring's end is exclusive, hence the +1 on the inclusive end index. For a quoted
            // literal the range covers only the text between the quotes, and for "''" it covers
            // just the second quote.
            final String positionStr = format_.substring(outPosition[START_POSITION_ELEMENT], outPosition[END_POSITION_ELEMENT] + 1);

            // リテラルならそのままです.
            if (outPosition[AGREE_PATTERN_ELEMENT] == DELIMITER_PATTERN) {
                dateFormatSb.append(positionStr);
            } else {
                // 記号の数.
                final int fillSize = positionStr.length();

                // 連続する指示記号の先頭文字から判断します.
                switch (positionStr.charAt(0)) {
                // 元号表記
                case PATTERN_GENGOU:
                    // g, G, y and Y all need an AbstractBizDateY. A BizDateMD or a DayOfWeek
                    // reaching one of these letters raises IllegalFormatException.
                    if (!(pObj instanceof AbstractBizDateY<?>)) {
                        throw new IllegalFormatException(this, pObj);
                    }
                    final AbstractBizDateY<?> dtG = (AbstractBizDateY<?>) pObj;
                    final GengouInfo gengou = dtG.getGengouInfo();
                    // A single G gives the era symbol, and two or more give the era kanji; the run
                    // length has no other effect.
                    if (fillSize == 1) {
                        dateFormatSb.append(gengou.getGengouSymbol());
                    } else {
                        dateFormatSb.append(gengou.getGengouKanji());
                    }

                    break;

                // 元号コード
                case PATTERN_GENGOUCODE:
                    if (!(pObj instanceof AbstractBizDateY<?>)) {
                        throw new IllegalFormatException(this, pObj);
                    }
                    final AbstractBizDateY<?> dtGC = (AbstractBizDateY<?>) pObj;
                    final GengouInfo gengouC = dtGC.getGengouInfo();
                    // The era code is appended as returned, with no padding whatever the run
                    // length.
                    dateFormatSb.append(gengouC.getGengouCode());
                    break;

                // 年
                case PATTERN_YEAR:
                    if (!(pObj instanceof AbstractBizDateY<?>)) {
                        throw new IllegalFormatException(this, pObj);
                    }
                    final AbstractBizDateY<?> dtY = (AbstractBizDateY<?>) pObj;
                    final FillStyle yearFillStyle;
                    int year;
                    // An era year uses the chosen fill style. An AD year always pads with zeros,
                    // so a Blank or None style never applies to it.
                    if (wareki_) {
                        yearFillStyle = fillStyle_;
                        year = dtY.getYearW();
                    } else {
                        yearFillStyle = FillStyle.Zero;
                        year = dtY.getYear();
                        // With two or fewer letters only the last two digits of the AD year
                        // remain. For a year ending in 05, "yy" gives 05 and "y" gives 5, while
                        // "yyyy" keeps all four digits.
                        if (fillSize <= 2) {
                            year = year % 100;
                        }
                    }
                    dateFormatSb.append(formatSytle(year, yearFillStyle, fillSize));

                    break;

                // 年 元年表記
                case PATTERN_YEAR_GANNEN:
                    if (!(pObj instanceof AbstractBizDateY<?>)) {
                        throw new IllegalFormatException(this, pObj);
                    }
                    final AbstractBizDateY<?> dtYG = (AbstractBizDateY<?>) pObj;
                    if (wareki_) {
                        final int yearW = dtYG.getYearW();
                        // Era year 1 prints the single character 元 whatever the run length. The
                        // break leaves the switch, so the padded number is skipped.
                        if (yearW == 1) {
                            dateFormatSb.append("元");
                            break;
                        }
                        dateFormatSb.append(formatSytle(yearW, fillStyle_, fillSize));
                    } else {
                        // Same AD handling as y: zero padding, and last two digits for runs of one
                        // or two letters.
                        int yearAD = dtYG.getYear();
                        if (fillSize <= 2) {
                            yearAD = yearAD % 100;
                        }
                        dateFormatSb.append(formatSytle(yearAD, FillStyle.Zero, fillSize));
                    }
                    break;

                // 月
                case PATTERN_MONTH:
                    final int month;
                    // Only BizDate, BizDateYM and BizDateMD carry a month; BizDateY or DayOfWeek
                    // here raises IllegalFormatException.
                    if (pObj instanceof BizDate) {
                        month = ((BizDate) pObj).getMonth();
                    } else if (pObj instanceof BizDateYM) {
                        month = ((BizDateYM) pObj).getMonth();
                    } else if (pObj instanceof BizDateMD) {
                        month = ((BizDateMD) pObj).getMonth();
                    } else {
                        throw new IllegalFormatException(this, pObj);
                    }
                    dateFormatSb.append(formatSytle(month, fillStyle_, fillSize));
                    break;

                // 日
                case PATTERN_DAY:
                    final int day;
                    // Only BizDate and BizDateMD carry a day, so "dd" applied to a BizDateYM
                    // throws.
                    if (pObj instanceof BizDate) {
                        day = ((BizDate) pObj).getDay();
                    } else if (pObj instanceof BizDateMD) {
                        day = ((BizDateMD) pObj).getDay();
                    } else {
                        throw new IllegalFormatException(this, pObj);
                    }
                    dateFormatSb.append(formatSytle(day, fillStyle_, fillSize));
                    break;

                // 曜日
                case PATTERN_DAY_OF_WEEK:
                    DayOfWeek week;
                    // A BizDate supplies its computed weekday, while a DayOfWeek is formatted as
                    // itself.
                    if (pObj instanceof BizDate) {
                        week = ((BizDate) pObj).getDayOfWeek();
                    } else if (pObj instanceof DayOfWeek) {
                        week = (DayOfWeek) pObj;
                    } else {
                        throw new IllegalFormatException(this, pObj);
                    }

                    String weekStr = getDayOfWeekStr(week);

                    // Runs of up to three letters cut the resource name to that many characters;
                    // four or more print it whole. For example, "E" gives the first character and
                    // "EEEE" the full name.
                    if (fillSize <= 3) {
                        if (fillSize < weekStr.length()) {
                            weekStr = weekStr.substring(0, fillSize);
                        }

                    }
                    dateFormatSb.append(weekStr);
                    break;

                default:
                    break;
                }
            }
        }

        return dateFormatSb.toString();
    }

    /**
     * pValueの編集.<br>
     * 表示形式がZeroかBlankならpStyleSize文字に満たない時は0または空白で埋め、表示形式がNoneならpValueをそのまま文字列化して返します.
     *
     * @param pValue 対象値
     * @param pStyle 表示スタイル
     * @param pStyleSize スタイルサイズ
     * @return 編集後文字列
     */
    private static String formatSytle(final int pValue, final FillStyle pStyle, final int pStyleSize) {
        final String value = Integer.toString(pValue);

        final char fillChar;

        // None returns the plain digits. Zero and Blank pad on the left to pStyleSize, and a
        // longer number is not cut. For example, 7 at size 2 gives "07" or " 7", while 123 at size
        // 2 stays "123".
        switch (pStyle) {
        case None:
            return value;

        case Zero:
            fillChar = STYLE_ZERO;
            break;

        case Blank:
            fillChar = STYLE_BLANK;
            break;

        default:
            fillChar = (char) 0;
        }

        return Strings.padStart(Integer.toString(pValue), pStyleSize, fillChar);
    }

    /**
     * 日付フォーマットの解析.<br>
     * キーワードとして認識される記号以外の全文字はリテラル文字として出力されます。<br>
     *
     * <p>
     * シングルクォートで囲われた文字は、そのまま出力されます。<br>
     * </p>
     *
     * @param pFormat フォーマット文字列
     * @return 和暦利用フラグ
     */
    private boolean analysisPattern(final String pFormat) {

        // 和暦利用フラグ
        boolean warekiFlg = false;

        // 配列長
        int patternCharArrayLength = 0;

        // 一文字ずつ位置を移動して文字列を解析します.
        // 現在の位置
        int thisPosition = 0;
        // 次の位置
        int nextPosition = 0;

        // 連続一致パターンのキーワード一覧
        final ArrayList<Character> agreePatternCharArray = new ArrayList<Character>();
        // These seven letters are the only directives. Every other character except the single
        // quote becomes part of a literal segment.
        agreePatternCharArray.add(PATTERN_GENGOUCODE);
        agreePatternCharArray.add(PATTERN_GENGOU);
        agreePatternCharArray.add(PATTERN_YEAR);
        agreePatternCharArray.add(PATTERN_YEAR_GANNEN);
        agreePatternCharArray.add(PATTERN_MONTH);
        agreePatternCharArray.add(PATTERN_DAY);
        agreePatternCharArray.add(PATTERN_DAY_OF_WEEK);

        // パターン文字の配列
        final char[] patternCharArray = pFormat.toCharArray();

        // トータルの配列の数
        patternCharArrayLength = patternCharArray.length;

        // 現在の位置
        char thisPositionChar;
        // 次の位置
        char nextPositionChar;

        // 先頭から順にパターンを区切って解析します
        for (thisPosition = 0; thisPosition < patternCharArrayLength; thisPosition++) {
            // Each pass starts a new segment at thisPosition. The branch moves thisPosition to the
            // segment's last index (or its closing quote), and the loop's increment then steps
            // onto the next segment.
            thisPositionChar = patternCharArray[thisPosition];

            // モデルオブジェクトの用意
            final int[] position = new int[PATTERN_ELEMENT_LENGTH];

            // キーワード文字に一致する場合（連続一致パターン処理）
            if (agreePatternCharArray.contains(thisPositionChar)) {

                // 一致種別
                position[AGREE_PATTERN_ELEMENT] = AGREE_PATTERN;
                // 開始位置
                position[START_POSITION_ELEMENT] = thisPosition;

                // One g or G anywhere makes the whole pattern era-based, including y runs that
                // come before it, because the flag is only applied after the full scan.
                if (thisPositionChar == PATTERN_GENGOU || thisPositionChar == PATTERN_GENGOUCODE) {
                    warekiFlg = true;
                }

                // 一文字づつすすめる
                nextPosition = thisPosition + 1;

                // 連続する同一文字を処理します.
                while (nextPosition < patternCharArrayLength) {
                    // A run stops at the first different letter, even another directive. "yyMM"
                    // gives yy at 0-1 and MM at 2-3, and "yyy" is one run of three.
                    nextPositionChar = patternCharArray[nextPosition];
                    // 同一文字であれば先にすすめる
                    if (thisPositionChar == nextPositionChar) {
                        nextPosition++;
                        continue;
                    }

                    // 終了位置
                    position[END_POSITION_ELEMENT] = nextPosition - 1;

                    // 先にすすめるのを終了
                    break;
                }

                // 最後まで、一致していた場合
                if (nextPosition == patternCharArrayLength) {
                    // When the run lasts to the end of the pattern the while loop exits without
                    // setting the end index, so it is set here.
                    position[END_POSITION_ELEMENT] = nextPosition - 1;
                }

                // リストに指示子及び範囲付きのオブジェクトを追加
                positionList_.add(position);

                // 今回確定数分現在の位置を移動させる
                // 繰り返し処理分移動
                thisPosition = nextPosition - 1;

                // キーワードでもなく、単一クォートでもない場合(その他パターン処理)
            } else if (thisPositionChar != SINGLE_QUOTE) {

                // 一致種別
                position[AGREE_PATTERN_ELEMENT] = DELIMITER_PATTERN;
                // 開始位置
                position[START_POSITION_ELEMENT] = thisPosition;

                // 一文字づつすすめる
                nextPosition = thisPosition + 1;

                // キーワードでない文字をまとめて処理します
                while (nextPosition < patternCharArrayLength) {
                    // A literal run gathers every character up to the next directive or quote. In
                    // "yy/MM" the slash forms a literal segment at index 2 only.
                    nextPositionChar = patternCharArray[nextPosition];
                    // キーワード文字、もしくはシングルクォートが出れば終了
                    if (agreePatternCharArray.contains(nextPositionChar) || nextPositionChar == SINGLE_QUOTE) {
                        // 終了位置
                        position[END_POSITION_ELEMENT] = nextPosition - 1;
                        break;
                    }

                    // 先にすすめる
                    nextPosition++;
                }

                // 最後まで、一致していた場合
                if (nextPosition == patternCharArrayLength) {
                    // As with directive runs, a literal reaching the pattern's end gets its end
                    // index here.
                    position[END_POSITION_ELEMENT] = nextPosition - 1;
                }

                positionList_.add(position);

                // 今回確定数分現在の位置を移動させる
                // 繰り返し処理分移動
                thisPosition = nextPosition - 1;

                // SingleQuoteがきた場合は、続く文字をそのまま表示します。
            } else { // SingleQuote処理

                // 一致種別
                position[AGREE_PATTERN_ELEMENT] = DELIMITER_PATTERN;

                // 一文字次に進める
                nextPosition = thisPosition + 1;

                // もう文字が無いのに'：エラー扱い.
                if (nextPosition == patternCharArrayLength) {
                    // A quote as the last character cannot open a literal, so ESDT019 is raised.
                    throw new FormatException("ESDT019", pFormat);
                }

                // 次の文字がSingleQuoteだったときは、SingleQuote一文字のリテラルとして扱う。
                nextPositionChar = patternCharArray[nextPosition];
                // A doubled quote becomes a one-character literal pointing at the second quote.
                // thisPosition jumps onto it and continue skips the rest. In "dd''" this gives a
                // literal segment at index 3.
                if (nextPositionChar == SINGLE_QUOTE) {
                    // 開始位置と終了位置
                    position[START_POSITION_ELEMENT] = nextPosition;
                    position[END_POSITION_ELEMENT] = nextPosition;

                    // リストに追加
                    positionList_.add(position);

                    thisPosition = nextPosition;

                    continue;
                }

                // 開始位置
                position[START_POSITION_ELEMENT] = nextPosition;

                // シングルクォート文字が出てくるまで、文字をすすめます.
                nextPosition++;
                while (nextPosition < patternCharArrayLength) {
                    nextPositionChar = patternCharArray[nextPosition];
                    // シングルクォートならばその一つ前を終了位置とする
                    if (nextPositionChar == SINGLE_QUOTE) {
                        // For "yyyy'T'MM" the opening quote is at 4, so start is 5. The closing
                        // quote at 6 sets end to 5, and scanning resumes at 7 for MM.
                        position[END_POSITION_ELEMENT] = nextPosition - 1;
                        break;
                    }

                    // 先にすすめる
                    nextPosition++;
                }

                // もう文字が無いけどSingleQuoteを閉じていない場合もエラー
                if (nextPosition == patternCharArrayLength) {
                    // Reaching the end here means the quote was never closed, which is also
                    // ESDT019.
                    throw new FormatException("ESDT019", pFormat);
                }

                // リストに追加
                positionList_.add(position);

                // 閉じクォートの位置に移動(ループで次の文字へ進む)
                thisPosition = nextPosition;
            }
        }

        return warekiFlg;
    }

    @Override
    public String toString() {
        // For example, a pattern "yy/MM" with the default style prints "yy/MM(FillStyle=Zero)".
        return format_ + "(FillStyle=" + fillStyle_ + ")";
    }

    /**
     * 曜日の表示文字列をメッセージリソースから取得します.
     *
     * @param pDayOfWeek 曜日
     * @return 曜日の表示文字列
     */
    private static String getDayOfWeekStr(final DayOfWeek pDayOfWeek) {
        // The key is "DayOfWeek_" plus the enum constant's toString. A key missing from the bundle
        // makes ResourceBundle.getString throw MissingResourceException.
        return messages__.getString("DayOfWeek_" + pDayOfWeek.toString());
    }
}
