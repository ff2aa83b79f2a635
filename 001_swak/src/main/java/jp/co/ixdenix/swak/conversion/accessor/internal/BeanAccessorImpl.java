/*
 * Reads and writes bean properties addressed by path strings such as "a.b", "list[0]" or
 * "map[key]", converting values between the declared type and the caller's type. Each public
 * method clears the shared error container, delegates to setProperty0 or getProperty0, and throws
 * BeanAccessException if any conversion failed; runtime failures are logged and rethrown instead.
 * Conversion first applies converters named by @Convertor meta-annotations on the property's
 * setter or getter, in the order getAnnotations returns them, then uses TypeConverterManager,
 * going through String when no direct converter exists. Each failure becomes an interpolated
 * message with row-index and item-id arguments.
 */
package jp.co.ixdenix.swak.conversion.accessor.internal;

import java.lang.annotation.Annotation;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;
import javax.validation.Path;

import jp.co.ixdenix.swak.conversion.accessor.AccessRuntimeException;
import jp.co.ixdenix.swak.conversion.accessor.AnnotationUtils;
import jp.co.ixdenix.swak.conversion.accessor.BeanAccessException;
import jp.co.ixdenix.swak.conversion.accessor.BeanAccessor;
import jp.co.ixdenix.swak.conversion.accessor.ConversionErrors;
import jp.co.ixdenix.swak.conversion.annotations.Convertor;
import jp.co.ixdenix.swak.conversion.converter.ConversionException;
import jp.co.ixdenix.swak.conversion.converter.Converter;
import jp.co.ixdenix.swak.conversion.converter.customize.Parameterized;
import jp.co.ixdenix.swak.conversion.converter.type.TypeConverterManager;
import jp.co.ixdenix.swak.conversion.messageinterpolation.MessageInterpolator;
import jp.co.ixdenix.swak.core.inject.SWAKInjector;
import jp.co.ixdenix.swak.core.inject.annotation.ExcludeTraceLog;

import org.hibernate.validator.internal.engine.PathImpl;
import org.slf4j.Logger;

/**
 * BeanAccessor.
 */
@ExcludeTraceLog
public class BeanAccessorImpl implements BeanAccessor
{

    /**
     * Static, so one logger serves every instance; it logs the property path and bean class name
     * before a runtime exception is rethrown.
     */
    @Inject
    private static Logger            logger;

    private final MessageInterpolator          messageInterpolator;

    /**
     * Per-instance error container: each public call clears it first, then setProperty0 and
     * getProperty0 add to it. The same object is handed to BeanAccessException, so errors read
     * from a caught exception belong to this accessor and are cleared again by its next call;
     * calls on one instance must not overlap.
     */
    private final ConversionErrors conversionErrors = new ConversionErrorsImpl();

    /**
     * コンストラクタ.
     *
     * @param mi MessageInterpolator
     */
    @Inject
    BeanAccessorImpl(final MessageInterpolator mi)
    {
        messageInterpolator = mi;
    }

    @Override
    public void setProperty(final Object bean, final String property, final Object value) throws BeanAccessException
    {
        // Drop errors left by the previous call so that only this call's failures are reported.
        clearConversionErrors();

        try
        {
            setProperty0(bean, property, value);
        }
        catch (RuntimeException e)
        {
            // Unchecked failures are not collected as conversion errors; they are logged with the
            // path and bean class and rethrown unchanged.
            logger.error("error while setting property[{}] for bean[{}]", property, bean.getClass().getSimpleName());
            throw e;
        }

        // A conversion failure makes setProperty0 return before writing, so the property keeps its
        // old value and the failure surfaces here as a checked exception.
        if (!conversionErrors.isEmpty())
        {
            throw new BeanAccessException(conversionErrors);
        }
    }

    @Override
    public void setProperties(final Object bean, final Map<String, ?> propertyValueMap) throws BeanAccessException
    {
        // The container is cleared once, before the loop, so errors from every entry accumulate: a
        // failing entry is skipped, the remaining entries are still written, and the exception
        // comes after all of them. A null or empty map writes nothing and throws nothing.
        clearConversionErrors();
        if (propertyValueMap != null && !propertyValueMap.isEmpty())
        {
            for (Map.Entry<String, ?> ent : propertyValueMap.entrySet())
            {
                try
                {
                    setProperty0(bean, ent.getKey(), ent.getValue());
                }
                catch (RuntimeException e)
                {
                    logger.error("error while setting property[{}] for bean[{}]",
                            ent.getKey(),
                            bean.getClass().getSimpleName());
                    // A runtime failure aborts the loop: entries already written stay written,
                    // later entries are not attempted, and conversion errors gathered so far are
                    // not thrown as BeanAccessException.
                    throw e;
                }
            }
        }

        if (!conversionErrors.isEmpty())
        {
            throw new BeanAccessException(conversionErrors);
        }
    }

    @Override
    public String getProperty(final Object bean, final String property) throws BeanAccessException
    {
        // Shorthand that requests String, so any value that is not already a String goes through
        // convertByType.
        return getProperty(bean, property, String.class);
    }

    @Override
    public <T> T getProperty(final Object bean, final String property, final Class<T> returnClass)
            throws BeanAccessException
    {

        clearConversionErrors();

        T o = null;
        try
        {
            // The requested class passes through mutatePrimitiveType first, so a primitive request
            // such as int.class is matched in its mapped form; the unchecked cast keeps T for the
            // caller.
            o = getProperty0(bean, property, (Class<T>) TypeConverterManager.mutatePrimitiveType(returnClass));
        }
        catch (RuntimeException e)
        {
            logger.error("error while getting property[{}] for bean[{}]", property, bean.getClass().getSimpleName());
            throw e;
        }

        if (!conversionErrors.isEmpty())
        {
            throw new BeanAccessException(conversionErrors);
        }
        // Failures have thrown above, so null here means the property value was null or a
        // converter produced null.
        return o;
    }

    /**
     * プロパティ値設定（コア処理）.
     *
     * @param pBean bean
     * @param property プロパティ
     * @param value 設定値
     */
    private void setProperty0(final Object pBean, final String property, final Object value)
    {
        // Splits the path into an owner path and a last segment, walks the owner path down to the
        // object that holds the target, derives the target's declared type, then converts the
        // value and writes it. A conversion failure is recorded and the method returns without
        // writing; other failures propagate.
        String lastPropertyName = property;
        Integer rowIndex = null;
        Object bean = pBean;
        // Examples: "name" gives null, so the value is written on pBean directly; "a.b.c" walks
        // "a.b" and writes "c"; "list[2]" walks "list" and writes index 2 of it; "map[key]" walks
        // "map" and writes "key" on it as a property name.
        LastNode lastNode = LastNode.parse(property);
        if (lastNode != null)
        {
            // Each node moves bean one level down; rowIndex keeps the last index met on the way
            // and is reported as the error row unless a final index replaces it.
            Iterator<Path.Node> iterator = PathImpl.createPathFromString(lastNode.getOtherParts()).iterator();
            Path.Node node = null;
            while (iterator.hasNext())
            {
                node = iterator.next();

                if (node.isInIterable() && node.getIndex() != null)
                {
                    rowIndex = node.getIndex();
                    bean = PropertyUtils.getIndexedProperty(bean, node.getName(), rowIndex);
                }
                else if (node.isInIterable() && node.getKey() != null)
                {
                    // A non-numeric bracket key along the owner path reads a mapped entry by its
                    // string form.
                    bean = PropertyUtils.getMappedProperty(bean, node.getName(), node.getKey().toString());
                }
                else
                {
                    // A name that contains '_' is read in two steps, split at the first
                    // underscore: "addr_zip" reads addr, then zip on it; "a_b_c" reads a, then
                    // b_c.
                    if (node.getName().indexOf("_") == -1)
                    {
                        bean = PropertyUtils.getProperty(bean, node.getName());
                    }
                    else
                    {
                        String name_ = node.getName();
                        String left_ = name_.split("_")[0];
                        String right_ = name_.substring(name_.indexOf("_") + 1);
                        bean = PropertyUtils.getProperty(bean, left_);
                        bean = PropertyUtils.getProperty(bean, right_);
                    }
                }
            }
            // An integer bracket makes the final write indexed on the walked object itself;
            // otherwise the last name, whether a dotted segment or a non-numeric bracket key,
            // becomes the property to write.
            if (lastNode.isIndexed())
            {
                rowIndex = lastNode.getIndex();
            }
            else
            {
                lastPropertyName = lastNode.getName();
            }
        }

        Object paramValue = value;

        // Null is written as it is, with no type lookup and no converters, so @Convertor
        // annotations on the setter are not applied to null.
        if (paramValue == null)
        {
            if (lastNode != null && lastNode.isIndexed())
            {
                PropertyUtils.setIndexedProperty(bean, rowIndex, paramValue);
            }
            else
            {
                PropertyUtils.setProperty(bean, lastPropertyName, paramValue);
            }
            return;
        }

        Class<?> paramType = null;

        // For a Map, the value type comes from the map class's own generic superclass. A class
        // declared as extends HashMap<String, Integer> yields Integer, while a plain HashMap sees
        // AbstractMap<K, V>, whose argument is not a Class, so Object is used and any value is
        // written unconverted.
        if (bean instanceof Map<?, ?>)
        {
            Type t = bean.getClass().getGenericSuperclass();
            if (t instanceof ParameterizedType)
            {
                t = ((ParameterizedType) t).getActualTypeArguments()[1];
                if (t instanceof Class<?>)
                {
                    paramType = (Class<?>) t;
                }
                else
                {
                    paramType = Object.class;
                }
            }
            else
            {
                paramType = Object.class;
            }
        }
        else if (bean instanceof List<?>)
        {
            // The same rule applies to a List, using its element type argument: only a List
            // subclass that fixes a concrete element class gets conversion; any other list uses
            // Object.
            Type t = bean.getClass().getGenericSuperclass();
            if (t instanceof ParameterizedType)
            {
                t = ((ParameterizedType) t).getActualTypeArguments()[0];
                if (t instanceof Class<?>)
                {
                    paramType = (Class<?>) t;
                }
                else
                {
                    paramType = Object.class;
                }
            }
            else
            {
                paramType = Object.class;
            }
        }
        else
        {

            // An array owner takes its component type, for example String for String[]; setter
            // annotations are consulted only for ordinary beans, not for arrays, maps or lists.
            if (bean.getClass().isArray())
            {
                // value of last node
                paramType = bean.getClass().getComponentType();
            }
            else
            {
                // The setter of the last property fixes the target type; its parameter type passes
                // through mutatePrimitiveType so that a primitive parameter is compared in mapped
                // form by the isAssignableFrom checks below.
                Method m =
                        PropertyManager.getWriteMethod(bean.getClass(), lastPropertyName);
                paramType = TypeConverterManager.mutatePrimitiveType(m.getParameterTypes()[0]);

                // check if there is any annotation which has convertor-annotation
                Annotation[] as = m.getAnnotations();
                List<Annotation> convertorAnnotationList = null;
                if (as != null && as.length != 0)
                {
                    for (Annotation annotation : as)
                    {
                        // Only annotations whose own type carries @Convertor count; the list stays
                        // null when there are none, and that null is what skips customized
                        // conversion.
                        if (annotation.annotationType().isAnnotationPresent(Convertor.class))
                        {

                            if (convertorAnnotationList == null)
                            {
                                convertorAnnotationList = new ArrayList<Annotation>();
                            }
                            convertorAnnotationList.add(annotation);
                        }
                    }
                }

                if (convertorAnnotationList != null)
                {
                    // has convertor-annotation
                    try
                    {
                        // Example: for a setter taking String, new String[]{"x"} reaches the
                        // converters as "x"; an array with more than one element is passed on
                        // unchanged.
                        if (!paramType.isArray() && paramValue.getClass().isArray() && Array.getLength(paramValue) == 1)
                        {
                            // unwrap a single-element array before passing it to the converters.
                            paramValue = Array.get(paramValue, 0);
                        }
                        paramValue = convertByCustomize(paramValue, convertorAnnotationList);
                    }
                    catch (ConversionException e)
                    {
                        // The error is keyed by the full property path and keeps the caller's
                        // original value, not the unwrapped one; the property is not written.
                        processConversionException(property, e, value, rowIndex);
                        return;
                    }
                }
            }
        }

        // isArray treats byte[] as a single value, so a byte[] setter never gets a non-array value
        // wrapped. Examples: a String setter given {"7"} receives "7"; an Integer[] setter given
        // Integer 7 receives a one-element array whose class comes from the value, not from the
        // setter.
        if (paramValue != null)
        { // paramValue may become null through convertByCustomize().
          // Processing of array value.
            if (!isArray(paramType) && paramValue.getClass().isArray() && Array.getLength(paramValue) == 1)
            {
                // if array contains just one parameter and setter-class is not array, take that parameter.
                paramValue = Array.get(paramValue, 0);
            }
            else if (isArray(paramType) && !paramValue.getClass().isArray())
            {
                // if setter-type is array and paramValue is not, wrap paramValue into a one-element array.
                Object array = Array.newInstance(paramValue.getClass(), 1);
                Array.set(array, 0, paramValue);
                paramValue = array;
            }
        }

        // Null, which a converter may return, or a value that already fits the declared type is
        // written without further conversion.
        if (paramValue == null || paramType.isAssignableFrom(paramValue.getClass()))
        {
            if (lastNode != null && lastNode.isIndexed())
            {
                PropertyUtils.setIndexedProperty(bean, rowIndex, paramValue);
            }
            else
            {
                PropertyUtils.setProperty(bean, lastPropertyName, paramValue);
            }
            return;
        }

        try
        {
            // Non-Iterable targets go through convertByType. An Iterable target gets an ArrayList
            // of the raw elements, e.g. {"a","b"} becomes ["a","b"] and "a" becomes ["a"], with no
            // element conversion and no check of the declared element type.
            if (!Iterable.class.isAssignableFrom(paramType))
            {
                paramValue = convertByType(paramValue, paramType);
            }
            else
            {
                // Iterable setter: pass the value(s) as a List
                List<Object> oList = null;
                if (paramValue.getClass().isArray())
                {
                    Object[] array = (Object[]) paramValue;
                    oList = new ArrayList<Object>(array.length);
                    for (Object s : array)
                    {
                        oList.add(s);
                    }
                }
                else
                {
                    oList = new ArrayList<Object>();
                    oList.add(paramValue);
                }
                paramValue = oList;
            }
        }
        catch (ConversionException e)
        {
            processConversionException(property, e, value, rowIndex);
            return;
        }
        if (lastNode != null && lastNode.isIndexed())
        {
            PropertyUtils.setIndexedProperty(bean, rowIndex, paramValue);
        }
        else
        {
            PropertyUtils.setProperty(bean, lastPropertyName, paramValue);
        }
    }

    /**
     * プロパティ値取得（コア処理）.
     *
     * @param <T> 型
     * @param bean Bean
     * @param property プロパティ
     * @param returnClass バリュー Class
     * @return 値
     */
    private <T> T getProperty0(final Object bean, final String property, final Class<T> returnClass)
    {

        // baseBean holds the owner of the current node.
        Object baseBean = bean;

        // Walks every node of the path, and each node's result becomes the owner (baseBean) of the
        // next. After the walk, baseBean holds the last node's owner and result holds its value,
        // which then goes through the getter's converter annotations and finally type conversion
        // to returnClass.
        Object result = null;
        Integer rowIndex = null;
        Iterator<Path.Node> iterator = PathImpl.createPathFromString(property).iterator();
        Path.Node node = null;
        boolean first = true;
        // Holds "NullPoint - " followed by each walked node's toString, joined by dots. If a.b is
        // null while reading "a.b.c", the thrown message ends with " of ", the root bean's simple
        // class name, '@' and its identity hash.
        StringBuilder processedSb = new StringBuilder("NullPoint - ");
        while (iterator.hasNext())
        {
            if (!first)
            { // do not execute this part if a property-name is single.

                // A null value before the last node cannot be descended into, so reading stops
                // with an unchecked exception rather than a conversion error; a null at the last
                // node is allowed and returns null below.
                if (result == null)
                {
                    processedSb.append(" of ")
                            .append(bean.getClass().getSimpleName())
                            .append("@")
                            .append(System.identityHashCode(bean));
                    throw new AccessRuntimeException(processedSb.toString());
                }

                // set result as next baseBean, if just now node was not last.
                baseBean = result;
            }

            // next node
            node = iterator.next();

            // resolve value at following order.
            // 1. indexed property[ in iterable ]
            // 2. mapped property[ in iterable ]
            // 3. simple property .
            if (node.isInIterable() && node.getIndex() != null)
            {
                // rowIndex keeps the last index seen anywhere in the path, and that index is used
                // as the error row.
                rowIndex = node.getIndex();
                result =
                        PropertyUtils.getIndexedProperty(baseBean, node.getName(), rowIndex);
            }
            else if (node.isInIterable() && node.getKey() != null)
            {
                result =
                        PropertyUtils.getMappedProperty(baseBean, node.getName(), node.getKey().toString());
            }
            else
            {
                if (node.getName().indexOf("_") == -1)
                {
                    result =
                            PropertyUtils.getProperty(baseBean, node.getName());
                }
                else
                {
                    // nested property written as left_right
                    String name_ = node.getName();
                    String left_ = name_.split("_")[0];
                    String right_ = name_.substring(name_.indexOf("_") + 1);
                    Object beanB =
                            PropertyUtils.getProperty(baseBean, left_);
                    // A null left part of an underscore name gets its own message; reading
                    // "addr_zip" on an Order whose addr is null gives "NullPoint - Order.addr".
                    if (beanB == null)
                    {
                        throw new AccessRuntimeException(
                                String.format("NullPoint - %s.%s", baseBean.getClass().getSimpleName(), left_));
                    }

                    result =
                            PropertyUtils.getProperty(beanB, right_);
                }

            }

            if (!first)
            {
                processedSb.append(".");
            }
            processedSb.append(node.toString());

            first = false;
        }

        // A null value is returned before any converter runs, so annotated getters never receive
        // null.
        if (result == null)
        {
            // cannot convert[null] to Class<T>.
            return null;
        }

        // Kept unconverted for error reports while result is replaced by the conversions below.
        Object originalValue = result;

        // result will never be null.
        if (node.isInIterable() && node.getIndex() != null)
        {
            // For an indexed last node, baseBean becomes getIndexedBean's result for that index,
            // and the read method below is looked up on that object's class.
            baseBean = PropertyUtils.getIndexedBean(baseBean, node.getIndex());
        }

        // Map owners and nodes without a name skip the annotation step, so their values get only
        // type conversion.
        if (!(baseBean instanceof Map<?, ?>))
        {
            // forbid to use property-annotation for Map[setA|getProperty]
            if (node.getName() != null)
            {
                Method m =
                        PropertyManager.getReadMethod(baseBean.getClass(), node.getName());

                // check if there is any annotation which has convertor-annotation
                Annotation[] as = m.getAnnotations();
                List<Annotation> convertorAnnotationList = null;
                if (as != null && as.length != 0)
                {
                    for (Annotation annotation : as)
                    {
                        if (annotation.annotationType().isAnnotationPresent(Convertor.class))
                        {
                            if (convertorAnnotationList == null)
                            {
                                convertorAnnotationList = new ArrayList<Annotation>();
                            }
                            convertorAnnotationList.add(annotation);
                        }
                    }
                }
                if (convertorAnnotationList != null)
                { // has convertor-annotation

                    try
                    {
                        result = convertByCustomize(result, convertorAnnotationList);
                    }
                    catch (ConversionException e)
                    {
                        processConversionException(property, e, originalValue, rowIndex);
                        // The error has been recorded, so the public caller throws even though
                        // null is returned here.
                        return null;
                    }
                }
            }
        }
        if (result == null)
        {
            return null;
        }
        // A compatible value is cast and returned; any other value goes through convertByType, and
        // a failure there is recorded with the value as it was before the annotation converters
        // ran.
        if (returnClass.isAssignableFrom(result.getClass()))
        {
            // result is already of returnClass.
            return returnClass.cast(result);
        }
        else
        {
            try
            {
                return convertByType(result, returnClass);
            }
            catch (ConversionException e)
            {
                processConversionException(property, e, originalValue, rowIndex);
                return null;
            }
        }
    }

    /**
     * convert value with annotation ({@link Convertor}}<p>
     * 複数アノテーションが引数として渡された場合、登場順でコンバートする。
     *
     * @param value value to convert.
     * @param convertorAnnotationList list of convertor-annotation.
     * @return converted value
     */
    private Object convertByCustomize(final Object value, final List<Annotation> convertorAnnotationList)
            throws ConversionException
    {
        // Chains converters in list order, each one's output becoming the next one's input. Before
        // a converter runs, the value is brought to its from-type with convertByType if needed.
        // Example: with @A converting String to Date and then @B converting Date to String, a
        // String passes through A, then through B.
        Object result = value;
        for (Annotation convertorAnnotation : convertorAnnotationList)
        {
            // A null from any step ends the chain with null, and the remaining converters are not
            // called.
            if (result == null)
            {
                return null;
            }
            // The converter class comes from the convertedBy attribute of the @Convertor
            // meta-annotation, and the instance comes from SWAKInjector.
            Converter converter =
                    (Converter) SWAKInjector.getInstance(convertorAnnotation.annotationType()
                            .getAnnotation(Convertor.class)
                            .convertedBy());
            // A Parameterized converter receives the property's annotation instance through
            // initParameters before each use, so its attributes can configure the conversion.
            if (converter instanceof Parameterized)
            {
                ((Parameterized) converter).initParameters(convertorAnnotation);
            }

            if (!converter.getFromType().isAssignableFrom(result.getClass()))
            {
                result = convertByType(result, converter.getFromType());
            }
            result = converter.convert(result, converter.getToType());
        }
        return result;
    }

    /**
     *
     * convert value by TypeConverter.
     *
     * @param <T> patametrized
     * @param value target value.
     * @param toClass type to
     * @return converted value.
     */
    private <T> T convertByType(final Object value, final Class<T> toClass) throws ConversionException
    {

        // An array-to-array conversion works element by element into the target component type;
        // every other pair uses one converter looked up by source class and target class.
        if (value.getClass().isArray() && toClass.isArray())
        {
            // plain convert
            Class<?> componentType = toClass.getComponentType();
            if (componentType.isPrimitive())
            {
                // Primitive components are first converted to their mapped type, then copied into
                // a new primitive array. For example, {"1", null, "3"} to int[] gives {1, 0, 3}
                // when the element converter yields 1 and 3, because a null slot keeps the default
                // 0.
                Object[] boxed = convertArrayByType((Object[]) value, TypeConverterManager.mutatePrimitiveType(componentType));
                Object primitiveArray = Array.newInstance(componentType, boxed.length);
                for (int i = 0; i < boxed.length; i++)
                {
                    if (boxed[i] != null)
                    {
                        Array.set(primitiveArray, i, boxed[i]);
                    }
                }
                return toClass.cast(primitiveArray);
            }
            return toClass.cast(convertArrayByType((Object[]) value, componentType));
        }

        try
        {
            Converter converter =
                    TypeConverterManager.getTypeConverter(value.getClass(), toClass);
            return toClass.cast(converter.convert(value, toClass));
        }
        catch (TypeConverterManager.NoMatchingTypeConverterException nmte)
        {
            /*
             * 中間的にStringを経由して変換する。
             */
            try
            {
                // oを一旦、Stringに変換.
                Converter converter =
                        TypeConverterManager.getTypeConverter(value.getClass(), String.class);

                // With no direct converter, the value is bridged through String: it is converted
                // to a String, then the String is converted to toClass, for example from a type
                // with only a to-String converter into Long.
                String val = (String) converter.convert(value, String.class);

                // Stringを最終的な変換先の型TにConvertする。
                converter =
                        TypeConverterManager.getTypeConverter(String.class, toClass);
                return toClass.cast(converter.convert(val, toClass));

            }
            catch (ConversionException ce)
            {
                // A conversion failure in either bridge step propagates as it is; any other
                // failure, including a second missing converter, rethrows the original no-match
                // exception.
                throw ce;
            }
            catch (Exception e)
            {
                // no way
                throw nmte;
            }
        }
    }

    /**
     *
     * convert array value by TypeConverterManager.
     *
     * @param <T> feature type
     * @param array array
     * @param toClass type-Class
     * @return array convereted by type.
     */
    private <T> T[] convertArrayByType(final Object[] array, final Class<T> toClass) throws ConversionException
    {

        // Converts each element separately and keeps going after a failure, so one exception
        // reports every bad index at once; the partly filled result is discarded when any element
        // fails.
        ArrayConversionException ace = null;

        @SuppressWarnings("unchecked")
        T[] result = (T[]) Array.newInstance(toClass, array.length);
        for (int i = 0; i < array.length; i++)
        {
            // Null elements stay null and are not converted.
            if (array[i] != null)
            {
                try
                {
                    result[i] = convertByType(array[i], toClass);
                }
                catch (ConversionException ce)
                {
                    // すべての変換エラーを返却するようにキャッチする.
                    if (ace == null)
                    {
                        ace = new ArrayConversionException();
                    }
                    ace.addConversionException(i, ce);
                }
            }
        }

        if (ace != null)
        {
            throw ace;
        }
        return result;
    }

    /**
     * is array class but not byte[].
     *
     * @param clazz check class
     * @return if array then true
     */
    private static boolean isArray(final Class<?> clazz)
    {
        // byte[] is excluded so that it is handled as a single value rather than as a sequence of
        // elements.
        return clazz.isArray() && clazz != byte[].class;
    }

    /**
     * Turns a failed conversion into stored errors: each message template is interpolated with a
     * context that holds the annotation's attributes, the row index and the item id, then added
     * under the full property path.
     */
    private void processConversionException(final String property,
            final ConversionException e,
            final Object originalValue,
            final Integer rowIndex)
    {
        if (e instanceof ArrayConversionException)
        {
            processArrayConversionException(property, (ArrayConversionException) e, originalValue);
        }
        else
        {
            Annotation ca = e.getConvertorAnnotation();
            // Annotation attributes become message arguments only when the exception carries the
            // converter annotation that failed.
            Map<String, Object> annotationAttributes = (ca == null ? null : AnnotationUtils.getAttributes(ca));

            ContextImpl context =
                    new ContextImpl(property, annotationAttributes, originalValue, rowIndex);
            // Each message of the exception becomes its own error entry, and all of them share the
            // same context.
            for (String msg : e.getMessages())
            {
                String message = interpolateMessage(msg, context);
                ((ConversionErrorsImpl) conversionErrors).addError(property,
                        context.getOriginalValue(),
                        message,
                        msg,
                        context.getMessageArguments());
            }
        }
    }

    /**
     * 配列変換エラーを多重に登録する.
     *
     * @param property 処理プロパティ
     * @param ace ArrayConversionException
     * @param originalValue 変換元バリュー
     */
    private void processArrayConversionException(final String property,
            final ArrayConversionException ace,
            final Object originalValue)
    {
        // Records one error per failed element. The element's index is used as the row, so element
        // 0 shows as row 1, while the property and original value are those of the whole array.
        Annotation ca = ace.getConvertorAnnotation();
        Map<String, Object> annotationAttributes = (ca == null ? null : AnnotationUtils.getAttributes(ca));
        Map<Integer, String> ceMap = ace.getMessageMap();
        for (Map.Entry<Integer, String> ent : ceMap.entrySet())
        {
            ContextImpl context =
                    new ContextImpl(property, annotationAttributes, originalValue, ent.getKey());
            String message = interpolateMessage(ent.getValue(), context);
            ((ConversionErrorsImpl) conversionErrors).addError(property,
                    context.getOriginalValue(),
                    message,
                    ent.getValue(),
                    context.getMessageArguments());

        }
    }

    private String interpolateMessage(final String messageTemplate, final MessageInterpolator.Context context)
    {
        return messageInterpolator.interpolate(messageTemplate, context);
    }

    /**
     * The cast matches the field's initializer, which is the only place the field is assigned.
     */
    private void clearConversionErrors()
    {
        ((ConversionErrorsImpl) conversionErrors).clearErrors();
    }

    /**
     * MessageInterpoloatorContext implement.
     */
    private static class ContextImpl implements MessageInterpolator.Context {

        private Map<String, Object> arguments     = null;
        private Object              originalValue = null;

        /**
         * コンストラクタ.
         *
         * @param property プロパティ
         * @param args 引数
         * @param originalValue 元値
         * @param rowIndex インデックス
         */
        ContextImpl(final String property,
                final Map<String, Object> args,
                final Object originalValue,
                final Integer rowIndex) {
            // Each context gets a fresh map, so arguments from one error do not carry over into
            // another.
            arguments = new HashMap<>();
            this.originalValue = originalValue;
            if (args != null && !args.isEmpty()) {
                arguments.putAll(args);
            }
            if (rowIndex != null) {
                // Stored 1-based, so index 0 becomes row-index 1.
                arguments.put("row-index", rowIndex.intValue() + 1);
            }

            // item-id is the last dotted segment with any bracket part removed, wrapped in braces:
            // "orders[2].price" gives "{price}" and "items[3]" gives "{items}". A dot at position
            // 0 is not treated as a separator.
            int lastIndex = property.lastIndexOf('.');
            String propertyName = property;
            if (lastIndex > 0) {
                propertyName = property.substring(lastIndex + 1);
            }

            arguments.put("item-id", "{" + propertyName.replaceAll("\\[.*\\]", "") + "}");
        }

        /* (非 Javadoc)
         * @see jp.co.ixdenix.swak.conversion.messageinterpolation.MessageInterpolator.Context#getMessageArguments()
         */
        @Override
        public Map<String, Object> getMessageArguments() {
            return arguments;
        }

        /* (非 Javadoc)
         * @see jp.co.ixdenix.swak.conversion.messageinterpolation.MessageInterpolator.Context#getOriginalValue()
         */
        @Override
        public Object getOriginalValue() {
            return originalValue;
        }

    }

    /**
     * 配列処理用変換例外クラス.<br>
     * <p>
     * 配列変換中、同時に複数のエラーが発生しうる。<br>
     * そのため、複数の変換エラーをインデックスごとに保持してメッセージ解決時に、
     * インデックスごとの多重エラーとして登録する。
     */
    static class ArrayConversionException extends ConversionException {

        /**
         * serialVersionUID.
         */
        private static final long serialVersionUID = 20120919L;

        /**
         * LinkedHashMap keeps indexes in the order failures were added, which is ascending because
         * the conversion loop counts up. There is one entry per index, so if an element's
         * exception has several messages, only the last one is kept.
         */
        private Map<Integer, String>                    messageMap       = new LinkedHashMap<Integer, String>();

        /**
         * コンストラクタ.
         */
        ArrayConversionException() {}

        /**
         * ConversionExceptionを追加.
         *
         * @param index インデックス
         * @param e ConversionException
         */
        void addConversionException(final Integer index, final ConversionException e) {

            // The first converter annotation seen is kept for the whole array; later elements
            // cannot replace it.
            if (convertorAnnotation == null && e.getConvertorAnnotation() != null) {
                convertorAnnotation = e.getConvertorAnnotation();
            }

            for (String msg : e.getMessages()) {
                messageMap.put(index, msg);

            }
        }

        Map<Integer, String> getMessageMap() {
            return messageMap;
        }
    }

    /**
     * lastNodeクラス.
     *
     * 最終ノードのIndexを特別に取得するためのクラス.
     *
     */
    private static class LastNode {

        /*
         * 一般文字[Index]を「$1=一般文字 $2=Index」のグループをつけて、判定 一般文字[Index]は配列か、Mapかのどちらかに限定する。
         */
        private static final Pattern PTN             = Pattern.compile("^(.+)\\[(\\w+?)\\]$");

        /**
         * parse sets exactly one of name and index; otherParts is the owner path before the last
         * segment.
         */
        private String               name       = null;
        private Integer              index      = null;
        private String               otherParts = null;

        boolean isIndexed() {
            return index != null;
        }

        String getName() {
            return name;
        }

        Integer getIndex() {
            return index;
        }

        String getOtherParts() {
            return otherParts;
        }

        static LastNode parse(final String property) {
            LastNode lastNode = null;

            // PTN requires the path to end in a bracket of word characters. The greedy first group
            // takes everything before the last bracket pair, so "a[1][2]" gives otherParts "a[1]"
            // and index 2; a key with other characters, such as "m[a-b]", fails to match and falls
            // through to the dot rule.
            Matcher matcher = PTN.matcher(property);
            if (matcher.find()) {
                lastNode = new LastNode();
                lastNode.otherParts = matcher.group(1);
                // 型はここでは確定できない、できなくてもなししかし、ここに数字が来た場合、配列の可能性が高い。
                String nameOrIndex = matcher.group(2);
                // An all-digit bracket always becomes an index, even on a map, so "m[10]" is
                // treated as element 10 rather than key "10"; a number too large for int fails to
                // parse and is kept as a name.
                try {
                    Integer i = Integer.parseInt(matcher.group(2));
                    lastNode.index = i;
                } catch (NumberFormatException e) {
                    lastNode.name = nameOrIndex;
                }
            }
            else if (property.lastIndexOf('.') > 0) {
                // Without a trailing bracket, the path is split at its last dot: "a.b.c" gives
                // otherParts "a.b" and name "c". A path with no dot after position 0 returns null,
                // and the caller then writes on the root bean directly.
                lastNode = new LastNode();

                int lastIndex = property.lastIndexOf('.');
                lastNode.otherParts = property.substring(0, lastIndex);
                lastNode.name = property.substring(lastIndex + 1);
            }

            return lastNode;
        }

    }

}
