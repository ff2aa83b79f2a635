package example.ws;

import jp.co.ixdenix.swak.number.BizCurrency;

/**
 * 消費税サービス.
 */
public interface TaxService {

    /**
     * 消費税額を返します.
     *
     * @param price 価格
     * @return 消費税額
     */
    BizCurrency tax(BizCurrency price);
}
