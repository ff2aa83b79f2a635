package jp.co.ixdenix.swak.webservice.core;

import java.lang.reflect.Method;

/**
 * クラス・メソッド・引数を保持しておくコンテキストクラスです。<br>
 * <p>
 * リクエストを解析してクラス・メソッド・引数を特定し、保持しておきます。<br>
 */
public class InvokerContext {

    /** invoker */
    private static final ThreadLocal<Invoker> invokerContext = new ThreadLocal<Invoker>() {
        @Override
        protected Invoker initialValue() {
            return new Invoker();
        }
    };

    /**
     * Invokerクラス.
     */
    static class Invoker {
        /** クラス名 */
        String className;
        /** クラス */
        Class<?> clazz;
        /** メソッド名 */
        String methodName;
        /** メソッド */
        Method method;
        /** 引数 */
        Object value;
    }

    /**
     * classNameを設定.<br>
     * @param className クラス名
     */
    static void setClassName(String className) {
        invokerContext.get().className = className;
    }

    /**
     * classを設定.<br>
     * @param clazz クラス
     */
    static void setClazz(Class<?> clazz) {
        invokerContext.get().clazz = clazz;
    }

    /**
     * methodNameを設定.<br>
     * @param methodName メソッド名
     */
    static void setMethodName(String methodName) {
        invokerContext.get().methodName = methodName;
    }

    /**
     * methodを設定.<br>
     * @param method メソッド
     */
    static void setMethod(Method method) {
        invokerContext.get().method = method;
    }

    /**
     * 引数を設定.<br>
     * @param value 引数
     */
    static void setValue(Object value) {
        invokerContext.get().value = value;
    }

    /**
     * classNameを取得.<br>
     * @return classNameを取得
     */
    static String getClassName() {
        return invokerContext.get().className;
    }

    /**
     * classを取得.<br>
     * @return classを取得
     */
    static Class<?> getClazz() {
        return invokerContext.get().clazz;
    }

    /**
     * methodNameを取得.<br>
     * @return methodNameを取得
     */
    static String getMethodName() {
        return invokerContext.get().methodName;
    }

    /**
     * methodを取得.<br>
     * @return methodを取得
     */
    static Method getMethod() {
        return invokerContext.get().method;
    }

    /**
     * 引数を取得.<br>
     * @return 引数を取得
     */
    static Object getValue() {
        return invokerContext.get().value;
    }

    /**
     * クリア.<br>
     */
    static void clear() {
        invokerContext.remove();
    }
}
