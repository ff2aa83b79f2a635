package jp.co.ixdenix.swak.core.configuration;

/**
 * 製品モード.
 * 
 */
public enum ProductMode {
	/** Web */
	WEB,
	/** バッチ */
	BATCH,
	/** 両方 */
	BOTH
}
