/*
 * Writes each logback event to the database in one transaction, reusing DBAppender's insert steps
 * but using a connection that is restarted when it comes back closed. The main insert and the read
 * of its generated event id run under the appender's lock so the id belongs to this event. The
 * rows that depend on that id are then written and everything is committed. Failures are reported
 * through addError and never thrown to the caller.
 */
package jp.co.ixdenix.swak.db.logger;

import ch.qos.logback.classic.db.DBAppender;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.db.DBHelper;
import ch.qos.logback.core.db.dialect.SQLDialectCode;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import jp.co.ixdenix.swak.db.exception.SwakDbException;

/**
 * ロガーを吐き出す。
 */
public class SwakDbAppender extends DBAppender {

	@Override
	public void append(ILoggingEvent eventObject) {
		try {
			// コネクションを取得
			Connection connection = getConnection();
			try {
				// オートコミットを解除する
				connection.setAutoCommit( false );
				// SQLを実行する為のステートメントを取得
				PreparedStatement insertStatement;
				if (cnxSupportsGetGeneratedKeys) {
					String EVENT_ID_COL_NAME = "EVENT_ID";
					// PostgreSQL folds unquoted identifiers to lower case, so the generated-key
					// column has to be requested as event_id.
					if (connectionSource.getSQLDialectCode() == SQLDialectCode.POSTGRES_DIALECT) {
						EVENT_ID_COL_NAME = EVENT_ID_COL_NAME.toLowerCase();
					}
					insertStatement = connection.prepareStatement( getInsertSQL(), new String[] { EVENT_ID_COL_NAME } );
				} else {
					insertStatement = connection.prepareStatement( getInsertSQL() );
				}

				// イベントIDを取得する
				long eventId;
				try {
					// 同期化を行う。
					synchronized (this) {
						// ログを登録
						subAppend( eventObject, connection, insertStatement );
						// 直前で自身が登録したログのイベントID
						eventId = selectEventId( insertStatement, connection );
					}
					// ログ情報を登録
					secondarySubAppend( eventObject, connection, eventId );

				} finally {
					DBHelper.closeStatement( insertStatement );
				}
				// SQLを実行する（同期化されたトランザクション外で実行する）
				connection.commit();
			} catch (Throwable sqle) {
				addError( "problem appending event", sqle );
			} finally {
				// Closed in finally so a failed insert or commit does not leave the connection
				// open.
				DBHelper.closeConnection( connection );
			}
		} catch (Throwable t) {
			addError( "problem appending event", t );
		}
	}


	private Connection getConnection() throws SwakDbException {
		final int TRY_COUNT = 10;
		final long TRY_WAIT = 2000L;

		int tryCount = TRY_COUNT;
		long tryWait = TRY_WAIT;

		try {
			Connection c = connectionSource.getConnection();
			// Allows up to 10 retries, each waiting 2000 ms and then stopping and starting the
			// connection source, so about 20 seconds of waiting before the closed connection
			// raises SwakDbException.
			while (c.isClosed() == true && tryCount != 0) {
				tryCount -= 1;
				Thread.sleep( tryWait );
				connectionSource.stop();
				connectionSource.start();
				c = connectionSource.getConnection();
			}
			if (c.isClosed() == true) {
				throw new SwakDbException( "" );
			}
			return c;
		} catch (SQLException | InterruptedException e) {
			throw new SwakDbException( "", e );
		}
	}
}
