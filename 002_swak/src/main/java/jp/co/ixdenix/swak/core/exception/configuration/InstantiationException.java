/*
 * Wraps a cause under ESCR015; arguments run configuration file name, class name, then
 * configuration path.
 */
package jp.co.ixdenix.swak.core.exception.configuration;

public class InstantiationException extends ConfigurationException {

    private static final long serialVersionUID = 20110001L;

    public InstantiationException(Throwable t, String pConfigFileName, String pClassName, String pConfigPath) {
        super(t, "ESCR015", pConfigFileName, pClassName, pConfigPath);
    }

}
