/*
 * Registers one driver with DriverManager that accepts URLs of the form jdbc:swak:<name> and hands
 * each to the real driver configured for that name in SwakDbConfig. connect strips the prefix,
 * looks up the real URL and driver, opens the real connection and wraps it in a proxy backed by
 * ConnectionInvocationHandler. Real drivers are cached per connection name in a static map guarded
 * by the class lock. Registration happens when the class is initialized; unload undoes it and load
 * redoes it. Two static helpers format an object, or a method call with its arguments, as a short
 * string.
 */
package jp.co.ixdenix.swak.db.jdbc.driver;

import com.google.common.reflect.Reflection;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;

import jp.co.ixdenix.swak.core.aop.TraceInterceptor;
import jp.co.ixdenix.swak.core.logger.LoggerFactory;
import jp.co.ixdenix.swak.db.configuration.SwakDbConfig;
import jp.co.ixdenix.swak.db.jdbc.connection.ConnectionInvocationHandler;

/**
 * 接続名から実際のドライバへ処理を委譲するドライバ。<br>
 */
public class SwakJdbcDriver implements Driver {

	/** ロガー */
	static final org.slf4j.Logger logger = LoggerFactory.getLogger( SwakJdbcDriver.class );
	/** メジャーバージョン */
	public static final int majorVersion = 2;
	/** マイナーバージョン */
	public static final int minorVersion = 1;
	/** URLの開始文字列 */
	public static final String START_URL = "jdbc:swak:";
	/** Driver */
	public static final Driver instance = new SwakJdbcDriver();
	/** ドライバーマップ */
	private static final Map<String, Driver> driverMap = new HashMap<String, Driver>();
	/** ドライバー登録フラグ */
	private static volatile boolean registered = false;
	/** java.util.logging用ロガー */
	private static final java.util.logging.Logger julLogger;


	static {
		// Runs when the class is initialized, so loading this class is enough to register the
		// driver; instance and driverMap are declared above and are already set by this point.
		SwakJdbcDriver.load();
		julLogger = Logger.getLogger( SwakJdbcDriver.class.getName() );
	}

	/**
	 * {@link DriverManager}にインスタンスを登録する。
	 */
	public static synchronized Driver load() {
		// The flag makes repeated load calls harmless; it is set only after registration succeeds,
		// so a failed attempt can be tried again.
		if (!registered) {
			try {
				DriverManager.registerDriver( instance );
				logger.trace("◇ registered.");
			} catch (SQLException e) {
				logger.error("◇ registere failed.");
				throw new RuntimeException( e );
			}
			registered = true;
		}
		return instance;
	}


	/**
	 * {@link DriverManager}からインスタンスを削除する。
	 */
	public static synchronized void unload() {
		if (registered) {
			try {
				if (logger.isTraceEnabled()) {
					logger.trace("▽ unload()");
					TraceInterceptor.incrementNestingLevel();
				}
				try {
					DriverManager.deregisterDriver( instance );
				} finally {
					if (logger.isTraceEnabled()) {
						TraceInterceptor.decrementNestingLevel();
						logger.trace("△ All drivers are deregistered.");
					} else {
						logger.debug("◇ All drivers are deregistered.");
					}
				}
			} catch (SQLException e) {
				logger.error("◇ deregister failed.");
				throw new RuntimeException( e );
			}
			// Reached only when deregistration did not throw; after a failure the flag stays true
			// and the SQLException escapes wrapped in a RuntimeException.
			registered = false;
		}
	}


	/**
	 * 指定されたURLが自身で処理可能か。
	 *
	 * @param pUrl
	 *            URL
	 * @return 可能な場合はtrue
	 */
	private static boolean isAcceptURL(String pUrl) {
		return pUrl != null && pUrl.startsWith( START_URL );
	}


	/**
	 * {@link Driver}を取得する。
	 *
	 * @param connectionName
	 *            接続名
	 * @return Driver
	 */
	private static synchronized Driver getRealDriver(String connectionName) {
		if (!driverMap.containsKey( connectionName )) {
			try {
				// Loading the configured driver class lets that driver register itself with
				// DriverManager, which the lookup on the next line depends on to find a driver for
				// the real URL.
				Class.forName( SwakDbConfig.instance.getJdbcConnection( connectionName ).getDriver().getName() );
				// The driver is cached under the connection name, so the class loading and lookup
				// happen once per name.
				driverMap.put( connectionName, DriverManager.getDriver( getRealConnectionUrl( connectionName ) ) );

			} catch (ClassNotFoundException e) {
				throw new RuntimeException( e );

			} catch (SQLException e) {
				throw new RuntimeException( e );
			}
		}
		return driverMap.get( connectionName );
	}


	/**
	 * 実際のDB接続URLを取得する。
	 *
	 * @param connectionName 接続名
	 * @return DB接続URL
	 */
	private static String getRealConnectionUrl(String connectionName) {
		return SwakDbConfig.instance.getJdbcConnection( connectionName ).getUrl();
	}


	@Override
	public synchronized Connection connect(String pUrl, Properties pInfo) throws SQLException {
		// プロパティの値（パスワード等）は出力せず、キーのみ出力する
		logger.trace("◇ connect( {}, {} )", pUrl, "Properties" + pInfo.stringPropertyNames() );

		if (!isAcceptURL( pUrl )) {
			// Returning null for a URL of another kind is how a JDBC driver tells DriverManager to
			// try the next registered driver.
			return null;
		}
		// For jdbc:swak:main the connection name is main.
		final String connectionName = pUrl.substring( START_URL.length() );

		String url = getRealConnectionUrl( connectionName );
		logger.trace("│   name   = {}", connectionName);
		logger.trace("│   url    = {}", url);

		Driver driver;
		try {
			driver = getRealDriver( connectionName );
			logger.trace("│   driver = {}", driver.getClass().getName());
		} finally {
			// In finally so the trace block is closed even when the driver lookup throws.
			logger.trace("└");
		}

		Connection conn = driver.connect( url, pInfo );
		// Callers get a proxy rather than the real connection, so every call made on it passes
		// through ConnectionInvocationHandler.
		return Reflection.newProxy( Connection.class, new ConnectionInvocationHandler( conn, url ) );
	}


	/**
	 * オブジェクトの文字列表現で定型的なものを取得する。
	 *
	 * @param pObject
	 *            オブジェクト
	 * @return 文字列表現
	 */
	public static String getObjectId(Object pObject) {
		if (pObject == null) {
			return "null";
		}
		// For example, an ArrayList whose hashCode is 255 gives ArrayList@ff.
		return pObject.getClass().getSimpleName() + "@" + Integer.toHexString( pObject.hashCode() );
	}


	/**
	 * メソッドの呼び出し形式の文字列表現を取得します。
	 *
	 * @param pMethod
	 *            メソッド
	 * @param pArgs
	 *            引数
	 * @return メソッドの呼び出し形式の文字列表現
	 */
	public static String methodCallToString(Method pMethod, Object[] pArgs) {
		StringBuilder sb = new StringBuilder();
		for (Object arg : pArgs) {
			if (sb.length() > 0) {
				sb.append( ", " );
			}
			if (arg == null) {
				sb.append( "null" );

			} else if (arg instanceof String) {
				sb.append( '"' );
				sb.append( String.class.cast( arg ) );
				sb.append( '"' );

			} else {
				sb.append( arg.toString() );
			}
		}
		// The argument list is built first and the name and opening bracket are inserted in front
		// afterwards; setString called with 1 and abc gives setString(1, "abc").
		sb.insert( 0, '(' );
		sb.insert( 0, pMethod.getName() );
		sb.append( ')' );
		return sb.toString();
	}


	@Override
	public boolean acceptsURL(String pUrl) throws SQLException {
		return isAcceptURL( pUrl );
	}


	@Override
	public DriverPropertyInfo[] getPropertyInfo(String pUrl, Properties pInfo) throws SQLException {
		// プロパティの値（パスワード等）は出力せず、キーのみ出力する
		logger.trace("◇ getPropertyInfo({}, {})", pUrl, pInfo == null ? null : pInfo.stringPropertyNames());

		// As in connect, the text after the prefix names the configured connection whose real
		// driver answers.
		final String connectionName = pUrl.substring( START_URL.length() );
		DriverPropertyInfo[] propInfos = getRealDriver( connectionName ).getPropertyInfo( getRealConnectionUrl( connectionName ), pInfo );
		for (DriverPropertyInfo propInfo : propInfos) {
			logger.trace("│ {}", propInfo);
		}
		logger.trace("└");

		return propInfos;
	}


	@Override
	public int getMajorVersion() {
		return majorVersion;
	}


	@Override
	public int getMinorVersion() {
		return minorVersion;
	}


	@Override
	public boolean jdbcCompliant() {
		boolean compliant = true;
		for (Enumeration<Driver> drivers = DriverManager.getDrivers(); drivers.hasMoreElements();) {
			Driver driver = drivers.nextElement();
			// Instances of this class are skipped because asking them would call this method
			// again; the first driver that is not compliant makes the answer false.
			if (!(driver instanceof SwakJdbcDriver) && !driver.jdbcCompliant()) {
				compliant = false;
				break;
			}
		}
		logger.trace("◇ jdbcCompliant() = {}", compliant);
		return compliant;
	}


	@Override
	public java.util.logging.Logger getParentLogger() {
		return julLogger;
	}

}
