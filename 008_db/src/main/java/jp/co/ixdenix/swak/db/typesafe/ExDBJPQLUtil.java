/*
 * Builds JPQL clauses as strings from Java code. Each keyword constant and helper method returns a
 * fragment padded with spaces, so callers can join fragments with + without tokens running
 * together. Fields and tables enter through their toString or their alias expression, and the
 * generic bounds limit the numeric aggregates to ExDBFieldNumber at compile time. Currency fields
 * are handled on their own path: the $SUM overloads register each field they receive in its
 * table's grouped fields, and $GROUP_BY later reads that list, so for a given table the $SUM calls
 * must come before $GROUP_BY.
 */
package jp.co.ixdenix.swak.db.typesafe;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.collect.Iterables;

import java.util.Arrays;

/**
 * JPQL構文をJavaソースで記述できるようにするためのユーティリティークラスです。
 *
 */
@SuppressWarnings({ "rawtypes", "unused" })
public class ExDBJPQLUtil {
    /** 予約語：SELECT */
    public static final String $SELECT          = " SELECT ";

    /** 予約語：SELECT DISTINCT */
    public static final String $SELECT_DISTINCT = " SELECT DISTINCT ";

    /** 予約語：FROM */
    public static final String $FROM            = " FROM ";

    /** 予約語：INNER JOIN */
    public static final String $INNER_JOIN      = " INNER JOIN ";

    /** 予約語：LEFT JOIN */
    public static final String $LEFT_JOIN       = " LEFT JOIN ";

    /** 予約語：LEFT OUTER JOIN */
    public static final String $LEFT_OUTER_JOIN = " LEFT OUTER JOIN ";

    /** 予約語：FETCH */
    public static final String $FETCH           = " FETCH ";

    /** 予約語：INNER JOIN FETCH */
    public static final String $INNER_JOIN_FETCH= " INNER JOIN FETCH ";

    /** 予約語：LEFT OUTER JOIN FETCH */
    public static final String $LEFT_OUTER_JOIN_FETCH = " LEFT OUTER JOIN FETCH ";

    /** 予約語：UPDATE */
    public static final String $UPDATE          = " UPDATE ";

    /** 予約語：DELETE FROM */
    public static final String $DELETE_FROM     = " DELETE FROM ";

    /** 予約語：WHERE */
    public static final String $WHERE           = " WHERE ";

    /** 予約語：GROUP BY */
    public static final String $GROUP_BY        = " GROUP BY ";

     /** 予約語：HAVING */
    public static final String $HAVING          = " HAVING ";

    /** 予約語：ASC */
    public static final String $ASC             = " ASC ";

    /** 予約語：DESC */
    public static final String $DESC            = " DESC ";

    /** 予約語：AS */
    public static final String $AS              = " AS ";

    /** 予約語：NULL */
    public static final String $NULL            = " NULL ";

    /** 予約語：OBJECT */
    public static final String $OBJECT          = " OBJECT ";

    /** 予約語：NEW */
    public static final String $NEW             = " NEW ";

    /** 予約語：SUM */
    public static final String $SUM             = " SUM ";

    /** 予約語：AVG */
    public static final String $AVG             = " AVG ";

    /** 予約語：MAX */
    public static final String $MAX             = " MAX ";

    /** 予約語：MIN */
    public static final String $MIN             = " MIN ";

    /** 予約語：COUNT */
    public static final String $COUNT           = " COUNT ";

    /** 予約語：DISTINCT */
    public static final String $DISTINCT        = " DISTINCT ";

     /** 予約語：OR */
    public static final String $OR              = " OR ";

    /** 予約語：AND */
    public static final String $AND             = " AND ";

    /** 予約語：NOT */
    public static final String $NOT             = " NOT ";

    /** 予約語：BETWEEN */
    public static final String $BETWEEN         = " BETWEEN ";

    /** 予約語：NOT BETWEEN */
    public static final String $NOT_BETWEEN     = " NOT BETWEEN ";

    /** 予約語：IN */
    @Deprecated
    public static final String $IN              = " IN ";

    /** 予約語：NOT IN */
    @Deprecated
    public static final String $NOT_IN          = " NOT IN ";

    /** 予約語：LIKE */
    @Deprecated
    public static final String $LIKE            = " LIKE ";

    /** 予約語：NOT LIKE */
    @Deprecated
    public static final String $NOT_LIKE        = " NOT LIKE ";

    /** 予約語：ESCAPE */
    public static final String $ESCAPE          = " ESCAPE ";

    /** 予約語：IS NULL */
    public static final String $IS_NULL         = " IS NULL ";

    /** 予約語：IS NOT NULL */
    public static final String $IS_NOT_NULL     = " IS NOT NULL ";

    /** 予約語：IS EMPTY */
    public static final String $IS_EMPTY        = " IS EMPTY ";

    /** 予約語：IS NOT EMPTY */
    public static final String $IS_NOT_EMPTY    = " IS NOT EMPTY ";

    /** 予約語：MEMBER OF */
    public static final String $MEMBER_OF       = " MEMBER OF ";

    /** 予約語：NOT MEMBER OF */
    public static final String $NOT_MEMBER_OF   = " NOT MEMBER OF ";

    /** 予約語：EXISTS */
    public static final String $EXISTS          = " EXISTS ";

    /** 予約語：NOT EXISTS */
    public static final String $NOT_EXISTS      = " NOT EXISTS ";

    /** 予約語：ALL */
    public static final String $ALL             = " ALL ";

    /** 予約語：ANY */
    public static final String $ANY             = " ANY ";

    /** 予約語：SOME */
    public static final String $SOME            = " SOME ";

    /** 予約語：= */
    public static final String $EQ              = " = ";

    /** 予約語：> */
    public static final String $GT              = " > ";

    /** 予約語：>= */
    public static final String $GE              = " >= ";

    /** 予約語：< */
    public static final String $LT              = " < ";

    /** 予約語：<= */
    public static final String $LE              = " <= ";

    /** 予約語：<> */
    public static final String $NE              = " <> ";

    // The table's own toString supplies the selected expression, and a space is added on both
    // sides.
    public static String $SELECT(ExDBTable<?> table) {
        return " SELECT " + table + " ";
    }

    // Each table's alias expression is trimmed before joining, so padding inside them never
    // doubles the spaces around the commas; for tables whose alias expressions are A and B the
    // result is " FROM A, B ".
    public static String $FROM(ExDBTable<?>...tables) {
        return " FROM " + Joiner.on(", ").join(
                Iterables.transform(
                        Arrays.asList(tables),
                        new Function<ExDBTable<?>, String>() {
                            public String apply(ExDBTable<?> table) {
                                return table.getAliasExpression().trim();
                            }
                        })) + " ";
    }

    // Unlike $FROM, the alias expression is used untrimmed and no trailing space is added, so the
    // caller must supply the space before a following WHERE.
    public static String $DELETE_FROM(ExDBTable<?> table) {
        return " DELETE FROM " + table.getAliasExpression();
    }

    // Every member is static, and the private constructor stops anyone from creating an instance.
    private ExDBJPQLUtil() {
    }

    /**
     * ()で括ります。
     * @param pValue 文字列
     * @return (pValue)
     */
    public static String $(String pValue) {
        // A single String argument resolves to this overload rather than the varargs one, so it is
        // wrapped without any separators.
        return " (" + pValue + ") ";
    }

    /**
     * ()で括ります。
     * @param pValues 文字列
     * @return (pValues,...)
     */
    public static String $(Object... pValues) {
        // Values are joined with a bare comma through toString, so $(1, "a") gives " ( 1,a ) ". A
        // null element throws NullPointerException, and an empty call gives " (  ) ".
        StringBuffer sb = new StringBuffer();
        String sep = "";
        sb.append(" ( ");
        for (Object value : pValues) {
            sb.append(sep);
            sb.append(value.toString());
            sep = ",";
        }
        sb.append(" ) ");
        return sb.toString();
    }

    /**
     * SET
     * @param pExpressions 式
     * @return SET {pExpressions}
     */
    public static String $SET(Object... pExpressions) {
        // Assignments are joined with a bare comma, so two expressions x and y give " SET x,y ".
        // With no arguments only " SET  " remains.
        StringBuffer sb = new StringBuffer();
        String sep = "";
        sb.append(" SET ");
        for (Object expression : pExpressions) {
            sb.append(sep);
            sb.append(expression.toString());
            sep = ",";
        }
        sb.append(" ");
        return sb.toString();
    }

    /**
     * ORDER BY
     * @param pExpressions 式
     * @return ORDER BY {pExpressions}
     */
    public static String $ORDER_BY(Object... pExpressions) {
        // Items are joined with ", ", so A and B give " ORDER BY A, B ". Any other object is
        // appended through its string form.
        StringBuffer sb = new StringBuffer();
        for (Object expression : pExpressions) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            // A currency field sorts by its type field name only, the same column that $GROUP_BY
            // emits for it.
            if (expression instanceof ExDBFieldBizCurrency) {
                ExDBFieldBizCurrency<?> currencyField = (ExDBFieldBizCurrency) expression;
                sb.append(currencyField.getTypeFieldName());
            } else {
                sb.append(expression);
            }
        }
        return " ORDER BY " + sb + " ";
    }

    /**
     * EXISTS
     * @param pSubQuery サブクエリ
     * @return EXISTS (pSubQuery)
     */
    public static String $EXISTS(String pSubQuery) {
        // The subquery wrappers from here to $SOME insert the subquery string as given, between
        // padded parentheses after the keyword.
        return " EXISTS (" + pSubQuery + ") ";
    }

    /**
     * NOT EXISTS
     * @param pSubQuery サブクエリ
     * @return NOT EXISTS (pSubQuery)
     */
    public static String $NOT_EXISTS(String pSubQuery) {
        return " NOT EXISTS (" + pSubQuery + ") ";
    }

    /**
     * ALL
     * @param pSubQuery サブクエリ
     * @return ALL (pSubQuery)
     */
    public static String $ALL(String pSubQuery) {
        return " ALL (" + pSubQuery + ") ";
    }

    /**
     * ANY
     * @param pSubQuery サブクエリ
     * @return ANY (pSubQuery)
     */
    public static String $ANY(String pSubQuery) {
        return " ANY (" + pSubQuery + ") ";
    }

    /**
     * SOME
     * @param pSubQuery サブクエリ
     * @return SOME (pSubQuery)
     */
    public static String $SOME(String pSubQuery) {
        return " SOME (" + pSubQuery + ") ";
    }

    /**
     * SUM
     * @param pExpression 数値型の項目
     * @return SUM (pExpression)
     */
    public static <E extends ExDBEntity<E, ?>, T extends Number> String $SUM(
            ExDBFieldNumber<E, T> pExpression) {
        // The generic bound admits only numeric fields, so a SUM of a string field fails at
        // compile time rather than in the database.
        return " SUM (" + pExpression + ") ";
    }

    /**
     * AVG
     * @param pExpression 数値型の項目
     * @return AVG (pExpression)
     */
    public static <E extends ExDBEntity<E, ?>, T extends Number> String $AVG(
            ExDBFieldNumber<E, T> pExpression) {
        return " AVG (" + pExpression + ") ";
    }

    /**
     * MAX
     * @param pExpression 項目
     * @return MAX (pExpression)
     */
    public static <E extends ExDBEntity<E, ?>, T> String $MAX(ExDBField<E, T> pExpression) {
        // MAX, MIN and COUNT accept any field type, because their bound is the general ExDBField.
        return " MAX (" + pExpression + ") ";
    }

    /**
     * MIN
     * @param pExpression 項目
     * @return MIN (pExpression)
     */
    public static <E extends ExDBEntity<E, ?>, T> String $MIN(ExDBField<E, T> pExpression) {
        return " MIN (" + pExpression + ") ";
    }

    /**
     * COUNT
     * @param pExpression 項目
     * @return COUNT (pExpression)
     */
    public static <E extends ExDBEntity<E, ?>, T> String $COUNT(ExDBField<E, T> pExpression) {
        return " COUNT (" + pExpression + ") ";
    }

    /**
     * SUM DISTINCT
     * @param pExpression 数値型の項目
     * @return SUM ( DISTINCT pExpression)
     */
    public static <E extends ExDBEntity<E, ?>, T extends Number> String $SUM_DISTINCT(
            ExDBFieldNumber<E, T> pExpression) {
        // DISTINCT goes inside the parentheses, directly before the field expression.
        return " SUM ( DISTINCT " + pExpression + ") ";
    }

    /**
     * AVG DISTINCT
     * @param pExpression 数値型の項目
     * @return AVG ( DISTINCT pExpression)
     */
    public static <E extends ExDBEntity<E, ?>, T extends Number> String $AVG_DISTINCT(
            ExDBFieldNumber<E, T> pExpression) {
        return " AVG ( DISTINCT " + pExpression + ") ";
    }

    /**
     * COUNT DISTINCT
     * @param pExpression 項目
     * @return COUNT ( DISTINCT pExpression)
     */
    public static <E extends ExDBEntity<E, ?>, T> String $COUNT_DISTINCT(
            ExDBField<E, T> pExpression) {
        return " COUNT ( DISTINCT " + pExpression + ") ";
    }

    /**
     * SUBSTRING
     * @param field 項目
     * @param start 位置
     * @param length 長さ
     * @return SUBSTRING(field, start, length)
     */
    public static <E extends ExDBEntity<E, ?>, T> String $SUBSTRING(ExDBFieldString<E, T> field, int start, int length) {
        // This returns plain text. ExDBFieldString.substring builds the same expression but wraps
        // it in a new field that can still be compared.
        return " SUBSTRING(" + field + ", " + start + ", " + length + ") ";
    }

    /**
     * SELECT NEW
     * @param clazz 生成するクラス
     * @param parameters コンストラクタの引数
     * @return NEW clazz(parameters)
     */
    public static <T> String $NEW(Class<T> clazz, Object... parameters) {
        // The fully qualified class name from getName is used, and Guava's Joiner joins the
        // arguments with a bare comma, so a null argument throws NullPointerException. For
        // example, $NEW(Foo.class, a, b) yields " NEW pkg.Foo(a,b) " when Foo is in package pkg.
        return String.format(" NEW %s(%s) ", clazz.getName(), Joiner.on(',').join(parameters));
    }

    // The field is registered in its table's grouped fields first, as a side effect, so a later
    // $GROUP_BY(table) groups by its currency type. The constructor expression then receives the
    // type column unaggregated and the value column summed.
    public static <E extends ExDBEntity<E, ?>> String $SUM(ExDBFieldBizCurrency<E> currencyField) {
        currencyField.getTable().addGroupedField(currencyField);
        return String.format(" NEW %s(%s, SUM(%s)) ", BizCurrencySum.class.getName(), currencyField.getTypeFieldName(),
                currencyField.getValueFieldName());
    }

    @SafeVarargs
    public static <E extends ExDBEntity<E, ?>> String $SUM(Class<?> clazz, ExDBField<E, ?>... fields) {
        // A non-currency field is appended as is, without SUM, so it becomes a grouping column
        // passed to the constructor. For a currency field c with type and value field names T and
        // V, plus a plain field F, the result is " NEW X(T, SUM(V), F) ".
        StringBuilder sb = new StringBuilder();
        for (ExDBField<E, ?> field : fields) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            if (field instanceof ExDBFieldBizCurrency) {
                ExDBFieldBizCurrency<E> currencyField = (ExDBFieldBizCurrency) field;
                sb.append(String.format("%s, SUM(%s)", currencyField.getTypeFieldName(), currencyField.getValueFieldName()));
            } else {
                sb.append(field);
            }
            // Registration happens for both branches, so every field passed here ends up in the
            // table's grouped fields.
            field.addGroupedField();
        }
        return String.format(" NEW %s(%s) ", clazz.getName(), sb);
    }

    public static <E extends ExDBEntity<E, ?>> String $GROUP_BY(ExDBTable<E> table) {
        // The list filled by the $SUM overloads is read here. If nothing was registered, the
        // result is " GROUP BY " with nothing after it, and no trailing space is added.
        StringBuilder sb = new StringBuilder();
        for (ExDBField<E, ?> field : table.getGroupedFields()) {
            if (sb.length() > 0)
                sb.append(", ");
            // A currency field groups by its type field name only, matching the unaggregated
            // column that $SUM put into the constructor expression.
            if (field instanceof ExDBFieldBizCurrency) {
                ExDBFieldBizCurrency<E> currencyField = (ExDBFieldBizCurrency) field;
                sb.append(currencyField.getTypeFieldName());
            } else {
                sb.append(field);
            }
        }
        return " GROUP BY " + sb;
    }
}
