package jp.co.ixdenix.swak.web.servlet;

/**
 * フレームワーク自身が初期化を必要とするものを呼び出すインターフェース。<br>
 */
public interface ServletInitializer {

	/**
	 * アプリケーションの起動・初期化処理を実施する。<br>
	 */
	void init();

	/**
	 * アプリケーションの終了処理を実施する。<br>
	 */
	void destroy();

}
