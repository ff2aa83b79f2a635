package jp.co.ixdenix.swak.db.typesafe;

/**
 * SQL構文をJavaソースで記述できるようにするためのユーティリティークラスです。
 *
 */
public class ExDBNativeSQLUtil {

    /** 予約語：SELECT */
    public static final String _$SELECT = " SELECT ";

    /** 予約語：SELECT DISTINCT */
    public static final String _$SELECT_DISTINCT = " SELECT DISTINCT ";

    /** 予約語：FROM */
    public static final String _$FROM = " FROM ";

    /** 予約語：INNER JOIN */
    public static final String _$INNER_JOIN = " INNER JOIN ";

    /** 予約語：LEFT OUTER JOIN */
    public static final String _$LEFT_OUTER_JOIN = " LEFT OUTER JOIN ";

    /** 予約語：ON */
    public static final String _$ON = " ON ";

    /** 予約語：INSERT INTO */
    public static final String _$INSERT_INTO = " INSERT INTO ";

    /** 予約語：UPDATE */
    public static final String _$UPDATE = " UPDATE ";

    /** 予約語：DELETE FROM */
    public static final String _$DELETE_FROM = " DELETE FROM ";

    /** 予約語：WHERE */
    public static final String _$WHERE = " WHERE ";

     /** 予約語：GROUP BY */
    public static final String _$GROUP_BY = " GROUP BY ";

     /** 予約語：HAVING */
    public static final String _$HAVING = " HAVING ";

     /** 予約語：ASC */
    public static final String _$ASC = " ASC ";

     /** 予約語：DESC */
    public static final String _$DESC = " DESC ";

     /** 予約語：AS */
    public static final String _$AS = " AS ";

     /** 予約語：NULL */
    public static final String _$NULL = " NULL ";

     /** 予約語：SUM */
    public static final String _$SUM = " SUM ";

     /** 予約語：AVG */
    public static final String _$AVG = " AVG ";

     /** 予約語：MAX */
    public static final String _$MAX = " MAX ";

     /** 予約語：MIN */
    public static final String _$MIN = " MIN ";

     /** 予約語：COUNT */
    public static final String _$COUNT = " COUNT ";

    /** 予約語：DISTINCT */
    public static final String _$DISTINCT = " DISTINCT ";

    /** 予約語：UNION */
    public static final String _$UNION = " UNION ";

     /** 予約語：UNION ALL */
    public static final String _$UNION_ALL = " UNION ALL ";

     /** 予約語：OR */
    public static final String _$OR = " OR ";

     /** 予約語：AND */
    public static final String _$AND = " AND ";

     /** 予約語：NOT */
    public static final String _$NOT = " NOT ";

     /** 予約語：BETWEEN */
    public static final String _$BETWEEN = " BETWEEN ";

     /** 予約語：NOT BETWEEN */
    public static final String _$NOT_BETWEEN = " NOT BETWEEN ";

    /** 予約語：IN */
    public static final String _$IN = " IN ";

    /** 予約語：NOT IN */
    public static final String _$NOT_IN = " NOT IN ";

    /** 予約語：LIKE */
    public static final String _$LIKE = " LIKE ";

    /** 予約語：NOT LIKE */
    public static final String _$NOT_LIKE = " NOT LIKE ";

    /** 予約語：ESCAPE */
    public static final String _$ESCAPE = " ESCAPE ";

    /** 予約語：IS NULL */
    public static final String _$IS_NULL = " IS NULL ";

    /** 予約語：IS NOT NULL */
    public static final String _$IS_NOT_NULL = " IS NOT NULL ";

     /** 予約語：EXISTS */
    public static final String _$EXISTS = " EXISTS ";

     /** 予約語：NOT EXISTS */
    public static final String _$NOT_EXISTS = " NOT EXISTS ";

     /** 予約語：ALL */
    public static final String _$ALL = " ALL ";

     /** 予約語：ANY */
    public static final String _$ANY = " ANY ";

     /** 予約語：SOME */
    public static final String _$SOME = " SOME ";

     /** 予約語：= */
    public static final String _$EQ = " = ";

    /** 予約語：> */
    public static final String _$GT = " > ";

    /** 予約語：>= */
    public static final String _$GE = " >= ";

    /** 予約語：< */
    public static final String _$LT = " < ";

     /** 予約語：<= */
    public static final String _$LE = " <= ";

     /** 予約語：<> */
    public static final String _$NE = " <> ";

     /**
      * This class only holds static helpers and is never instantiated.
      */
     private ExDBNativeSQLUtil() {
     }


    /**
     * ()で括ります。
     * @param pValue 文字列
     * @return (pValue)
     */
    public static String _$(String pValue) {
        // This overload is picked for a single String argument. Anything else goes to the varargs
        // form below.
        return " (" + pValue + ") ";
    }

    /**
     * ()で括ります。
     * @param pValues 文字列
     * @return (pValues,...)
     */
    public static String _$(Object... pValues) {
        // Each element is rendered with toString, so a null element throws NullPointerException.
        // Elements are joined with "," and no space.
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
     * VALUES() にsqlリストを結合します。
     * @param pExpressions インサート値のリスト
     * @return VALUES ( {pExpressions} )
     */
    public static String _$VALUES(Object... pExpressions) {
        // Values are written in argument order. That order must match the column list given after
        // INSERT INTO. A null element throws on toString.
        StringBuffer sb = new StringBuffer();
        String sep = "";
        sb.append(" VALUES ( ");
        for (Object expression : pExpressions) {
            sb.append(sep);
            sb.append(expression.toString());
            sep = ",";
        }
        sb.append(" ) ");
        return sb.toString();
    }

    /**
     * SET にsqlリストを結合します。
     * @param pExpressions アップデート値のリスト
     * @return SET {pExpressions}
     */
    public static String _$SET(Object... pExpressions) {
        // Each expression should already be a complete "column = value" assignment. Expressions
        // are joined with ",".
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
     * ORDER BY にsqlリストを結合します。
     * @param pExpressions 並び順の式のリスト
     * @return ORDER BY {pExpressions}
     */
    public static String _$ORDER_BY(Object... pExpressions) {
        // Unlike the JPQL version, currency fields get no special handling here. Every expression
        // is written through toString, separated by ",". With no arguments, the result is just "
        // ORDER BY ".
        StringBuffer sb = new StringBuffer();
        String sep = "";
        sb.append(" ORDER BY ");
        for (Object expression : pExpressions) {
            sb.append(sep);
            sb.append(expression.toString());
            sep = ",";
        }
        sb.append(" ");
        return sb.toString();
    }

    /**
     * EXISTS
     * @param pSubQuery サブクエリ
     * @return EXISTS (pSubQuery)
     */
    public static String _$EXISTS(String pSubQuery) {
        // The subquery is inserted verbatim inside parentheses, with spaces around it so it can
        // sit next to the keyword constants.
        return " EXISTS (" + pSubQuery + ") ";
    }

    /**
     * NOT EXISTS
     * @param pSubQuery サブクエリ
     * @return NOT EXISTS (pSubQuery)
     */
    public static String _$NOT_EXISTS(String pSubQuery) {
        return " NOT EXISTS (" + pSubQuery + ") ";
    }

    /**
     * ALL
     * @param pSubQuery サブクエリ
     * @return ALL (pSubQuery)
     */
    public static String _$ALL(String pSubQuery) {
        return " ALL (" + pSubQuery + ") ";
    }

    /**
     * ANY
     * @param pSubQuery サブクエリ
     * @return ANY (pSubQuery)
     */
    public static String _$ANY(String pSubQuery) {
        return " ANY (" + pSubQuery + ") ";
    }

    /**
     * SOME
     * @param pSubQuery サブクエリ
     * @return SOME (pSubQuery)
     */
    public static String _$SOME(String pSubQuery) {
        return " SOME (" + pSubQuery + ") ";
    }

    /**
     * SUM
     * @param pExpression 数値型の項目
     * @return SUM (pExpression)
     */
    public static String _$SUM(ExDBFieldNumber<?, ?> pExpression) {
        // Accepts any numeric field, whatever its entity type. The output is plain text, " SUM
        // (<field>) ", and no grouping is registered.
        return " SUM (" + pExpression + ") ";
    }

    /**
     * AVG
     * @param pExpression 数値型の項目
     * @return AVG (pExpression)
     */
    public static String _$AVG(ExDBFieldNumber<?, ?> pExpression) {
        return " AVG (" + pExpression + ") ";
    }

    /**
     * MAX
     * @param pExpression 項目
     * @return MAX (pExpression)
     */
    public static String _$MAX(ExDBField<?, ?> pExpression) {
        // Unlike $SUM, this accepts any field type.
        return " MAX (" + pExpression + ") ";
    }

    /**
     * MIN
     * @param pExpression 項目
     * @return MIN (pExpression)
     */
    public static String _$MIN(ExDBField<?, ?> pExpression) {
        return " MIN (" + pExpression + ") ";
    }

    /**
     * COUNT
     * @param pExpression 項目
     * @return COUNT (pExpression)
     */
    public static String _$COUNT(ExDBField<?, ?> pExpression) {
        return " COUNT (" + pExpression + ") ";
    }

    /**
     * SUM DISTINCT
     * @param pExpression 数値型の項目
     * @return SUM ( DISTINCT pExpression)
     */
    public static String _$SUM_DISTINCT(ExDBFieldNumber<?, ?> pExpression) {
        // DISTINCT goes inside the parentheses, as SQL aggregate syntax requires. For example, "
        // SUM ( DISTINCT <field>) ".
        return " SUM ( DISTINCT " + pExpression + ") ";
    }

    /**
     * AVG DISTINCT
     * @param pExpression 数値型の項目
     * @return AVG ( DISTINCT pExpression)
     */
    public static String _$AVG_DISTINCT(ExDBFieldNumber<?, ?> pExpression) {
        return " AVG ( DISTINCT " + pExpression + ") ";
    }

    /**
     * COUNT DISTINCT
     * @param pExpression 項目
     * @return COUNT ( DISTINCT pExpression)
     */
    public static String _$COUNT_DISTINCT(ExDBField<?, ?> pExpression) {
        return " COUNT ( DISTINCT " + pExpression + ") ";
    }
}
