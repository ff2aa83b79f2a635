/*
 * Builds JDBC INSERT statements from entity metadata and binds entity property values into them as
 * batch rows. prepareStatementInsert lists the columns in getPersistProps order, and
 * prepareStatementAddBatch binds parameters in that same order, so both rely on the collection
 * yielding a stable order. Each property's declared Java type is mapped to a java.sql.Types code
 * through a fixed table. Checked SQL and reflection exceptions are rethrown as RuntimeException.
 */
package jp.co.ixdenix.swak.db.util;

import com.google.common.collect.ImmutableMap;

import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLDataException;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Date;
import java.util.Map;

import jp.co.ixdenix.swak.core.classification.StringValuedEnum;
import jp.co.ixdenix.swak.date.AbstractBizDate;
import jp.co.ixdenix.swak.db.typesafe.AbstractExDBEntity;
import jp.co.ixdenix.swak.db.typesafe.ExDBTable;

import org.apache.commons.beanutils.PropertyUtils;

public class JdbcUtil {

	private JdbcUtil() {
	}

	/**
	 * Maps Java types to java.sql.Types codes. ImmutableMap keeps insertion order, and that order
	 * decides which entry wins in the assignability scan in toDbType. StringValuedEnum and
	 * AbstractBizDate are bound as VARCHAR text.
	 */
	private static final Map<Class<?>, Integer> types = ImmutableMap
			.<Class<?>, Integer> builder().put(boolean.class, Types.BOOLEAN)
			.put(Boolean.class, Types.BOOLEAN).put(char.class, Types.CHAR)
			.put(Character.class, Types.CHAR).put(short.class, Types.SMALLINT)
			.put(Short.class, Types.SMALLINT).put(int.class, Types.INTEGER)
			.put(Integer.class, Types.INTEGER).put(long.class, Types.BIGINT)
			.put(Long.class, Types.BIGINT).put(float.class, Types.FLOAT)
			.put(Float.class, Types.FLOAT).put(double.class, Types.DOUBLE)
			.put(Double.class, Types.DOUBLE).put(String.class, Types.VARCHAR)
			.put(BigInteger.class, Types.DECIMAL)
			.put(BigDecimal.class, Types.DECIMAL).put(Date.class, Types.TIMESTAMP)
			.put(StringValuedEnum.class, Types.VARCHAR)
			.put(AbstractBizDate.class, Types.VARCHAR).build();

	public static <E extends AbstractExDBEntity<E, ?>> PreparedStatement prepareStatementInsert(
			Connection connection, E entity) {
		final String table;

		try {
			// The entity's meta class is instantiated through its no-argument constructor only to
			// read the table name.
			table = ((ExDBTable) entity.getMetaClass().newInstance())
					.getTable();
		} catch (InstantiationException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}

		final StringBuilder fields = new StringBuilder();
		final StringBuilder placeholders = new StringBuilder();

		// Column names are the property names as they stand; properties id and name on table T
		// yield "insert into T(id, name) values (?, ?)".
		for (PropertyDescriptor prop : entity.getPersistProps()) {
			if (fields.length() > 0) {
				fields.append(", ");
				placeholders.append(", ");
			}
			fields.append(prop.getName());
			placeholders.append('?');
		}
		try {
			return connection.prepareStatement("insert into " + table + "("
					+ fields + ") values (" + placeholders + ")");
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Same loop as the Iterable overload of prepareStatementAddBatch: one batch row per entity.
	 */
	public static <E extends AbstractExDBEntity<E, ?>> void prepareStatementAddBatchAll(
			PreparedStatement statement, Iterable<E> entities) {
		for (E entity : entities) {
			prepareStatementAddBatch(statement, entity);
		}
	}

	public static <E extends AbstractExDBEntity<E, ?>> void prepareStatementAddBatch(
			PreparedStatement statement, E entity) {
		try {
			// JDBC parameter indexes start at 1, so i is incremented before first use and the
			// first property binds at index 1.
			int i = 0;
			for (PropertyDescriptor prop : entity.getPersistProps()) {
				i++;
				try {
					final Object value = PropertyUtils.getProperty(entity,
							prop.getName());
					// The type comes from the declared property type, so it is resolved even for
					// null values, and an unsupported type fails here.
					int dbType = toDbType(prop.getPropertyType());

					if (value == null) {
						statement.setNull(i, dbType);
						continue;
					}

					// Any type mapped to VARCHAR, such as a StringValuedEnum, is bound through its
					// toString text.
					if (dbType == Types.VARCHAR) {
						statement.setString(i, value.toString());
						continue;
					}
					if (value instanceof Boolean) {
						statement.setBoolean(i,
								Boolean.class.cast(value));
						continue;
					}
					if (value instanceof Character) {
						statement.setString(i,
								Character.class.cast(value)
										.toString());
						continue;
					}
					if (value instanceof Short) {
						statement.setShort(i,
								Short.class.cast(value));
						continue;
					}
					if (value instanceof Integer) {
						statement.setInt(i,
								Integer.class.cast(value));
						continue;
					}
					if (value instanceof Long) {
						statement.setLong(i, Long.class.cast(value));
						continue;
					}
					if (value instanceof Float) {
						statement.setFloat(i,
								Float.class.cast(value));
						continue;
					}
					if (value instanceof Double) {
						statement.setDouble(i,
								Double.class.cast(value));
						continue;
					}
					if (value instanceof BigDecimal) {
						statement.setBigDecimal(i,
								BigDecimal.class.cast(value));
						continue;
					}
					// BigInteger has no direct setter, so it is bound as a BigDecimal with scale
					// zero.
					if (value instanceof BigInteger) {
						statement.setBigDecimal(i, new BigDecimal(
								BigInteger.class.cast(value)));
						continue;
					}
					// java.util.Date values are bound with setTimestamp using the same millisecond
					// value.
					if (value instanceof Date) {
						statement.setTimestamp(i, new java.sql.Timestamp(Date.class.cast(
								value).getTime()));
						continue;
					}
					// Values whose runtime class matched none of the checks above are passed to
					// setObject.
					statement.setObject(i, value);
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				} catch (InvocationTargetException e) {
					throw new RuntimeException(e);
				} catch (NoSuchMethodException e) {
					throw new RuntimeException(e);
				}
			}
			// addBatch runs only after every parameter is set. Any SQLException, including one
			// from an unsupported type, skips it and is rethrown unchecked.
			statement.addBatch();
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	public static <E extends AbstractExDBEntity<E, ?>> void prepareStatementAddBatch(
			PreparedStatement statement, Iterable<E> entities) {
		for (E entity : entities) {
			prepareStatementAddBatch(statement, entity);
		}
	}

	/**
	 * Resolution order is an exact key match, then the first map entry assignable from the type,
	 * then arrays with Byte components as VARBINARY; anything else throws SQLDataException. For
	 * example, java.sql.Timestamp, a Date subclass, maps to TIMESTAMP.
	 */
	private static int toDbType(Class<?> javaType) throws SQLDataException {
		if (types.containsKey(javaType)) {
			return types.get(javaType);
		}
		for (Map.Entry<Class<?>, Integer> entry : types.entrySet()) {
			if (entry.getKey().isAssignableFrom(javaType)) {
				return entry.getValue();
			}
		}
		if (javaType.isArray()
				&& javaType.getComponentType().equals(Byte.class)) {
			return Types.VARBINARY;
		}
		throw new SQLDataException("Unsupported java type. ("
				+ javaType.getName() + ")");
	}
}
