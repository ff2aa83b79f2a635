/*
 * Reports ESCR012 with the configuration file name as its only message argument, and no cause.
 */
package jp.co.ixdenix.swak.core.exception.configuration;

public class ConfigurationFileNotFoundException extends ConfigurationException {

    private static final long serialVersionUID = 4177622741315773331L;

    public ConfigurationFileNotFoundException(String pConfigFileName) {
        super("ESCR012", pConfigFileName);
    }

}
