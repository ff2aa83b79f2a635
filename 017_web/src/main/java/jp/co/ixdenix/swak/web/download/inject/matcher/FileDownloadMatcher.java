/*
 * Accepts DownloadFile and every class or interface assignable to it, exposed as one shared
 * instance because the constructor is private.
 */
package jp.co.ixdenix.swak.web.download.inject.matcher;

import jp.co.ixdenix.swak.core.inject.matcher.ClassMatcher;
import jp.co.ixdenix.swak.web.download.DownloadFile;

/**
 * ファイルダウンロード処理用のクラスマッチャー。
 */
public class FileDownloadMatcher extends ClassMatcher {

    /**
     * インスタンス。
     */
    public static FileDownloadMatcher INSTANCE = new FileDownloadMatcher();

    /**
     * コンストラクタ。
     */
    private FileDownloadMatcher() {
    }

    /** {@inheritDoc} */
    @Override
    public boolean matches(Class<?> t) {
        return DownloadFile.class.isAssignableFrom(t);
    }
}
