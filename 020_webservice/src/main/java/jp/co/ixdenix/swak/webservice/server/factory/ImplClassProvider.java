/*
 * Maps a requested type to the class to instantiate. A concrete or abstract class passes through
 * unchanged. An interface is resolved by loading the class whose fully qualified name is the
 * interface's name plus Impl, so a.b.HogeService maps to a.b.HogeServiceImpl.
 */
package jp.co.ixdenix.swak.webservice.server.factory;

import javax.inject.Singleton;

import jp.co.ixdenix.swak.util.reflect.ClassUtils;

/**
 * WebService インターフェース実装クラス解決
 * 
 * <pre>
 * ・特にキャッシュしたりしないよ
 * </pre>
 * 
 */
@Singleton
public class ImplClassProvider {

    /**
     * WebService インターフェース実装クラス取得
     * 
     * @param <I> TypeParameter
     * @param clazz WebService インターフェースクラス
     * @return 実装クラス。見つからない場合は null
     */
    public <I> Class<I> getImplClass(final Class<I> clazz) {
        if (clazz.isInterface()) {
            return this.findImplClass(clazz);
        } else {
            return clazz;
        }
    }

    /**
     * インターフェースクラスから実装クラス取得
     */
    protected <I> Class<I> findImplClass(Class<I> interfaceClass) {
        try {
            Class<?> implClass = ClassUtils.loadClass(interfaceClass.getName() + "Impl");
            // 互換性がない場合
            if (!interfaceClass.isAssignableFrom(implClass)) {
                throw new IllegalStateException("impl-class is not a subclass of " + interfaceClass.getName());
            }

            @SuppressWarnings("unchecked")
            Class<I> resultClass = (Class<I>) implClass;
            return resultClass;

        } catch (ClassNotFoundException e) {
            return null;
        }
    }

}
