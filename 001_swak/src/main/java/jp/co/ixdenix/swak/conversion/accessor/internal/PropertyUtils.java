/*
 * Reads and writes values on beans, maps, arrays and lists by property name or index, using
 * PropertyManager for descriptor lookup. Any Map is treated as a bean whose properties are its
 * keys; other objects go through descriptor getters and setters. A name containing "_" that is not
 * itself a property is resolved one level deep as "parent_child" through the parent's current
 * value. Missing accessors, null parents or elements, and reflection failures are raised as
 * AccessRuntimeException. Index range errors from arrays and lists are not wrapped.
 */
package jp.co.ixdenix.swak.conversion.accessor.internal;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import jp.co.ixdenix.swak.conversion.accessor.AccessRuntimeException;

/**
 * プロパティ操作ユーティリティ
 */
class PropertyUtils {
    // 定数
    private static final Object[] EMPTY_ARGS = new Object[] {};


    /**
     * プロパティ取得
     */
    @SuppressWarnings("rawtypes")
	static Object getProperty(Object bean, String property) {
        // Any Map short-circuits to a key lookup: a missing key returns null rather than throwing,
        // and "_" in the name is never split.
        if (bean instanceof Map) {
            return ((Map)bean).get(property);
        }

        // A null bean fails here with NullPointerException from getClass().
        PropertyDescriptor pd = PropertyManager.getPropertyDescriptor(bean.getClass(), property);
        try {
            // The nested form is tried only when the full name has no descriptor, so a real
            // property "a_b" wins over parent "a", child "b".
            if (null == pd && property.indexOf("_") != -1) {
                // 「親_子」形式のネストしたプロパティ
                Method mBuhinn = null;
                // Only segments 0 and 1 are used; "a_b_c" reads b of a and ignores c.
                String[] pSpl = property.split("_");
                pd = PropertyManager.getPropertyDescriptor(bean.getClass(), pSpl[0]);
                if (pd != null) {
                    mBuhinn = pd.getReadMethod();
                }
                if (mBuhinn == null) {
                    throw new NoSuchMethodException(
                            String.format("read method of property[%s.%s]", bean.getClass().getSimpleName(), pSpl[0]));
                }
                // Unlike PropertyManager.getWriteMethod, the child is looked up on the runtime
                // class of the parent's actual value.
                Object partsBean = mBuhinn.invoke(bean, EMPTY_ARGS);
                // A null parent is reported as e.g. "NullPoint - Order.a" instead of being
                // created.
                if (partsBean == null) {
                    throw new AccessRuntimeException(
                            String.format("NullPoint - %s.%s", bean.getClass().getSimpleName(), pSpl[0]));
                }

                Method mBuhinnp = null;
                pd = PropertyManager.getPropertyDescriptor(partsBean.getClass(), pSpl[1]);
                if (pd != null) {
                    mBuhinnp = pd.getReadMethod();
                }
                if (mBuhinnp == null) {
                    throw new NoSuchMethodException(String.format("read method of property[%s.%s]",
                            partsBean.getClass().getSimpleName(), pSpl[1]));
                }
                return mBuhinnp.invoke(partsBean, EMPTY_ARGS);
            } else {
                Method m = null;
                if (pd != null) {
                    m = pd.getReadMethod();
                }

                if (m == null) {
                    throw new NoSuchMethodException(String.format("read method of property[%s.%s]",
                            bean.getClass().getSimpleName(), property));
                }

                // Getter exceptions arrive wrapped in InvocationTargetException and are converted
                // below like the other failures.
                return m.invoke(bean, EMPTY_ARGS);
            }
        } catch (IllegalArgumentException e) {
            // Each reflection failure, and each NoSuchMethodException thrown above for a missing
            // getter, becomes AccessRuntimeException with the original as its cause.
            throw new AccessRuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new AccessRuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new AccessRuntimeException(e);
        } catch (NoSuchMethodException e) {
            throw new AccessRuntimeException(e);
        }
    }

    /**
     * インデックスプロパティ取得
     */
    static Object getIndexedProperty(Object bean, String property, int index) {
        // インデックスを指定して要素を取得
        Object indexedBean = getIndexedBean(bean, index);
        // With no property the element itself is returned, even when null. With a property, e.g.
        // index 0 and "name", the call becomes getProperty(element, "name").
        if (property == null) {
            return indexedBean;
        }

        // A null element is reported as e.g. "NullPoint - ArrayList[3]" before the property read.
        if (indexedBean == null) {
            throw new AccessRuntimeException(
                    String.format("NullPoint - %s[%d]", bean.getClass().getSimpleName(), index));
        }

        return getProperty(indexedBean, property);
    }

    /**
     * マップ プロパティ取得
     */
    static Object getMappedProperty(Object bean, String property, String key) {
        // Only Map beans are accepted; the key lookup then follows the same null rules as
        // getIndexedProperty.
        if ((bean instanceof Map) == false) {
            throw new AccessRuntimeException("Illegal invocation");
        }
        Object mappedBean = ((Map)bean).get(key);
        if (property == null) {
            return mappedBean;
        }

        if (mappedBean == null) {
            throw new AccessRuntimeException(
                    String.format("NullPoint - %s['%s']", bean.getClass().getSimpleName(), key));
        }

        return getProperty(mappedBean, property);
    }

    /**
     * インデックス取得
     */
    static Object getIndexedBean(Object bean, int index) {
        // 配列
        if (bean.getClass().isArray()) {
            // Array.get boxes primitive elements; an out-of-range index throws
            // ArrayIndexOutOfBoundsException unwrapped.
            return Array.get(bean, index);
        }

        // リスト
        if (bean instanceof List) {
            // List.get throws IndexOutOfBoundsException for a bad index, which is not converted to
            // AccessRuntimeException.
            return ((List)bean).get(index);
        }

        // Every other type, including Set and Map, is rejected.
        throw new AccessRuntimeException("Illegal invocation");
    }

    /**
     * プロパティ設定
     */
    @SuppressWarnings("rawtypes")
	static void setProperty(Object bean, String property, Object value) {
        // For maps the key is added or overwritten; there is no descriptor check, so any name is
        // accepted.
        if (bean instanceof Map) {
            ((Map)bean).put(property, value);
            return;
        }

        PropertyDescriptor pd = PropertyManager.getPropertyDescriptor(bean.getClass(), property);

        try {
            if (null == pd && property.indexOf("_") != -1) {
                // 「親_子」形式のネストしたプロパティ
                Method mBuhinn = null;
                String[] pSpl = property.split("_");
                pd = PropertyManager.getPropertyDescriptor(bean.getClass(), pSpl[0]);
                if (pd != null) {
                    mBuhinn = pd.getReadMethod();
                }
                if (mBuhinn == null) {
                    throw new NoSuchMethodException(
                            String.format("read method of property[%s.%s]", bean.getClass().getSimpleName(), pSpl[0]));
                }
                // The parent is fetched through its getter and the child setter is called on that
                // object; the parent property itself is never reassigned.
                Object partsBean = mBuhinn.invoke(bean, EMPTY_ARGS);
                if (partsBean == null) {
                    throw new AccessRuntimeException(
                            String.format("NullPoint - %s.%s", bean.getClass().getSimpleName(), pSpl[0]));
                }

                Method mBuhinnp = null;
                pd = PropertyManager.getPropertyDescriptor(partsBean.getClass(), pSpl[1]);
                if (pd != null) {
                    mBuhinnp = pd.getWriteMethod();
                }
                if (mBuhinnp == null) {
                    throw new NoSuchMethodException(String.format("write method of property[%s.%s]",
                            partsBean.getClass().getSimpleName(), pSpl[1]));
                }
                // The value is passed as the setter's single argument; a type mismatch raises
                // IllegalArgumentException, which is wrapped below.
                mBuhinnp.invoke(partsBean, value);
            } else {
                Method m = null;
                if (pd != null) {
                    m = pd.getWriteMethod();
                }

                if (m == null) {
                    throw new NoSuchMethodException(String.format("write method of property[%s.%s]",
                            bean.getClass().getSimpleName(), property));
                }

                m.invoke(bean, value);
            }
        } catch (IllegalArgumentException e) {
            throw new AccessRuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new AccessRuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new AccessRuntimeException(e);
        } catch (NoSuchMethodException e) {
            throw new AccessRuntimeException(e);
        }
    }

    /**
     * インデックスプロパティ設定
     */
    static void setIndexedProperty(Object bean, int index, Object value) {
        // 配列
        if (bean.getClass().isArray()) {
            // Array.set unboxes into primitive arrays; a null or wrongly typed value raises
            // IllegalArgumentException, which is not wrapped here.
            Array.set(bean, index, value);
            return;
        }
        // リスト
        if (bean instanceof List) {
            ((List)bean).set(index, value);
            return;
        }

        throw new AccessRuntimeException("Illegal invocation");
    }

}
