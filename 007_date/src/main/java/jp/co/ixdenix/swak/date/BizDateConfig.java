/*
 * Holds the date package's settings as one shared object, which XMLResourceUtil builds from
 * bizdate-config.xml when the class is loaded and which is reached through the public instance
 * field or getInstance. Most members are plain field accessors. The reader settings are kept as
 * class names and are only turned into objects on demand through Class.forName and SWAKInjector; a
 * missing class is reported as BizDateConfigurationException carrying a message code. Other
 * classes read this single instance at call time, so a setter call changes the behaviour of every
 * later caller, such as the era priority and era reader used by AbstractBizDateY.
 */
package jp.co.ixdenix.swak.date;

import java.io.File;

import javax.inject.Singleton;

import jp.co.ixdenix.swak.core.inject.SWAKInjector;
import jp.co.ixdenix.swak.core.resource.ConfigFile;
import jp.co.ixdenix.swak.core.resource.XMLResourceUtil;
import jp.co.ixdenix.swak.date.exception.BizDateConfigurationException;

/**
 * BizDate 設定パラメータクラス<br/>
 */
@Singleton
public class BizDateConfig {

    /** BizDate設定ファイル名 */
    private static final String CONFIG_FILENAME = "bizdate-config.xml";

    /** システム日付ファイル */
    private static final String SYSDATE_DAT_FILENAME = "SysDate.dat";

    /** インスタンス */
    public static final BizDateConfig instance = XMLResourceUtil.getXMLResource(ConfigFile.getConfigFileStream(CONFIG_FILENAME), BizDateConfig.class);

    /** 元号情報ファイル読み込み実装クラス */
    private String gengouInfoReader_;

    /** 休日情報ファイル読み込み実装クラス */
    private String holidayInfoReader_;

    /** システム日付ファイル名 */
    private String sysDateDat_;

    /**
     * BizDate キャッシュ過去年
     */
    private int bizDateCachePastYears_;

    /**
     * BizDate キャッシュ未来年
     */
    private int bizDateCacheFutureYears_;

    /**
     * BizDateYM キャッシュ過去年
     */
    private int bizDateYMCachePastYears_;

    /**
     * BizDateYM キャッシュ未来年
     */
    private int bizDateYMCacheFutureYears_;

    /**
     * BizDateY キャッシュ過去年
     */
    private int bizDateYCachePastYears_;

    /**
     * BizDateY キャッシュ未来年
     */
    private int bizDateYCacheFutureYears_;

    /** 元号優先順位 */
    private GengouPriority gengouPriority_ = GengouPriority.Newer;

    /**
     * Like the three fields below it, this one has no default and stays null until its setter is
     * called.
     */
    private SeirekiWarekiKbn seirekiWarekiKbn;

    private BizWareki wareki;

    private BizSeireki seireki;

    /**
     * Held as a plain string; no format is parsed or checked here.
     */
    private String bizDateDefaultMDFormat;

    /** デフォルト休日情報 */
    private String defaultHolidayCode;

    /**
     * インスタンスを取得する。
     * @return インスタンス
     */
    public static BizDateConfig getInstance() {
        // Returns the same object on every call; it is created once during class initialization,
        // not by this call.
        return instance;
    }

    public SeirekiWarekiKbn getSeirekiWarekiKbn() {
        return seirekiWarekiKbn;
    }

    public void setSeirekiWarekiKbn(final SeirekiWarekiKbn pSeirekiWarekiKbn) {
        seirekiWarekiKbn = pSeirekiWarekiKbn;
    }

    public BizWareki getWareki() {
        return wareki;
    }

    public void setWareki(final BizWareki pWareki) {
        wareki = pWareki;
    }

    public BizSeireki getSeireki() {
        return seireki;
    }

    public void setSeireki(final BizSeireki pSeireki) {
        seireki = pSeireki;
    }

    public String getBizDateDefaultMDFormat() {
        return bizDateDefaultMDFormat;
    }

    public void setBizDateDefaultMDFormat(final String pBizDateDefaultMDFormat) {
        bizDateDefaultMDFormat = pBizDateDefaultMDFormat;
    }

    /**
     * 《設定》元号情報を読み取るリーダークラス名を取得する。<br/>
     * @return 元号情報リーダークラス名
     */
    public String getGengouInfoReader() {
        return gengouInfoReader_;
    }

    /**
     * 《設定》元号情報を読み取るリーダークラス名を設定する。<br/>
     * このメソッドを通常使用することは推奨されない。<br/>
     * @param pGengouInfoReader 元号情報リーダークラス名
     */
    public void setGengouInfoReader(final String pGengouInfoReader) {
        gengouInfoReader_ = pGengouInfoReader;
    }

    /**
     * GengouInfoReaderクラスインスタンスを返す。
     * @return GengouInfoReaderインスタンス
     * @throws BizDateConfigurationException 設定が不正な場合。
     */
    public GengouInfoReader getGengouInfoReaderInstance() {
        try {
            // The configured name is resolved again on each call and the class is handed to
            // SWAKInjector. Only ClassNotFoundException is translated, so a class that is not a
            // GengouInfoReader fails at the cast with ClassCastException. AbstractBizDateY calls
            // this once each time it loads its era cache.
            return (GengouInfoReader) SWAKInjector.getInstance(Class.forName(getGengouInfoReader()));
        } catch(final ClassNotFoundException e) {
            // Message code ESDT017 gets the configured class name and the exception's simple name
            // as arguments, and the original exception is kept as the cause.
            throw new BizDateConfigurationException(e, "ESDT017", getGengouInfoReader(), e.getClass().getSimpleName());
        }
    }

    /**
     * 《設定》休日情報を読み取るリーダークラス名を取得する。
     * @return 休日情報リーダークラス名
     */
    public String getHolidayInfoReader() {
        return holidayInfoReader_;
    }

    /**
     * 《設定》休日情報を読み取るリーダークラス名を設定する。<br/>
     * このメソッドを通常使用することは推奨されない。<br/>
     * @param pHolidayInfoReader 休日情報リーダークラス名
     */
    public void setHolidayInfoReader(final String pHolidayInfoReader) {
        holidayInfoReader_ = pHolidayInfoReader;
    }

    /**
     * HolidayInfoReaderインスタンスを返す。
     * @return HolidayInfoReaderクラスインスタンス
     * @throws BizDateConfigurationException 設定が不正な場合。
     */
    public HolidayInfoReader getHolidayInfoReaderInstance() {
        try {
            // Resolves the holiday reader the same way as the era reader, using the holiday reader
            // class name.
            return (HolidayInfoReader) SWAKInjector.getInstance(Class.forName(getHolidayInfoReader()));
        } catch(final ClassNotFoundException e) {
            // ESDT018 separates this failure from the era-reader failure.
            throw new BizDateConfigurationException(e, "ESDT018", getHolidayInfoReader(), e.getClass().getSimpleName());
        }
    }

    /**
     * 《設定》システム日付定義ファイルパスを返す。<br/>
     * @return String システム日付定義ファイルパス
     */
    public String getSysDateDat() {
        return sysDateDat_;
    }

    /**
     * 《設定》システム日付定義ファイルパスを設定する。<br/>
     * このメソッドを通常使用することは推奨されない。<br/>
     * @param pSysDateDat String : システム日付定義ファイルパス
     */
    public void setSysDateDat(final String pSysDateDat) {
        sysDateDat_ = pSysDateDat;
    }

    /**
     * システム日付定義ファイルオブジェクトを取得する。<br/>
     * パスが未設定の場合は設定ファイルディレクトリの既定ファイルを返す。<br/>
     * @return File システム日付ファイルオブジェクト
     */
    public File getSysDateDatFile() {
        // A null or empty path falls back to SysDate.dat in the configuration directory. Any other
        // value is used as a File path exactly as given, so a relative path resolves against the
        // working directory.
        if(getSysDateDat() == null || getSysDateDat().length() == 0) {
            return ConfigFile.getConfigFile(SYSDATE_DAT_FILENAME);
        } else {
            return new File(getSysDateDat());
        }
    }

    /**
     * 《設定》BizDateキャッシュ過去年を取得する。<br/>
     * @return キャッシュする過去の年数
     */
    public int getBizDateCachePastYears() {
        // The cache-year values are ints with no validation, and one that is never set stays at
        // Java's default of 0.
        return bizDateCachePastYears_;
    }

    /**
     * 《設定》BizDateキャッシュ過去年を設定する。<br/>
     * このメソッドを通常使用することは推奨されない。<br/>
     * @param pBizDateCachePastYears キャッシュする過去の年数
     */
    public void setBizDateCachePastYears(final int pBizDateCachePastYears) {
        // Setters store the value as given, with no range check, so negative numbers are kept as
        // well.
        bizDateCachePastYears_ = pBizDateCachePastYears;
    }

    /**
     * 《設定》BizDateキャッシュ未来年を取得する。<br/>
     * @return キャッシュする未来の年数
     */
    public int getBizDateCacheFutureYears() {
        return bizDateCacheFutureYears_;
    }

    /**
     * 《設定》BizDateキャッシュ未来年を設定する。<br/>
     * このメソッドを通常使用することは推奨されない。<br/>
     * @param pBizDateCacheFutureYears キャッシュする未来の年数
     */
    public void setBizDateCacheFutureYears(final int pBizDateCacheFutureYears) {
        bizDateCacheFutureYears_ = pBizDateCacheFutureYears;
    }

    /**
     * 《設定》BizDateYMキャッシュ過去年を取得する。<br/>
     * @return キャッシュする過去の年数
     */
    public int getBizDateYMCachePastYears() {
        // The BizDateYM and BizDateY ranges follow the same pattern as the BizDate pair, and each
        // pair is set independently of the others.
        return bizDateYMCachePastYears_;
    }

    /**
     * 《設定》BizDateYMキャッシュ過去年を設定する。<br/>
     * このメソッドを通常使用することは推奨されない。<br/>
     * @param pBizDateYMCachePastYears キャッシュする過去の年数
     */
    public void setBizDateYMCachePastYears(final int pBizDateYMCachePastYears) {
        bizDateYMCachePastYears_ = pBizDateYMCachePastYears;
    }

    /**
     * 《設定》BizDateYMキャッシュ未来年を取得する。<br/>
     * @return キャッシュする未来の年数
     */
    public int getBizDateYMCacheFutureYears() {
        return bizDateYMCacheFutureYears_;
    }

    /**
     * 《設定》BizDateYMキャッシュ未来年を設定する。<br/>
     * このメソッドを通常使用することは推奨されない。<br/>
     * @param pBizDateYMCacheFutureYears キャッシュする未来の年数
     */
    public void setBizDateYMCacheFutureYears(final int pBizDateYMCacheFutureYears) {
        bizDateYMCacheFutureYears_ = pBizDateYMCacheFutureYears;
    }

    /**
     * 《設定》BizDateYキャッシュ過去年を取得する。<br/>
     * @return キャッシュする過去の年数
     */
    public int getBizDateYCachePastYears() {
        return bizDateYCachePastYears_;
    }

    /**
     * 《設定》BizDateYキャッシュ過去年を設定する。<br/>
     * このメソッドを通常使用することは推奨されない。<br/>
     * @param pBizDateYCachePastYears キャッシュする過去の年数
     */
    public void setBizDateYCachePastYears(final int pBizDateYCachePastYears) {
        bizDateYCachePastYears_ = pBizDateYCachePastYears;
    }

    /**
     * 《設定》BizDateYキャッシュ未来年を取得する。<br/>
     * @return キャッシュする未来の年数
     */
    public int getBizDateYCacheFutureYears() {
        return bizDateYCacheFutureYears_;
    }

    /**
     * 《設定》BizDateYキャッシュ未来年を設定する。<br/>
     * このメソッドを通常使用することは推奨されない。<br/>
     * @param pBizDateYCacheFutureYears キャッシュする未来の年数
     */
    public void setBizDateYCacheFutureYears(final int pBizDateYCacheFutureYears) {
        bizDateYCacheFutureYears_ = pBizDateYCacheFutureYears;
    }

    /**
     * 《設定》元号優先順位を取得する。<br/>
     * @return GengouPriority 元号優先順位種別
     */
    public GengouPriority getGengouPriority() {
        // Starts as Newer. AbstractBizDateY.getGengouInfo switches on this value, so storing null
        // makes that call throw NullPointerException.
        return gengouPriority_;
    }

    /**
     * 《設定》元号優先順位を設定する。<br/>
     * @param pGengouPriority 元号優先順位種別
     */
    public void setGengouPriority(final GengouPriority pGengouPriority) {
        // Takes effect on the next era selection, because callers read the value each time instead
        // of caching it.
        gengouPriority_ = pGengouPriority;
    }

    /**
     * 〈取得〉デフォルト休日情報を取得する。<br>
     * @return BizDateで計算する際に使用されるデフォルトの休日情報
     */
    public String getDefaultHolidayCode() {
        // Returned as stored, and null until it is set.
        return defaultHolidayCode;
    }

    /**
     * 〈設定〉デフォルト休日情報を設定する。<br>
     * @param defaultHolidayCode BizDateで計算する際に使用されるデフォルトの休日情報のコード
     */
    public void setDefaultHolidayCode(final String defaultHolidayCode) {
        // The parameter has the same name as the field, so the field must be reached through this.
        this.defaultHolidayCode = defaultHolidayCode;
    }

}
