/*
 * Passes the user name and password held in the JdbcConnection through unchanged; it keeps no
 * state, so one singleton instance serves all callers.
 */
package jp.co.ixdenix.swak.db.jdbc.dbuserprovider;

import javax.inject.Singleton;

import jp.co.ixdenix.swak.db.configuration.JdbcConnection;

/**
 * ユーザ情報をそのまま返すデフォルトプロバイダです。
 */
@Singleton
public class DefaultDbUserProvider implements DbUserProvider {

	@Override
	public String getUser(JdbcConnection con) {
		return con.getUser();

	}

	@Override
	public String getPassword(JdbcConnection con) {
		return con.getPassword();
	}
}
