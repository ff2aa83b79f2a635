package jp.co.ixdenix.swak.webservice.client;

/**
 * 定数.<br>
 *
 */
public interface Constants {

    /**
     * 接続先のベースURIの名前付き定数.<br>
     */
    static final String BN_WEBSERVICE_BASE_URI = "WEBSERVICE_BASE_URI";
}
