/*
 * Signals a bad policy setting, such as an unknown digest algorithm or a period string that yields
 * no days.
 */
package jp.co.ixdenix.swak.util.security;

public class SecurityPolicyConfigException extends SecurityPolicyException {

    private static final long serialVersionUID = 8774392011872013976L;

    public SecurityPolicyConfigException(String message) {
        super(message);
    }

    public SecurityPolicyConfigException(String message, Throwable cause) {
        super(message, cause);
    }
}
