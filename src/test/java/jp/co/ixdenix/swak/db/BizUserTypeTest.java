/*
 * Persists one BizRow filled with sample values, reads it back by its primary key in a separate
 * transaction and compares every property, then reads chosen columns with native SQL to see the
 * stored forms the user types wrote.
 */
package jp.co.ixdenix.swak.db;

import static jp.co.ixdenix.swak.db.ExDBTransactionalTest.get;
import static jp.co.ixdenix.swak.db.ExDBTransactionalTest.tx;
import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.util.List;

import jp.co.ixdenix.swak.date.BizDate;
import jp.co.ixdenix.swak.date.BizDateMD;
import jp.co.ixdenix.swak.date.BizDateY;
import jp.co.ixdenix.swak.date.BizDateYM;
import jp.co.ixdenix.swak.number.BizCurrency;
import jp.co.ixdenix.swak.number.BizNumber;
import jp.co.ixdenix.swak.number.BizRate;
import jp.co.ixdenix.swak.number.currencytype.BizCurrencyTypes;

import org.junit.Test;

/** D14: Biz* values through the Hibernate user types, and the columns they write. */
public class BizUserTypeTest {

    static {
        // Set in a static initializer so the property is in place before any test opens a
        // transaction.
        System.setProperty("swak.confdir", "src/test/resources/db");
    }

    @Test
    public void bizValuesRoundTrip() {
        BizRow row = new BizRow();
        row.setId(1);
        // 29 February 2024 is used for both the full date and the month-day, a date that exists
        // only in leap years.
        row.setDay(BizDate.valueOf(2024, 2, 29));
        row.setYear(BizDateY.valueOf(2024));
        row.setYearMonth(BizDateYM.valueOf(2024, 2));
        row.setMonthDay(BizDateMD.valueOf(2, 29));
        row.setFlag(Boolean.TRUE);
        row.setNumber(BizNumber.valueOf(new BigDecimal("12.5")));
        row.setRate(BizRate.valueOf(new BigDecimal("0.08")));
        row.setAmount(BizCurrency.valueOf(1500, BizCurrencyTypes.YEN));
        tx(em -> em.persist(row));

        BizRow read = get(em -> em.findByPK(row.getPrimaryKey()));
        assertEquals(row.getDay(), read.getDay());
        assertEquals(row.getYear(), read.getYear());
        assertEquals(row.getYearMonth(), read.getYearMonth());
        assertEquals(row.getMonthDay(), read.getMonthDay());
        assertEquals(Boolean.TRUE, read.getFlag());
        assertEquals(row.getNumber(), read.getNumber());
        assertEquals(row.getRate(), read.getRate());
        assertEquals(row.getAmount(), read.getAmount());

        // Native SQL skips the user types, so the row shows raw column values: the day in its
        // toString form, the flag as the string 1, the amount as a BigDecimal and the currency
        // type by name.
        List<Object[]> raw = get(em -> em.createNativeSQL("select DAY, FLAG, AMOUNT, AMOUNTTYPE from BIZROW").getResultList());
        assertEquals(row.getDay().toString(), raw.get(0)[0]);
        assertEquals("1", raw.get(0)[1]);
        // compareTo ignores scale, so a stored 1500.00 still counts as equal to 1500.
        assertEquals(0, new BigDecimal(1500).compareTo((BigDecimal) raw.get(0)[2]));
        assertEquals("YEN", raw.get(0)[3]);
    }
}
