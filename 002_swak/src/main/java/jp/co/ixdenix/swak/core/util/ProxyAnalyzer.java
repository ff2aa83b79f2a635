package jp.co.ixdenix.swak.core.util;

import javax.inject.Singleton;

import jp.co.ixdenix.swak.core.inject.annotation.ExcludeTraceLog;

/**
 * AOPプロキシかどうかを判定するアナライザです。
 *
 */
@Singleton
@ExcludeTraceLog
public class ProxyAnalyzer {

    /**
     * インスタンス
     */
    public static final ProxyAnalyzer instance = new ProxyAnalyzer();

    /**
     * プロキシの場合は true を、それ以外は false。
     * @param pClazz クラス
     * @return プロキシの場合 true
     */
    public boolean isProxy(Class<?> pClazz) {
        return isGuiceProxy(pClazz);
    }

    /**
     * Guice プロキシの場合は true を、それ以外は false。
     * @param pClazz クラス
     * @return Guice プロキシの場合 true
     */
    protected boolean isGuiceProxy(Class<?> pClazz) {
        // Matches by simple name only, so any class whose name carries this marker counts as a
        // proxy.
        return pClazz.getSimpleName().contains("$$EnhancerByGuice$$");
    }

    /**
     * プロキシクラスの場合はクラス階層をもとに本来のクラスを返します。<br>
     * プロキシクラス以外の場合はそのままのクラスオブジェクトを返します。
     *
     * @param pClazz クラス
     * @return クラス
     */
    public Class<?> reduce(Class<?> pClazz) {
        Class<?> clz = pClazz;
        // Steps up the hierarchy until it reaches a non-proxy class, so stacked proxies reduce to
        // the real class.
        while (isProxy(clz)) {
            clz = clz.getSuperclass();
        }
        return clz;
    }

}
