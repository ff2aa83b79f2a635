/*
 * Thrown by SecurityPolicy.checkPassword when a password breaks a configured rule.
 */
package jp.co.ixdenix.swak.util.security;

public class InvalidPasswordException extends SecurityPolicyException {

    private static final long serialVersionUID = 8774392011872013976L;

    public InvalidPasswordException(String message) {
        super(message);
    }
}
