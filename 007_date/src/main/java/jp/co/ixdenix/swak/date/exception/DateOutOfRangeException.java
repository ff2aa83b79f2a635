/*
 * Runtime exception for dates beyond the range this library supports, reported under message ID
 * ESDT001.
 */
package jp.co.ixdenix.swak.date.exception;

/**
 * 本アプリケーションにおいて対応可能な日付範囲を超えた日付に対して行われる演算で発生する例外を意味します。
 */
public class DateOutOfRangeException extends BizDateException
{

	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 20110001L;

	/**
	 * 指定された日付(文字列表現)が対応可能範囲を超えていることを表す例外を生成します。<br>
	 *
	 * @param pDate
	 *            この日付が対応範囲を超えていることを表します
	 */
	public DateOutOfRangeException(final String pDate) {
		// The date text is passed as given, not through toString, so it is not quoted.
		super("ESDT001", pDate);
	}
}
