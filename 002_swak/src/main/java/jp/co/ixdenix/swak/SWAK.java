package jp.co.ixdenix.swak;

import com.google.common.base.Strings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import jp.co.ixdenix.swak.core.logger.LoggerFactory;

import org.slf4j.Logger;

/**
 * SWAKフレームワークのエントリーポイントをなすクラスです。
 */
public class SWAK {

	private SWAK() {}

	private final static Logger logger = LoggerFactory.getLogger(SWAK.class);
	private static String applicationRootPath = null;

	/**
	 * アプリケーションルートディレクトリのパスを取得します。
	 * {@link #setApplicationRootPath(String)}でパスが設定されていない場合はシステムプロパティ "user.dir" の値が返されます。
	 * @return アプリケーションルートパス
	 */
	public static String getApplicationRootPath() {
		String path;
		// An empty string counts as unset, so the "user.dir" property is used; the result can
		// still be null if that property is absent.
		if (Strings.isNullOrEmpty(applicationRootPath)) {
			path = System.getProperty("user.dir");
		} else {
			path = applicationRootPath;
		}
		logger.trace("◇ getApplicationRootPath() = {}", path == null ? "null" : "'" + path + "'");
		return path;
	}

	/**
	 * アプリケーションルートディレクトリのパスを設定します。
	 * {@link #getResourceAsStream(String)}等のリソースアクセスメソッドなどで使用されます。
	 * @param pApplicationRootPath ルートディレクトリを表す有効なパス
	 */
	@Deprecated
	public static void setApplicationRootPath(String pApplicationRootPath) {
		// アプリケーションルートパスのセパレータは"/"に統一し、末尾を"/"にしておく
		String path = pApplicationRootPath.replaceAll("\\\\", "/");
		// Backslashes become "/" and a trailing "/" is added, so "C:\app" is stored as "C:/app/".
		// A null argument throws NullPointerException at replaceAll.
		applicationRootPath = path.endsWith("/") ? path : path + "/";
		logger.debug("◇ setApplicationRootPath({})", applicationRootPath == null ? "null" : "'" + applicationRootPath + "'");
	}

	/**
	 * アプリケーションルートディレクトリの {@link File} を取得します。
	 * @return アプリケーションルートディレクトリの {@link File}
	 */
	public static File getApplicationRootFile() {
		return new File(getApplicationRootPath());
	}

	/**
	 * 引数の {@link File} が絶対パスの場合はその {@link File} をそのまま返し、
	 * 引数が相対パスの場合は {@link SWAK#getApplicationRootFile()} をベースディレクトリとして
	 * 相対パスを結合したFileオブジェクトを返します。
	 * @param pFile 対象のファイル
	 * @return 絶対パスの {@link File}
	 */
	public static File getAbsoluteFile(File pFile) {
		// Absolute paths come back unchanged. Relative ones resolve against the root, e.g.
		// "conf/a.xml" with root "/opt/app/" gives "/opt/app/conf/a.xml".
		if (pFile.isAbsolute()) return pFile;
		File absolute = new File(SWAK.getApplicationRootFile(), pFile.getPath());
		if (logger.isTraceEnabled() ) {
			logger.trace("SWAK.getAbsoluteFile() : relativePath='{}' → absolutePath='{}'", pFile.getPath(), absolute.getPath());
		}
		return absolute;
	}

	/**
	 * アプリケーションルートディレクトリからの相対パスで指定されたファイルの{@link InputStream}を取得します。
	 * @param path アプリケーションルートディレクトリからの相対パス
	 * @return ファイルの{@link InputStream}、ファイルが存在しない場合はnull
	 */
	public static InputStream getResourceAsStream(String path) {
		try {
			// The caller owns the stream and must close it. Null also results when the path is a
			// directory or cannot be opened for reading.
			return new FileInputStream(new File(getApplicationRootFile(), path));
		} catch (FileNotFoundException e) {
			// ファイルが無い場合はnullを返す
		}
		return null;
	}

}
