/*
 * Holds web service settings, loaded once from swak-webservice-config.xml into a single shared
 * instance that getInstance returns. The values cover the base URI, the client and provider
 * execution modes, IP checking and allowed addresses, and the user ID used when services run.
 * After loading, the values are logged at debug and trace level, and callers read them through the
 * getters.
 */
package jp.co.ixdenix.swak.webservice.config;

import java.util.Arrays;
import java.util.List;

import jp.co.ixdenix.swak.core.logger.LoggerFactory;
import jp.co.ixdenix.swak.core.resource.ConfigFile;
import jp.co.ixdenix.swak.core.resource.XMLResourceUtil;

import org.slf4j.Logger;

/**
 * WebService用の設定ファイルを保持するためのビーンクラスです。<br>
 * <p>
 * 設定ファイルから設定を読み取り、自身のフィールドにインジェクションします。<br>
 */
public class WebServiceConfig {
    /**
     * ロガー
     */
    private static final Logger logger = LoggerFactory
            .getLogger(WebServiceConfig.class);

    /** 共通の設定ファイル名 */
    private static final String CONFIG_FILE_NAME
            = "swak-webservice-config.xml";

    /** インスタンス */
    private static final WebServiceConfig INSTANCE;

    /** ベースURI */
    private String baseUri;
    /** クライアント実行モード */
    private String clientExecMode;
    /** プロバイダ実行モード */
    private String providerExecMode;
    /** IPチェック有無 */
    private boolean ipCheckYouhi;
    /** IPアドレス */
    private String ipAddress;
    /** Web Service実行時のユーザーID */
    private String provideUserId;

    static {
        // Runs at class initialisation, so the first use of the class triggers the file read; an
        // exception thrown here surfaces as ExceptionInInitializerError.
        INSTANCE = XMLResourceUtil.getXMLResource(
                ConfigFile.getConfigFileStream(CONFIG_FILE_NAME),
                WebServiceConfig.class);
        logger.debug("◇ WebServiceConfig ({})", INSTANCE);
        logger.trace("├ baseUri = {}", INSTANCE.getBaseUri());
        logger.trace("├ clientExecMode = {}", INSTANCE.getClientExecMode());
        logger.trace("├ providerExecMode = {}", INSTANCE.getProviderExecMode());
        logger.trace("├ ipCheckYouhi = {}", INSTANCE.isIpCheckYouhi());
        logger.trace("├ ipAddress ({})", INSTANCE.getIpAddress());
        logger.trace("△");
    }

    /**
     * コンストラクタ<br>
     */
    @Deprecated
    public WebServiceConfig() {
    }

    /**
     * シングルトンインスタンスを取得します。<br>
     * @return インスタンス
     */
    public static WebServiceConfig getInstance() {
        // Returns the same object on every call, so a setter called on it changes the value for
        // every caller.
        return INSTANCE;
    }

    // getter-setter

    /**
     * ベースURIを取得します。<br>
     * @return ベースURI
     */
    public String getBaseUri() {
        // Null unless the loaded file or a setter supplied a value.
        return baseUri;
    }

    /**
     * ベースURIを設定します。<br>
     * @param pBaseUri ベースURI
     */
    @Deprecated
    public void setBaseUri(String pBaseUri) {
        this.baseUri = pBaseUri;
    }

    /**
     * クライアント実行モードを取得します。<br>
     * @return クライアント実行モード
     */
    public String getClientExecMode() {
        return clientExecMode;
    }

    /**
     * クライアント実行モードを設定します。<br>
     * @param pClientExecMode クライアント実行モード
     */
    @Deprecated
    public void setClientExecMode(String pClientExecMode) {
        this.clientExecMode = pClientExecMode;
    }

    /**
     * プロバイダ実行モードを取得します。<br>
     * @return プロバイダ実行モード
     */
    public String getProviderExecMode() {
        return providerExecMode;
    }

    /**
     * プロバイダ実行モードを設定します。<br>
     * @param pProviderExecMode プロバイダ実行モード
     */
    @Deprecated
    public void setProviderExecMode(String pProviderExecMode) {
        this.providerExecMode = pProviderExecMode;
    }

    /**
     * IPチェック有無を取得します。<br>
     * @return IPチェック有無
     */
    public boolean isIpCheckYouhi() {
        // False unless set, since that is Java's default for boolean fields.
        return ipCheckYouhi;
    }

    /**
     * IPチェック有無を設定します。<br>
     * @param pIpCheckYouhi IPチェック有無
     */
    @Deprecated
    public void setIpCheckYouhi(boolean pIpCheckYouhi) {
        this.ipCheckYouhi = pIpCheckYouhi;
    }

    /**
     * IPアドレスを取得します。<br>
     * @return IPアドレス
     */
    public String getIpAddress() {
        return ipAddress;
    }

    /**
     * IPアドレスを設定します。<br>
     * @param pIpAddress IPアドレス
     */
    @Deprecated
    public void setIpAddress(String pIpAddress) {
        this.ipAddress = pIpAddress;
    }

    /**
     * IPアドレスリストを取得します。
     * @return IPアドレスリスト
     */
    public List<String> getIpAddressList() {
        return Arrays.asList(ipAddress.split(","));
    }

    /**
     * Web Service実行時のユーザーIDを取得します。<br>
     * @return ユーザーID
     */
    public String getProvideUserId() {
        // This value is not part of the trace output of the static block.
        return provideUserId;
    }

    /**
     * Web Service実行時のユーザーIDを設定します。<br>
     * @param pProvideUserId ユーザーID
     */
    public void setProvideUserId(String pProvideUserId) {
        this.provideUserId = pProvideUserId;
    }
}
