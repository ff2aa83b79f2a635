/*
 * A RESTEasy provider factory that registers itself as the global ResteasyProviderFactory instance
 * when the class loads and drops ResteasyJacksonProvider from provider registration; getInstance
 * returns that one instance.
 */
package jp.co.ixdenix.swak.webservice.spi;

import org.jboss.resteasy.plugins.providers.jackson.ResteasyJacksonProvider;
import org.jboss.resteasy.spi.ResteasyProviderFactory;

public class SwakResteasyProviderFactory extends ResteasyProviderFactory {

    /**
     * Created during class initialization, so the global instance is replaced the first time this
     * class is used.
     */
    private static ResteasyProviderFactory instance = init();

    public static ResteasyProviderFactory getInstance() {
        return instance;
    }

    private static ResteasyProviderFactory init() {
        ResteasyProviderFactory f = new SwakResteasyProviderFactory();
        ResteasyProviderFactory.setInstance(f);
        return f;
    }

    @Override
    public void registerProvider(final Class provider, final boolean isBuiltin) {
        // ResteasyJacksonProviderは登録しない
        if (provider == ResteasyJacksonProvider.class) {
            return;
        }
        super.registerProvider(provider, isBuiltin);
    }

}
