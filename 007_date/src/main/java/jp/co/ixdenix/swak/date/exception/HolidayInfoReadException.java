package jp.co.ixdenix.swak.date.exception;

/**
 * 休日情報の読み込みに失敗した場合に発生する例外を表します。
 * <p>
 * 休日情報の定義で不正なものがあった場合、例外が発生します。<br>
 * また、ソース切れ、接続切れなどが発生した場合は、 元の例外と共に投げられます。
 * </p>
 */
public class HolidayInfoReadException extends BizDateException
{

	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 20110001L;

	/**
	 * 休日情報を定義した場所(ファイル名、RDB接続ID等)と 休日情報エントリのユニーク識別文字列（フラットファイルなら行数）を引数とする
	 * 例外を生成します。
	 *
	 * @param pDataSource
	 *            休日情報を定義した場所
	 * @param pUniqueId
	 *            休日情報不備の存在する定義のユニーク文字列
	 */
	public HolidayInfoReadException(final String pDataSource,
			final String pUniqueId) {
		// Both constructors use ESDT010 with the same two parameters. The message reads the same
		// whether or not a cause is attached.
		super("ESDT010", pDataSource, pUniqueId);
	}

	/**
	 * 休日情報を定義した場所(ファイル名、RDB接続ID等)と 休日情報エントリのユニーク識別文字列（フラットファイルなら行数）を引数とする
	 * 例外を生成します。
	 *
	 * @param pCause
	 *            前例外
	 * @param pDataSource
	 *            休日情報を定義した場所
	 * @param pUniqueId
	 *            休日情報不備の存在する定義のユニーク文字列
	 */
	public HolidayInfoReadException(final Throwable pCause,
			final String pDataSource, final String pUniqueId) {
		// The cause carries the underlying read failure, such as a broken connection.
		super(pCause, "ESDT010", pDataSource, pUniqueId);
	}
}
