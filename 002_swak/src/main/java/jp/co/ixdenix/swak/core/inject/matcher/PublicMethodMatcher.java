package jp.co.ixdenix.swak.core.inject.matcher;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * public メソッドに対するマッチングを判定するクラスです。
 */
public class PublicMethodMatcher extends MethodMatcher {

    /** シングルトンインスタンス */
    public static PublicMethodMatcher INSTANCE = new PublicMethodMatcher();

    /** インスタンス化の抑止 */
    private PublicMethodMatcher() {
    }

    /*
     * スーパー・クラスの実装
     */

    /**
     * メソッドが public かを判定し、一致しているかの結果を返します。
     * @param m メソッド
     * @return m が public の場合にのみ true
     */
    @Override
    public boolean match(Method m) {
        // Only the public modifier is checked, so public static, final and abstract methods match
        // as well.
        return Modifier.isPublic(m.getModifiers());
    }
}
