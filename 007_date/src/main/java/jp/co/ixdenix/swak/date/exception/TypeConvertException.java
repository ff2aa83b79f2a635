package jp.co.ixdenix.swak.date.exception;

/**
 * 指定された文字列に対して、指定された型のインスタンスとして変換しようとしたが不正な文字列だった場合にスローされます。
 */
public class TypeConvertException extends BizDateException
{

	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 20110001L;

	/**
	 * 指定された文字列(引数1)を 指定された型(引数2)として変換しようとしたが、 変換に失敗することを表します。
	 *
	 * @param pFromData 変換しようとした文字列
	 * @param pType 変換しようとした型
	 */
	public TypeConvertException(final String pFromData, final Class<?> pType) {
		// Only the simple class name enters the message. A null type throws NullPointerException
		// here.
		super("ESDT004", pFromData, pType.getSimpleName());
	}
}
