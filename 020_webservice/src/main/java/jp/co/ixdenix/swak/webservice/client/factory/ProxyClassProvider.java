package jp.co.ixdenix.swak.webservice.client.factory;

import javax.inject.Singleton;

/**
 * プロキシのクラスプロバイダ.<br>
 *
 */
@Singleton
public class ProxyClassProvider {

    /**
     * コンストラクタ.<br>
     */
    public ProxyClassProvider() {
    }

    /**
     * プロキシクラスを取得.<br>
     * 標準では渡されたインターフェイスをそのまま返す.
     * @param interfaceClass プロキシインターフェイス
     * @return 参照先のクラス
     */
    public Class<?> getProxyClass(Class<?> interfaceClass)
    {
        // Identity mapping sends ClientFactory.create down the framework proxy path; a subclass
        // can return another type.
        return interfaceClass;
    }
}
