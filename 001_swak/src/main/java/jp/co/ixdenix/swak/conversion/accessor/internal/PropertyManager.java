/*
 * Finds JavaBeans property descriptors and their getter or setter methods by class and property
 * name, caching introspection per class. A singleton holds a two-level cache: the outer level is
 * keyed by the class that ClassUtils.getOriginalClass returns, and the inner level maps property
 * names to descriptors. An inner cache is filled in one pass from Introspector on the first lookup
 * of its class. getReadMethod and getWriteMethod turn a missing descriptor or accessor into
 * AccessRuntimeException. getWriteMethod also resolves "parent_child" names one level deep through
 * the parent getter's return type.
 */
package jp.co.ixdenix.swak.conversion.accessor.internal;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import jp.co.ixdenix.swak.conversion.accessor.AccessRuntimeException;
import jp.co.ixdenix.swak.util.reflect.ClassUtils;

public class PropertyManager {
    // キャッシュビルダー
    private static final CacheBuilder<Object, Object> cacheBuilder = CacheBuilder.newBuilder().softValues();
    /**
     * One shared empty cache is returned for every class that fails introspection or has no
     * properties, so every lookup on such a class yields null.
     */
    private static final Cache<String, PropertyDescriptor> EMPTY_CACHE = CacheBuilder.newBuilder().build();


    private static final PropertyManager INSTANCE = new PropertyManager();

    private PropertyManager() {
        // The outer cache also uses soft values, so a whole per-class cache may be dropped and is
        // rebuilt by the next lookup of that class.
        propertyDescCache = CacheBuilder.newBuilder()
                .softValues()
                .build();
    }

    /** class & PropertyDescriptor の キャッシュ */
    private Cache<Class<?>, Cache<String, PropertyDescriptor>> propertyDescCache = null;

    // プロパティ記述データ抽出
    private PropertyDescriptor getPropertyDescriptor0(Class<?> pClass, String propertyName) {
        // Both introspection and the cache key use the class that ClassUtils.getOriginalClass
        // returns, not pClass itself.
        Class<?> clazz = ClassUtils.getOriginalClass(pClass);

        // Lock-free fast path: once a class is cached, lookups never reach the synchronized block.
        Cache<String, PropertyDescriptor> pdCache = propertyDescCache.getIfPresent(clazz);
        if (pdCache == null) {
            // On a miss, Cache.get runs the loader and stores its result; locking the Class object
            // serializes concurrent first lookups of the same class.
            synchronized (clazz) {
                try {
                    pdCache = propertyDescCache.get(clazz, new Callable<Cache<String, PropertyDescriptor>>() {
                        @Override
                        public Cache<String, PropertyDescriptor> call() throws Exception {
                            return makePropertyDescriptorCache(clazz);
                        }
                    });

                } catch (ExecutionException e) {
                    // A loader failure surfaces as a plain RuntimeException, not
                    // AccessRuntimeException.
                    throw new RuntimeException(e);
                }
            }
        }
        // Returns null when the name is not a property of the class, including the name "class",
        // which the loader skips.
        return pdCache.getIfPresent(propertyName);
    }

    private static Cache<String, PropertyDescriptor> makePropertyDescriptorCache(Class<?> clazz) {
        BeanInfo beanInfo = null;
        try {
            beanInfo = Introspector.getBeanInfo(clazz);
        } catch (IntrospectionException e) {
            // A class that cannot be introspected is treated as having no properties rather than
            // failing.
            return EMPTY_CACHE;
        }

        PropertyDescriptor descriptors[] = beanInfo.getPropertyDescriptors();
        if (descriptors == null || descriptors.length == 0) {
            return EMPTY_CACHE;

        } else {
            Cache<String, PropertyDescriptor> pdCache = cacheBuilder.<String, PropertyDescriptor> build();
            String name = null;
            for (PropertyDescriptor pd : descriptors) {
                name = pd.getName();
                // The "class" property from getClass() is never cached, so it can be neither read
                // nor written by name.
                if (!"class".equals(name)) {
                    // Lowercases a leading capital: Introspector reports getXValue as "XValue",
                    // which is stored as "xValue". If two descriptors map to the same key, the
                    // later one in the array replaces the earlier.
                    if (name.charAt(0) >= 'A' && name.charAt(0) <= 'Z') {
                        name = name.substring(0, 1).toLowerCase() + name.substring(1);
                    }
                    pdCache.put(name, pd);
                }
            }
            return pdCache;
        }
    }

    /**
     * Returns null instead of throwing when the property is unknown.
     */
    public static PropertyDescriptor getPropertyDescriptor(Class<?> clazz, String propertyName) {
        return INSTANCE.getPropertyDescriptor0(clazz, propertyName);
    }

    /**
     * Throws when the property is unknown or has no getter; unlike getWriteMethod, names
     * containing "_" get no nested fallback here.
     */
    public static Method getReadMethod(final Class<?> clazz, final String propertyName) {
        // リフレクションした結果をキャッシュ
        PropertyDescriptor pd = INSTANCE.getPropertyDescriptor0(clazz, propertyName);
        Method m = null;
        if (pd != null) {
            m = pd.getReadMethod();
        }

        if (m == null) {
            throw new AccessRuntimeException(
                    String.format("no read method of property[%s.%s]", clazz.getSimpleName(), propertyName));
        }

        return m;
    }

    /**
     * メソッド取得
     */
    @SuppressWarnings("rawtypes")
	public static Method getWriteMethod(final Class<?> clazz, final String propertyName) {
        // リフレクションした結果をキャッシュ
        PropertyDescriptor pd = INSTANCE.getPropertyDescriptor0(clazz, propertyName);
        // The nested form is tried only when the full name is not itself a property, so a real
        // property named "a_b" takes precedence.
        if (null == pd && propertyName.indexOf("_") != -1) {
            // 「親_子」形式のネストしたプロパティ
            Method m = null;
            // Only the first two segments are used: "a_b_c" resolves child "b" of parent "a". A
            // name like "a_" splits into one element and reaches the else branch, which throws.
            String[] pList = propertyName.split("_");
            if (pList.length > 1) {
                try {
                    Method mBuhinn = null;
                    pd = INSTANCE.getPropertyDescriptor0(clazz, pList[0]);
                    if (pd != null) {
                        mBuhinn = pd.getReadMethod();
                    }
                    if (mBuhinn == null) {
                        throw new AccessRuntimeException(
                                String.format("no read method of property[%s.%s]", clazz.getSimpleName(), pList[0]));
                    }
                    // The child is looked up on the parent getter's declared return type, not on
                    // the runtime class of any value it returns.
                    Class pType = mBuhinn.getReturnType();
                    pd = INSTANCE.getPropertyDescriptor0(pType, pList[1]);
                    if (pd != null) {
                        // The returned setter belongs to the child type, so callers must invoke it
                        // on the parent property's value, not on an instance of clazz.
                        m = pd.getWriteMethod();
                    }
                    if (m == null) {
                        throw new AccessRuntimeException(
                                String.format("no write method of property[%s.%s]", pType.getSimpleName(), pList[1]));
                    }
                } catch (IllegalArgumentException e) {
                    throw new AccessRuntimeException(e);
                }
            } else {
                throw new AccessRuntimeException(
                        String.format("no write method of property[%s.%s]", clazz.getSimpleName(), propertyName));
            }
            return m;
        } else {
            Method m = null;
            if (pd != null) {
                m = pd.getWriteMethod();
            }

            if (m == null) {
                throw new AccessRuntimeException(
                        String.format("no write method of property[%s.%s]", clazz.getSimpleName(), propertyName));
            }

            return m;
        }

    }

}
