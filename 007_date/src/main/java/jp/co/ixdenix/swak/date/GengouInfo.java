package jp.co.ixdenix.swak.date;

import jp.co.ixdenix.swak.date.exception.InvalidDateException;

/**
 * 元号情報を扱うクラスです。
 * <p>
 *   元号の定義情報/元号の開始／終了日を作成/取得できます。
 *   また、このクラスは GengouInfoReader の実装によって作成されます。
 * </p>
 */
public class GengouInfo
{
    /** 元号コード */
    private final String gengouCode_;

    /** 元号記号 */
    private final String gengouSymbol_;

    /** 元号漢字 */
    private final String gengouKanji_;

    /** 開始日 */
    private final BizDate startDate_;

    /** 終了日 */
    private final BizDate endDate_;


    //
    // コンストラクタ
    //

    /**
     * 元号コード、記号、漢字、開始日、終了日を指定し元号を作成します。<br>
     *
     * <h4>＜備考＞</h4>
     * <pre>
     *     「元号以外の時代区分」も表現することを目的として作成したクラスです。
     *  元号を扱う上で、元号コードは重要性が低いので、元号に関しては
     *  おまけ的な位置づけとなっています。
     *      時代区分を扱う場合は、元号コードの任意指定は必須となります。
     * </pre>
     * @param pGengouCode 元号コード
     * @param pGengouSymbol 元号記号
     * @param pGengouKanji 元号漢字
     * @param pStartDate 開始日
     * @param pEndDate 終了日
     */
    public GengouInfo(String pGengouCode, String pGengouSymbol,
        String pGengouKanji, BizDate pStartDate, BizDate pEndDate)
    {
        gengouCode_ = pGengouCode;
        gengouSymbol_ = pGengouSymbol;
        gengouKanji_ = pGengouKanji;
        startDate_ = pStartDate;
        endDate_ = pEndDate;
    }

    /**
     * 元号コードを返します。<br>
     * @return 元号コード
     */
    public String getGengouCode()
    {
        return gengouCode_;
    }

    /**
     * 元号記号を返します。<br>
     * @return 元号記号
     */
    public String getGengouSymbol()
    {
        return gengouSymbol_;
    }

    /**
     * 元号漢字を返します。<br>
     * @return 元号漢字
     */
    public String getGengouKanji()
    {
        return gengouKanji_;
    }

    /**
     * 開始日(この日付を含む)を返します。<br>
     * @return 開始日
     */
    public BizDate getStartDate()
    {
        return startDate_;
    }

    /**
     * 終了日(この日付を含む)を返します。<br>
     * @return 終了日
     */
    public BizDate getEndDate()
    {
        return endDate_;
    }

    /**
     * 指定されている日付が現在指定されている元号に
     * 入っている日付なのか判定します。<br>
     * @param pDate 判定対象の日付（暦上の日付でない場合は InvalidDateException）
     * @return 指定された日付が元号に入っている日付の場合はtrue。
     *         そうでない場合は false。
     */
    public boolean isInGengou(AbstractBizDateY<?> pDate)
    {

        // A date that is not on the calendar is rejected with an exception before any comparison,
        // so false always means a valid date outside the era.
        if (!pDate.isRekijyou())
            throw new InvalidDateException(pDate);

        // Each precision is compared against the start and end cut down to that same precision,
        // and both bounds are inclusive. So a year or month that only partly overlaps the era
        // counts as inside, for example the month holding the start date.
        if (pDate instanceof BizDateY) {
            return ((BizDateY)pDate).compareTo(startDate_.getBizDateY()) >= 0
                && ((BizDateY)pDate).compareTo(endDate_.getBizDateY()) <= 0;

        } else if (pDate instanceof BizDateYM) {
            return ((BizDateYM)pDate).compareTo(startDate_.getBizDateYM()) >= 0
                && ((BizDateYM)pDate).compareTo(endDate_.getBizDateYM()) <= 0;

        } else if (pDate instanceof BizDate) {
            return ((BizDate)pDate).compareTo(startDate_) >= 0
                && ((BizDate)pDate).compareTo(endDate_) <= 0;
        }

        // A subtype other than these three is reported as outside the era rather than raising an
        // error.
        return false;
    }

    @Override
    public String toString()
    {
        // Produces the form kanji(symbol) start-end.
        return gengouKanji_ + "(" + gengouSymbol_ + ") " + startDate_ + "-"
            + endDate_;
    }
}
