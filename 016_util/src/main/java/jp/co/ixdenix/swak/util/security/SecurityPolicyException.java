/*
 * Runtime exception whose message is a template filled with named arguments by the injected
 * MessageBuilder when it is first read.
 */
package jp.co.ixdenix.swak.util.security;

import java.util.HashMap;
import java.util.Map;

import jp.co.ixdenix.swak.core.inject.SWAKInjector;
import jp.co.ixdenix.swak.util.message.MessageBuilder;

public class SecurityPolicyException extends RuntimeException {

    private static final long serialVersionUID = 8974392011872013976L;

    private String message = null;

    /**
     * Arguments collected through addArgument; a repeated name keeps the last value.
     */
    private Map<String, Object> msgArgs = new HashMap<String, Object>();

    public SecurityPolicyException(String message) {
        super(message);
    }

    public SecurityPolicyException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Returns this so calls can be chained onto a new exception in a throw statement.
     */
    public SecurityPolicyException addArgument(final String name, final Object value) {
        msgArgs.put(name, value);
        return this;
    }

    @Override
    public String getMessage() {

        // Built lazily and cached, so it reflects only the arguments added before the first call.
        if (message == null) {
            buildMessage();
        }

        return message;
    }

    private void buildMessage() {

        MessageBuilder messageBuilder = SWAKInjector.getInstance(MessageBuilder.class);
        message = messageBuilder.buildMessage(super.getMessage(), msgArgs);
    }
}
