package jp.co.ixdenix.swak.db.typesafe;

/**
 * Builds JPQL condition fragments for a numeric field. Each method returns a string that starts
 * with this field's own toString expression. The raw and unchecked warnings are suppressed for the
 * whole class.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class ExDBFieldNumber<E extends ExDBEntity<E, ?>, T extends Number> extends ExDBField<E, T> {

    /**
     * コンストラクタ。
     * @param pName 項目名式
     * @param pParent 所属するテーブル
     */
    public ExDBFieldNumber(String pName, ExDBTable<E> pParent) {
        // Only passes the name and owning table to the superclass; no converter is set here.
        super(pName, pParent);
    }

    /**
     * コンストラクタ。
     * @param pName 項目名式
     * @param pParent 所属するテーブル
     * @param pCustomConverter カスタムコンバータ
     */
    public ExDBFieldNumber(String pName, ExDBTable<E> pParent, Class<?> pCustomConverter) {
        // Same as the two-argument form, but the converter class is handed to the superclass.
        super(pName, pParent, pCustomConverter);
    }

    /**
     * 自分と指定された項目が等しい条件を作成します。
     * @param pValue 指定された項目
     * @return {SELECTER} = {VALUE}
     */
    public String eq(ExDBFieldNumber<?, T> pValue) {
        // Both sides are field expressions rendered through toString, so no bind parameter is
        // registered. The same holds for ne, gt, ge, lt and le below.
        return this + " = " + pValue;
    }

    /**
     * 自分と指定された項目が等しくない条件を作成します。
     * @param pValue 指定された項目
     * @return {SELECTER} <> {VALUE}
     */
    public String ne(ExDBFieldNumber<?, T> pValue) {
        return this + " <> " + pValue;
    }

    /**
     * 自分が指定された項目より大きい条件を作成します。
     * @param pValue 指定された項目
     * @return {SELECTER} > {VALUE}
     */
    public String gt(ExDBFieldNumber<?, T> pValue) {
        return this + " > " + pValue;
    }

    /**
     * 自分が指定された項目以上条件を作成します。
     * @param pValue 指定された項目
     * @return {SELECTER} >= {VALUE}
     */
    public String ge(ExDBFieldNumber<?, T> pValue) {
        return this + " >= " + pValue;
    }

    /**
     * 自分が指定された項目より小さい条件を作成します。
     * @param pValue 指定された項目
     * @return {SELECTER} < {VALUE}
     */
    public String lt(ExDBFieldNumber<?, T> pValue) {
        return this + " < " + pValue;
    }

    /**
     * 自分が指定された項目以下条件を作成します。
     * @param pValue 指定された項目
     * @return {SELECTER} <= {VALUE}
     */
    public String le(ExDBFieldNumber<?, T> pValue) {
        return this + " <= " + pValue;
    }

    /**
     * 自分がリストの長さが1以上で指定された項目の何れかが等し条件を作成します。
     * @param pValues 指定された項目
     * @return {SELECTER} IN({VALUE},{VALUE}...)
     */
    public String in(Iterable<T> pValues) {
        // A null collection gives an empty string, so the result can be concatenated into a larger
        // condition without a null check.
        if (pValues == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (T value : pValues) {
            // The comma goes in before every value except the first, so "a,b,c" never gets a
            // leading or trailing comma.
            if (sb.length() > 0)
                sb.append(',');
            // Each value becomes a bind expression through addBind, one per element, in iteration
            // order.
            sb.append(addBind(value));
        }
        // This catches an empty Iterable, since nothing was checked up front. For no values the
        // result is "" rather than " IN()".
        if (sb.length() == 0)
            return "";
        return this + " IN(" + sb + ")";
    }

    /**
     * 自分がリストの長さが1以上で指定された項目の何れかが等し条件を作成します。
     * @param pValues 指定された項目
     * @return {SELECTER} IN({VALUE},{VALUE}...)
     */
    public String in(T... pValues) {
        // The varargs form returns null, not "", for a null or zero-length array. Callers that
        // concatenate the result must allow for this.
        if (pValues == null || pValues.length == 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (T value : pValues) {
            if (sb.length() > 0)
                sb.append(',');
            sb.append(addBind(value));
        }
        return this + " IN(" + sb + ")";
    }
}
