package jp.co.ixdenix.swak.date.exception;

/**
 * 指定されたフォーマットと実際の処理が合わない場合に発生する例外を表すクラスです。<br>
 * <p>
 * 例えば、年月日しか存在しないフォーマットに対しては年月を出力できません。 出力しようとするとこの例外が発生します。
 * </p>
 */
public class FormatException extends BizDateException
{

    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 20110001L;

    /**
     * 指定されたオブジェクトがフォーマットに合わず不正であったことを表す例外を生成します。
     * <p>
     * pObjをnullとした場合は、 「"null"が設定された」という形でメッセージ内にセットされます。
     * </p>
     *
     * @param pObj フォーマットと合わなかったオブジェクト。
     */
    public FormatException(final Object pObj) {
        // Accepts any object, rendered by toString with quotes or its class name.
        super("ESDT006", toString(pObj));
    }

    /**
     * 指定されたメッセージＩＤ、値を設定して例外を生成します。<br>
     *
     * @param pMessageId メッセージＩＤ
     * @param pValue メッセージ内容に出力する値
     */
    public FormatException(final String pMessageId, final String pValue) {
        // Here the caller picks the message ID, and the value is passed unquoted.
        super(pMessageId, pValue);
    }
}
