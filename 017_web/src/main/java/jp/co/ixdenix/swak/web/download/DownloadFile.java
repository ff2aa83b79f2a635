package jp.co.ixdenix.swak.web.download;

import java.io.InputStream;

/**
 * ファイルダウンロードに利用するインターフェースクラス.
 */
public interface DownloadFile {

	/**
	 * コンテントタイプを取得する.
	 * @return コンテントタイプ
	 */
	String getContentType();

	/**
	 * ファイル名を取得する.
	 * @return ファイル名
	 */
	String getFileName();

	/**
	 * WEBクライアントへ出力するInputStreamを取得する.
	 * @return InputStream
	 */
	InputStream getInputStream();
}
