package jp.co.ixdenix.swak.mail;

import javax.inject.Singleton;

import jp.co.ixdenix.swak.core.resource.ConfigFile;
import jp.co.ixdenix.swak.core.resource.XMLResourceUtil;

/**
 * The same object is exposed through instance, getInstance and injection.
 */
@Singleton
public class MailConfig {
    private static final String configFileName = "swak-mail-config.xml";

    public static final MailConfig instance;

    static {
        // This runs once, on first use of the class. If it throws, class initialization fails and
        // every later use of MailConfig fails as well.
        instance = XMLResourceUtil.getXMLResource(ConfigFile.getConfigFileStream(configFileName), MailConfig.class);
    }

    /**
     * MailConfig を返します。
     * @return MailConfig
     */
    public static MailConfig getInstance() {
        return instance;
    }

    /**
     * All fields start out null and nothing here supplies defaults. A value missing from the
     * config file stays null.
     */
    private String protocol;

    private E_MailMimeType sendType;

    private String mailServerAddress;

    /**
     * The port is kept as a String and put into the mail.smtp.port session property unchanged.
     */
    private String portNo;

    private String charset;

    private String transEncode;

    private String smtpAuthUser;

    private String smtpAuthPass;

    @Deprecated
    public MailConfig() {
        // NOP
    }

    /**
     * プロトコルを取得します。
     * @return プロトコル
     */
    public String getProtocol() {
        return protocol;
    }

    /**
     * プロトコルを指定します。
     * @param pProtocol プロトコル
     */
    @Deprecated
    public void setProtocol(String pProtocol) {
        protocol = pProtocol;
    }

    /**
     * メール送信方法を取得します。
     * @return E_MailMimeType
     */
    public E_MailMimeType getSendType() {
        return sendType;
    }

    /**
     * メール送信方法を指定します。
     * @param pSendType E_MailMimeType
     */
    @Deprecated
    public void setSendType(E_MailMimeType pSendType) {
        sendType = pSendType;
    }

    /**
     * メール送信サーバーのアドレスを取得します。
     * @return メール送信サーバー
     */
    public String getMailServerAddress() {
        return mailServerAddress;
    }

    /**
     * メール送信サーバーのアドレスを指定します。
     * @param pMailServerAddress メール送信サーバー
     */
    @Deprecated
    public void setMailServerAddress(String pMailServerAddress) {
        mailServerAddress = pMailServerAddress;
    }

    /**
     * ポート番号を取得します。
     * @return ポート番号
     */
    public String getPortNo() {
        return portNo;
    }

    /**
     * ポート番号を指定します。
     * @param pPortNo ポート番号
     */
    @Deprecated
    public void setPortNo(String pPortNo) {
        portNo = pPortNo;
    }

    /**
     * 文字セットを取得します。
     * @return 文字セット
     */
    public String getCharset() {
        return charset;
    }

    /**
     * 文字セットを指定します。
     * @param pCharset 文字セット
     */
    @Deprecated
    public void setCharset(String pCharset) {
        charset = pCharset;
    }

    /**
     * 転送エンコードを取得します。
     * @return 転送エンコード
     */
    public String getTransEncode() {
        return transEncode;
    }

    /**
     * 転送エンコードを指定します。
     * @param oTransEncode 転送エンコード
     */
    @Deprecated
    public void setTransEncode(String oTransEncode) {
        transEncode = oTransEncode;
    }

    /**
     * SMTP認証ユーザーを取得します。
     * @return SMTP認証ユーザー
     */
    public String getSmtpAuthUser() {
        return smtpAuthUser;
    }

    /**
     * SMTP認証ユーザーを指定します。
     * @param pSmtpAuthUser SMTP認証ユーザー
     */
    @Deprecated
    public void setSmtpAuthUser(String pSmtpAuthUser) {
        smtpAuthUser = pSmtpAuthUser;
    }

    /**
     * SMTP認証パスワードを取得します。
     * @return SMTP認証パスワード
     */
    public String getSmtpAuthPass() {
        return smtpAuthPass;
    }

    /**
     * SMTP認証パスワードを指定します。
     * @param pSmtpAuthPass SMTP認証パスワード
     */
    @Deprecated
    public void setSmtpAuthPass(String pSmtpAuthPass) {
        smtpAuthPass = pSmtpAuthPass;
    }

    /**
     * メール送信方法と文字セットを Content-Type ヘッダーの形式で返します。<br>
     * 　　例） {@code text/plain; charset=文字セット}
     * @param pSendType メール送信方法
     * @return Content-Type ヘッダーの値
     */
    public String editSendType_CharSet(E_MailMimeType pSendType) {
        // For example, TEXT_PLAIN with charset "UTF-8" gives "text/plain; charset=UTF-8". A null
        // type or charset is printed as "null" by string concatenation.
        return pSendType + "; charset=" + this.getCharset();
    }
}
