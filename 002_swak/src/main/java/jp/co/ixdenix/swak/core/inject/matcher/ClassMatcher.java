package jp.co.ixdenix.swak.core.inject.matcher;

import com.google.inject.matcher.AbstractMatcher;

/**
 * Class に対する Matcher の抽象クラスです。
 */
public abstract class ClassMatcher extends AbstractMatcher<Class<?>> {
}
