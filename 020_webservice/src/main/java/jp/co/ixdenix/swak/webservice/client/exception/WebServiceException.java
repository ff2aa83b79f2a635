/*
 * Unchecked base for the client's web service failures, so callers need not declare it; the
 * cause-taking constructor wraps any other failed remote call.
 */
package jp.co.ixdenix.swak.webservice.client.exception;

/**
 * 基本例外.<br>
 *
 */
public class WebServiceException extends RuntimeException {

    private static final long serialVersionUID = 4438364399319122287L;

    /**
     * コンストラクタ.<br>
     */
    public WebServiceException() {
        super();
    }

    /**
     * コンストラクタ.<br>
     * 
     * @param cause 元例外.
     */
    public WebServiceException(Throwable cause) {
        super(cause);
    }
}
