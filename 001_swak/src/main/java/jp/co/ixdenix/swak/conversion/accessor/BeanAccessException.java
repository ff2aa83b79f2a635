/*
 * Checked exception that wraps the ConversionErrors gathered by one bean access; its message is
 * the container's toString, so a null container fails at construction.
 */
package jp.co.ixdenix.swak.conversion.accessor;

/**
 * BeanAccess時例外クラス.
 */
public class BeanAccessException extends Exception {

    /**
     * serialVersionUID.
     */
    private static final long                       serialVersionUID = 20120919L;

    private final ConversionErrors conversionErrors;

    /**
     * コンストラクタ.
     *
     * @param errors ConversionErrors
     */
    public BeanAccessException(final ConversionErrors errors) {
        super(errors.toString());
        conversionErrors = errors;
    }

    /**
     * consversionErrors取得.
     *
     * @return ConsversionErrors
     */
    public ConversionErrors getConversionErrors() {
        return conversionErrors;
    }

    /**
     * プロパティがエラーか否か返却.
     *
     * @param propName プロパティ
     * @return true：エラー
     */
    public boolean isError(final String propName) {
        // Delegates to the stored container, which is the accessor's own error object and not a
        // copy.
        return getConversionErrors().isError(propName);
    }

}
