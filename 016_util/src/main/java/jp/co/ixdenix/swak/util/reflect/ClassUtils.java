package jp.co.ixdenix.swak.util.reflect;

import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import com.google.common.reflect.ClassPath;

import jp.co.ixdenix.swak.core.util.ProxyAnalyzer;

/**
 * クラス操作のユーティリティです。
 * <p>
 * クラスとリソースはスレッドのコンテキストクラスローダー（なければ本クラスのローダー）から読み込みます。
 */
public final class ClassUtils {

    private ClassUtils() {
    }

    /**
     * クラスローダーを取得します。
     *
     * @return コンテキストクラスローダー、なければ本クラスのクラスローダー
     */
    private static ClassLoader getClassLoader() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        return loader != null ? loader : ClassUtils.class.getClassLoader();
    }

    /**
     * クラスを読み込みます。
     *
     * @param <T> 呼び出し側が期待する型（検査はしません）
     * @param className 完全修飾クラス名
     * @return クラス
     * @throws ClassNotFoundException クラスが見つからない場合
     */
    @SuppressWarnings("unchecked")
    public static <T> Class<? extends T> loadClass(String className) throws ClassNotFoundException {
        return (Class<? extends T>) Class.forName(className, true, getClassLoader());
    }

    /**
     * クラスパス上のリソースを開きます。
     *
     * @param name リソース名（例: META-INF/batch.xml）
     * @return 入力ストリーム。リソースがない場合は null
     */
    public static InputStream getResourceAsStream(String name) {
        InputStream in = getClassLoader().getResourceAsStream(name);
        if (in == null) {
            in = ClassUtils.class.getClassLoader().getResourceAsStream(name);
        }
        return in;
    }

    /**
     * 指定パッケージ直下のトップレベルクラスを、クラスパス上のすべてのフォルダと jar から読み込みます。
     *
     * @param packageName パッケージ名
     * @return クラスの一覧
     * @throws Exception クラスパスの走査、クラスの読み込みに失敗した場合
     */
    public static List<Class<?>> loadClassesFromPackage(String packageName) throws Exception {
        List<Class<?>> classes = new ArrayList<Class<?>>();
        for (ClassPath.ClassInfo info : ClassPath.from(getClassLoader()).getTopLevelClasses(packageName)) {
            classes.add(info.load());
        }
        return classes;
    }

    /**
     * フィールドをスーパークラスまでさかのぼって探します。
     *
     * @param clazz クラス
     * @param fieldName フィールド名
     * @return フィールド。見つからない場合は null
     */
    public static Field findField(Class<?> clazz, String fieldName) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getName().equals(fieldName)) {
                    return f;
                }
            }
        }
        return null;
    }

    /**
     * 指定の引数型で呼び出せる public メソッドを探します。
     * 引数型がパラメータ型のサブクラスでも一致とし、複数あれば最も型の近いものを返します。
     *
     * @param clazz クラス
     * @param methodName メソッド名
     * @param argTypes 引数の型
     * @return メソッド
     * @throws NoSuchMethodException 呼び出せるメソッドがない場合
     */
    public static Method findUsableMethod(Class<?> clazz, String methodName, Class<?>[] argTypes)
            throws NoSuchMethodException {
        Method found = null;
        for (Method m : clazz.getMethods()) {
            if (m.getName().equals(methodName) && isAssignable(m.getParameterTypes(), argTypes)
                    && (found == null || isAssignable(found.getParameterTypes(), m.getParameterTypes()))) {
                found = m;
            }
        }
        if (found == null) {
            throw new NoSuchMethodException(clazz.getName() + "." + methodName);
        }
        return found;
    }

    private static boolean isAssignable(Class<?>[] paramTypes, Class<?>[] argTypes) {
        if (paramTypes.length != argTypes.length) {
            return false;
        }
        for (int i = 0; i < paramTypes.length; i++) {
            if (!paramTypes[i].isAssignableFrom(argTypes[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * クラスのアノテーションを、スーパークラスまでさかのぼって取得します（プロキシ対策）。
     *
     * @param clazz クラス
     * @param annotationClass アノテーション
     * @return アノテーション。ない場合は null
     */
    public static <A extends Annotation> A getAnnotation(Class<?> clazz, Class<A> annotationClass) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            A a = c.getAnnotation(annotationClass);
            if (a != null) {
                return a;
            }
        }
        return null;
    }

    /**
     * クラスにアノテーションがあるか、スーパークラスまでさかのぼって判定します。
     *
     * @param clazz クラス
     * @param annotationClass アノテーション
     * @return ある場合 true
     */
    public static boolean isAnnotationPresent(Class<?> clazz, Class<? extends Annotation> annotationClass) {
        return getAnnotation(clazz, annotationClass) != null;
    }

    /**
     * フィールドにアノテーションがあるか判定します。
     *
     * @param clazz クラス
     * @param fieldName フィールド名
     * @param annotationClass アノテーション
     * @return ある場合 true
     * @throws NoSuchFieldException フィールドがない場合
     */
    public static boolean isFieldAnnotationPresent(Class<?> clazz, String fieldName,
            Class<? extends Annotation> annotationClass) throws NoSuchFieldException {
        Field f = findField(clazz, fieldName);
        if (f == null) {
            throw new NoSuchFieldException(fieldName);
        }
        return f.isAnnotationPresent(annotationClass);
    }

    /**
     * AOP プロキシの場合は本来のクラスを返します。
     *
     * @param clazz クラス
     * @return 本来のクラス
     * @see ProxyAnalyzer#reduce(Class)
     */
    public static Class<?> getOriginalClass(Class<?> clazz) {
        return ProxyAnalyzer.instance.reduce(clazz);
    }

    /**
     * オブジェクトのクラス名を返します（ログ用）。
     *
     * @param obj オブジェクト
     * @return クラス名。null の場合は null
     */
    public static String getClassName(Object obj) {
        return obj == null ? null : obj.getClass().getName();
    }
}
