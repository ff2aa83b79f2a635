/*
 * Reports ESCR019 without a cause, taking the resource name as its single message argument.
 */
package jp.co.ixdenix.swak.core.exception.configuration;

public class MissingResourceException extends ConfigurationException {

    private static final long serialVersionUID = -8740093809328401486L;

    public MissingResourceException(String pResourceName) {
        super("ESCR019", pResourceName);
    }

}
