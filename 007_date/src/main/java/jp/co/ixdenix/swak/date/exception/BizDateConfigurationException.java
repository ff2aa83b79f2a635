package jp.co.ixdenix.swak.date.exception;

/**
 * {@linkplain jp.co.ixdenix.swak.date このパッケージ} 関連の設定不備が原因のロジック異常を表す例外です。
 * <p>
 * 例えば、初期化に失敗した場合などです。
 * </p>
 */
public class BizDateConfigurationException extends BizDateException
{

    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 20110001L;

    /**
     * 設定されたメッセージＩＤのメッセージ内容を設定せずに、Exceptionを生成します。
     *
     * @param pMessageId メッセージID。
     */
    public BizDateConfigurationException(final String pMessageId) {
        // A call with only a message ID resolves here rather than to the varargs overload. Both
        // reach the superclass with an empty parameter list.
        super(pMessageId);
    }

    /**
     * 設定されたメッセージＩＤとパラメータのメッセージ内容を設定して Exceptionを生成します。
     *
     * @param pMessageId メッセージID。
     * @param pMessageParams メッセージ内容に出力するパラメータ。
     */
    public BizDateConfigurationException(final String pMessageId,
            final Object... pMessageParams) {
        // The parameters fill the message text looked up by ID.
        super(pMessageId, pMessageParams);
    }

    /**
     * 設定されたもともとの例外情報と、 設定されたメッセージＩＤのメッセージ内容を設定して Exceptionを生成します。
     *
     * @param pCause 元の例外。
     * @param pMessageId メッセージID。
     */
    public BizDateConfigurationException(final Throwable pCause,
            final String pMessageId) {
        // Keeps the cause while passing no message parameters.
        super(pCause, pMessageId);
    }

    /**
     * 設定されたもともとの例外情報、メッセージＩＤのメッセージ内容と、 パラメータを設定して Exceptionを生成します。
     *
     * @param pCause 元の例外。
     * @param pMessageId メッセージID。
     * @param pMessageParams メッセージ内容に出力するパラメータ。
     */
    public BizDateConfigurationException(final Throwable pCause,
            final String pMessageId, final Object... pMessageParams) {
        // Keeps the cause and fills the message with the given parameters.
        super(pCause, pMessageId, pMessageParams);
    }
}
