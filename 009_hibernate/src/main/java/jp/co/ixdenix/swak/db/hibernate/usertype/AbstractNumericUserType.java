/*
 * Maps one NUMERIC column to a numeric value object for Hibernate, converting through BigDecimal
 * in both directions. Reads go from nullSafeGet to valueOf, which builds BizNumber and BizRate
 * directly and reaches any other class through a static valueOf(String) found by reflection.
 * Writes go from nullSafeSet to toBigDecimal, which handles only BizNumber and BizRate. Subclasses
 * supply returnedClass and isMutable, and isMutable decides whether deepCopy shares the value or
 * clones it. An optional value is written as SQL NULL, and a NULL column reads back as null.
 */
package jp.co.ixdenix.swak.db.hibernate.usertype;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import jp.co.ixdenix.swak.core.exception.CoreRuntimeException;
import jp.co.ixdenix.swak.number.BizNumber;
import jp.co.ixdenix.swak.number.BizRate;
import jp.co.ixdenix.swak.number.configuration.BizNumberConfig;
import jp.co.ixdenix.swak.util.string.DebugUtil;

import org.hibernate.HibernateException;
import org.hibernate.TypeMismatchException;
import org.hibernate.usertype.UserType;

/**
 * 数値型を Hibernate で使用するための抽象クラス.
 *
 * @param T
 *            対応するJavaクラス
 */
public abstract class AbstractNumericUserType<T> implements UserType {

    /**
     * A single NUMERIC column; nullSafeSet also uses this entry as the type for setNull.
     */
    private static final int[] SQL_TYPES = { Types.NUMERIC };

    /**
     *( {@inheritDoc} )
     */
    @Override
    public int[] sqlTypes() {
        return SQL_TYPES;
    }

    /**
     *( {@inheritDoc} )
     */
    @Override
    public abstract Class<T> returnedClass();

    /**
     *( {@inheritDoc} )
     */
    @Override
    public boolean equals(Object x, Object y) throws HibernateException {

        // Two nulls are equal, a single null is not, and values of different classes are unequal,
        // so x.equals(y) only sees non-null values of the same class.
        if (x == null) {
            if (y == null) {
                return true;
            }
            return false;
        } else if (y == null) {
            return false;
        } else if (!x.getClass().equals(y.getClass())) {
            return false;
        }

        // A CoreRuntimeException from equals is rethrown as a TypeMismatchException whose message
        // shows both values through DebugUtil.
        try {
            return x.equals(y);
        } catch (CoreRuntimeException e) {
            throw new TypeMismatchException(
                    String.format("obj1=%s, obj2=%s", DebugUtil.toString(x), DebugUtil.toString(y)),
                    e);
        }
    }

    /**
     *( {@inheritDoc} )
     */
    @Override
    public int hashCode(Object x) throws HibernateException {
        // Null hashes to 0, which matches equals treating two nulls as equal.
        return x == null ? 0 : x.hashCode();
    }

    /**
     *( {@inheritDoc} )
     */
    @Override
    public Object nullSafeGet(ResultSet rs, String[] names, Object owner)
            throws HibernateException, SQLException {

        // Only the first column name is used; getBigDecimal gives null for SQL NULL, and that null
        // is returned without calling valueOf.
        BigDecimal absoluteValue = rs.getBigDecimal(names[0]);
        return absoluteValue == null ? null : valueOf(absoluteValue);
    }

    /**
     *( {@inheritDoc} )
     */
    @Override
    public void nullSafeSet(PreparedStatement st, Object value, int index)
            throws HibernateException, SQLException {

        // A null value, and any value that toBigDecimal turns into null (an optional BizNumber or
        // BizRate), are both bound as NUMERIC NULL.
        if (value == null) {
            st.setNull(index, SQL_TYPES[0]);
        } else {
            // The cast to T is erased at runtime, so no type check happens here; toBigDecimal
            // dispatches on the value's actual class.
            @SuppressWarnings("unchecked")
            BigDecimal bd = toBigDecimal((T) value);
            if (bd == null) {
                st.setNull(index, SQL_TYPES[0]);
            } else {
                st.setBigDecimal(index, bd);
            }
        }
    }

    /**
     *( {@inheritDoc} )
     */
    @Override
    public Object deepCopy(Object value) throws HibernateException {

        // An immutable value can be shared between snapshots, so no copy is made.
        if (!isMutable()) {
            return value;
        }
        // A mutable value is copied through its clone method; a value that is not Cloneable fails
        // with a CloneNotSupportedException wrapped in CoreRuntimeException.
        if (value instanceof Cloneable) {
            // 値に clone メソッッドがあれば呼び出す
            Class<?> cls = value.getClass();
            Method method;
            try {
                // getMethod finds only public methods, so a Cloneable class whose clone is not
                // public ends in the NoSuchMethodException branch.
                method = cls.getMethod("clone");
            } catch (SecurityException e) {
                throw new CoreRuntimeException(e, "");
            } catch (NoSuchMethodException e) {
                // ここは呼ばれないはず！
                throw new CoreRuntimeException(e, "");
            }
            try {
                return method.invoke(value);
            } catch (IllegalArgumentException e) {
                throw new CoreRuntimeException(e, "");
            } catch (IllegalAccessException e) {
                throw new CoreRuntimeException(e, "");
            } catch (InvocationTargetException e) {
                throw new CoreRuntimeException(e, "");
            }
        } else {
            throw new CoreRuntimeException(new CloneNotSupportedException(), "");
        }
    }

    /**
     *( {@inheritDoc} )
     */
    @Override
    public abstract boolean isMutable();

    /**
     *( {@inheritDoc} )
     */
    @Override
    public Serializable disassemble(Object value) throws HibernateException {
        // The value itself is what gets cached, so it must be Serializable or this cast throws;
        // assemble hands the same object back.
        return (Serializable) value;
    }

    /**
     *( {@inheritDoc} )
     */
    @Override
    public Object assemble(Serializable cached, Object owner) throws HibernateException {
        return cached;
    }

    /**
     *( {@inheritDoc} )
     */
    @Override
    public Object replace(Object original, Object target, Object owner) throws HibernateException {
        // On merge the incoming value is used as it is, without making a copy.
        return original;
    }

    /**
     * データベースから取得した値よりオブジェクトを生成する.<br>
     * <br>
     * <p>
     * このメソッッドを override した場合は toBigDecimal(T)
     * メソッドも合わせて override してください。
     *
     * @param value
     *            データベースから取得した値
     *
     * @return 生成したオブジェクト
     */
    @SuppressWarnings("unchecked")
    protected T valueOf(BigDecimal value) {
        // Example: for BizNumber a column value of 12.5 becomes BizNumber.valueOf(12.5); for any
        // other class X, the string "12.5" is passed to X.valueOf(String).
        Class<T> type = returnedClass();

        // 主な利用クラスのみ決め打ちで変換。
        // その他はX型(T)のvalueOf()メソッドで変換
        if (type.equals(BizNumber.class)) {
            return (T) BizNumber.valueOf(value);
        } else if (type.equals(BizRate.class)) {
            // The column holds the plain form of the rate, so it is read in PLAIN mode and then
            // converted to the configured default mode; toBigDecimal converts back to PLAIN before
            // writing.
            return (T) BizRate.valueOf(value, BizRate.RateMode.PLAIN)
                    .convRateMode(BizNumberConfig.instance.getDefaultRateMode());
        }

        try {
            // The method is invoked with a null target, so it must be static; every reflection
            // failure is wrapped in RuntimeException, and a missing method gets a message naming
            // this user type.
            return (T) type.getMethod("valueOf", String.class).invoke(null,
                    value == null ? null : value.toString());
        } catch (IllegalArgumentException e) {
            throw new RuntimeException(e);
        } catch (SecurityException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException("UserType of " + this.getClass().getSimpleName()
                    + " must be implements 'valueOf(String)' method.", e);
        }
    }

    /**
     * 値オブジェクトをデータベースに保存するために BigDecimal に変換する.<br>
     * <br>
     * <p>
     * このメソッッドを override した場合は valueOf(BigDecimal)
     * メソッドも合わせて override してください。
     *
     * @param value
     *            値。null なし。
     *
     * @return 変換した値。オプショナルの場合は null
     */
    protected BigDecimal toBigDecimal(T value) {
        // An optional number maps to null, which nullSafeSet binds as SQL NULL; otherwise the
        // absolute value is stored.
        if (value instanceof BizNumber) {
            BizNumber num = (BizNumber) value;
            return num.isOptional() ? null : num.absolute();
        } else if (value instanceof BizRate) {
            BizRate rate = (BizRate) value;
            // Converting to PLAIN first keeps the stored number independent of the mode the object
            // currently uses.
            return rate.isOptional() ? null : rate.convRateMode(BizRate.RateMode.PLAIN).absolute();
        } else {
            // A value of any other class is rejected with an UnsupportedOperationException wrapped
            // in CoreRuntimeException.
            throw new CoreRuntimeException(
                    new UnsupportedOperationException(value.getClass().getName() + " を BigDecimal に変換できません。"
                            + "AbstractNumericUserType#toBigDecimal(T) はオーバーライドする必要があります。"), "");
        }
    }
}
