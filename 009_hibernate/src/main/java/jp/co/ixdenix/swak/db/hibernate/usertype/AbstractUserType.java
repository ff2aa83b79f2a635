/*
 * Maps one VARCHAR column to a value object for Hibernate by round-tripping the value through a
 * string. Reads call a static valueOf(String) on the class from returnType, found by reflection;
 * writes use the value's toString, and subclasses may override either step. isMutable returns
 * false. Even so, deepCopy clones the four Biz date types, returns Classification values as they
 * are, and reflectively clones any other Cloneable value. Equals is null-aware and checks classes,
 * while caching and merge pass values through unchanged.
 */
package jp.co.ixdenix.swak.db.hibernate.usertype;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import jp.co.ixdenix.swak.core.classification.Classification;
import jp.co.ixdenix.swak.core.exception.CoreRuntimeException;
import jp.co.ixdenix.swak.date.BizDate;
import jp.co.ixdenix.swak.date.BizDateMD;
import jp.co.ixdenix.swak.date.BizDateY;
import jp.co.ixdenix.swak.date.BizDateYM;
import jp.co.ixdenix.swak.util.string.DebugUtil;

import org.hibernate.TypeMismatchException;
import org.hibernate.usertype.UserType;

/**
 * ユーザータイプの抽象クラス<br>
 * <br>
 * DBに、日付または分類を文字列のカラムで保管する場合に利用する<br>
 *
 *
 */
public abstract class AbstractUserType<T> implements UserType {

    /**
     * 返り値のクラスを返す。
     *
     * @return 返り値のクラス
     */
    protected abstract Class<T> returnType();

    /**
     * The method is invoked with a null target, so it must be static; reflection failures are
     * wrapped in RuntimeException, and a missing method gets a message naming this user type.
     */
    protected T valueOf(String pValue) {
        Class<T> type = returnType();
        try {
            return (T) type.getMethod("valueOf", String.class).invoke(null, pValue);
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
     * The result must be text that valueOf accepts, because that is how the column is read back;
     * nullSafeSet never passes null here.
     */
    protected String toString(T pValue) {
        return pValue.toString();
    }

    /**
     *( {@inheritDoc} )
     */
    @Override
    public Class<?> returnedClass() {
        return returnType();
    }

    /**
     * A single VARCHAR column for each property.
     */
    private static final int[] SQL_TYPES = { Types.VARCHAR };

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
    public Object deepCopy(Object value) {
        // The four Biz date types are cloned directly, while Classification values are returned as
        // they are instead of being copied.
        if (value == null) {
            return null;
        } else if (value instanceof BizDate) {
            return ((BizDate) value).clone();
        } else if (value instanceof BizDateY) {
            return ((BizDateY) value).clone();
        } else if (value instanceof BizDateYM) {
            return ((BizDateYM) value).clone();
        } else if (value instanceof BizDateMD) {
            return ((BizDateMD) value).clone();
        } else if (value instanceof Classification) {
            return value;
        } else if (value instanceof Cloneable) {
            // 値に clone メソッッドがあれば呼び出す
            Class<?> cls = value.getClass();
            Method method;
            try {
                // getMethod sees only public methods, so clone must be public for this reflective
                // copy to succeed.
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
            // A value that is none of the listed types and is not Cloneable cannot be copied and
            // fails here.
            throw new CoreRuntimeException(new CloneNotSupportedException(), "");
        }
    }

    /**
     *( {@inheritDoc} )
     */
    @Override
    public boolean equals(Object pObj1, Object pObj2) {
        // Null equals only null, and values of different classes are unequal before equals is
        // called; a CoreRuntimeException from equals becomes a TypeMismatchException that shows
        // both values.
        if (pObj1 == null) {
            if (pObj2 == null) {
                return true;
            }
            return false;
        } else if (pObj2 == null) {
            return false;
        } else if (!pObj1.getClass().equals(pObj2.getClass())) {
            return false;
        }

        try {
            return pObj1.equals(pObj2);
        } catch (CoreRuntimeException e) {
            throw new TypeMismatchException(String.format("obj1=%s, obj2=%s",
                    DebugUtil.toString(pObj1), DebugUtil.toString(pObj2)), e);
        }
    }

    /**
     *( {@inheritDoc} )
     */
    @Override
    public int hashCode(Object pObj) {
        return pObj.hashCode();
    }

    /**
     *( {@inheritDoc} )
     */
    @Override
    public boolean isMutable() {
        return false;
    }

    /**
     *( {@inheritDoc} )
     */
    @Override
    public Serializable disassemble(Object value) {
        // The value is cached as it is, so it must be Serializable; assemble returns the cached
        // object without rebuilding it.
        return (Serializable) value;
    }

    /**
     *( {@inheritDoc} )
     */
    @Override
    public Object assemble(Serializable cached, Object owner) {
        return cached;
    }

    /**
     *( {@inheritDoc} )
     */
    @Override
    public Object replace(Object original, Object target, Object owner) {
        return original;
    }

    /**
     * 日付及び分類の取得
     *
     *
     */
    @Override
    @Deprecated
    public Object nullSafeGet(ResultSet resultSet, String[] names, Object owner)
            throws SQLException {
        // Only the first column name is used, and SQL NULL becomes null without calling valueOf.
        String value = resultSet.getString(names[0]);
        return value == null ? null : valueOf(value);
    }

    /**
     * 日付及び分類の保管
     *
     *
     */
    @Override
    @Deprecated
    public void nullSafeSet(PreparedStatement statement, Object value, int index)
            throws SQLException {
        // Null is bound as a VARCHAR NULL; otherwise the overridable toString decides the stored
        // text.
        if (value == null) {
            statement.setNull(index, Types.VARCHAR);
        } else {
            @SuppressWarnings("unchecked")
            String rtn = toString((T) value);
            statement.setString(index, rtn);
        }
    }
}
