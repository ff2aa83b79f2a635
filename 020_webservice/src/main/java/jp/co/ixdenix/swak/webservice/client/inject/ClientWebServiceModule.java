/*
 * Guice module for the client side. It registers RESTEasy's built-in providers and the Jackson
 * provider on the shared provider factory. It binds the configuration singleton and the base URI
 * string named WEBSERVICE_BASE_URI, and attaches a type listener to each type that declares an
 * @WebService field. The base URI comes from getBaseURI, which reads the same configuration
 * singleton.
 */
package jp.co.ixdenix.swak.webservice.client.inject;

import com.google.inject.TypeLiteral;
import com.google.inject.matcher.AbstractMatcher;
import com.google.inject.name.Names;

import java.lang.reflect.Field;

import jp.co.ixdenix.swak.core.inject.AbstractSWAKModule;
import jp.co.ixdenix.swak.webservice.client.annotations.WebService;
import jp.co.ixdenix.swak.webservice.config.WebServiceConfig;
import jp.co.ixdenix.swak.webservice.plugins.providers.jackson.SwakResteasyJacksonProvider;
import jp.co.ixdenix.swak.webservice.spi.SwakResteasyProviderFactory;

import org.jboss.resteasy.plugins.providers.RegisterBuiltin;

/**
 * WebServiceクライアント用モジュールクラスです。<br>
 * <p>
 *
 */
public class ClientWebServiceModule extends AbstractSWAKModule {

    @Override
    protected void configure() {
        RegisterBuiltin.register(SwakResteasyProviderFactory.getInstance());
        SwakResteasyProviderFactory.getInstance().registerProvider(SwakResteasyJacksonProvider.class);
        bindInstance(WebServiceConfig.getInstance());
        // The URI is read once, while the module is configured, so a later change to the config
        // object does not reach this binding.
        bind(String.class).annotatedWith(Names.named("WEBSERVICE_BASE_URI"))
                .toInstance(getBaseURI());

        // Only types the matcher below accepts are passed to the listener.
        this.bindListener(new WebServiceFieldClassMatcher(),
                new WebServiceInjectionTypeListener());
    }

    /**
     * 設定ファイルからベースURIを取得します。<br>
     * @return ベースURI
     */
    protected String getBaseURI() {
        return WebServiceConfig.getInstance().getBaseUri();
    }

    /**
     * フィールドに<code>@WebService</code>を持つTypeLiteralのみを対象とするマッチャークラスです。<br>
     * このマッチャーでヒットしたクラスに対して、WebServiceのフィールドインジェクションが行われます。
     */
    static class WebServiceFieldClassMatcher extends AbstractMatcher<TypeLiteral<?>> {
        @Override
        public boolean matches(TypeLiteral<?> t) {
            // Only fields declared directly on the raw type are checked, so an annotated field
            // inherited from a superclass does not make a subclass match.
            for (Field field : t.getRawType().getDeclaredFields()) {
                if (field.isAnnotationPresent(WebService.class)) {
                    return true;
                }
            }
            return false;
        }
    }
}
