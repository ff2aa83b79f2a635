package jp.co.ixdenix.swak.web.exception;

/**
 * forward先を持つことを示すインターフェース。
 */
public interface Forwardable {

    /**
     * 遷移先forwardを返す。
     *
     * @return forward
     */
    String getForward();
}
