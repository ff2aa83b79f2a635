package jp.co.ixdenix.swak.web.upload;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

/**
 * マルチパートリクエストで送信されたファイルのインターフェースクラス.
 *
 */
public interface FormFile extends Serializable {

	/**
	 * コンテントタイプを取得します。
	 *
	 * @return
	 *     コンテントタイプ
	 */
	String getContentType();

	/**
	 * ファイルデータを取得します。
	 *
	 * @return
	 *     ファイルデータ
	 * @throws IOException
	 *     入出力例外
	 */
	byte[] getFileData() throws IOException;

	/**
	 * ファイル名を取得します。
	 *
	 * @return
	 *     ファイル名
	 */
	String getFileName();

	/**
	 * ファイルサイズを取得します。
	 *
	 * @return
	 *     ファイルサイズ
	 */
	long getFileSize();

	/**
	 * InputStream を取得します。
	 *
	 * @return
	 *     InputStream
	 * @throws IOException
	 *     入出力例外
	 */
	InputStream getInputStream() throws IOException;

	/**
	 * 一時ファイルなどを破棄します。
	 */
	void destroy();
}
