/*
 * Defines the two order states as fixed instances with the values "1" and "2". The static block
 * registers them with their labels and then locks the class, and valueOf maps a JSON value such as
 * "2" back to ACCEPTED.
 */
package example.ws;

import jp.co.ixdenix.swak.core.classification.Classification;

/**
 * 注文の状態.
 */
public class OrderStatus extends Classification<OrderStatus> {

    private static final long serialVersionUID = 1L;

    /** 新規 */
    public static final OrderStatus NEW = new OrderStatus("1");
    /** 受付済 */
    public static final OrderStatus ACCEPTED = new OrderStatus("2");

    private OrderStatus(String pValue) {
        super(pValue);
    }

    static {
        // The constant fields are declared above this block, so they are already built when it
        // runs.
        addPattern("", NEW, "新規", true);
        addPattern("", ACCEPTED, "受付済", false);
        lock(OrderStatus.class);
    }

    /**
     * 値から状態を取得します(JSONの読み込みに使われます).
     *
     * @param pValue 値
     * @return 状態
     */
    public static OrderStatus valueOf(String pValue) {
        return valueOf(OrderStatus.class, pValue);
    }
}
