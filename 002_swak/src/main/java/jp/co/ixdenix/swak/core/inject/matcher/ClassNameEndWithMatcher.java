/*
 * Matches a class when its simple name ends with the suffix given to the constructor, so suffix
 * "Service" matches UserService but not ServiceImpl.
 */
package jp.co.ixdenix.swak.core.inject.matcher;

/**
 * クラス名の接尾辞を指定して、マッチングを判定するクラスです。
 */
public class ClassNameEndWithMatcher extends ClassNameMatcher {

    /** マッチ対象のパターン */
    private String suffix = null;

    /**
     * コンストラクタ
     * @param pSuffix マッチ対象のパターン
     */
    public ClassNameEndWithMatcher(String pSuffix) {
        this.suffix = pSuffix;
    }

    /* (非 Javadoc)
     * @see jp.co.ixdenix.swak.core.inject.matcher.ClassNameMatcher#matches(java.lang.String)
     */
    @Override
    protected boolean matches(String className) {
        // The comparison is case-sensitive, so "Service" does not match "UserSERVICE".
        return className.endsWith(suffix);
    }

}
