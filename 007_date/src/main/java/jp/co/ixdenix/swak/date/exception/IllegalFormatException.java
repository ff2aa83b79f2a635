package jp.co.ixdenix.swak.date.exception;

import jp.co.ixdenix.swak.date.BizDateFormat;

/**
 * フォーマット自体がおかしい場合に発生する例外を表すクラスです。<br>
 * <p>
 * 例えば、対応していないフォーマットだった場合の例外です。
 * </p>
 */
public class IllegalFormatException extends BizDateException
{

    /** serialVersionUID */
    private static final long serialVersionUID = 20110001L;

    /**
     * 指定されたフォーマット、 指定されたオブジェクトがフォーマットに設定されたフォーマット定義に対応出来ず不正であったことを表す例外を生成します。
     * <p>
     * pObj がnullの場合は"null"表示になります。
     * </p>
     *
     * @param pFormat BizDateFormat インスタンス
     * @param pObj 未対応のフォーマットに対して出力しようとしたときのオブジェクト
     */
    public IllegalFormatException(final BizDateFormat pFormat, final Object pObj) {
        // The format is passed as it is, while the offending object is quoted or tagged with its
        // class name.
        super("ESDT008", pFormat, toString(pObj));
    }
}
