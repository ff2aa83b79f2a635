/*
 * Wraps a cause under ESCR017, with the configuration file name as the only message argument.
 */
package jp.co.ixdenix.swak.core.exception.configuration;

public class ConfigurationIOException extends ConfigurationException {

    private static final long serialVersionUID = 4154418871544831599L;

    public ConfigurationIOException(Throwable t, String pConfigFileName) {
        super(t, "ESCR017", pConfigFileName);
    }

}
