/*
 * Supplies the JAAS Configuration that Identity uses when no JAAS config name is set. instance
 * prefers a Configuration bound in the injector. When that lookup throws Guice's
 * ConfigurationException or yields null, it builds an in-memory fallback instead.
 */
package jp.co.ixdenix.swak.auth;

import com.google.inject.ConfigurationException;

import java.util.HashMap;

import javax.security.auth.login.AppConfigurationEntry;

import jp.co.ixdenix.swak.core.inject.SWAKInjector;

/**
 * JAAS configuration.
 */
public class Configuration {

    static final String DEFAULT_JAAS_CONFIG_NAME = "swak-default";

    private static javax.security.auth.login.Configuration createConfiguration() {
        return new javax.security.auth.login.Configuration() {

            // The fallback knows one name only, swak-default, which maps to a single REQUIRED
            // SwakLoginModule entry with an empty options map. Any other name gets null.
            private AppConfigurationEntry[] aces = { createAppConfigurationEntry() };

            @Override
            public AppConfigurationEntry[] getAppConfigurationEntry(final String name) {
                return DEFAULT_JAAS_CONFIG_NAME.equals(name) ? aces : null;
            }

            // There is nothing to reload, because the one entry is fixed in memory when the
            // configuration is created.
            @Override
            public void refresh() {
            }

        };
    }

    static AppConfigurationEntry createAppConfigurationEntry() {
        return new AppConfigurationEntry(SwakLoginModule.class.getName(),
                AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, new HashMap<String, Object>());
    }

    /**
     * Returns a JAAS configuration.
     *
     * @return javax.security.auth.login.Configuration
     */
    public static javax.security.auth.login.Configuration instance() {
        javax.security.auth.login.Configuration conf = null;
        try {
            conf = SWAKInjector.getInstance(javax.security.auth.login.Configuration.class);
        } catch (ConfigurationException e) {
            // nop
        }
        if (conf == null) {
            return createConfiguration();
        }
        return conf;
    }

}
