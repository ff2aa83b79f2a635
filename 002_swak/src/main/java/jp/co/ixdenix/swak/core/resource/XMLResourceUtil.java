/*
 * Turns an XML input stream into an instance of the caller's root class using a Betwixt
 * BeanReader. Each call builds a new reader, turns off external entity resolution and picks a
 * binding strategy and value converter. The pair comes either from CoreConfig, created through the
 * two Lazy holders, or from the built-in defaults, which map enum and StringValuedEnum values to
 * and from plain strings. Every failure reaches the caller as a CoreRuntimeException with code
 * ESCR011. The stream is always closed before the method returns.
 */
package jp.co.ixdenix.swak.core.resource;

import com.google.common.base.Strings;
import com.google.common.base.Supplier;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;

import jp.co.ixdenix.swak.core.classification.StringValuedEnum;
import jp.co.ixdenix.swak.core.configuration.CoreConfig;
import jp.co.ixdenix.swak.core.exception.CoreRuntimeException;
import jp.co.ixdenix.swak.core.util.Lazy;

import org.apache.commons.betwixt.expression.Context;
import org.apache.commons.betwixt.io.BeanReader;
import org.apache.commons.betwixt.strategy.DecapitalizeNameMapper;
import org.apache.commons.betwixt.strategy.DefaultObjectStringConverter;
import org.apache.commons.betwixt.strategy.ObjectStringConverter;
import org.apache.commons.betwixt.strategy.TypeBindingStrategy;

/**
 * XML 形式のリソースアクセス
 */
public final class XMLResourceUtil {

    /**
     * コンストラクタ
     */
    private XMLResourceUtil() {
        super();
    }

    /**
     * pInputStream から読み込んだ XML リソースからインスタンスを取得する
     * @param pInputStream 読み込む XML が格納されている InputStream
     * @param pRootBeanType リソースのルートインスタンスのクラス
     * @return ルートインスタンス
     */
    public static <T> T getXMLResource(InputStream pInputStream, Class<T> pRootBeanType) {
        // Passes false, so the converters named in CoreConfig are used whenever both are set.
        return getXMLResource(pInputStream, pRootBeanType, false);
    }

    /**
     * pInputStream から読み込んだ XML リソースからインスタンスを取得する
     * @param pInputStream 読み込む XML が格納されている InputStream
     * @param pRootBeanType リソースのルートインスタンスのクラス
     * @return ルートインスタンス
     */
    @Deprecated
    public static <T> T getXMLResource(InputStream pInputStream, Class<T> pRootBeanType,
            boolean useDefaultTypeConverter) {
        try {

            // A new reader is built on every call, so no parser state is kept between calls.
            BeanReader reader = new BeanReader();
            // 外部エンティティを解決しない
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            TypeBindingStrategy strategy;
            ObjectStringConverter converter;

            // The configured pair is used only when the flag is false and both CoreConfig classes
            // are set. If either one is null, both fall back to the defaults, so a custom strategy
            // is never mixed with the default converter.
            if (useDefaultTypeConverter
                || (CoreConfig.instance.getTypeBindingStrategy() == null
                || CoreConfig.instance.getObjectStringConverter() == null)) {

                // These static finals are set when the class initializes, before any static method
                // can run, so declaring them below this method is fine.
                strategy = DEFAULT_TYPE_BINDING_STRATEGY;
                converter = DEFAULT_OOJECT_STRING_CONVERTER;
            } else {
                strategy = typeBindingStrategy.get();
                converter = objectStringConverter.get();
            }

            // The strategy decides which types count as primitive values and which are walked as
            // beans. The converter then turns those primitive values into strings and back.
            reader.getXMLIntrospector().getConfiguration().setTypeBindingStrategy(strategy);
            reader.getBindingConfiguration().setObjectStringConverter(converter);
            // 属性値を要素の属性として表現するか否か
            reader.getXMLIntrospector().getConfiguration().setAttributesForPrimitives(false);
            // 要素名を先頭小文字で定義
            reader.getXMLIntrospector().getConfiguration().setElementNameMapper(new DecapitalizeNameMapper());

            // リーダにルートインスタンス型を登録
            reader.registerBeanClass(pRootBeanType);

            // リソースのパース
            Object retBean = reader.parse(pInputStream);

            // ルートインスタンスの型検査
            if (!pRootBeanType.isInstance(retBean)) {
                // This ClassCastException is caught by the catch below and wrapped. For a null
                // result with root type Foo the message reads "Cannot cast null to 'Foo'." with
                // the full class name.
                throw new ClassCastException(String.format("Cannot cast %s to '%s'.",
                    retBean == null ? "null" : "'" + retBean.getClass().getName() + "'", pRootBeanType.getName()));
            }

            // インスタンスを生成し返す
            return pRootBeanType.cast(retBean);

        } catch (Exception e) {
            // Catches everything from reader setup, parsing and the type check, and passes on only
            // the exception's simple class name as the message argument.
            throw new CoreRuntimeException(e, "ESCR011", e.getClass().getSimpleName());
        } finally {
            try {
                // The stream is closed on success and on failure alike. If close itself throws,
                // that wrapped exception replaces the return value or the exception from the try
                // block.
                pInputStream.close();
            } catch (IOException e1) {
                throw new CoreRuntimeException(e1, "ESCR011", e1.getClass().getSimpleName());
            }
        }
    }

    /**
     * デフォルトの要素とオブジェクトのバインディング実装
     */
    private static final TypeBindingStrategy DEFAULT_TYPE_BINDING_STRATEGY = new TypeBindingStrategy() {
        // Tells Betwixt to bind Enum and StringValuedEnum types as single text values instead of
        // walking their properties. Every other type is handled by TypeBindingStrategy.DEFAULT.
        @Override
        public BindingType bindingType(Class pType) {
            // デフォルトの実装では文字列以外のクラスは対象クラスのプロパティを解析してバインドしようとするが
            // Enum 型の場合は値の名前その文字列で Enum のインスタンスとしてバインドさせる
            BindingType bindingType = null;

            if (Enum.class.isAssignableFrom(pType)) {
                bindingType = BindingType.PRIMITIVE;
            } else if (StringValuedEnum.class.isAssignableFrom(pType)) {
                bindingType = BindingType.PRIMITIVE;
            } else {
                bindingType = TypeBindingStrategy.DEFAULT.bindingType(pType);
            }

            return bindingType;
        }
    };

    /**
     * デフォルトの Object と文字列の変換実装
     */
    private static final ObjectStringConverter DEFAULT_OOJECT_STRING_CONVERTER = new DefaultObjectStringConverter() {

        private static final long serialVersionUID = 1L;

        /**
         * {@inheritDoc}
         */
        @SuppressWarnings("rawtypes")
        @Override
        public String objectToString(Object pObject, Class pType, Context pContext) {
            String value = null;
            // Enums are written by constant name, so a constant RED becomes the text "RED".
            // StringValuedEnum values use their own toString.
            if (pObject instanceof Enum) {
                value = ((Enum) pObject).name();
            } else if (pObject instanceof StringValuedEnum) {
                value = pObject.toString();
            } else {
                value = super.objectToString(pObject, pType, pContext);
            }
            return value;
        }

        /**
         * {@inheritDoc}
         */
        @SuppressWarnings({ "unchecked", "rawtypes" })
        @Override
        public Object stringToObject(String pValue, Class pType, Context pContext) {
            Object object = null;
            if (Enum.class.isAssignableFrom(pType)) {
                // The text must match a constant name exactly. An empty or unknown name makes
                // Enum.valueOf throw IllegalArgumentException.
                object = Enum.valueOf(pType, pValue);
            } else if (StringValuedEnum.class.isAssignableFrom(pType)) {
                try {
                    // Null or empty text gives null. Otherwise the type's static valueOf(String)
                    // is called through reflection, so every StringValuedEnum type read this way
                    // needs such a method.
                    object = Strings.isNullOrEmpty(pValue) ? null :
                        pType.getMethod("valueOf", String.class).invoke(null, pValue);
                } catch (IllegalArgumentException e) {
                    throw new RuntimeException(e);
                } catch (SecurityException e) {
                    throw new RuntimeException(e);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                } catch (InvocationTargetException e) {
                    throw new RuntimeException(e);
                } catch (NoSuchMethodException e) {
                    throw new RuntimeException(e);
                }
            } else {
                object = super.stringToObject(pValue, pType, pContext);
            }
            return object;
        }
    };

    /**
     * コンフィグ設定の要素とオブジェクトのバインディング実装インスタンス（スレッドセーブ）
     */
    private static final Lazy<TypeBindingStrategy> typeBindingStrategy = new Lazy<TypeBindingStrategy>(
        new Supplier<TypeBindingStrategy>() {
            @Override
            public TypeBindingStrategy get() {

                try {
                    // Needs a no-argument constructor that can be reached; instantiation failures
                    // are rethrown unchecked. This runs only on the branch where CoreConfig's
                    // class was non-null.
                    return CoreConfig.instance.getTypeBindingStrategy().newInstance();
                } catch (InstantiationException e) {
                    throw new RuntimeException(e);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        });

    /**
     * コンフィグ設定の Object と文字列の変換実装インスタンス（スレッドセーブ）
     */
    private static final Lazy<ObjectStringConverter> objectStringConverter = new Lazy<ObjectStringConverter>(
        new Supplier<ObjectStringConverter>() {
            @Override
            public ObjectStringConverter get() {

                try {
                    // Same pattern as the strategy supplier, applied to the configured converter
                    // class.
                    return CoreConfig.instance.getObjectStringConverter().newInstance();
                } catch (InstantiationException e) {
                    throw new RuntimeException(e);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        });
}
// ---------------------------------------------------------------------------------------------------------------------
// end of file
// ---------------------------------------------------------------------------------------------------------------------
