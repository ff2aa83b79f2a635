package jp.co.ixdenix.swak.web.upload;

import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

/**
 * マルチパートリクエストのプロセッサインターフェースクラス.
 *
 */
public interface MultipartRequestHandler {
	/** 最大リクエストサイズを超えた場合に設定される属性情報のキー */
	String ATTRIBUTE_MAX_LENGTH_EXCEEDED = "org.apache.struts.upload.MaxLengthExceeded";

	/**
	 * サーブレットを設定します。
	 *
	 * @param servlet サーブレット
	 */
	void setServlet(HttpServlet servlet);

	/**
	 * サーブレットを復帰します。
	 *
	 * @return
	 *     サーブレット
	 */
	HttpServlet getServlet();

	/**
	 * リクエストを処理します。
	 *
	 * @param request リクエスト
	 * @throws ServletException
	 *     サーブレット例外
	 */
	void handleRequest(HttpServletRequest request) throws ServletException;

	/**
	 * form の text input 要素のマップを返します。
	 *
	 * @return text input 要素の Map
	 */
	Map<String, String[]> getTextElements();

	/**
	 * ファイル input 要素のマップを返します。
	 *
	 * @return ファイル input 要素のMap
	 */
	Map<String, Object> getFileElements();

	/**
	 * form の全入力要素を含むマップを返します。
	 *
	 * @return input 要素の Map
	 */
	Map<String, Object> getAllElements();

	/**
	 * ロールバックを行います。
	 */
	void rollback();

	/**
	 * 終了処理を行います。
	 */
	void finish();
}
