/*
 * Unchecked exception that carries a message, a cause or both; BeanAccessorImpl throws it when a
 * path walk reaches a null intermediate bean.
 */
package jp.co.ixdenix.swak.conversion.accessor;

public class AccessRuntimeException extends RuntimeException
{

    /**
     * serialVersionUID.
     */
    private static final long serialVersionUID = 20120919L;

    public AccessRuntimeException(String message)
    {
        super(message);
    }

    public AccessRuntimeException(Throwable cause)
    {
        super(cause);
    }

    public AccessRuntimeException(String message, Throwable cause)
    {
        super(message, cause);
    }

}
