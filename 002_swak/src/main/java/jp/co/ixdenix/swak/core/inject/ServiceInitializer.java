package jp.co.ixdenix.swak.core.inject;

/**
 * 初期化インターフェース.
 */
public interface ServiceInitializer {

	/** 起動時に実行する処理を記述. */
	void initialize();
}
