/*
 * Converts BizCurrency to and from JSON strings. serialize uses toString, and deserialize parses
 * the text as a BigDecimal, so "1500" becomes a currency of 1500 and non-numeric text throws
 * NumberFormatException.
 */
package example.ws;

import java.math.BigDecimal;

import jp.co.ixdenix.swak.number.BizCurrency;
import jp.co.ixdenix.swak.webservice.serialize.Serializer;

/**
 * {@link BizCurrency} をデフォルト通貨の金額文字列(例: "1500")として受け渡すシリアライザ.
 */
public class BizCurrencySerializer implements Serializer<BizCurrency> {

    @Override
    public String serialize(BizCurrency t) {
        return t.toString();
    }

    @Override
    public BizCurrency deserialize(String json) {
        return BizCurrency.valueOf(new BigDecimal(json));
    }
}
