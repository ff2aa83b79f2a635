package jp.co.ixdenix.swak.date.exception;

/**
 * 指定された文字列表現を日付型に変換しようとして異常が発生したことを示す例外を表すクラスです。<br>
 * <p>
 * 例えば・・・ 日付型でない文字列に対して日付型に変換しようとするのは不可能です。
 * </p>
 */
public class DateParseException extends BizDateException
{

    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 20110001L;

    /**
     * この指定された文字列が日付表現として不正であることを表します。<br>
     *
     * @param pErrorDate この日付文字列が日付表現として正しくないことを表します。
     */
    public DateParseException(final String pErrorDate) {
        // Both constructors use the same message ID. The text is quoted by toString, and null
        // shows as null.
        super("ESDT005", toString(pErrorDate));
    }

    /**
     * 前例外とともに、 この指定された文字列が日付表現として不正であることを表す例外を生成します。<br>
     *
     * @param pThrowable 前例外
     * @param pErrorDate この日付文字列が日付表現として正しくないことを表します。
     */
    public DateParseException(final Throwable pThrowable,
            final String pErrorDate) {
        // The cause is attached while the message stays identical to the one-argument form.
        super(pThrowable, "ESDT005", toString(pErrorDate));
    }
}
