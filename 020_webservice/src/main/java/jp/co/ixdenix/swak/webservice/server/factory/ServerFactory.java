package jp.co.ixdenix.swak.webservice.server.factory;

import javax.inject.Inject;
import javax.inject.Singleton;

import jp.co.ixdenix.swak.core.inject.SWAKInjector;

/**
 * WebService実装インスタンス解決
 * 
 * <pre>
 * ・特にキャッシュしたりしないよ
 * </pre>
 * 
 */
@Singleton
public class ServerFactory {

    @Inject
    private ImplClassProvider provider;

    /**
     * WebService インターフェース実装クラス取得
     * 
     * @param <I> WebServiceインターフェース
     * @param clazz WebServiceインターフェースクラス
     * @return WebService インターフェースの実装クラスのインスタンス
     */
    public <I> I create(Class<I> clazz) {
        Class<I> implClass = provider.getImplClass(clazz);
        // With no implementation this returns null, so the target is left null. Each call asks the
        // injector again.
        return implClass == null ? null : SWAKInjector.getInstance(implClass);
    }

}
