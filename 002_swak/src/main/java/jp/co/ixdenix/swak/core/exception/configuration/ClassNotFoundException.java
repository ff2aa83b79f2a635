/*
 * Wraps a cause under ESCR014, with arguments in order: configuration file name, class name,
 * configuration path.
 */
package jp.co.ixdenix.swak.core.exception.configuration;

public class ClassNotFoundException extends ConfigurationException {

    private static final long serialVersionUID = 20110001L;
    
    public ClassNotFoundException(Throwable t, String pConfigFileName, String pClassName, String pConfigPath) {
        super(t, "ESCR014", pConfigFileName, pClassName, pConfigPath);
    }

}
