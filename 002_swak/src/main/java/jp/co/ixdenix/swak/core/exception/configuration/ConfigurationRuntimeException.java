/*
 * Wraps a cause under ESCR018, with the configuration file name as the only message argument.
 */
package jp.co.ixdenix.swak.core.exception.configuration;

public class ConfigurationRuntimeException extends ConfigurationException {

    private static final long serialVersionUID = -6568547593357451816L;

    public ConfigurationRuntimeException(Throwable t, String pConfigFileName) {
        super(t, "ESCR018", pConfigFileName);
    }

}
