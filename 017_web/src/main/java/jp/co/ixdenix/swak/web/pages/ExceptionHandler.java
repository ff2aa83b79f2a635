package jp.co.ixdenix.swak.web.pages;

/**
 * 例外処理に利用する例外ハンドラ
 *
 */
public interface ExceptionHandler<T extends Throwable> {

	/**
	 * Viewに渡す例外メッセージを作成します
	 * @param exception 処理対象とする例外
	 * @return 例外に対応するメッセージ
	 */
	String handle(T exception);

}
