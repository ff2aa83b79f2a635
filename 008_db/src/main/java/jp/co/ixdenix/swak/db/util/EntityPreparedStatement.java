/*
 * Wraps a PreparedStatement prepared as an INSERT for an entity's table. Create it with
 * createBatchInsert, add rows with addBatch, run executeBatch, then close it; binding each row is
 * delegated to JdbcUtil.
 */
package jp.co.ixdenix.swak.db.util;

import java.io.Closeable;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import jp.co.ixdenix.swak.db.typesafe.AbstractExDBEntity;

public class EntityPreparedStatement<E extends AbstractExDBEntity<E, ?>>
		implements Closeable {

	private PreparedStatement statement;

	/**
	 * The entity given here only supplies the table and column list; it is not added to the batch.
	 */
	public static <E extends AbstractExDBEntity<E, ?>> EntityPreparedStatement<E> createBatchInsert(
			Connection connection, E entity) {
		return new EntityPreparedStatement<E>(
				JdbcUtil.prepareStatementInsert(connection, entity));
	}

	private EntityPreparedStatement(PreparedStatement pStat) {
		statement = pStat;
	}

	public void addBatch(E entity) {
		JdbcUtil.prepareStatementAddBatch(statement, entity);
	}

	public void addBatch(Iterable<E> entities) {
		JdbcUtil.prepareStatementAddBatch(statement, entities);
	}

	public int[] executeBatch() throws SQLException {
		return statement.executeBatch();
	}

	@Override
	public void close() throws IOException {
		try {
			statement.close();
		} catch (SQLException e) {
			// close must throw IOException to fit Closeable, so the SQLException is wrapped.
			throw new IOException(e);
		}
	}

}
