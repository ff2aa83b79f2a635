/*
 * Computes tax as a tenth of the price with no decimals, rounding down, so 1505 gives 150.
 */
package example.ws;

import java.math.RoundingMode;

import jp.co.ixdenix.swak.number.BizCurrency;

/**
 * 消費税サービスの実装(10%、切り捨て).
 */
public class TaxServiceImpl implements TaxService {

    @Override
    public BizCurrency tax(BizCurrency price) {
        return price.divide(10, 0, RoundingMode.DOWN);
    }
}
