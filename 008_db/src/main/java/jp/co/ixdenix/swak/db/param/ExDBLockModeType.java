package jp.co.ixdenix.swak.db.param;

/**
 * Entityのロック種別。<br>
 */
public enum ExDBLockModeType {
	/**
	 * Read<br>
	 */
	READ,
	/**
	 * Write<br>
	 */
	WRITE,
	/**
	 * Pessimistic<br>
	 */
	PESSIMISTIC

}
