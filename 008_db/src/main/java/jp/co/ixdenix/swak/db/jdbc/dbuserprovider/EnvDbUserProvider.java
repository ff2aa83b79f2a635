/*
 * Treats the user and password of a JdbcConnection as names of environment variables and returns
 * those variables' values, so the configuration holds variable names rather than credentials.
 */
package jp.co.ixdenix.swak.db.jdbc.dbuserprovider;

import jp.co.ixdenix.swak.core.logger.LoggerFactory;
import jp.co.ixdenix.swak.db.configuration.JdbcConnection;
import jp.co.ixdenix.swak.util.string.StringUtil;

import org.slf4j.Logger;

/**
 * EnvのユーザプロバイダDBのユーザ情報を環境変数から取得します。<br>
 */
public class EnvDbUserProvider implements DbUserProvider {

	/** ロガー */
	private static final Logger log = LoggerFactory.getLogger( EnvDbUserProvider.class );


	@Override
	public String getUser(JdbcConnection con) {
		// Only the variable name is logged, never the credential it points to.
		log.trace("Environment variable name of DB UserName = {}", StringUtil.quote( con.getUser() ));
		// System.getenv returns null when the variable is unset, so the caller receives null
		// rather than an error.
		return System.getenv( con.getUser() );
	}


	@Override
	public String getPassword(JdbcConnection con) {
		log.trace("Environment variable name of DB Password = {}", StringUtil.quote( con.getPassword() ));
		return System.getenv( con.getPassword() );
	}
}
