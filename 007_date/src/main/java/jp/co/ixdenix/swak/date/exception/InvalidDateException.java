/*
 * Thrown for objects that are not real calendar dates, as when GengouInfo.isInGengou gets a date
 * failing isRekijyou.
 */
package jp.co.ixdenix.swak.date.exception;

/**
 * 日付として不正なオブジェクトに対して、日付処理をかけようとした場合に発生する例外です。
 */
public class InvalidDateException extends BizDateException
{

    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 20110001L;

    /**
     * 指定されたオブジェクトが正しい日付ではないことを表す例外を生成します。<br>
     *
     * @param pBizDate この日付が不正な日付表現であるものであることを表します
     */
    public InvalidDateException(final Object pBizDate) {
        // toString quotes strings and adds the class name for other objects.
        super("ESDT003", toString(pBizDate));
    }
}
