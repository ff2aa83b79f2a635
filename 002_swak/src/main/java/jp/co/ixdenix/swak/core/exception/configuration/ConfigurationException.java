/*
 * Abstract base for configuration errors that puts the configuration file name first in every
 * message's argument list and resolves IDs against one bundle looked up for this class.
 */
package jp.co.ixdenix.swak.core.exception.configuration;

import java.util.ResourceBundle;

import jp.co.ixdenix.swak.core.exception.ExRuntimeException;
import jp.co.ixdenix.swak.core.resource.ResourceUtil;

public abstract class ConfigurationException extends ExRuntimeException {

    private static final long serialVersionUID = 20110001L;

    /**
     * Looked up once when the class initialises, not on each getMessage call.
     */
    private static final ResourceBundle messageResource__ = ResourceUtil.getMessageResource(ConfigurationException.class);

    protected ConfigurationException(String pMessageId, String pConfigFileName) {
        super(pMessageId, pConfigFileName);
    }

    protected ConfigurationException(String pMessageId, String pConfigFileName, Object... pMessageParams) {
        // joinParams("app.xml", "x.Y", "/a") gives {"app.xml", "x.Y", "/a"}, so the file name is
        // always message argument {0}.
        super(pMessageId, ConfigurationException.joinParams(pConfigFileName, pMessageParams));
    }

    protected ConfigurationException(Throwable pCause, String pMessageId, String pConfigFileName) {
        super(pCause, pMessageId, pConfigFileName);
    }

    protected ConfigurationException(Throwable pCause, String pMessageId, String pConfigFileName, Object... pMessageParams) {
        super(pCause, pMessageId, ConfigurationException.joinParams(pConfigFileName, pMessageParams));
    }

    @Override
    protected ResourceBundle getMessageResource() {
        return (ConfigurationException.messageResource__);
    }

}
