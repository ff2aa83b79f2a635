package jp.co.ixdenix.swak.conversion.accessor;

import java.util.Map;

/**
 * BeanAccessorインタフェース.<br>
 */
public interface BeanAccessor {

    /**
     * プロパティ値設定.
     *
     * @param bean bean
     * @param property プロパティ
     * @param value 設定値
     * @throws BeanAccessException BeanAccess時異常
     */
    void setProperty(final Object bean, final String property, final Object value) throws BeanAccessException;

    /**
     * 複数プロパティ値一括設定.
     *
     * @param bean bean
     * @param propertyValueMap プロパティ名 及び 設定値 Map
     * @throws BeanAccessException BeanAccess時異常
     */
    void setProperties(final Object bean, final Map<String, ?> propertyValueMap) throws BeanAccessException;

    /**
     * プロパティ値取得.
     *
     * @param bean bean
     * @param property プロパティ
     * @return プロパティ値
     * @throws BeanAccessException BeanAccess時異常
     */
    String getProperty(final Object bean, final String property) throws BeanAccessException;

    /**
     * プロパティ値取得.
     *
     * @param <T> 型
     * @param bean bean
     * @param property プロパティ
     * @param returnClass 変換先クラス
     * @return プロパティ値
     * @throws BeanAccessException BeanAccess時異常
     */
    <T> T getProperty(final Object bean, final String property, final Class<T> returnClass)
            throws BeanAccessException;

}
