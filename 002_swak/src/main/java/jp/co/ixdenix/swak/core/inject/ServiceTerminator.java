package jp.co.ixdenix.swak.core.inject;

/**
 * 解放インターフェース.
 */
public interface ServiceTerminator {

	/** 解放時に実行する処理を記述. */
	void terminate();
}
