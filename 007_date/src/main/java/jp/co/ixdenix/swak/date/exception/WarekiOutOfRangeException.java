/*
 * Thrown when wareki handling is asked for a date outside the era range the library can express.
 */
package jp.co.ixdenix.swak.date.exception;

/**
 * 本アプリケーションにおいて対応可能な和暦表現範囲を超えた日付に対して行われる演算で発生する例外を意味します。
 * <p>
 * 表現可能な和暦期間を越えた日付に対して、和暦での処理を求められたときにスローされます。
 * </p>
 */
public class WarekiOutOfRangeException extends BizDateException
{

	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 20110001L;

	/**
	 * 指定された日付が対応可能な和暦範囲を超えている例外を生成する。<br>
	 *
	 * @param pDate
	 *            この日付が対応範囲を超えていることを表します。
	 */
	public WarekiOutOfRangeException(final Object pDate) {
		// Any object is accepted, and toString turns null into the text null and names the class
		// of others.
		super("ESDT002", toString(pDate));
	}
}
