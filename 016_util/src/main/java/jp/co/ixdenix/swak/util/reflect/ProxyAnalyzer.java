/*
 * Finds the class a Guice-generated proxy was made from: reduce climbs the superclass chain while
 * isProxy reports a proxy, and isProxy applies only the Guice class-name test.
 */
package jp.co.ixdenix.swak.util.reflect;

import javax.inject.Singleton;

/**
 * Proxyオブジェクト分析機能を提供します.
 */
@Singleton
public class ProxyAnalyzer {

    /**
     * 指定のオブジェクトがProxyの場合、Proxyが継承しているクラス（=本来のオブジェクト）を取得します.
     * 
     * @param clazz
     *            指定オブジェクト
     * @return 本来のオブジェクト
     */
    public Class<?> reduce(final Class<?> clazz) {

        // Climbs past nested proxies as well; a class that is not a proxy is returned unchanged.
        Class<?> targetClass = clazz;
        while (isProxy(targetClass)) {
            targetClass = targetClass.getSuperclass();
        }
        return targetClass;
    }

    /**
     * 指定のクラスがProxyか判定します.
     * 
     * @param clazz
     *            判定対象クラス
     * @return Proxyの場合true
     */
    public boolean isProxy(final Class<?> clazz) {

        return isGuiceProxy(clazz);
    }

    /**
     * 指定のクラスがGuice(Google-Guice)のProxyか判定します.
     * 
     * @param clazz
     *            判定対象クラス
     * @return Guiceのproxyの場合true
     */
    protected boolean isGuiceProxy(final Class<?> clazz) {

        String className = clazz.getSimpleName();
        // Matches only when the marker appears after at least one character, e.g.
        // Foo$$EnhancerByGuice$$x gives index 3; a simple name starting with the marker gives 0
        // and does not count.
        return className.indexOf("$$EnhancerByGuice$$") > 0;
    }
}
