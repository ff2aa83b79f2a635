package jp.co.ixdenix.swak.core.exception;

/**
 * 
 * 未実装の場合にthrowする例外
 */
public class NotYetImplementedException extends RuntimeException {

    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 5411006912051431483L;

}
