/*
 * Reports ESCR013 without a cause, passing the configuration file name then the configuration path
 * as arguments.
 */
package jp.co.ixdenix.swak.core.exception.configuration;

public class ConfigurationNotFoundException extends ConfigurationException {

    private static final long serialVersionUID = 20110001L;

    public ConfigurationNotFoundException(String pConfigFileName, String pConfigPath) {
        super("ESCR013", pConfigFileName, pConfigPath);
    }

}
