/*
 * Adds era (gengou) handling to dates of year precision or finer, on top of AbstractBizDate. Every
 * era record comes from getAllGengouInfos. On first use it asks BizDateConfig for the configured
 * reader, sorts the records by start date and keeps them in a static array shared by every
 * subclass until refreshGengouInfo clears it. getGengouInfo(String) and getYear(String, int) look
 * eras up in that array. getYearW turns this date's year into an era year. The deprecated
 * no-argument methods pick this date's earliest or latest era according to the configured
 * priority. toDate checks isRekijyou before handing off to the subclass's toDateImpl.
 */
package jp.co.ixdenix.swak.date;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

import jp.co.ixdenix.swak.date.exception.InvalidDateException;
import jp.co.ixdenix.swak.date.exception.WarekiOutOfRangeException;

/**
 * 年以上の精度を持つ暦日付の抽象クラス。<br/>
 * 基底型により操作する時に実装クラスのインスタンスを返せるよう、型パラメータで実装クラスを指定する。<br/>
 *
 * @param <T> 実装クラス<br/>
 * 例) class BizDateYMD extends AbstractBizDateYMD[BizDateYMD] の場合、T=BizDateYMD
 */
public abstract class AbstractBizDateY<T extends AbstractBizDateY<?>> extends AbstractBizDate<T> {

    /**
     * serialVersionUID.
     */
    private static final long serialVersionUID = 20110001L;

    /**
     * 元号情報のリスト、一度読み込まれたデータがキャッシュされる。<br/>
     */
    private static GengouInfo[] gengouInfos_ = null;

    /**
     * 年を返す。<br/>
     * @return 年
     */
    public abstract int getYear();

    /**
     * 翌年の日付クラスインスタンスを返す。<br/>
     * @return this+1年
     */
    public abstract T getNextYear();

    /**
     * 前年の日付クラスインスタンスを返す。<br/>
     * @return this-1年
     */
    public abstract T getPreviousYear();

    /**
     * 年を加算した日付クラスを返す。<br/>
     * @param addYear 加算年数
     * @return 加算後の日付
     */
    public abstract T addYears(int addYear);

    /**
     * 設定された元号優先順位に従う元号での和暦年を返す。<br/>
     * @return 和暦年
     */
    @Deprecated
    public int getYearW() {
        // The era is picked by the priority setting in BizDateConfig, so the same date can yield a
        // different era year when that setting changes.
        return getYearW(getGengouInfo());
    }

    /**
     * 指定された元号での和暦年を取得する。
     * @param pGengou 元号記号、元号(漢字)、元号(漢字)の1文字または元号コード。
     * @return 和暦年。
     */
    public int getYearW(String pGengou) {
        // A null or unmatched name makes the lookup return null, which becomes the out-of-range
        // error here instead of a NullPointerException in the overload below.
        GengouInfo gengou = getGengouInfo(pGengou);
        if(gengou == null) {
            throw new WarekiOutOfRangeException("Gengou=" + pGengou + ":" + this);
        }
        return getYearW(gengou);
    }

    /**
     * 指定された元号での和暦年を取得する。
     * @param pGengou 元号情報。
     * @return 和暦年。
     * @throws WarekiOutOfRangeException 元号範囲外の場合。
     */
    public int getYearW(GengouInfo pGengou) {
        if(pGengou.isInGengou(this)) {
            // Era years count from 1 in the era's first Gregorian year: for an era starting in
            // 1989, a date in 1990 gives 1990 - 1989 + 1 = 2.
            return this.getYear() - pGengou.getStartDate().getYear() + 1;
        } else {
            throw new WarekiOutOfRangeException("Gengou=" + pGengou.getGengouKanji() + ":" + this);
        }
    }

    /**
     * この年に該当する最も古い元号を返す。該当するものがない場合はエラー(例外)となる。<br/>
     * @return 元号情報クラスインスタンス
     */
    public GengouInfo getEarliestGengouInfo() {
        // Validity is checked first, so an invalid date raises InvalidDateException even when no
        // era would match.
        if(!this.isRekijyou()) {
            throw new InvalidDateException(this);
        }

        GengouInfo[] gengous = this.getGengouInfos();
        // An empty list means the year lies outside every configured era.
        if(gengous.length == 0) {
            throw new WarekiOutOfRangeException(this);
        }

        // Index 0 is the earliest only when the subclass returns its eras in ascending start
        // order, the order used by the shared cache.
        return gengous[0];
    }

    /**
     * この年に該当する最も新しい元号を返す。該当するものがない場合はエラー(例外)となる。<br/>
     * @return 元号情報クラスインスタンス
     */
    public GengouInfo getLatestGengouInfo() {
        if(!this.isRekijyou()) {
            throw new InvalidDateException(this);
        }

        GengouInfo[] gengous = this.getGengouInfos();
        if(gengous.length == 0) {
            throw new WarekiOutOfRangeException(this);
        }

        // The same ordering rule applies here: the last element is taken as the newest era.
        return gengous[gengous.length - 1];
    }

    /**
     * 設定された元号の優先順位に従って元号情報を返す。
     * @return 元号情報クラスインスタンス。
     */
    @Deprecated
    public GengouInfo getGengouInfo() {
        // The config field starts as Newer, but if it were set to null, this switch would throw
        // NullPointerException.
        switch(BizDateConfig.getInstance().getGengouPriority()) {
            case Newer:
                return getLatestGengouInfo();
            case Older:
                return getEarliestGengouInfo();
            case SYMDate:
                // SYMDate splits by type: BizDate instances take the newest era and every other
                // subclass takes the oldest.
                if(this instanceof BizDate) {

                    // BizDate は最新の元号を返す
                    return getLatestGengouInfo();
                } else {
                    return getEarliestGengouInfo();
                }
            default:
                return getLatestGengouInfo();
        }
    }

    /**
     * この年が持つ元号情報リストを返す。
     * @return 元号情報リスト。存在しない場合は空のリスト。
     */
    public abstract GengouInfo[] getGengouInfos();

    /**
     * 《「1970年1月1日 00:00:00.000」 から この暦日付クラスインスタンスで表現される日付の発生時点までのミリ秒数》をミリ秒数とする時間型に変換して返す。<br/>
     * @return Date java.util.Date
     */
    public Date toDate() {
        if(!isRekijyou()) {
            throw new InvalidDateException(this);
        }

        return toDateImpl();
    }

    /**
     * {@link #toDate()} のエラー処理を除いた実際の処理。
     * {@link #toDate()}からは処理が検証された後にこのメソッドが呼ばれる。
     * @return 時刻。
     */
    protected abstract Date toDateImpl();

    /**
     * 指定された元号、和暦年から西暦年を取得する。
     * @param pGengou 元号記号、元号(漢字)、元号(漢字)の1文字または元号コード。
     * @param pYearW 和暦年。元年は<code>1</code>。
     * @return 西暦年。
     * @throws WarekiOutOfRangeException 元号が未指定または未定義の場合。
     */
    public static int getYear(String pGengou, int pYearW) {

        // Null and empty names fail before the lookup and raise the same exception as an unknown
        // name.
        if(pGengou == null || pGengou.length() == 0) {
            throw new WarekiOutOfRangeException(pGengou + "." + pYearW);
        }

        GengouInfo gengou = getGengouInfo(pGengou);
        if(gengou == null) {
            throw new WarekiOutOfRangeException(pGengou + "." + pYearW);
        }

        // This is the inverse of getYearW: an era starting in 1989 with pYearW 3 gives 1989 + 3 -
        // 1 = 1991.
        return gengou.getStartDate().getYear() + pYearW - 1;
    }

    /**
     * 元号記号、元号(漢字)、元号(漢字)の1文字または元号コードに対応する元号情報を取得する。
     * 元号記号は大文字小文字を区別しない。
     * @param pGengou 元号記号、元号(漢字)、元号(漢字)の1文字または元号コード。
     * @return 該当する元号情報。該当するものがない場合はnull。
     */
    public static GengouInfo getGengouInfo(String pGengou) {

        // Eras are tried in start-date order. For each era the match order is symbol (ignoring
        // case), full kanji, first kanji character, then code, and the first hit wins. So when two
        // eras share a first character, the older one is returned.
        for(GengouInfo gengouInfo : getAllGengouInfos()) {
            if(gengouInfo.getGengouSymbol().equalsIgnoreCase(pGengou)) {
                return gengouInfo;
            }

            if(gengouInfo.getGengouKanji().equals(pGengou)) {
                return gengouInfo;
            }

            if(gengouInfo.getGengouKanji().substring(0, 1).equals(pGengou)) {
                return gengouInfo;
            }

            // The code is optional, so a null code is skipped rather than compared.
            if(gengouInfo.getGengouCode() != null && gengouInfo.getGengouCode().equals(pGengou)) {
                return gengouInfo;
            }
        }
        return null;
    }

    /**
     * この実行環境で設定されている、すべての元号情報を取得する。
     * @return 元号情報(開始日の昇順)。
     */
    public static GengouInfo[] getAllGengouInfos() {

        if(gengouInfos_ == null) {

            // 元号情報を読み込んでいないので読み込む。
            final GengouInfoReader reader = BizDateConfig.getInstance().getGengouInfoReaderInstance();

            // ソート済みの配列をキャッシュへ代入し、ソート途中の配列を他から参照させない。
            final GengouInfo[] tempGengouInfos = reader.read();
            // The comparator orders the eras by start date, ascending, and sorts the array
            // returned by the reader in place.
            Arrays.sort(tempGengouInfos, new Comparator<GengouInfo>() {
                @Override
                public int compare(final GengouInfo pGI1, final GengouInfo pGI2) {
                    return pGI1.getStartDate().compareTo(pGI2.getStartDate());
                }
            });
            gengouInfos_ = tempGengouInfos;
        }

        return gengouInfos_;
    }

    /**
     * 元号情報のキャッシュを削除する。次回の元号情報が必要となった際には元号情報を再読み込みする。
     */
    public static void refreshGengouInfo() {

        // Clearing the reference makes the next getAllGengouInfos call fetch a reader from the
        // current configuration and load the eras again.
        gengouInfos_ = null;
    }
}
