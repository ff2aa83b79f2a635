/*
 * Runs the injected javax.validation Validator against beans that use the swak constraints. A
 * static block sets the configuration directory and registers the Create group during class
 * initialisation, before the validator field asks SWAKInjector for a Validator. Page starts with
 * values that break its constraints, and Row and Memo hold the nested-path and edge cases. The
 * messages helper turns each violation set into a sorted map from property path to message, so
 * assertions compare whole maps regardless of set order. The tests cover whole-bean validation,
 * display rendering through MessageBuilder, group selection, nested row paths, trailing blank rows
 * and negative zero.
 */
package jp.co.ixdenix.swak.validation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.validation.ConstraintViolation;
import javax.validation.Validator;

import org.junit.Test;

import jp.co.ixdenix.swak.bean.FromToPair;
import jp.co.ixdenix.swak.core.inject.SWAKInjector;
import jp.co.ixdenix.swak.date.BizDate;
import jp.co.ixdenix.swak.number.BizNumber;
import jp.co.ixdenix.swak.number.BizRate;
import jp.co.ixdenix.swak.util.message.MessageBuilder;
import jp.co.ixdenix.swak.validation.annotations.IsValid;
import jp.co.ixdenix.swak.validation.constraints.FromTo;
import jp.co.ixdenix.swak.validation.constraints.LengthRange;
import jp.co.ixdenix.swak.validation.constraints.MaxBizCalcable;
import jp.co.ixdenix.swak.validation.constraints.MaxLength;
import jp.co.ixdenix.swak.validation.constraints.NonZero;
import jp.co.ixdenix.swak.validation.constraints.PositiveNumberBizCalcble;
import jp.co.ixdenix.swak.validation.constraints.Range;
import jp.co.ixdenix.swak.validation.constraints.ValidDate;
import jp.co.ixdenix.swak.validation.constraints.ValidTextArea;

/**
 * Bean / property validation with the swak constraints and the group registry (ValidationModule).
 */
public class SwakValidatorTest {

    /** validation group of the application */
    public interface Create {
    }

    static {
        // Static initialisation runs before any instance field, so this property and the Create
        // group are in place before the first Validator lookup in this class.
        System.setProperty("swak.confdir", "src/test/resources/conv");
        // groups are registered before the injector starts; ValidationModule freezes them
        Groups.add(Create.class);
    }

    /**
     * Row("a", -1) breaks both the length range and the positive-number constraint, while
     * Row("ab", ONE) passes both.
     */
    public static class Row {
        @LengthRange(min = 2, max = 4)
        private String code;
        @PositiveNumberBizCalcble
        private BizNumber amount;
        private boolean valid = true;

        Row(String code, BizNumber amount) {
            this.code = code;
            this.amount = amount;
        }

        public String getCode() { return code; }
        public BizNumber getAmount() { return amount; }
        @IsValid
        public boolean isValid() { return valid; }
    }

    /**
     * Each constrained field starts out invalid: a 7-character name against max 5, 150 percent
     * against 100, and February 30. Period starts as an empty pair, and the first test reverses it
     * before validating.
     */
    public static class Page {
        @MaxLength(max = 5)
        private String name = "abcdefg";
        @FromTo
        private FromToPair<BizDate> period = new FromToPair<>();
        @MaxBizCalcable(max = "100")
        private BizRate rate = BizRate.valueOf(150, BizRate.RateMode.PERCENT);
        @ValidDate
        private BizDate day = BizDate.valueOf(2024, 2, 30);
        /**
         * This field belongs only to the Create group, so it is absent from the default-group
         * expectations and is the only entry when Create alone is validated.
         */
        @Range(min = "1", max = "10", groups = Create.class)
        private Integer qty = 11;
        /**
         * The list itself carries no constraint; the tests reach its elements through indexed
         * property paths such as rows[0].code.
         */
        private List<Row> rows = Arrays.asList(new Row("a", BizNumber.valueOf(-1)), new Row("ab", BizNumber.ONE));

        public List<Row> getRows() { return rows; }
    }

    /**
     * Memo is never instantiated; the tests only pass candidate values for its properties to
     * validateValue.
     */
    public static class Memo {
        @ValidTextArea(rows = 2, length = 10)
        private String text;
        @NonZero
        private Double ratio;
    }

    private final Validator validator = SWAKInjector.getInstance(Validator.class);

    /**
     * The map is keyed by property path, so two violations on the same path would keep only the
     * one put last; the tests expect at most one per path.
     */
    private static Map<String, String> messages(Set<? extends ConstraintViolation<?>> cvs) {
        Map<String, String> map = new TreeMap<>();
        for (ConstraintViolation<?> cv : cvs) {
            map.put(cv.getPropertyPath().toString(), cv.getMessage());
        }
        return map;
    }

    @Test
    public void validatesBeanWithSwakConstraints() {
        Page page = new Page();
        page.period.setFrom(BizDate.valueOf(2024, 4, 1));
        page.period.setTo(BizDate.valueOf(2024, 3, 1));

        Map<String, String> expected = new TreeMap<>();
        // The messages still hold the {item-id} placeholder, which is filled in only when the
        // message is built for display.
        expected.put("name", "{item-id}は5文字以内で入力してください。");
        expected.put("period", "{item-id}の開始と終了の大小関係が正しくありません。");
        expected.put("rate", "{item-id}は100以下で入力してください。");
        expected.put("day", "{item-id}は正しい日付で入力してください。");
        assertEquals(expected, messages(validator.validate(page)));
    }

    @Test
    public void violatedConstraintMessageIsBuiltForDisplay() {
        ConstraintViolation<Page> cv = validator.validateProperty(new Page(), "name").iterator().next();
        // The constraint attributes, such as max, are copied into a HashMap so that item-id can be
        // added next to them as one argument map for MessageBuilder.
        Map<String, Object> args = new HashMap<>(cv.getConstraintDescriptor().getAttributes());
        // item-id becomes "{name}", itself a message key, which MessageBuilder resolves to the
        // label seen in the expected string.
        args.put("item-id", "{" + cv.getPropertyPath() + "}");
        assertEquals("氏名は5文字以内で入力してください。", new MessageBuilder().buildMessage(cv.getMessage(), args));
    }

    @Test
    public void validatesOnlyTheRequestedGroups() {
        // Group names are looked up by their lowercase form and returned in argument order, with
        // "default" mapping to the javax Default group.
        assertEquals(Arrays.<Class<?>> asList(Create.class, javax.validation.groups.Default.class),
                Arrays.asList(Groups.get("create", "default")));
        Map<String, String> expected = new TreeMap<>();
        expected.put("qty", "{item-id}は1以上10以下で入力してください。");
        // Only Create is validated, so the Default-group violations on name, rate and day do not
        // appear.
        assertEquals(expected, messages(validator.validate(new Page(), Groups.get("create"))));
    }

    @Test
    public void validatesNestedRowPropertyAgainstTheOuterBean() {
        Page page = new Page();
        Set<ConstraintViolation<Page>> cvs = validator.validateProperty(page, "rows[0].code");
        assertEquals(1, cvs.size());
        ConstraintViolation<Page> cv = cvs.iterator().next();
        assertEquals("rows[0].code", cv.getPropertyPath().toString());
        // The violation's root is the outer Page, not the Row, even though the path points inside
        // the list.
        assertSame(page, cv.getRootBean());
        assertEquals("{item-id}は2文字以上4文字以内で入力してください。", cv.getMessage());
        assertEquals(1, validator.validateProperty(page, "rows[0].amount").size());
        // "ab" has length 2, the lower bound of 2..4, so no violation.
        assertTrue(validator.validateProperty(page, "rows[1].code").isEmpty());

        page.rows.get(0).valid = false;
        assertTrue(validator.validateProperty(page, "rows[0].code").isEmpty());
    }

    @Test
    public void countsTrailingBlankRowsAndNegativeZeroAsZero() {
        // With rows = 2, the text "a\n\n\n" still fails, so the three trailing line breaks count
        // as rows even though they are blank.
        assertEquals(1, validator.validateValue(Memo.class, "text", "a\n\n\n").size());
        // -0.0 is rejected by NonZero just like 0.0.
        assertEquals(1, validator.validateValue(Memo.class, "ratio", -0.0).size());
    }
}
