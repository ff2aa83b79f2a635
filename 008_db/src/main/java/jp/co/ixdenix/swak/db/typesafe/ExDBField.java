/*
 * Builds JPQL text fragments for one column of an ExDBTable. The constructor fixes the column
 * reference once, qualified with the table alias when the table has one, and pads it with spaces
 * so that fragments can be joined directly. Each comparison method passes its argument, with the
 * column's custom converter, to the parent table's addBind and puts ":" plus the returned id into
 * the fragment, so the table collects the bound values while the query text is built. Ordering and
 * null-test methods only add keywords.
 */
package jp.co.ixdenix.swak.db.typesafe;

import com.google.common.base.Strings;

/**
 * DB カラムの抽象型。DBカラムの表記法を集約します。
 *
 * @param <E>
 *            エンティティクラス
 * @param <T>
 *            フィールド・カラムの型
 */
public class ExDBField<E extends ExDBEntity<E, ?>, T> {
    /** カラム名 */
    private final String name_;
    /** 親コンテキスト */
    private final ExDBTable<E> parent_;
    /** SELECT 句で利用されるプロパティー名 */
    private final String propertyName_;
    /** SELECT 句で利用されるプロパティー名の文字列表現 */
    private final String propertyNameString_;
    /** TypeConverter */
    private final Class<?> customConverter_;

    /**
     * コンストラクタ。
     *
     * @param pName
     *            カラム名
     * @param pParent
     *            親テーブル
     */
    public ExDBField(String pName, ExDBTable<E> pParent) {
        this(pName, pParent, null, false);
    }

    /**
     * コンストラクタ。
     *
     * @param query
     *            クエリー
     * @param field
     *            フィールド
     * @param typeConverter
     *            typeConverter
     */
    protected ExDBField(String query, ExDBField<E, ?> field, Class<?> typeConverter) {
        // The whole query text becomes the name, and the flag makes the constructor skip the alias
        // prefix. The table comes from the given field and the converter is the one supplied here.
        this(query, field.getTable(), typeConverter, true);
    }

    /**
     * コンストラクタ。
     *
     * @param pName
     *            カラム名
     * @param pParent
     *            親テーブル
     * @param pCustomConverter
     *            CustomConverter
     */
    public ExDBField(String pName, ExDBTable<E> pParent, Class<?> pCustomConverter) {
        this(pName, pParent, pCustomConverter, false);
    }

    /**
     * コンストラクタ。
     *
     * @param pName
     *            カラム名
     * @param pParent
     *            親テーブル
     * @param pCustomConverter
     *            CustomConverter
     * @param noAlias
     *            別名を付けない場合は true
     */
    protected ExDBField(String pName, ExDBTable<E> pParent, Class<?> pCustomConverter, boolean noAlias) {
        name_ = pName;
        parent_ = pParent;
        // With alias "t" and name "price", propertyName_ is "t.price". With no alias, or with
        // noAlias set, it is just "price".
        if (Strings.isNullOrEmpty(pParent.getAlias())) {
            propertyName_ = name_;
        } else {
            propertyName_ = (noAlias ? "" : parent_.getAlias() + ".") + name_;
        }
        // The padding lets fragments be joined without extra spaces. For example, eq(5) yields "
        // t.price  = :" followed by the bind id.
        propertyNameString_ = " " + propertyName_ + " ";

        if (pCustomConverter == null) {
            customConverter_ = null;
        } else {
            customConverter_ = pCustomConverter;
        }
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        return propertyNameString_;
    }

    public String getName() {
        return name_;
    }

    public String getPropertyName() {
        return propertyName_;
    }

    public String asc() {
        return propertyNameString_ + "ASC ";
    }

    public String desc() {
        return propertyNameString_ + "DESC ";
    }

    public String isNull() {
        return propertyNameString_ + "IS NULL ";
    }

    public String isNotNull() {
        return propertyNameString_ + "IS NOT NULL ";
    }

    public String setNull() {
        return propertyNameString_ + "= NULL ";
    }

    public String eq(final T pValue) {
        return toString() + " = " + addBind(pValue);
    }

    public String ne(final T pValue) {
        return toString() + " <> " + addBind(pValue);
    }

    public String gt(final T pValue) {
        return toString() + " > " + addBind(pValue);
    }

    public String ge(final T pValue) {
        return toString() + " >= " + addBind(pValue);
    }

    public String lt(final T pValue) {
        return toString() + " < " + addBind(pValue);
    }

    public String le(final T pValue) {
        return toString() + " <= " + addBind(pValue);
    }

    /**
     * JPQLでバインドする値をコンテキストに保持しておくメソッド。
     *
     * @return バインド変数を元に生成されたID
     * @param pValue
     *            パラメータ
     */
    public String addBind(Object pValue) {
        // The leading ":" turns the id from the parent table into a JPQL named parameter. The
        // converter is forwarded so the table can register it together with the value.
        return ":" + parent_.addBind(pValue, customConverter_);
    }

    /** @return 親テーブル */
    protected ExDBTable<E> getTable() {
        return parent_;
    }

    /** @return Custom TypeConverter */
    protected Class<?> getTypeConverter() {
        return customConverter_;
    }

    /**
     * 集約対象のフィールドとして登録します。
     */
    void addGroupedField() {
        getTable().addGroupedField(this);
    }
}
