/*
 * Exercises BizNumber arithmetic, BizCurrency amounts and formats, and BizRate modes with the
 * default configuration. A currency built without a type is yen. Amounts in other units are
 * combined or converted by value, and each currency formats in its own style.
 */
package jp.co.ixdenix.swak.number;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.junit.Test;

import jp.co.ixdenix.swak.number.BizRate.RateMode;
import jp.co.ixdenix.swak.number.currencytype.BizCurrencyTypes;

/**
 * BizNumber / BizCurrency / BizRate with the shipped conf/swak-biznumber-config.xml.
 */
public class BizNumberJobsTest {

    @Test
    public void calculatesDecimals() {
        // 10 / 3 = 3.333…, which HALF_UP rounds at 2 places to 3.33.
        assertEquals(BizNumber.valueOf(new BigDecimal("3.33")),
                BizNumber.valueOf(10).divide(BizNumber.valueOf(3), 2, RoundingMode.HALF_UP));
        assertEquals(BizNumber.valueOf(new BigDecimal("1.50")), BizNumber.valueOf(1.5));
        assertEquals(BizNumber.valueOf(1), BizNumber.valueOf(10).remainder(3));
        assertTrue(BizNumber.optional().isZeroOrOptional());
    }

    @Test
    public void calculatesExchangesAndFormatsCurrencies() {
        BizCurrency yen = BizCurrency.valueOf(1234567);
        assertEquals(BizCurrencyTypes.YEN, yen.getType());
        assertEquals("1,234,567", yen.toFormatString());
        assertEquals("1,234,567円", yen.toFormatStringWithUnit());

        // 3 MANYEN is added as 30000 yen, so 1000 + 30000 = 31000.
        assertEquals(BizCurrency.valueOf(31000),
                BizCurrency.valueOf(1000).add(BizCurrency.valueOf(3, BizCurrencyTypes.MANYEN)));
        // A rate from a plain number is a percent, so 1000 × 5% = 50.
        assertEquals(BizCurrency.valueOf(50), BizCurrency.valueOf(1000).multiplyRate(BizRate.valueOf(5)));
        // 100 dollars at 150 yen each converts to 15000 yen.
        assertEquals(BizCurrency.valueOf(15000),
                BizCurrency.valueOf(100, BizCurrencyTypes.DOLLAR).convCurrencyType(BizCurrencyTypes.YEN, BizNumber.valueOf(150)));

        assertEquals("1,234.50米ドル", BizCurrency.valueOf(1234.5, BizCurrencyTypes.DOLLAR).toFormatStringWithUnit());
        // Euro amounts use a period for thousands and a comma for decimals.
        assertEquals("1.234,50", BizCurrency.valueOf(1234.5, BizCurrencyTypes.EURO).toFormatString());
    }

    @Test
    public void convertsRateModes() {
        BizRate rate = BizRate.valueOf(5);
        assertEquals(RateMode.PERCENT, rate.getMode());
        // 5 percent in PLAIN mode is 0.05.
        assertEquals(BizRate.valueOf(new BigDecimal("0.05"), RateMode.PLAIN), rate.convRateMode(RateMode.PLAIN));
        assertTrue(rate.equalsValue(BizRate.valueOf(0.05, RateMode.PLAIN)));
        // The percent rate is added as 0.03, so the plain result is 0.05 + 0.03 = 0.08.
        assertEquals(BizRate.valueOf(0.08, RateMode.PLAIN),
                BizRate.valueOf(0.05, RateMode.PLAIN).add(BizRate.valueOf(3)));
    }
}
