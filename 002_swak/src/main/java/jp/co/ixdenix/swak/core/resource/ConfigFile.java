/*
 * Locates a configuration file by name, trying three places in order: the directory named by the
 * swak.confdir system property when it is set and not blank, conf/ on the class loader, then conf
 * under the working directory. getConfigFileStream returns an open stream that the caller must
 * close, and getConfigFile returns a File. Both throw CoreRuntimeException with code ESCR012 when
 * no place has the file.
 */
package jp.co.ixdenix.swak.core.resource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;

import jp.co.ixdenix.swak.core.exception.CoreRuntimeException;
import jp.co.ixdenix.swak.core.logger.LoggerFactory;

import org.slf4j.Logger;

/**
 * 設定ファイルを読み込むクラスです。
 */
public final class ConfigFile {

    /** ロガー */
    private static Logger logger = LoggerFactory.getLogger(ConfigFile.class);

    /** プロパティ名 「システム設定ファイル保存ディレクトリ」— {@value} */
    public static final String PROPNAME_CONFDIR = "swak.confdir";

    /**
     * コンストラクタ
     */
    private ConfigFile() {
    }

    /**
     * 設定ファイルの {@link InputStream} を返します。
     * @param pConfigFileName 設定ファイル名
     * @return 設定ファイルの {@link InputStream}
     * @throws CoreRuntimeException 設定ファイルが存在しない場合
     */
    public static InputStream getConfigFileStream(String pConfigFileName) {
        InputStream in = null;
        // システムプロパティ上に設定されたディレクトリ
        String confdir = System.getProperty(PROPNAME_CONFDIR);
        // A value made only of spaces counts as unset, and the search moves on to the classpath.
        if (confdir != null && confdir.trim().length() > 0) {
            File file = new File(confdir, pConfigFileName);
            if (file.exists()) {
                try {
                    //noinspection IOResourceOpenedButNotSafelyClosed
                    in = new FileInputStream(file);
                } catch (FileNotFoundException e) {
                    // checked exception のため
                }
                // If the FileInputStream cannot be opened, in stays null and the search falls
                // through to the classpath.
                if (in != null) return in;
            }
        }
        // クラスパス上のディレクトリ
        in = ConfigFile.class.getClassLoader().getResourceAsStream("conf/" + pConfigFileName);
        // This lookup can also return an entry packed in a jar, which getConfigFile cannot turn
        // into a File.
        if (in != null) return in;

        // カレントディレクトリ /conf
        File file = new File("conf", pConfigFileName);
        if (file.exists()) {
            try {
                //noinspection IOResourceOpenedButNotSafelyClosed
                in = new FileInputStream(file);
            } catch (FileNotFoundException e) {
                // checked exception のため
            }
        }
        if (in != null) return in;
        // SWAK 設定ファイルが存在しない
        throw new CoreRuntimeException("ESCR012", pConfigFileName);
    }

    /**
     * 設定ファイルを {@link File} 型で返します。
     * @param pConfigFileName 設定ファイル名
     * @return 設定ファイルの {@link File}
     * @throws CoreRuntimeException 設定ファイルが存在しない場合
     */
    public static File getConfigFile(String pConfigFileName) {

        // システムプロパティ上に設定されたディレクトリ
        String confdir = System.getProperty(PROPNAME_CONFDIR);
        if (confdir != null && confdir.trim().length() > 0) {
            File file = new File(confdir, pConfigFileName);
            if (file.exists()) return file;
        }

        // クラスパス上のディレクトリ
        URL url = ConfigFile.class.getClassLoader().getResource("conf/" + pConfigFileName);
        File file;
        try {
            // new File(URI) throws IllegalArgumentException for a URI that is not a file: URI,
            // such as a jar entry. Such a resource is skipped and the search goes on to the
            // working directory.
            file = url == null ? null : new File(url.toURI());
        } catch (URISyntaxException e) {
            file = null;
        } catch (IllegalArgumentException e) {
            file = null;
        }
        if (file != null && file.exists()) {
            return file;
        }

        // カレントディレクトリ /conf
        file = new File("conf", pConfigFileName);
        if (file.exists()) {
            return file;
        }

        // SWAK 設定ファイルが存在しない
        throw new CoreRuntimeException("ESCR012", pConfigFileName);
    }
}
