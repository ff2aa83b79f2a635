/*
 * Drives BeanAccessor against a Form bean whose setters carry parsing annotations and whose
 * getters carry formatting annotations. setProperties turns raw strings or string arrays into each
 * property's type, applying the setter annotations on the way in. getProperty reads values back
 * through the getter annotations, optionally into a requested type. When some values fail,
 * setProperties throws a BeanAccessException whose ConversionErrors hold per-property messages,
 * yet the properties that did convert are still set.
 */
package jp.co.ixdenix.swak.conversion;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;

import jp.co.ixdenix.swak.bean.FromToPair;
import jp.co.ixdenix.swak.conversion.accessor.BeanAccessException;
import jp.co.ixdenix.swak.conversion.accessor.BeanAccessor;
import jp.co.ixdenix.swak.conversion.accessor.ConversionErrors;
import jp.co.ixdenix.swak.conversion.annotations.DataConvert;
import jp.co.ixdenix.swak.conversion.annotations.DateFormat;
import jp.co.ixdenix.swak.conversion.annotations.DateFromToPairFormat;
import jp.co.ixdenix.swak.conversion.annotations.DateFromToPairParse;
import jp.co.ixdenix.swak.conversion.annotations.DateParse;
import jp.co.ixdenix.swak.conversion.annotations.EmptyToNull;
import jp.co.ixdenix.swak.conversion.annotations.Padding;
import jp.co.ixdenix.swak.conversion.annotations.RemoveComma;
import jp.co.ixdenix.swak.conversion.annotations.Trim;
import jp.co.ixdenix.swak.conversion.converter.type.TypeConverterManager;
import jp.co.ixdenix.swak.conversion.messageinterpolation.MessageInterpolator;
import jp.co.ixdenix.swak.core.inject.SWAKInjector;
import jp.co.ixdenix.swak.date.BizDate;
import jp.co.ixdenix.swak.date.BizDateYM;
import jp.co.ixdenix.swak.number.BizCurrency;
import jp.co.ixdenix.swak.number.BizNumber;
import jp.co.ixdenix.swak.number.BizRate;
import jp.co.ixdenix.swak.number.currencytype.BizCurrencyTypes;

/**
 * BeanAccessor (ConversionModule) populates beans from raw values and reads formatted values.
 */
public class BeanAccessorTest {

    static {
        // The accessor field below calls SWAKInjector when a test instance is created, and this
        // static block runs before that happens.
        System.setProperty("swak.confdir", "src/test/resources/conv");
    }

    /**
     * Each annotation sits on the accessor for its direction: setter annotations shape incoming
     * values and getter annotations shape outgoing ones.
     */
    public static class Form {
        private Integer qty;
        private String name;
        private Date when;
        private FromToPair<Date> period;
        private BizDate birth;
        private BizCurrency price;
        private BizRate rate;
        private String code;
        private String tel;
        private int[] ids;

        public Integer getQty() { return qty; }
        public void setQty(Integer qty) { this.qty = qty; }
        public String getName() { return name; }
        /**
         * As the name checks below show, surrounding ASCII and ideographic spaces are stripped,
         * and a value left empty becomes null.
         */
        @Trim @EmptyToNull
        public void setName(String name) { this.name = name; }
        @DateFormat("yyyy/MM/dd")
        public Date getWhen() { return when; }
        @DateParse("yyyy/MM/dd")
        public void setWhen(Date when) { this.when = when; }
        @DateFromToPairFormat("yyyy/MM/dd")
        public FromToPair<Date> getPeriod() { return period; }
        /**
         * Parsing expects yyyyMMdd while getPeriod formats with slashes, so a pair read as
         * 20240301 is shown as 2024/03/01.
         */
        @DateFromToPairParse("yyyyMMdd")
        public void setPeriod(FromToPair<Date> period) { this.period = period; }
        public BizDate getBirth() { return birth; }
        public void setBirth(BizDate birth) { this.birth = birth; }
        public BizCurrency getPrice() { return price; }
        public void setPrice(BizCurrency price) { this.price = price; }
        public BizRate getRate() { return rate; }
        public void setRate(BizRate rate) { this.rate = rate; }
        /**
         * Pads on the left with '0' to six characters: the stored "123" reads back as "000123".
         */
        @Padding(padChar = '0', length = 6)
        public String getCode() { return code; }
        /**
         * Commas are removed on the way in, so "1,23" is stored as "123".
         */
        @RemoveComma
        public void setCode(String code) { this.code = code; }
        public String getTel() { return tel; }
        /**
         * With these settings the full-width input in the first test is stored as the half-width
         * "03-1234".
         */
        @DataConvert(value = "convert", intConvKbn = 1)
        public void setTel(String tel) { this.tel = tel; }
        public int[] getIds() { return ids; }
        public void setIds(int[] ids) { this.ids = ids; }
    }

    /**
     * A new accessor is fetched for each test instance, after the static block has set confdir.
     */
    private final BeanAccessor accessor = SWAKInjector.getInstance(BeanAccessor.class);

    @Test
    public void populatesBeanThroughConverterAnnotationsAndReadsFormatted() throws Exception {
        Map<String, Object> values = new LinkedHashMap<>();
        // A one-element string array for an Integer property: its element is used, the grouping
        // comma is dropped, and the result is 1234.
        values.put("qty", new String[] { "1,234" });
        values.put("name", " \u3000山田 ");
        values.put("when", "2024/03/15");
        values.put("period", new String[] { "20240301", "20240331" });
        // An era date string; H31/04/30 is stored as 2019-04-30.
        values.put("birth", "H31/04/30");
        // Amount and unit are separated by a semicolon: 1,000 in DOLLAR.
        values.put("price", "1,000;DOLLAR");
        values.put("rate", "150;PERCENT");
        values.put("code", "1,23");
        values.put("tel", "０３－１２３４");
        Form form = new Form();
        accessor.setProperties(form, values);

        assertEquals(Integer.valueOf(1234), form.getQty());
        assertEquals("山田", form.getName());
        assertEquals(BizDate.valueOf(2019, 4, 30), form.getBirth());
        assertEquals(BizCurrency.valueOf(1000, BizCurrencyTypes.DOLLAR), form.getPrice());
        assertEquals(BizRate.valueOf(150, BizRate.RateMode.PERCENT), form.getRate());
        assertEquals("03-1234", form.getTel());

        // when was parsed from a slashed string and is formatted back with the getter's pattern.
        assertEquals("2024/03/15", accessor.getProperty(form, "when"));
        assertEquals("000123", accessor.getProperty(form, "code"));
        // Asking for String[] formats each end of the pair on its own.
        assertArrayEquals(new String[] { "2024/03/01", "2024/03/31" }, accessor.getProperty(form, "period", String[].class));
        // Asking for Long converts the stored Integer 1234 instead of formatting it as a string.
        assertEquals(Long.valueOf(1234), accessor.getProperty(form, "qty", Long.class));

        // setProperty applies the same setter annotations, so a whitespace-only name becomes null.
        accessor.setProperty(form, "name", "   ");
        assertNull(form.getName());
    }

    @Test
    public void convertsBetweenTypes() throws Exception {
        assertEquals(BizRate.valueOf(5, BizRate.RateMode.PERCENT),
                TypeConverterManager.getTypeConverter(String.class, BizRate.class).convert("5;PERCENT"));
        // The two values compare equal although the input carries a trailing zero and a grouping
        // comma.
        assertEquals(BizNumber.valueOf(1234.5),
                TypeConverterManager.getTypeConverter(String.class, BizNumber.class).convert("1,234.50"));
        // Year 1 of 令和 is 2019, so 令和1年5月 becomes May 2019.
        assertEquals(BizDateYM.valueOf(2019, 5),
                TypeConverterManager.getTypeConverter(String.class, BizDateYM.class).convert("令和1年5月"));
    }

    @Test
    public void reportsConversionErrorsWithMessages() {
        Map<String, Object> values = new LinkedHashMap<>();
        values.put("qty", "x1");
        // February 30 does not exist, so the DateParse setter rejects it.
        values.put("when", "2024/02/30");
        // Both ends are bad, which gives two messages for period: the start first, then the end.
        values.put("period", new String[] { "20240315x", "2024" });
        // "9" contains no comma and converts cleanly, so code is set even though other properties
        // fail.
        values.put("code", "9");
        Form form = new Form();
        try {
            accessor.setProperties(form, values);
            fail();
        } catch (BeanAccessException e) {
            ConversionErrors errors = e.getConversionErrors();
            ConversionErrors.Message qty = errors.getError("qty").getMessages().get(0);
            // The template is the source and target type names in braces. getMessage fills the
            // template but keeps the {qty} placeholder, and toString resolves that placeholder to
            // the item name.
            assertEquals("{ String_Integer }", qty.getMessageTemplate());
            assertEquals("{qty}は整数で入力してください。", qty.getMessage());
            // shown through the application messages (item name "数量")
            assertEquals("数量は整数で入力してください。", qty.toString());
            assertEquals("{when}は正しい日付で入力してください。", errors.getError("when").getMessages().get(0).getMessage());
            assertEquals("{period}の開始日は正しい日付で入力してください。", errors.getError("period").getMessages().get(0).getMessage());
            assertEquals("{period}の終了日は正しい日付で入力してください。", errors.getError("period").getMessages().get(1).getMessage());
            assertEquals(false, errors.isError("code"));
        }
        // Failed properties stay null while code is set, so one failure does not stop the other
        // properties from converting.
        assertNull(form.getQty());
        assertNull(form.getWhen());
        assertEquals("9", form.getCode());
    }

    @Test
    public void populatesPrimitiveArrayFromStringArray() throws Exception {
        Form form = new Form();
        // Each string element is converted into one int element.
        accessor.setProperty(form, "ids", new String[] { "1", "2" });
        assertArrayEquals(new int[] { 1, 2 }, form.getIds());
    }

    @Test
    public void interpolatesPrimitiveArrayAndKeepsEscapedPlaceholder() {
        final Map<String, Object> args = new HashMap<>();
        // An int array argument is rendered in the form "[1, 2]".
        args.put("allowed", new int[] { 1, 2 });
        args.put("max", "5");
        MessageInterpolator.Context context = new MessageInterpolator.Context() {
            @Override
            public Object getOriginalValue() { return null; }
            @Override
            public Map<String, Object> getMessageArguments() { return args; }
        };
        // Backslash-escaped braces come out as plain braces and are not replaced, even though max
        // is one of the arguments.
        assertEquals("[1, 2] {max}", SWAKInjector.getInstance(MessageInterpolator.class)
                .interpolate("{allowed} \\{max\\}", context, Locale.JAPAN));
    }
}
