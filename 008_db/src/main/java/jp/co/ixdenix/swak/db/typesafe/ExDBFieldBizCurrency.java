/*
 * Maps one BizCurrency property to two columns, an amount column and a currency type column, named
 * by adding "Value" and "Type" to the field's column reference. Each operator is expanded into a
 * condition over both columns. Comparing with another field compares column against column.
 * Comparing with a value binds the amount from absolute() and the type's toString() through the
 * inherited addBind. A null or optional value becomes IS NULL tests in eq and ne, while the
 * ordering operators reject it with an exception. Ordering sorts by currency type and then by
 * amount.
 */
package jp.co.ixdenix.swak.db.typesafe;

import java.security.InvalidParameterException;
import java.sql.SQLException;

import jp.co.ixdenix.swak.number.BizCurrency;
import jp.co.ixdenix.swak.number.currencytype.CurrencyType;

/**
 * DB BizCurrency カラムの抽象型。
 *
 * @param <E>
 *            エンティティクラス
 */
public class ExDBFieldBizCurrency<E extends ExDBEntity<E, ?>> extends ExDBField<E, BizCurrency> {
    /**
     * コンストラクタ。
     *
     * @param pName
     *            カラム名
     * @param pParent
     *            親テーブル
     */
    public ExDBFieldBizCurrency(String pName, final ExDBTable<E> pParent) {
        super(pName, pParent);
    }

    /** @return 金額のフィールド欄 */
    public String getValueFieldName() {
        // For " t.price " the trimmed reference is "t.price", giving " t.priceValue ".
        // getTypeFieldName gives " t.priceType " in the same way.
        return " " + toString().trim() + "Value ";
    }

    /** @return 通貨タイプのフィールド欄 */
    public String getTypeFieldName() {
        return " " + toString().trim() + "Type ";
    }

    /**
     * 引数の項目と等しい場合、trueを返す。
     *
     * @param pValue
     *            パラメータ
     * @return 条件句
     */
    public String eq(final ExDBFieldBizCurrency<?> pValue) {
        // Equality needs both the amount and the type to match. ne below is its negation, true
        // when either column differs.
        return "(" + getValueFieldName() + "=" + pValue.getValueFieldName() //
                + " AND " + getTypeFieldName() + "=" + pValue.getTypeFieldName() + ")";
    }

    /**
     * 引数の項目と等しくない場合、trueを返す。
     *
     * @param pValue
     *            パラメータ
     * @return 条件句
     */
    public String ne(final ExDBFieldBizCurrency<?> pValue) {
        return "(" + getValueFieldName() + "<>" + pValue.getValueFieldName() //
                + " OR " + getTypeFieldName() + "<>" + pValue.getTypeFieldName() + ")";
    }

    /**
     * 引数の項目より大きい場合の return 文字列。
     *
     * @param pValue
     *            パラメータ
     * @return 文字列
     */
    public String gt(final ExDBFieldBizCurrency<?> pValue) {
        // Every ordering comparison between fields also requires equal types, so amounts in
        // different currencies never satisfy gt, ge, lt or le.
        return "(" + getValueFieldName() + ">" + pValue.getValueFieldName() //
                + " AND " + getTypeFieldName() + "=" + pValue.getTypeFieldName() + ")";
    }

    /**
     * 引数の項目以上の場合の return 文字列。
     *
     * @param pValue
     *            パラメータ
     * @return 文字列
     */
    public String ge(final ExDBFieldBizCurrency<?> pValue) {
        return "(" + getValueFieldName() + ">=" + pValue.getValueFieldName() //
                + " AND " + getTypeFieldName() + "=" + pValue.getTypeFieldName() + ")";
    }

    /**
     * 引数の項目より小さい場合の return 文字列。
     *
     * @param pValue
     *            パラメータ
     * @return 文字列
     */
    public String lt(final ExDBFieldBizCurrency<?> pValue) {
        return "(" + getValueFieldName() + "<" + pValue.getValueFieldName() //
                + " AND " + getTypeFieldName() + "=" + pValue.getTypeFieldName() + ")";
    }

    /**
     * 引数の項目以下の場合の return 文字列。
     *
     * @param pValue
     *            パラメータ
     * @return 文字列
     */
    public String le(final ExDBFieldBizCurrency<?> pValue) {
        return "(" + getValueFieldName() + "<=" + pValue.getValueFieldName() //
                + " AND " + getTypeFieldName() + "=" + pValue.getTypeFieldName() + ")";
    }

    /** {@inheritDoc} */
    @Override
    public String eq(final BizCurrency pValue) {
        // BizCurrency の null や optional をクエリーに乗せる事は出来ないのでクエリー組み立て時にIS NULL を生成する。
        if (pValue == null) {
            // A null BizCurrency matches only rows where both the amount and the type are null.
            return new StringBuilder().append("(") //
                    .append(getValueFieldName()).append(" IS NULL ") //
                    .append(" AND ") //
                    .append(getTypeFieldName()).append(" IS NULL ") //
                    .append(")") //
                    .toString();
        }
        // An optional value has a type but no amount, so it matches a null amount with that type.
        // Only the type string is bound.
        if (pValue.isOptional()) {
            return new StringBuilder().append("(") //
                    .append(getValueFieldName()).append(" IS NULL ") //
                    .append(" AND ") //
                    .append(getTypeFieldName()).append("=").append(addBind(pValue.getType().toString())) //
                    .append(")") //
                    .toString();
        }
        // Binds twice, first the amount and then the type string.
        return "(" + getValueFieldName() + "=" + addBind(pValue.absolute()) //
                + " AND " + getTypeFieldName() + "=" + addBind(pValue.getType().toString()) + ")";
    }

    /**
     * 引数の通貨区分と等しい場合、trueを返す。
     *
     * @param type
     *            型
     * @return 条件句
     */
    public String eq(final CurrencyType type) {
        // BizCurrency の null や optional をクエリーに乗せる事は出来ないのでクエリー組み立て時にIS NULL を生成する。
        if (type == null) {
            // A null type matches the same rows as eq(null BizCurrency): both columns null.
            return new StringBuilder().append("(") //
                    .append(getValueFieldName()).append(" IS NULL ") //
                    .append(" AND ") //
                    .append(getTypeFieldName()).append(" IS NULL ") //
                    .append(")") //
                    .toString();
        }
        // Only the type column is constrained, so rows with any amount, including null, match.
        return getTypeFieldName() + "=" + addBind(type.toString());
    }

    /** {@inheritDoc} */
    @Override
    public String ne(final BizCurrency pValue) {
        // BizCurrency の null や optional をクエリーに乗せる事は出来ないのでクエリー組み立て時にIS NULL を生成する。
        if (pValue == null) {
            // The negation of eq(null): true when either column holds a value.
            return new StringBuilder().append("(") //
                    .append(getValueFieldName()).append(" IS NOT NULL ") //
                    .append(" OR ") //
                    .append(getTypeFieldName()).append(" IS NOT NULL ") //
                    .append(")") //
                    .toString();
        }
        if (pValue.isOptional()) {
            // The IS NULL alternative is needed because, under standard SQL, "<>" against a NULL
            // type is not true, and without it those rows would be left out.
            return new StringBuilder().append("(") //
                    .append(getValueFieldName()).append(" IS NOT NULL ") //
                    .append(" OR ") //
                    .append(getTypeFieldName()).append("<>").append(addBind(pValue.getType().toString())) //
                    .append(" OR ") //
                    .append(getTypeFieldName()).append(" IS NULL ") //
                    .append(")") //
                    .toString();
        }
        // A row counts as different when either column differs from the bound value or is null.
        // Without the IS NULL alternatives, rows with a missing amount or type would not match.
        return new StringBuilder().append("(") //
                .append(getValueFieldName()).append("<>").append(addBind(pValue.absolute())) //
                .append(" OR ") //
                .append(getValueFieldName()).append(" IS NULL ") //
                .append(" OR ") //
                .append(getTypeFieldName()).append("<>").append(addBind(pValue.getType().toString())) //
                .append(" OR ") //
                .append(getTypeFieldName()).append(" IS NULL ") //
                .append(")") //
                .toString();
    }

    /**
     * 引数の通貨区分と等しくない場合、trueを返す。
     *
     * @param type
     *            型
     * @return 条件句
     */
    public String ne(final CurrencyType type) {
        // BizCurrency の null や optional をクエリーに乗せる事は出来ないのでクエリー組み立て時にIS NULL を生成する。
        if (type == null) {
            return new StringBuilder().append("(") //
                    .append(getValueFieldName()).append(" IS NOT NULL ") //
                    .append(" OR ") //
                    .append(getTypeFieldName()).append(" IS NOT NULL ") //
                    .append(")") //
                    .toString();
        }
        // Rows with a null type are counted as different from any given type.
        return new StringBuilder().append("(") //
                .append(getTypeFieldName()).append("<>").append(addBind(type.toString())) //
                .append(" OR ") //
                .append(getTypeFieldName()).append(" IS NULL ") //
                .append(")") //
                .toString();
    }

    /**
     * 引数の項目より大きい場合の return 文字列。 BizCurrency はnullや、optionalを設定した値には対応しません。
     *
     * @param pValue
     *            パラメータ
     * @return 文字列
     */
    @Override
    public String gt(final BizCurrency pValue) {
        // Null and optional values are rejected before addBind runs, so nothing is registered with
        // the table. The failure is a RuntimeException wrapping an SQLException that wraps an
        // InvalidParameterException.
        if (pValue == null) {
            throw new RuntimeException(new SQLException(new InvalidParameterException("Parameter is null. 比較演算「 > 」に null は指定できません。")));
        }
        if (pValue.isOptional()) {
            throw new RuntimeException(new SQLException(new InvalidParameterException("BizCurrency is optional. " //
                    + "比較演算「 > 」に BizCurrency の Optional値 は指定できません。")));
        }
        // Besides the amount comparison, the type must equal the bound type, so a value in another
        // currency never satisfies the condition.
        return "(" + getValueFieldName() + ">" + addBind(pValue.absolute()) + " AND " + getTypeFieldName() + "=" //
                + addBind(pValue.getType().toString()) + ")";
    }

    /**
     * 引数の項目以上の場合の return 文字列。 BizCurrency はnullや、optionalを設定した値には対応しません。
     *
     * @param pValue
     *            パラメータ
     * @return 文字列
     */
    @Override
    public String ge(final BizCurrency pValue) {
        if (pValue == null) {
            throw new RuntimeException(new SQLException(new InvalidParameterException("Parameter is null. 比較演算「 >= 」に null は指定できません。")));
        }
        if (pValue.isOptional()) {
            throw new RuntimeException(new SQLException(new InvalidParameterException("BizCurrency is optional. " //
                    + "比較演算「 >= 」に BizCurrency の Optional値 は指定できません。")));
        }
        return "(" + getValueFieldName() + ">=" + addBind(pValue.absolute()) + " AND " + getTypeFieldName() + "=" //
                + addBind(pValue.getType().toString()) + ")";
    }

    /**
     * 引数の項目より小さい場合の return 文字列。 BizCurrency はnullや、optionalを設定した値には対応しません。
     *
     * @param pValue
     *            パラメータ
     * @return 文字列
     */
    @Override
    public String lt(final BizCurrency pValue) {
        if (pValue == null) {
            throw new RuntimeException(new SQLException(new InvalidParameterException("Parameter is null. 比較演算「 < 」に null は指定できません。")));
        }
        if (pValue.isOptional()) {
            throw new RuntimeException(new SQLException(new InvalidParameterException("BizCurrency is optional. " //
                    + "比較演算「 < 」に BizCurrency の Optional値 は指定できません。")));
        }
        return "(" + getValueFieldName() + "<" + addBind(pValue.absolute()) + " AND " + getTypeFieldName() + "=" //
                + addBind(pValue.getType().toString()) + ")";
    }

    /**
     * 引数の項目以下の場合の return 文字列。 BizCurrency はnullや、optionalを設定した値には対応しません。
     *
     * @param pValue
     *            パラメータ
     * @return 文字列
     */
    @Override
    public String le(final BizCurrency pValue) {
        if (pValue == null) {
            throw new RuntimeException(new SQLException(new InvalidParameterException("Parameter is null. 比較演算「 <= 」に null は指定できません。")));
        }
        if (pValue.isOptional()) {
            throw new RuntimeException(new SQLException(new InvalidParameterException("BizCurrency is optional. " //
                    + "比較演算「 <= 」に BizCurrency の Optional値 は指定できません。")));
        }
        return "(" + getValueFieldName() + "<=" + addBind(pValue.absolute()) + " AND " + getTypeFieldName() + "=" //
                + addBind(pValue.getType().toString()) + ")";
    }

    /**
     * ZERO より大きい場合の return 文字列。 BizCurrency の type 指定を行わないので、
     * JPQLでこれを利用して between句や、比較演算子によりBizCurrencyの値の大小を比較してはいけません。
     *
     * @return 文字列
     */
    public String gtZero() {
        // Only the amount column is tested, so rows in every currency type can match.
        return new StringBuilder().append("(") //
                .append(getValueFieldName()).append(" > 0 ") //
                .append(")") //
                .toString();
    }

    /**
     * ZEROと不一致の場合の return 文字列。ZEROであれば false を返します。BizCurrency の type 指定を行わないので、
     * JPQLでこれを利用して between句や、比較演算子によりBizCurrencyの値の大小を比較してはいけません。
     *
     * @return 文字列
     */
    public String neZero() {
        // A null amount does not satisfy "<> 0" under standard SQL, so such rows are left out.
        return "(" + getValueFieldName() + " <> 0 )";
    }

    /**
     * ORDER BY句によるソートで利用。 BizCurrency の場合は、その通貨単位でソートを行う ASC順と定義。 JPQLでこれを利用して between句や、比較演算子によりBizCurrencyの値の大小を比較してはいけません。
     *
     * @return 指定されたフィールド
     */
    @Override
    public String asc() {
        // Rows are grouped by currency type first. Amounts 10 of type A, 5 of type B and 3 of type
        // A sort as A 3, A 10, B 5.
        return getTypeFieldName() + " ASC, " + getValueFieldName() + " ASC ";
    }

    /**
     * ORDER BY句によるソートで利用。 BizCurrency の場合は、その通貨単位でソートを行う DESC順と定義。 JPQLでこれを利用して between句や、比較演算子によりBizCurrencyの値の大小を比較してはいけません。
     *
     * @return 指定されたフィールド
     */
    @Override
    public String desc() {
        // Both columns are reversed, so the types come in descending order and, within each type,
        // the amounts are largest first.
        return getTypeFieldName() + " DESC, " + getValueFieldName() + " DESC ";
    }

    /**
     * ORDER BY句による通貨区分ソートで利用。 JPQLでこれを利用して between句や、比較演算子によりBizCurrencyの値の大小を比較してはいけません。
     *
     * @return 指定されたフィールド
     */
    public String typeAsc() {
        // Sorts by currency type alone, leaving the order of amounts within a type unspecified.
        return getTypeFieldName() + " ASC ";
    }

    /**
     * ORDER BY句による通貨区分ソートで利用。 JPQLでこれを利用して between句や、比較演算子によりBizCurrencyの値の大小を比較してはいけません。
     *
     * @return 指定されたフィールド
     */
    public String typeDesc() {
        return getTypeFieldName() + " DESC ";
    }

    /**
     * ORDER BY句による通貨金額ソートで利用。 JPQLでこれを利用して between句や、比較演算子によりBizCurrencyの値の大小を比較してはいけません。
     *
     * @return 指定されたフィールド
     */
    public String valueAsc() {
        // Sorts by amount alone, across all currency types.
        return getValueFieldName() + " ASC ";
    }

    /**
     * ORDER BY句による通貨金額ソートで利用。 JPQLでこれを利用して between句や、比較演算子によりBizCurrencyの値の大小を比較してはいけません。
     *
     * @return 指定されたフィールド
     */
    public String valueDesc() {
        return getValueFieldName() + " DESC ";
    }
}
