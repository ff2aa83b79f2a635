package jp.co.ixdenix.swak.db.jdbc.dbuserprovider;

import jp.co.ixdenix.swak.db.configuration.JdbcConnection;

/**
 * DBのユーザ情報を提供します。<br>
 */
public interface DbUserProvider {

	/**
	 * DBのユーザ名を取得します。
	 *
	 * @param con
	 *            JDBC接続情報
	 * @return ユーザ名
	 */
	public String getUser(JdbcConnection con);


	/**
	 * DBのパスワードを取得します。
	 *
	 * @param con
	 *            JDBC接続情報
	 * @return パスワード
	 */
	public String getPassword(JdbcConnection con);
}
