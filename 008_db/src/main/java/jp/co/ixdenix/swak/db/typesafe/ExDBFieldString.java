package jp.co.ixdenix.swak.db.typesafe;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.collect.Iterables;

import java.util.Arrays;

/**
 * Builds JPQL condition fragments and derived expressions for a string field. The field expression
 * comes from toString, and literal values go through the superclass addBind.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class ExDBFieldString<E extends ExDBEntity<E, ?>, T> extends ExDBField<E, T> {

    /**
     * コンストラクタ。
     * @param pName 項目名式
     * @param pParent 所属するテーブル
     */
    public ExDBFieldString(String pName, ExDBTable<E> pParent) {
        super(pName, pParent);
    }

    /**
     * コンストラクタ。
     * @param pName 項目名式
     * @param pParent 所属するテーブル
     * @param pCustomConverter カスタムコンバータ
     */
    public ExDBFieldString(String pName, ExDBTable<E> pParent, Class<?> pCustomConverter) {
        super(pName, pParent, pCustomConverter);
    }

    /**
     * コンストラクタ。
     * @param query 項目の式
     * @param field 元の項目
     * @param typeConverter 型コンバータ
     */
    protected ExDBFieldString(String query, ExDBFieldString<E, ?> field, Class<?> typeConverter) {
        // Used by substring and concat. The new field wraps a computed expression and keeps a
        // reference to the field it was derived from.
        super(query, field, typeConverter);
    }

    /**
     * 自分と指定された項目が等しい条件を作成します。
     * @param pValue 指定された項目
     * @return {SELECTER} = {VALUE}
     */
    public String eq(ExDBFieldString<?, T> pValue) {
        // Both sides are field expressions, so no bind parameter is added. The same holds for the
        // other field-to-field comparisons below.
        return this + " = " + pValue;
    }

    /**
     * 自分と指定された項目が等しくない条件を作成します。
     * @param pValue 指定された項目
     * @return {SELECTER} <> {VALUE}
     */
    public String ne(ExDBFieldString<?, T> pValue) {
        return this + " <> " + pValue;
    }

    /**
     * 自分が指定された項目より大きい条件を作成します。
     * @param pValue 指定された項目
     * @return {SELECTER} > {VALUE}
     */
    public String gt(ExDBFieldString<?, T> pValue) {
        return this + " > " + pValue;
    }

    /**
     * 自分が指定された項目以上条件を作成します。
     * @param pValue 指定された項目
     * @return {SELECTER} >= {VALUE}
     */
    public String ge(ExDBFieldString<?, T> pValue) {
        return this + " >= " + pValue;
    }

    /**
     * 自分が指定された項目より小さい条件を作成します。
     * @param pValue 指定された項目
     * @return {SELECTER} < {VALUE}
     */
    public String lt(ExDBFieldString<?, T> pValue) {
        return this + " < " + pValue;
    }

    /**
     * 自分が指定された項目以下条件を作成します。
     * @param pValue 指定された項目
     * @return {SELECTER} <= {VALUE}
     */
    public String le(ExDBFieldString<?, T> pValue) {
        return this + " <= " + pValue;
    }

    /**
     * 自分が指定された項目と、条件A（ESCAPE '\'）と等し条件を作成します。
     * @param pValue 指定された項目
     * @param pOption ESCAPE
     * @return {SELECTER} LIKE {VALUE} ESCAPE '\'
     */
    public String like(String pValue, String... pOption) {
        // Each option is appended as-is with a space on either side. For example, like(v,
        // "ESCAPE", "'\\'") appends " ESCAPE  '\' " after the bound pattern. The options are not
        // bound, so only the pattern value becomes a parameter.
        StringBuffer sb = new StringBuffer();
        if (pOption != null) {
            for (String s : pOption) {
                sb.append(" ");
                sb.append(s);
                sb.append(" ");
            }
        }
        // The pattern is bound first, then the options are appended, so ESCAPE follows the pattern
        // as SQL requires.
        return this + " LIKE " + super.addBind(pValue) + sb.toString();
    }

    /**
     * 自分が指定された項目と、条件A（ESCAPE '\'）に一致しない条件を作成します。
     * @param pValue 指定された項目
     * @param pOption ESCAPE
     * @return {SELECTER} NOT LIKE {VALUE} ESCAPE '\'
     */
    public String notLike(String pValue, String... pOption) {
        StringBuffer sb = new StringBuffer();
        if (pOption != null) {
            for (String s : pOption) {
                sb.append(" ");
                sb.append(s);
                sb.append(" ");
            }
        }
        // Same layout as like. A null option array adds nothing.
        return this + " NOT LIKE " + super.addBind(pValue) + sb.toString();
    }

    /**
     * 自分がリストの長さが1以上で指定された項目の何れかが等し条件を作成します。
     * @param values 指定された項目
     * @return {SELECTER} IN({VALUE},{VALUE}...)
     */
    public String in(Iterable<T> values) {
        return in(values, false);
    }

    /**
     * 自分がリストの長さが1以上で指定された項目の何れかが等しくない条件を作成します。
     * @param values 指定された項目
     * @return {SELECTER} NOT IN({VALUE},{VALUE}...)
     */
    public String notIn(Iterable<T> values) {
        return in(values, true);
    }

    // Shared by in and notIn over an Iterable. A null or empty collection gives "", so callers can
    // drop the condition by concatenating it.
    private String in(Iterable<T> values, boolean not) {
        if (values == null || Iterables.isEmpty(values)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (T value : values) {
            if (sb.length() > 0)
                sb.append(',');
            sb.append(addBind(value));
        }
        // This is reached only when every addBind result was empty, because empty input already
        // returned above.
        if (sb.length() == 0)
            return "";
        // With not=true the result reads "<field> NOT IN(...)".
        return this + (not ? " NOT" : "") + " IN(" + sb + ")";
    }

    /**
     * 自分がリストの長さが1以上で指定された項目の何れかが等し条件を作成します。
     * @param values 指定された項目
     * @return {SELECTER} IN({VALUE},{VALUE}...)
     */
    public String in(T... values) {
        return in(values, false);
    }

    /**
     * 自分がリストの長さが1以上で指定された項目の何れかが等しくない条件を作成します。
     * @param values 指定された項目
     * @return {SELECTER} NOT IN({VALUE},{VALUE}...)
     */
    public String notIn(T... values) {
        return in(values, true);
    }

    // The array form returns null, not "", for a null or zero-length array, which differs from the
    // Iterable form above.
    private String in(T[] pValues, boolean not) {
        if (pValues == null || pValues.length == 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (T value : pValues) {
            if (sb.length() > 0)
                sb.append(',');
            sb.append(addBind(value));
        }
        return this + (not ? " NOT" : "") + " IN(" + sb + ")";
    }

    /**
     * 部分文字列を取り出す。
     * @param start 位置
     * @param length 長さ
     * @return SUBSTRING({LEFT}, {START}, {LENGTH})
     */
    public ExDBFieldString<E, String> substring(int start, int length) {
        // Start and length are written into the expression as literal numbers, not as bind
        // parameters. For example, substring(1, 3) gives "SUBSTRING(<field>, 1, 3)".
        return new ExDBFieldString<E, String>("SUBSTRING(" + this + ", " + start + ", " + length + ")", this, null);
    }

    /**
     * 項目を連結する。
     * @param strings 文字列
     * @return CONCAT({LEFT}, ...)
     */
    public ExDBFieldString<E, String> concat(final String... strings) {
        // Each string argument becomes its own bind parameter, joined with ", ". For example,
        // concat("a", "b") gives "CONCAT(<field>, <bind a>, <bind b>)".
        return new ExDBFieldString<E, String>("CONCAT(" + this + ", "
                + Joiner.on(", ")
                        .join(Iterables.transform(Arrays.asList(strings), new Function<String, String>() {
                            public String apply(String str) {
                                return addBind(str);
                            }
                        }))
                + ")", this, null);
    }

    /**
     * 項目を連結する。
     * @param fields 項目
     * @return CONCAT({LEFT}, ...)
     */
    public ExDBFieldString<E, String> concat(final ExDBFieldString<?, ?>... fields) {
        // Field arguments are inlined through toString, so unlike the String overload no bind
        // parameters are added.
        return new ExDBFieldString<E, String>("CONCAT(" + this + ", "
                + Joiner.on(", ")
                        .join(Iterables.transform(Arrays.asList(fields), new Function<ExDBFieldString<?, ?>, String>() {
                            public String apply(ExDBFieldString<?, ?> field) {
                                return field.toString();
                            }
                        }))
                + ")", this, null);
    }
}
