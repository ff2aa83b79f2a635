/*
 * Holds the web-layer settings, built once from swak-web-config.xml by XMLResourceUtil into the
 * static instance when the class is loaded. Callers read the settings through its getters.
 * getMessageManager and getMessageOrder throw ConfigurationNotFoundException when their value is
 * unset, while the other getters return null or a field default. The defaults are a 3000 ms login
 * failure wait, an empty ELResolver list and the commons multipart handler name.
 */
package jp.co.ixdenix.swak.web.config;

import java.util.ArrayList;
import java.util.List;

import javax.el.ELResolver;
import javax.inject.Singleton;

import jp.co.ixdenix.swak.core.exception.configuration.ConfigurationNotFoundException;
import jp.co.ixdenix.swak.core.resource.ConfigFile;
import jp.co.ixdenix.swak.core.resource.XMLResourceUtil;
import jp.co.ixdenix.swak.web.action.ActionProvider;
import jp.co.ixdenix.swak.web.message.MessageManager;
import jp.co.ixdenix.swak.web.message.MessageOrder;
import jp.co.ixdenix.swak.web.upload.CommonsMultipartRequestHandler;

/**
 * SWAK WEB 共通設定.
 */
@Singleton
public class SwakWebConfig {

    /**
     * The same name is reported in ConfigurationNotFoundException, so a missing-setting error
     * points at this file.
     */
    private static final String configFileName = "swak-web-config.xml";

    /**
     * インスタンス.
     */
    public static final SwakWebConfig instance = XMLResourceUtil
            .getXMLResource(ConfigFile.getConfigFileStream(configFileName), SwakWebConfig.class);

    /** ログイン失敗時の待ち時間(ミリ秒). */
    private long loginFailureWaitTime = 3000L;

    /** メッセージマネージャーの実体. */
    private Class<MessageManager> messageManager;

    /** メッセージ順序の実体. */
    private Class<MessageOrder> messageOrder;

    /** ELリゾルバ. */
    private List<Class<ELResolver>> elResolvers = new ArrayList<Class<ELResolver>>();

    /** 表示最大件数. */
    private String renderRecordCountUnit;

    /** ActionProviderの実装クラス. */
    private Class<? extends ActionProvider> actionProvider;

    /** HTTPリクエストのCharSet情報. */
    private String getRequestParameterEncoding;

    /** Uploadサイズ制限超過時のエラーコード. */
    private String uploadSizeLimitExceededErrorCd;

    /** Upload可能なファイルサイズ（最大）. */
    private String maxFileSize;

    /**
     * Kept as a String with no parsing or range check here, like maxFileSize.
     */
    private String memFileSize;

    /**
     * Null unless configured; no default directory is set here.
     */
    private String tempDir;

    /** マルチパートリクエストのハンドラ（既定は commons-fileupload による実装）. */
    private String multipartClass = CommonsMultipartRequestHandler.class.getName();

    /**
     * ログイン失敗時の待ち時間.
     *
     * @return ログイン失敗時の待ち時間(ミリ秒)
     */
    public long getLoginFailureWaitTime() {
        // Stays 3000 unless the configuration or setLoginFailureWaitTime changes it.
        return loginFailureWaitTime;
    }

    /**
     * ログイン失敗時の待ち時間.
     *
     * @param waitTime ログイン失敗時の待ち時間(ミリ秒)
     */
    public void setLoginFailureWaitTime(final long waitTime) {
        this.loginFailureWaitTime = waitTime;
    }

    /**
     * メッセージマネージャーのgetter.
     *
     * @return メッセージマネージャーの実装
     */
    public Class<MessageManager> getMessageManager() {

        // Throws instead of returning null and names the element path swakWebConfig/messageManager
        // that must be supplied, so an unset value is reported at the first call.
        if (messageManager == null) {
            throw new ConfigurationNotFoundException(configFileName, "swakWebConfig/messageManager");
        }
        return messageManager;
    }

    /**
     * メッセージ順序のgetter.
     *
     * @return メッセージ順序の実装
     */
    public Class<MessageOrder> getMessageOrder() {

        // Follows the same rule as getMessageManager, for the element path
        // swakWebConfig/messageOrder.
        if (messageOrder == null) {
            throw new ConfigurationNotFoundException(configFileName, "swakWebConfig/messageOrder");
        }
        return messageOrder;
    }

    /**
     * ELResolverの追加.<br>
     */
    @SuppressWarnings("unchecked")
    public void addElResolver(final String resolverClassName) {

        // The cast below is unchecked, so any loadable class is accepted here, and one that is not
        // an ELResolver is not rejected at this point.
        Class<ELResolver> elResolver;
        try {
            elResolver = (Class<ELResolver>) Class.forName(resolverClassName);
        } catch (final ClassNotFoundException e) {
            // A missing class is wrapped in an unchecked exception, so this method declares no
            // checked exception.
            throw new RuntimeException(e);
        }
        // Appends through the getter, so the class goes into whatever list setElResolvers last
        // installed; if that list were null, this call would throw.
        getElResolvers().add(elResolver);
    }

    /**
     * HTTPリクエストのCharSet情報.
     *
     * @return the getRequestParameterEncoding
     */
    public String getGetRequestParameterEncoding() {
        // Null unless configured; no default charset is applied here.
        return getRequestParameterEncoding;
    }

    /**
     * Uploadサイズ制限超過時のエラーコード.
     *
     * @return uploadSizeLimitExceededErrorCd エラーコード
     */
    public String getUploadSizeLimitExceededErrorCd() {
        return uploadSizeLimitExceededErrorCd;
    }

    /**
     * Uploadサイズ制限超過時のエラーコード.
     *
     * @param uploadSizeLimitExceededErrorCd エラーコード
     */
    public void setUploadSizeLimitExceededErrorCd(final String uploadSizeLimitExceededErrorCd) {
        this.uploadSizeLimitExceededErrorCd = uploadSizeLimitExceededErrorCd;
    }

    /**
     * Upload可能なファイルサイズ（最大）.
     *
     * @return maxFileSize
     */
    public String getMaxFileSize() {
        // Returned as the raw configured string, or null when it is not configured.
        return maxFileSize;
    }

    /**
     * Upload可能なファイルサイズ（最大）.
     *
     * @param maxFileSize
     */
    public void setMaxFileSize(final String maxFileSize) {
        this.maxFileSize = maxFileSize;
    }

    /**
     * メッセージマネージャーのsetter.
     *
     * @param messageManager メッセージマネージャーの実装
     */
    public void setMessageManager(final Class<MessageManager> messageManager) {
        this.messageManager = messageManager;
    }

    /**
     * メッセージ順序のsetter.
     *
     * @param messageOrder メッセージ順序の実装
     */
    public void setMessageOrder(final Class<MessageOrder> messageOrder) {
        this.messageOrder = messageOrder;
    }

    /**
     * Replaces the list reference itself, so later addElResolver calls append to the list passed
     * in here.
     */
    public void setElResolvers(final List<Class<ELResolver>> elResolvers) {
        this.elResolvers = elResolvers;
    }

    /**
     * Returns the field itself, not a copy, so a caller that adds to it changes the configuration.
     */
    public List<Class<ELResolver>> getElResolvers() {
        return elResolvers;
    }

    /**
     * 表示最大件数.
     *
     * @return 表示最大件数
     */
    public String getRenderRecordCountUnit() {
        // Kept as text; any number conversion happens in the code that reads it.
        return renderRecordCountUnit;
    }

    /**
     * 表示最大件数.
     *
     * @param renderRecordCountUnit 表示最大件数
     */
    public void setRenderRecordCountUnit(final String renderRecordCountUnit) {
        this.renderRecordCountUnit = renderRecordCountUnit;
    }

    /**
     * @return actionProvider
     */
    public Class<? extends ActionProvider> getActionProvider() {
        // Null when not configured; unlike the message getters, this one throws nothing.
        return actionProvider;
    }

    /**
     * @param actionProvider セットする actionProvider
     */
    public void setActionProvider(final Class<? extends ActionProvider> actionProvider) {
        this.actionProvider = actionProvider;
    }

    /**
     * HTTPリクエストのCharSet情報.
     *
     * @param getRequestParameterEncoding
     */
    public void setGetRequestParameterEncoding(final String getRequestParameterEncoding) {
        this.getRequestParameterEncoding = getRequestParameterEncoding;
    }

    /**
     * @return memFileSize
     */
    public String getMemFileSize() {
        return memFileSize;
    }

    /**
     * @param memFileSize セットする memFileSize
     */
    public void setMemFileSize(final String memFileSize) {
        this.memFileSize = memFileSize;
    }

    /**
     * @return tempDir
     */
    public String getTempDir() {
        return tempDir;
    }

    /**
     * @param tempDir セットする tempDir
     */
    public void setTempDir(final String tempDir) {
        this.tempDir = tempDir;
    }

    /**
     * multipartClassを取得します。
     *
     * @return multipartClass
     */
    public String getMultipartClass() {
        // Defaults to the fully qualified name of CommonsMultipartRequestHandler; it is held as a
        // name string, so no class is loaded here.
        return this.multipartClass;
    }

    /**
     * multipartClassを設定します。
     *
     * @param multipartClass マルチパートクラス
     */
    public void setMultipartClass(final String multipartClass) {
        // Any string is stored without checking that it names a loadable class.
        this.multipartClass = multipartClass;
    }
}
