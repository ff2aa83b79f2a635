/*
 * Maps a BizCurrency onto two columns, an amount as NUMERIC followed by a currency type as
 * VARCHAR. nullSafeGet reads both columns and chooses between null, an optional currency and a
 * full value. nullSafeSet writes the amount at index and the currency at index + 1. Since
 * isMutable is false, copying, caching and merging all pass the same instance through.
 */
package jp.co.ixdenix.swak.db.hibernate.usertype;

import com.google.common.base.Function;
import com.google.common.base.Optional;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import jp.co.ixdenix.swak.core.logger.LoggerFactory;
import jp.co.ixdenix.swak.number.BizCurrency;
import jp.co.ixdenix.swak.number.currencytype.BizCurrencyTypes;
import jp.co.ixdenix.swak.number.currencytype.CurrencyType;

import org.hibernate.HibernateException;
import org.hibernate.usertype.UserType;
import org.slf4j.Logger;

/**
 *
 * 金額のValueType設定<br>
 * <br>
 * 金額はBigDecimalで保管、通貨種別は文字列で保管する<br>
 * <br>
 *
 * <ul>
 * <li>通貨種別はすべて大文字で格納すること<br>
 * </li>
 * </ul>
 *
 */
public class BizCurrencyType implements UserType {

    /** ロガー */
    private static final Logger log = LoggerFactory.getLogger(BizCurrencyType.class);

    /** 保管型(NUMERIC, VARCHAR) */
    private static final int[] SQL_TYPES = { Types.NUMERIC, Types.VARCHAR };

    /**
     * The order matters: names[0] and index hold the amount, and names[1] and index + 1 hold the
     * currency.
     */
    @Override
    public int[] sqlTypes() {
        return SQL_TYPES;
    }

    @Override
    public Class<?> returnedClass() {
        return BizCurrency.class;
    }

    @Override
    public boolean equals(Object x, Object y) throws HibernateException {
        // Two nulls are equal; in every other case BizCurrency.equals decides, including when y is
        // null.
        if (x == null) {
            return y == null;
        }
        return ((BizCurrency) x).equals(y);
    }

    @Override
    public int hashCode(Object x) throws HibernateException {
        if (x == null) {
            return 0;
        }
        return ((BizCurrency) x).hashCode();
    }

    /**
     * 1レコードの情報を受け取り、オブジェクトに変換する<br>
     * 金額が存在しない場合、オプショナルとする<br>
     *
     * @param rs
     *            値を持つリソースセット
     * @param names
     *            カラム名(絶対値、通貨種別)
     * @param owner
     *            オーナー
     *
     */
    @Override
    public Object nullSafeGet(ResultSet rs, String[] names, Object owner)
            throws HibernateException, SQLException {
        log.trace("nullSafeGet(ResultSet, {}, {})", names, owner);
        BigDecimal absoluteValue = rs.getBigDecimal(names[0]);
        // A NULL currency column becomes null without a lookup; any other text must exactly match
        // a CurrencyTypeEnum constant name, or Enum.valueOf throws IllegalArgumentException.
        CurrencyType currencyType = Optional.fromNullable(rs.getString(names[1]))
                .transform(new Function<String, CurrencyType>() {

                    /**
                     * {@inheritDoc}
                     */
                    @Override
                    public CurrencyType apply(String currencyTypeString) {
                        return BizCurrencyTypes.CurrencyTypeEnum.valueOf(currencyTypeString)
                                .getType();
                    }
                }).orNull();
        // Four cases: both NULL gives null, only the amount NULL gives an optional currency of
        // that type, both present gives a full value, and an amount without a currency throws.
        if (absoluteValue == null) {
            if (currencyType == null) {
                return null;
            }
            return BizCurrency.optional(currencyType);
        } else {
            if (currencyType == null) {
                throw new SQLException("BizCurrency field '" + names[1] + "' should not be NULL.");
            }
            return BizCurrency.absoluteValueOf(absoluteValue, currencyType);
        }
    }

    /**
     * 金額と通貨種別の保管
     *
     *
     */
    @Override
    public void nullSafeSet(PreparedStatement st, Object value, int index)
            throws HibernateException, SQLException {
        log.trace("nullSafeSet(PreparedStatement, {}, {})", value, index);
        BizCurrency currency = (BizCurrency) value;
        // A null value still binds both parameters, as NULLs of the matching column types.
        if (currency == null) {
            st.setNull(index, SQL_TYPES[0]);
            st.setNull(index + 1, SQL_TYPES[1]);
            return;
        }
        // An optional currency keeps its type: only the amount is NULL, and nullSafeGet turns that
        // back into an optional.
        if (currency.isOptional()) {
            st.setNull(index, SQL_TYPES[0]);
        } else {
            st.setBigDecimal(index, currency.absolute());
        }
        // The currency is stored as its toString text, which nullSafeGet feeds back into
        // CurrencyTypeEnum.valueOf.
        st.setString(index + 1, currency.getType().toString());
    }

    @Override
    public Object deepCopy(Object value) throws HibernateException {
        if (value == null) {
            return null;
        }
        // Immutable
        return value;
    }

    @Override
    public boolean isMutable() {
        return false;
    }

    @Override
    public Serializable disassemble(Object value) throws HibernateException {
        // Cached values are the instances themselves, so the cast relies on BizCurrency being
        // Serializable.
        return (Serializable) value;
    }

    @Override
    public Object assemble(Serializable cached, Object owner) throws HibernateException {
        return cached;
    }

    @Override
    public Object replace(Object original, Object target, Object owner) throws HibernateException {
        return original;
    }
}
