/*
 * Reports ESCR016 without a cause, with the configuration file name followed by the configuration
 * path as arguments.
 */
package jp.co.ixdenix.swak.core.exception.configuration;

public class ConfigurationRepeatException extends ConfigurationException {

    private static final long serialVersionUID = 9211633549911888095L;

    public ConfigurationRepeatException(String pConfigFileName, String pConfigPath) {
        super("ESCR016", pConfigFileName, pConfigPath);
    }

}
