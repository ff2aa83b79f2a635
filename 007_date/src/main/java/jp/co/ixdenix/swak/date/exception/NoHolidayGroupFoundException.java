/*
 * Signals that no holiday group is registered under a requested group code.
 */
package jp.co.ixdenix.swak.date.exception;

/**
 * 指定された休日グループコードに対する休日グループが見つからない時に発生する例外を表します。
 */
public class NoHolidayGroupFoundException extends BizDateException
{

	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 20110001L;

	/**
	 * 指定された休日グループコード
	 * に対応する休日グループが見つからないことを表す例外を生成します。
	 * @param pHolidayCode 休日グループコード
	 */
	public NoHolidayGroupFoundException(final String pHolidayCode) {
		// The code goes into message ESDT009 as given, not through toString, so it is not quoted.
		super("ESDT009", pHolidayCode);
	}
}
