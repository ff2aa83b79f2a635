/*
 * Lets an object be used through an interface it does not implement, by wrapping it in a Guava
 * dynamic proxy that forwards each call by method name and parameter types.
 */
package jp.co.ixdenix.swak.util.reflect;

import com.google.common.reflect.AbstractInvocationHandler;
import com.google.common.reflect.Reflection;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * リフレクションに関するユーティリティクラス.
 */
public class ReflectUtil {

    private ReflectUtil() {

    }

    /**
     * 任意のオブジェクトを任意のインターフェースにキャストする.
     * 
     * @param <T>
     *            対象クラス
     * @param pObject
     *            キャスト対象オブジェクト
     * @param pInterface
     *            キャストするクラス
     * @return キャスト結果オブジェクト
     */
    @SuppressWarnings("serial")
    public static <T> T forceCast(final Object pObject, final Class<T> pInterface) {

        // Guava's AbstractInvocationHandler answers equals, hashCode and toString itself, so only
        // the other interface methods reach handleInvocation.
        InvocationHandler handler = new AbstractInvocationHandler() {

			protected Object handleInvocation(final Object pProxy, Method pMethod, Object[] pArgs)
					        throws Throwable {

                try {
                    // The public method with the same signature is looked up on the object's
                    // runtime class at every call, so a missing one raises NoSuchMethodException
                    // at call time, not when the cast is made.
                    return pObject.getClass()
                            .getMethod(pMethod.getName(), pMethod.getParameterTypes())
                            .invoke(pObject, pArgs);
                } catch (InvocationTargetException e) {
                    // Rethrows the target method's own exception instead of the reflection
                    // wrapper.
                    throw e.getCause();
                }
            }
        };

        return pInterface.cast(
                Reflection.newProxy(pInterface, handler));
    }
}
