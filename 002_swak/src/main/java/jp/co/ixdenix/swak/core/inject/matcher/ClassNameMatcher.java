package jp.co.ixdenix.swak.core.inject.matcher;

/**
 * クラス名に対する Matcher の抽象クラスです。
 */
public abstract class ClassNameMatcher extends ClassMatcher {

    /*
     * スーパー・クラスの実装
     */

    /** {@inheritDoc} */
    @Override
    public boolean matches(Class<?> t) {
        // Only the simple name is passed on, so the package is ignored. Anonymous classes have an
        // empty simple name.
        return matches(t.getSimpleName());
    }

    /**
     * クラス名がマッチするかの結果を返します。
     * <p>
     * 引数のクラス名が、マッチング処理を行う対象のクラス名になります。
     * <p>
     * このクラス名が、設定されているマッチング条件とマッチするかをサブクラスで判定します。
     * @param classSimpleName クラス名
     * @return マッチするかの結果
     */
    protected abstract boolean matches(String classSimpleName);
}
