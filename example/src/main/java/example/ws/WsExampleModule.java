/*
 * Sets up the web service example. configure swaps in a proxy provider that serves TaxService from
 * the local TaxServiceImpl, and initialize registers the BizCurrency serializer for JSON
 * conversion.
 */
package example.ws;

import jp.co.ixdenix.swak.core.inject.AbstractSWAKModule;
import jp.co.ixdenix.swak.core.inject.ServiceInitializer;
import jp.co.ixdenix.swak.number.BizCurrency;
import jp.co.ixdenix.swak.webservice.client.factory.ProxyClassProvider;
import jp.co.ixdenix.swak.webservice.serialize.SerializerManager;

/**
 * Web Serviceの例のモジュール.
 */
public class WsExampleModule extends AbstractSWAKModule implements ServiceInitializer {

    @Override
    protected void configure() {
        bind(ProxyClassProvider.class).to(ExampleProxyClassProvider.class);
    }

    @Override
    public void initialize() {
        // BizCurrency は valueOf(String) を持たないため、JSONとの変換にシリアライザを登録する
        SerializerManager.register(BizCurrency.class, BizCurrencySerializer.class);
    }

    /**
     * {@link TaxService} は計算だけなので、サーバーを呼ばずにこのJVMの {@link TaxServiceImpl} を使う.
     */
    public static class ExampleProxyClassProvider extends ProxyClassProvider {

        @Override
        public Class<?> getProxyClass(Class<?> interfaceClass) {
            // Compares the class by identity: TaxService maps to TaxServiceImpl, and any other
            // interface, such as OrderService, is returned unchanged.
            return interfaceClass == TaxService.class ? TaxServiceImpl.class : interfaceClass;
        }
    }
}
