package jp.co.ixdenix.swak.core.inject.matcher;

import com.google.inject.matcher.AbstractMatcher;

import java.lang.reflect.Method;

/**
 * メソッドに対する Matcher の抽象クラスです。
 */
public abstract class MethodMatcher extends AbstractMatcher<Method> {

    /** {@inheritDoc} */
    @Override
    public boolean matches(Method m) {
        // Synthetic methods, such as bridge methods, are rejected before the subclass rule is
        // consulted.
        if (m.isSynthetic()) {
            return false;
        }
        return match(m);
    }

    /**
     * メソッドがマッチするかの結果を返します。
     * <p>
     * このメソッドで指定されたメソッドが設定されているマッチング条件とマッチするかをサブクラスで判定します。
     * @param m メソッド
     * @return マッチするかの結果
     */
    protected abstract boolean match(Method m);
}
