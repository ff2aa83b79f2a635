/*
 * Defines where the application ID comes from; Empty is the default implementation and always
 * returns the empty string.
 */
package jp.co.ixdenix.swak.uniquekey;

import javax.inject.Singleton;

/**
 * アプリケーション識別子を管理するための機能の定義です。
 */
public interface AppIdentifierManager {

    /**
     * アプリケーションのIDを取得します。<br>
     *
     * @return アプリケーションのID
     */
    String getIdentifier();

    /**
     * 空のIDを返却するクラスです。<br>
     */
    @Singleton
    class Empty implements AppIdentifierManager {
        @Override
        public String getIdentifier() {
            return "";
        }
    }
}
