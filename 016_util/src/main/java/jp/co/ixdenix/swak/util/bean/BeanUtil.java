package jp.co.ixdenix.swak.util.bean;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;

import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.co.ixdenix.swak.core.exception.ExIllegalArgumentException;
import jp.co.ixdenix.swak.core.exception.ExNullArgumentException;
import jp.co.ixdenix.swak.util.comparator.PropertyNameComparator;
import jp.co.ixdenix.swak.util.number.NumberUtil;
import jp.co.ixdenix.swak.util.string.DebugUtil;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.beanutils.PropertyUtilsBean;

/**
 * JavaBeanに関するユーティリティメソッドを集めたユーティリティクラスです。
 *
 */
public class BeanUtil {

    private BeanUtil() {}

    /**
     * 別のJavaBeanオブジェクトのリストからJavaBeanオブジェクトのリストをコピーします。
     *
     * <p>静的メソッドのため利便性のために提供している機能です。</p>
     *
     * @param pDestinationConponentType リストへコピーするJavaBeanのクラスタイプ
     * @param pSourceCollection JavaBeanの配列
     * @return JavaBeanのコピーしたリスト。元の配列がnullの場合は、nullを返します。
     */
    public static <T> List<T> createList(Class<T> pDestinationConponentType, Collection<?> pSourceCollection) {
        if (pSourceCollection == null) {
            return null;
        }

        List<T> copyObjectsList = new LinkedList<T>();

        for (Object sourceObject: pSourceCollection) {
            if (sourceObject == null) {
                copyObjectsList.add(null);
            } else {
                T destinationObject;
                try {
                    destinationObject = pDestinationConponentType.newInstance();
                } catch (InstantiationException e) {
                    throw new RuntimeException(e);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
                copyProperties(destinationObject, sourceObject);
                copyObjectsList.add(destinationObject);
            }
        }
        return copyObjectsList;
    }


    /**
     * 別のJavaBeanオブジェクトからJavaBeanオブジェクトの各プロパティをコピーします。
     * コピーはプロパティ名で行われます。
     * Beanでない場合はこのメソッドから呼ぶことは出来ません。
     *
     * <p>BeanUtilクラスのメソッドのconsistencyのためにStaticなメソッドとしていますが、実際にコピーを行っているのは、
     * Jakarta Commons Beanutilsのクラスです。
     * 多種多様なJavaBeanに対してコピーを行うためにはリフレクションを使用する必要があり、プロパティ数が多い場合は若干時間を要します。
     *
     * <p>静的メソッドのため利便性のために提供している機能です。</p>
     *
     * @param pSource コピー元
     * @param pDestination コピー先
     */
    public static void copyProperties(Object pDestination, Object pSource) {
        try {
            PropertyUtils.copyProperties(pDestination,  pSource);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 別のJavaBeanオブジェクト（またはMap）から、コピー先でnullのプロパティをコピーします。
     * コピーはプロパティ名で行われます。同じ名前でかつ getterの型がsetterの型と同じかその型のサブタイプの時のみコピーすることができます。
     * Java Beanでない場合はこのメソッドから呼ぶことは出来ません。
     * <p>多種多様なJavaBeanに対してコピーを行うためにはリフレクションを使用する必要があり、プロパティ数が多い場合は若干時間を要します。</p>
     *
     * <p>静的メソッドのため利便性のために提供している機能です。</p>
     *
     * @param pSource コピー元
     * @param pDestination コピー先
     * @param pZeroTarget ゼロのプロパティもnullとみなすかどうかを指定します。
     */
    public static void copyNullProperties(Object pDestination, Object pSource, boolean pZeroTarget) {
        PropertyDescriptor[] pds = PropertyUtils.getPropertyDescriptors(pDestination);
        for (PropertyDescriptor pd: pds) {

            // プロパティ名がクラスの場合はスキップ
            if ("class".equals(pd.getName())) {
                continue;
            }

            Method readMethod = pd.getReadMethod();
            if (readMethod == null) {
                continue;
            }

            // getterを読んで、コピー先がnullかゼロかを調べる
            Object value;
            try {
                value = readMethod.invoke(pDestination);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }

            boolean needCopy = false;
            if (value == null) {
                needCopy = true;
            } else if (pZeroTarget && readMethod.getReturnType().isPrimitive() &&
                    isZero(value)) {
                needCopy = true;
            }

            if (needCopy && pd.getWriteMethod() != null) {
                copyProperty(pd.getWriteMethod(), pDestination, pSource, pd.getName());
            }
        }
    }

    /**
     * プリミティブ値がゼロ相当（数値の0、文字の\0、false）かどうかを判定します。
     * @param value 判定対象の値
     * @return 判定結果
     */
    private static boolean isZero(Object value) {
        if (value instanceof Number) {
            return NumberUtil.isNullOrZero((Number)value);
        } else if (value instanceof Character) {
            return ((Character)value).charValue() == '\u0000';
        } else if (value instanceof Boolean) {
            return !(Boolean)value;
        } else if (value instanceof Void) {
            return false;
        } else {
            return false;
        }
    }

    /**
     * 値を代入します。
     * コピー元にプロパティがない場合や、代入先の型に代入できない場合は何もしません。
     * @param writeMethod setter メソッド
     * @param pDestination コピー先
     * @param pSource コピー元
     * @param propertyName プロパティ名
     */
    private  static void  copyProperty(Method  writeMethod, Object pDestination, Object pSource,  String propertyName) {

        if (writeMethod == null) {
            return;
        }

        try {

            Class<?> destClass = writeMethod.getParameterTypes()[0];

            boolean needCopy = false;
            Object value = null;
            if (pSource instanceof Map) {

                Map<?,?> map = (Map<?,?>)pSource;

                // プロパティを持っていない場合はコピーしない
                if (!map.containsKey(propertyName)) {
                    return;
                }

                // Mapの場合、キーを持っていてnullが入っている場合、コピーの対象
                // nullでない場合はdestの型に代入可能かどうかを調べる
                value = map.get(propertyName);
                if (value ==  null) {
                    needCopy = true;
                } else {
                    needCopy = isAssignable(destClass, value.getClass());
                }

            } else {

                Method readMethod = getReadMethod(pSource, propertyName);

                // プロパティ無い場合はコピー対象ではない
                if (readMethod == null) {
                    return;
                }

                Class<?> returnClass = readMethod.getReturnType();
                needCopy = isAssignable(destClass, returnClass);

                if (needCopy) {
                    value = readMethod.invoke(pSource);
                }

            }

            // primitive型のプロパティにはnullをコピーしない
            if (destClass.isPrimitive() && value == null) {
                return;
            }


            // デスティネーションの型に代入可能
            if (needCopy) {
                writeMethod.invoke(pDestination, value);
            }
        } catch (IllegalArgumentException e) {
            // 使い方の問題なので例外はそのまま再スロー
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

    }

    private static Method getReadMethod(Object pSource, String propertyName) {

        PropertyDescriptor pd;
        try {
            pd = PropertyUtils.getPropertyDescriptor(pSource, propertyName);
        } catch (IllegalArgumentException e) {
            // 使い方の問題なので例外はそのまま再スロー
            throw e;
        } catch (Exception e) {
            return null;
        }

        return pd==null ? null : pd.getReadMethod();
    }

    private static final Map<Class<?>, Class<?>> WRAPPERS =
        new ImmutableMap.Builder<Class<?>, Class<?>>()
            .put(byte.class,  Byte.class)
            .put(short.class, Short.class)
            .put(char.class, Character.class)
            .put(int.class,  Integer.class)
            .put(long.class, Long.class)
            .put(float.class, Float.class)
            .put(double.class, Double.class)
            .put(boolean.class, Boolean.class)
            .build();

    private static boolean isAssignable(Class<?> pDest, Class<?> pSrc) {
        Class<?> dest = pDest.isPrimitive() ? WRAPPERS.get(pDest) : pDest;
        Class<?> src  = pSrc.isPrimitive()  ? WRAPPERS.get(pSrc)  : pSrc;
        return dest.isAssignableFrom(src);
    }


    /**
     * 別のJavaBeanオブジェクト（またはMap）から、コピー先でnullのプロパティをコピーします。
     * コピーはプロパティ名で行われます。同じ名前でかつ getterの型がsetterの型と同じかその型のサブタイプの時のみコピーすることができます。
     * Java Beanでない場合はこのメソッドから呼ぶことは出来ません。
     * <p>多種多様なJavaBeanに対してコピーを行うためにはリフレクションを使用する必要があり、プロパティ数が多い場合は若干時間を要します。</p>
     *
     * <p>静的メソッドのため利便性のために提供している機能です。</p>
     *
     * @param pSource コピー元
     * @param pDestination コピー先
     */
    public static void copyNullProperties(Object pDestination, Object pSource) {
        copyNullProperties(pDestination, pSource, false);
    }


    /**
     * 別のJavaBeanオブジェクトのnullでないプロパティをコピーします。
     * コピーはプロパティ名で行われます。同じ名前でかつ getterの型がsetterの型と同じかその型のサブタイプの時のみコピーすることができます。
     * Java Beanでない場合はこのメソッドから呼ぶことは出来ません。
     * <p>多種多様なJavaBeanに対してコピーを行うためにはリフレクションを使用する必要があり、プロパティ数が多い場合は若干時間を要します。</p>
     *
     * <p>静的メソッドのため利便性のために提供している機能です。</p>
     *
     * @param pSource コピー元
     * @param pDestination コピー先
     */
    public static void copyNotNullProperties(Object pDestination, Object pSource) {
        PropertyDescriptor[] dstProps = PropertyUtils.getPropertyDescriptors(pDestination.getClass());
        for (PropertyDescriptor dstProp : dstProps) {

            String propName = dstProp.getName();

            if (!PropertyUtils.isReadable(pSource, propName)) continue;
            if (!PropertyUtils.isWriteable(pDestination, propName)) continue;

            try {

                PropertyDescriptor srcProp = PropertyUtils.getPropertyDescriptor(pSource, propName);

                Method srcGetter = srcProp.getReadMethod();
                Method dstSetter = dstProp.getWriteMethod();

                // getterの型がsetterの型に代入可能な場合、ソースの値がnullでなければコピーする。
                if (isAssignable(dstSetter.getParameterTypes()[0], srcGetter.getReturnType())) {
                    Object srcValue = srcGetter.invoke(pSource);
                    if (srcValue != null) {
                        dstSetter.invoke(pDestination, srcValue);
                    }
                }

            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            } catch (InvocationTargetException e) {
                throw new RuntimeException(e.getCause());
            } catch (NoSuchMethodException e) {
                throw new RuntimeException(e);
            }
        }

    }

    /**
     * JavaBeanのtoString
     * @param pBean JavaBeanオブジェクト
     * @return 文字列表現
     */
    public static String toString(Object pBean) {
        return toString(pBean, null, (Collection<PropertyDescriptor>)null, false);
    }

    /**
     * JavaBeanのtoString
     * @param pBean JavaBeanオブジェクト
     * @param withInstanceName クラス名とインスタンスのハッシュ値を先頭に付けるかどうか
     * @return 文字列表現
     */
    public static String toString(Object pBean, boolean withInstanceName) {
        return toString(pBean, null, (Collection<PropertyDescriptor>)null, withInstanceName);
    }

    /**
     * JavaBeanのtoString
     * <p>指定したプロパティを除きます。</p>
     *
     * @param bean JavaBeanオブジェクト
     * @param excludeProperties 除きたいプロパティのコレクション。 null の場合は、何も除外しません。
     * @return 文字列表現
     */
    public static String toString(Object bean, Collection<PropertyDescriptor> excludeProperties) {
        return toString(bean, null, excludeProperties, false);
    }

    /**
     * JavaBeanのtoString
     * <p>指定したプロパティを除きます。</p>
     *
     * @param bean JavaBeanオブジェクト
     * @param excludeProperties 除きたいプロパティのコレクション。 null の場合は、何も除外しません。
     * @param withInstanceName クラス名とインスタンスのハッシュ値を先頭に付けるかどうか
     * @return 文字列表現
     */
    public static String toString(Object bean, Collection<PropertyDescriptor> excludeProperties,
                                  boolean withInstanceName) {
        return toString(bean, null, excludeProperties, withInstanceName);
    }

    /**
     * JavaBeanのtoString
     * <p><b>ただし、第一引数のJavaBeanのgetterを持つ特定のプロパティを除きます。</p>
     * <p>素直にgetterを使って直接取得するタイプのプロパティを除くだけの実装です。</p>
     *
     * @param pBean JavaBeanオブジェクト
     * @param pExcludeProperties 除きたいプロパティの配列。 null の場合は、何も除外しません。
     *
     * @return 文字列表現
     */
    public static String toString(Object pBean, PropertyDescriptor[] pExcludeProperties) {
        if (pExcludeProperties == null) {
            return toString(pBean, null, (Collection<PropertyDescriptor>)null, false);
        } else {
            return toString(pBean, null, Arrays.asList(pExcludeProperties), false);
        }
    }

    static final Collection<PropertyDescriptor> noProps = Collections.emptySet();

    /**
     * JavaBeanのtoString
     * <p>優先プロパティを先頭に出力し、その後にgetterを持つ残りのプロパティを名前順に出力します。
     * 除外プロパティは出力しません。</p>
     *
     * @param bean JavaBeanオブジェクト
     * @param highPriorityProperties 先頭に出力するプロパティのコレクション。 null の場合は、指定なし。
     * @param excludeProperties 除きたいプロパティのコレクション。 null の場合は、何も除外しません。
     * @param withInstanceName クラス名とインスタンスのハッシュ値を先頭に付けるかどうか
     *
     * @return 文字列表現
     */
    public static String toString(final Object bean,
                                  final Collection<PropertyDescriptor> highPriorityProperties,
                                  final Collection<PropertyDescriptor> excludeProperties,
                                  boolean withInstanceName) {

        String instanceName =  withInstanceName ? bean.getClass().getSimpleName() + "@" + Integer.toHexString(System.identityHashCode(bean))
                : "";
        return instanceName +
            "{ " +
            Joiner.on(", ").join(
                Iterables.transform(//map
                        Iterables.concat(//連結
                                /*
                                 * 第１引数 = 優先プロパティ
                                 */
                                Optional.fromNullable(highPriorityProperties).or(noProps),

                                /*
                                 * 第２引数 = beanのgetterを持つ残りのプロパティを名前順にソートしたもの
                                 */
                                PropertyNameComparator.instance.
                                    sortedCopy(//ソート
                                        Iterables.filter(
                                                Arrays.asList(PropertyUtils.getPropertyDescriptors(bean)), //取得
                                                new Predicate<PropertyDescriptor>() {
                                                    @Override
                                                    public boolean apply(PropertyDescriptor prop) {
                                                        //Javaが自動的に付けてくるclassプロパティ以外 かつ 引数で指定されたものを除く
                                                        return prop.getReadMethod() != null &&
                                                            !prop.getName().equals("class") &&
                                                            !Optional.fromNullable(highPriorityProperties).or(noProps).contains(prop) &&
                                                            !Optional.fromNullable(excludeProperties).or(noProps).contains(prop);
                                                    }

                                                }))
                            ),

                            //連結したprop群から「名前:値」の文字列表現を取得する。
                            new Function<PropertyDescriptor, String>() {
                                @Override
                                public String apply(PropertyDescriptor prop) {
                                    Object value;
                                    try {
                                        value = PropertyUtils.getProperty(bean, prop.getName());
                                    } catch (IllegalAccessException e) {
                                        throw new RuntimeException(e);
                                    } catch (InvocationTargetException e) {
                                        throw new RuntimeException(e);
                                    } catch (NoSuchMethodException e) {
                                        throw new RuntimeException(e);
                                    }
                                    return prop.getName() + ":" + DebugUtil.toString(value);
                                }
                            }
                        )
                ) +
            " }";
    }


    /**
     * originとcomparisonで同名のプロパティの値を比較し、値が異なるプロパティについて
     * referenceのプロパティにcomparisonの値を設定します。
     * <p>プロパティ型がreference、origin、comparisonで一致しない場合は比較しません。
     * 両方の値がnullの場合は同じ値とみなします。</p>
     *
     * @param reference 差分の値を設定するオブジェクト
     * @param origin 比較元のオブジェクト
     * @param comparison 比較先のオブジェクト
     * @return 値が異なったプロパティ名のセット
     * @throws ExNullArgumentException 引数がnullの場合
     * @throws ExIllegalArgumentException 値が異なったreferenceのプロパティが読み取り専用の場合
     */
    public static Set<String> diffProperties(Object reference, Object origin, Object comparison) {

        Set<String> set = new HashSet<String>();

        // チェック：nullチェック
        if(reference == null) {
            throw new ExNullArgumentException("reference");
        }

        // チェック：nullチェック
        if (origin == null) {
            throw new ExNullArgumentException("origin");
        }

        // チェック：nullチェック
        if (comparison == null) {
            throw new ExNullArgumentException("comparison");
        }

        // 取得：ユーティリティ
        final PropertyUtilsBean util = new PropertyUtilsBean();

        // 取得：プロパティ
        final PropertyDescriptor[] propertyReferenceDescriptors = util.getPropertyDescriptors( reference );
        final PropertyDescriptor[] propertyOriginDescriptors = util.getPropertyDescriptors( origin );
        final PropertyDescriptor[] propertyComparisonDescriptors = util.getPropertyDescriptors( comparison );


        // referenceのプロパティのループ
        for (PropertyDescriptor propert : propertyReferenceDescriptors){

            // 宣言：プロパティ名
            String name  = propert.getName();

            // 宣言：プロパティタイプ
            Class<?> type= propert.getPropertyType();

            // 宣言：比較元データのタイプ
            Class<?> originType= null;

            // 宣言：比較先データのタイプ
            Class<?> comparisonType= null;

            // 除外：classまたはBeanにそのプロパティが無い場合
            if ("class".equalsIgnoreCase(name)) continue;
            if (!util.isReadable(origin, name)) continue;
            if (!util.isReadable(comparison, name)) continue;

            // 設定：originTypeを比較元データのプロパティ型にする。
            for (int i = 0; i < propertyOriginDescriptors.length; ++i) {
                if (name.equals(propertyOriginDescriptors[i].getName())) {
                    originType=propertyOriginDescriptors[i].getPropertyType();
                    break;
                }
            }

            // 設定：comparisonTypeを比較先データのプロパティ型にする。
            for (int i = 0; i < propertyComparisonDescriptors.length; ++i) {
                if (name.equals(propertyComparisonDescriptors[i].getName())) {
                    comparisonType=propertyComparisonDescriptors[i].getPropertyType();
                    break;
                }
            }

            // 除外：比較対象と変換参照元と変換元に同じ型がない場合は処理しない。
            if (!type.getName().equals(originType.getName())) {
                // 対象型が違う場合は除外する
               continue;
            }

            // 除外：比較対象と変換参照元と変換元に同じ型がない場合は処理しない。
            if (!type.getName().equals(comparisonType.getName())) {
                // 比較型が違う場合は除外する
               continue;
            }

            // 宣言：比較元の値
            Object originValue= "";

            // 宣言：比較先の値
            Object comparisonValue= "";

            try {

                // 取得：比較元の値
                originValue= util.getSimpleProperty(origin, name);

                // 取得：比較先の値
                comparisonValue= util.getSimpleProperty(comparison, name);

            } catch (IllegalAccessException e) {

                throw new RuntimeException(e);

            } catch (InvocationTargetException e) {

                throw new RuntimeException(e);

            } catch (NoSuchMethodException e) {

                throw new RuntimeException(e);

            }

            // 除外：同じ値（両方nullを含む）の場合は処理しない。
            if (originValue == null ? comparisonValue == null : originValue.equals(comparisonValue)) {
                continue;
            }

            // 処理：書き込める項目の場合のみ処理する
            if (util.isWriteable(reference, name)) {

                set.add(name);

                // 処理：直接書き込み
                // Note:referenceのプロパティ型と取得してきたデータの型が同じでなければ
                // 　　　setSimpleProperty内で例外が発生する。
                try {
                    util.setSimpleProperty(reference, name, comparisonValue);
                } catch (IllegalAccessException e) {

                    throw new RuntimeException(e);

                } catch (InvocationTargetException e) {

                    throw new RuntimeException(e);

                } catch (NoSuchMethodException e) {

                    throw new RuntimeException(e);
                }

            } else {
                throw new ExIllegalArgumentException("The [reference]'s property [" + name + "] is read only.");
            }

        }
        return set;
    }
}
