/*
 * Null-argument exception whose ID ESCR020 takes the parameter name as its single argument,
 * optionally with a wrapped cause.
 */
package jp.co.ixdenix.swak.core.exception;

public class ExNullArgumentException extends CoreRuntimeException {

    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = -8267881419576899630L;

    public ExNullArgumentException(String paramName) {
        super("ESCR020", paramName);
    }

    public ExNullArgumentException(Throwable t, String paramName) {
        super(t, "ESCR020", paramName);
    }
}
