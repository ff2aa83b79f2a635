/*
 * Installs an InjectorFactory wrapping this provider factory, then runs the parent initialization.
 */
package jp.co.ixdenix.swak.webservice.spi;

import jp.co.ixdenix.swak.webservice.core.InjectorFactory;

public class ServerResteasyProviderFactory extends SwakResteasyProviderFactory {

    @Override
    protected void initialize() {
        // Assigned before super.initialize() so the parent setup runs with this injector factory
        // already in place.
        super.injectorFactory = new InjectorFactory(this);
        super.initialize();
    }

}
