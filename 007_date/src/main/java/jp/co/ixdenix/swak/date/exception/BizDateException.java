package jp.co.ixdenix.swak.date.exception;

import java.util.ResourceBundle;

import jp.co.ixdenix.swak.core.exception.ExRuntimeException;
import jp.co.ixdenix.swak.core.resource.ResourceUtil;

/**
 * このパッケージ関連の例外の基底クラスです。
 * <p>
 * {@link ExRuntimeException} が提供する簡単国際化メッセージリソース表示機能を使用可能にしています。
 * </p>
 *
 * <p>
 * getMessageResourceメソッドを実装することによって、
 * メッセージＩＤでリソースからローカライズした文字列を取得できます。 ({@link ExRuntimeException}のコンストラクタに
 * メッセージＩＤとパラメータを設定した場合のみ)
 * </p>
 * <p>
 * 本クラスのすべてのコンストラクタは protected で宣言されています。
 * </p>
 */
public abstract class BizDateException extends ExRuntimeException
{

    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 20110001L;

    /**
     * メッセージリソース。
     */
    private static final ResourceBundle messageResource__ = ResourceUtil
        .getMessageResource(BizDateException.class);

    //
    // コンストラクタ
    //

    /**
     * メッセージＩＤとパラメータを設定して Exceptionを生成します。
     *
     * @param pMessageID メッセージID。
     * @param pArguments メッセージ内容に出力するパラメータ。
     */
    protected BizDateException(final String pMessageID,
        final Object... pArguments)
    {
        super(pMessageID, pArguments);
    }

    /**
     * 元例外の例外情報とメッセージＩＤを設定して Exceptionを生成します。
     *
     * @param pCause 元の例外。
     * @param pMessageID メッセージID。
     * @param pArguments メッセージ内容に出力するパラメータ。
     */
    protected BizDateException(final Throwable pCause,
        final String pMessageID, final Object... pArguments)
    {
        super(pCause, pMessageID, pArguments);
    }

    /**
     * メッセージリソースを取得します。
     *
     * @return メッセージリソース。
     */
    @Override
    protected ResourceBundle getMessageResource()
    {
        // Every subclass shares this one bundle, loaded through BizDateException.class. All their
        // message IDs must therefore live in that single resource.
        return messageResource__;
    }

    /**
     * 指定されたオブジェクトを文字列化します。
     * <p>
     * 渡されたオブジェクトが文字列の場合シングルクォートで囲んだ表現にします。 その他のインスタンスは、 「toString()の結果(クラス名)」のような形式にします。
     * </p>
     *
     * @param pObj 文字列化したいオブジェクト (nullの場合は"null"と表示)
     * @return オブジェクトを文字列化した文字列
     */
    protected static String toString(final Object pObj)
    {
        // Null is written as the text null, so building a message never fails on a missing
        // argument.
        if (pObj == null) {
            return "null";
        } else if (pObj instanceof String) {
            // Strings are wrapped in single quotes so their bounds are visible, e.g. abc becomes
            // 'abc'.
            return "'" + pObj + "'";
        }

        // Other objects get their simple class name appended, e.g. the Integer 5 becomes
        // 5(Integer).
        return pObj + "(" + pObj.getClass().getSimpleName() + ")";
    }
}
