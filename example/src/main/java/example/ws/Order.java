package example.ws;

import jp.co.ixdenix.swak.date.BizDate;
import jp.co.ixdenix.swak.number.BizCurrency;
import lombok.Data;

/**
 * 注文.
 */
@Data
public class Order {

    /** 注文番号(登録時に採番) */
    private String id;
    /** 品名 */
    private String item;
    /** 注文日 */
    private BizDate orderDate;
    /** 価格 */
    private BizCurrency price;
    /** 消費税 */
    private BizCurrency tax;
    /** 配送先郵便番号 */
    private ZipCode zip;
    /** 状態 */
    private OrderStatus status;
}
