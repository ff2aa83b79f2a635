/*
 * Argument-error exceptions with two message shapes: ESCR021 takes the parameter name and the
 * rejected value as two arguments, ESCR022 a single free-text reason; each shape also has a
 * variant that records a cause.
 */
package jp.co.ixdenix.swak.core.exception;

public class ExIllegalArgumentException extends CoreRuntimeException {

    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = -4763992969280572156L;

    public ExIllegalArgumentException(Throwable cause, String paramName, String illegalValue) {
        super(cause, "ESCR021", paramName, illegalValue);
    }

    public ExIllegalArgumentException(String paramName, String illegalValue) {
        super("ESCR021", paramName, illegalValue);
    }

    public ExIllegalArgumentException(Throwable cause, String reason) {
        super(cause, "ESCR022", reason);
    }

    public ExIllegalArgumentException(String reason) {
        super("ESCR022", reason);
    }
}
