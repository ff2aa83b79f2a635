/*
 * Matches a class when its whole simple name fits a regular expression that is compiled once, in
 * the constructor.
 */
package jp.co.ixdenix.swak.core.inject.matcher;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * クラス名の正規表現を使って、マッチングを判定するクラスです。
 */
public class ClassNameRegexMatcher extends ClassNameMatcher {

    private Pattern pattern = null;

    /**
     * コンストラクタ
     * @param regex 正規表現
     */
    public ClassNameRegexMatcher(String regex) {
        // An invalid expression fails here with PatternSyntaxException rather than at match time.
        this.pattern = Pattern.compile(regex);
    }

    /* (非 Javadoc)
     * @see jp.co.ixdenix.swak.core.inject.matcher.ClassNameMatcher#matches(java.lang.String)
     */
    @Override
    protected boolean matches(String className) {
        Matcher matcher = pattern.matcher(className);
        // matches() requires the entire name to fit, so "Service" matches only a class named
        // exactly Service, and ".*Service" is needed for a suffix.
        return matcher.matches();
    }
}
