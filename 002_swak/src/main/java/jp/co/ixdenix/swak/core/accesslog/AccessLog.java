/*
 * Defines the fixed set of access log kinds as Classification constants and writes access log
 * entries through a per-kind SLF4J logger. Each log method first honours the per-thread pause
 * counter and the logger's info level. It then asks AccessLogPropCollectorManager to fill missing
 * MDC properties and consults the configured AccessLogExcluder before writing. The value from
 * getValue() is passed as the message pattern and the caller's strings as its arguments; with
 * trace enabled every argument is passed, otherwise only the first. The static block registers
 * every kind under both pattern keys, creates the excluder from CoreConfig and then calls lock.
 */
package jp.co.ixdenix.swak.core.accesslog;

import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.List;

import jp.co.ixdenix.swak.core.classification.Classification;
import jp.co.ixdenix.swak.core.configuration.CoreConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * アクセスログに関する定数およびユーティリティメソッドを提供するクラスです。
 */
public class AccessLog<C extends Classification<C>> extends Classification<C> {
	private static final long serialVersionUID = 6172415253256005092L;

	/**
	 * 一時的にオフにする場合に使用します。
	 */
	private static final ThreadLocal<Integer> pauseTL = new ThreadLocal<>();

	//***** ログ種別(LOG_KIND_CD)コード
	/** ログイン */
	public static final AccessLog Login = new AccessLog("Login");
	/** ログイン失敗 */
	public static final AccessLog LoginFailure = new AccessLog("LoginFailure");
	/** ロックアウト */
	public static final AccessLog Lockout = new AccessLog("Lockout");
	/** アンロック */
	public static final AccessLog Unlock = new AccessLog("Unlock");
	/** ログアウト */
	public static final AccessLog Logout = new AccessLog("Logout");
	/** 自動ログアウト */
	public static final AccessLog LogoutAuto = new AccessLog("LogoutAuto");
	/** セッションタイムアウト */
	public static final AccessLog Timeout = new AccessLog("Timeout");

	/** DB-SELECT */
	public static final AccessLog DbSelect = new AccessLog("DB-Select");
	/** DB-INSERT */
	public static final AccessLog DbInsert = new AccessLog("DB-Insert");
	/** DB-UPDATE */
	public static final AccessLog DbUpdate = new AccessLog("DB-Update");
	/** DB-DELETE */
	public static final AccessLog DbDelete = new AccessLog("DB-Delete");
	/** DB-COMMIT */
	public static final AccessLog DbCommit = new AccessLog("DB-Commit");
	/** DB-ROLLBACK */
	public static final AccessLog DbRollback = new AccessLog("DB-Rollback");
	/** DB-DDL */
	public static final AccessLog DbDdl = new AccessLog("DB-DDL");

	/** 帳票 */
	public static final AccessLog Report = new AccessLog("Report");

	/** ActionBegin */
	public static final AccessLog ActionBegin = new AccessLog("ActionBegin");
	/** ActionEnd */
	public static final AccessLog ActionEnd = new AccessLog("ActionEnd");
	/** ActionFailure */
	public static final AccessLog ActionFailure = new AccessLog("ActionFailure");

	/** 認可違反 */
	public static final AccessLog AuthViolation = new AccessLog("AuthViolation");
	/** 稼働期間外アクセス */
	public static final AccessLog KadouTimePast = new AccessLog("KadouTimePast");

	/** バッチ開始 */
	public static final AccessLog BatchBegin = new AccessLog("BatchBegin");
	/** バッチ終了 */
	public static final AccessLog BatchEnd = new AccessLog("BatchEnd");

	/** 操作者ユーザの パスワード変更 */
	public static final AccessLog PasswordAlter = new AccessLog("PasswordAlter");
	/** 操作者ユーザの ユーザ登録 */
	public static final AccessLog UserAdd = new AccessLog("UserAdd");
	/** 操作者ユーザの ユーザー情報変更 */
	public static final AccessLog UserModify = new AccessLog("UserModify");
	/** 操作者ユーザの ユーザの削除 */
	public static final AccessLog UserDelete = new AccessLog("UserDelete");

	/** ファイル Read */
	public static final AccessLog FileRead = new AccessLog("FileRead");
	/** ファイル Write */
	public static final AccessLog FileWrite = new AccessLog("FileWrite");
	/** ファイル 移動 */
	public static final AccessLog FileMove = new AccessLog("FileMove");
	/** ファイル 複写 */
	public static final AccessLog FileCopy = new AccessLog("FileCopy");
	/** ファイル 削除 */
	public static final AccessLog FileRemove = new AccessLog("FileRemove");

	//***** アクセスログ出力フォーマットパターン種別
	public static final String PATTERN_DEFAULT = "default";

	/**
	 * Key under which each kind's logger-name content is registered; getLogger() reads it with
	 * getContent to build the logger name.
	 */
	public static final String PATTERN_LOGGER_NAME = "loggerName";

	/**
	 * Created once in the static block from the class that CoreConfig names; both isExclude
	 * methods delegate to it.
	 */
	private static AccessLogExcluder excuder;

	/**
	 * First segment of every access logger name built in getLogger().
	 */
	private static final String rootCategory = "accesslog";

	protected AccessLog(String kindCode) {
		super(kindCode);
	}

	/**
	 * AccessLogの内部コードからAccessLogオブジェクトを取得します。
	 * @param pLogKindCode 内部コード
	 * @return AccessLogオブジェクト、登録が無い場合はnull
	 */
	public static AccessLog valueOf(String pLogKindCode) {
		return valueOf(AccessLog.class, pLogKindCode);
	}

	/**
	 * Built lazily by getLogger() and transient, so a deserialized instance starts with null and
	 * rebuilds it on first use.
	 */
	private transient Logger logger = null;
	static {
		// Every kind is registered under PATTERN_DEFAULT here and again under PATTERN_LOGGER_NAME
		// below; a kind added to one list must also be added to the other, since getLogger() reads
		// its PATTERN_LOGGER_NAME content.
		addPattern(PATTERN_DEFAULT, Login, false);
		addPattern(PATTERN_DEFAULT, LoginFailure, false);
		addPattern(PATTERN_DEFAULT, Lockout, false);
		addPattern(PATTERN_DEFAULT, Unlock, false);
		addPattern(PATTERN_DEFAULT, Logout, false);
		addPattern(PATTERN_DEFAULT, LogoutAuto, false);
		addPattern(PATTERN_DEFAULT, Timeout, false);
		addPattern(PATTERN_DEFAULT, DbSelect, false);
		addPattern(PATTERN_DEFAULT, DbInsert, false);
		addPattern(PATTERN_DEFAULT, DbUpdate, false);
		addPattern(PATTERN_DEFAULT, DbDelete, false);
		addPattern(PATTERN_DEFAULT, DbCommit, false);
		addPattern(PATTERN_DEFAULT, DbRollback, false);
		addPattern(PATTERN_DEFAULT, DbDdl, false);
		addPattern(PATTERN_DEFAULT, Report, false);
		addPattern(PATTERN_DEFAULT, ActionBegin, false);
		addPattern(PATTERN_DEFAULT, ActionEnd, false);
		addPattern(PATTERN_DEFAULT, ActionFailure, false);
		addPattern(PATTERN_DEFAULT, AuthViolation, false);
		addPattern(PATTERN_DEFAULT, KadouTimePast, false);
		addPattern(PATTERN_DEFAULT, BatchBegin, false);
		addPattern(PATTERN_DEFAULT, BatchEnd, false);
		addPattern(PATTERN_DEFAULT, PasswordAlter, false);
		addPattern(PATTERN_DEFAULT, UserAdd, false);
		addPattern(PATTERN_DEFAULT, UserModify, false);
		addPattern(PATTERN_DEFAULT, UserDelete, false);
		addPattern(PATTERN_DEFAULT, FileRead, false);
		addPattern(PATTERN_DEFAULT, FileWrite, false);
		addPattern(PATTERN_DEFAULT, FileMove, false);
		addPattern(PATTERN_DEFAULT, FileCopy, false);
		addPattern(PATTERN_DEFAULT, FileRemove, false);

		addPattern(PATTERN_LOGGER_NAME, Login, false);
		addPattern(PATTERN_LOGGER_NAME, LoginFailure, false);
		addPattern(PATTERN_LOGGER_NAME, Lockout, false);
		addPattern(PATTERN_LOGGER_NAME, Unlock, false);
		addPattern(PATTERN_LOGGER_NAME, Logout, false);
		addPattern(PATTERN_LOGGER_NAME, LogoutAuto, false);
		addPattern(PATTERN_LOGGER_NAME, Timeout, false);
		addPattern(PATTERN_LOGGER_NAME, DbSelect, false);
		addPattern(PATTERN_LOGGER_NAME, DbInsert, false);
		addPattern(PATTERN_LOGGER_NAME, DbUpdate, false);
		addPattern(PATTERN_LOGGER_NAME, DbDelete, false);
		addPattern(PATTERN_LOGGER_NAME, DbCommit, false);
		addPattern(PATTERN_LOGGER_NAME, DbRollback, false);
		addPattern(PATTERN_LOGGER_NAME, DbDdl, false);
		addPattern(PATTERN_LOGGER_NAME, Report, false);
		addPattern(PATTERN_LOGGER_NAME, ActionBegin, false);
		addPattern(PATTERN_LOGGER_NAME, ActionEnd, false);
		addPattern(PATTERN_LOGGER_NAME, ActionFailure, false);
		addPattern(PATTERN_LOGGER_NAME, AuthViolation, false);
		addPattern(PATTERN_LOGGER_NAME, KadouTimePast, false);
		addPattern(PATTERN_LOGGER_NAME, BatchBegin, false);
		addPattern(PATTERN_LOGGER_NAME, BatchEnd, false);
		addPattern(PATTERN_LOGGER_NAME, PasswordAlter, false);
		addPattern(PATTERN_LOGGER_NAME, UserAdd, false);
		addPattern(PATTERN_LOGGER_NAME, UserModify, false);
		addPattern(PATTERN_LOGGER_NAME, UserDelete, false);
		addPattern(PATTERN_LOGGER_NAME, FileRead, false);
		addPattern(PATTERN_LOGGER_NAME, FileWrite, false);
		addPattern(PATTERN_LOGGER_NAME, FileMove, false);
		addPattern(PATTERN_LOGGER_NAME, FileCopy, false);
		addPattern(PATTERN_LOGGER_NAME, FileRemove, false);

		// A failure to instantiate the excluder escapes the static initializer, so the JVM raises
		// ExceptionInInitializerError and AccessLog cannot be used in that class loader.
		try {
			excuder = CoreConfig.instance.getAccessLogExcluder().newInstance();
		} catch (InstantiationException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}

		// Called last, after every kind and pattern registration above.
		lock(AccessLog.class);
	}

	private Logger getLogger() {
		if (logger == null) {
			// Example: for a web product and a kind whose PATTERN_LOGGER_NAME content is X the
			// name is accesslog.web.X, and for a batch product accesslog.batch.X. The batch flag
			// is read only once per instance, when the logger is first built.
			logger = LoggerFactory.getLogger(String.format("%s.%s.%s", rootCategory,CoreConfig.instance.isBatchProduct() ? "batch":"web" , getContent(PATTERN_LOGGER_NAME)));
		}
		return logger;
	}

	/**
	 * アクセスログを出力します。
	 * <p>
	 * ロガーがtrace有効の場合はすべての引数を、それ以外の場合は最初の引数のみを出力します。
	 * @param details 出力内容
	 */
	public void log(String... details) {
		// Any positive pause count on this thread suppresses output; the test is for null because
		// resume() removes the value once the count reaches zero.
		if (pauseTL.get() != null) return;
		if (getLogger().isInfoEnabled()) {
			// Collection runs only when info is enabled and before isExclude(), so collected MDC
			// values are in place when the entry is written.
			AccessLogPropCollectorManager.collect();
			if (isExclude()) return;
			// Example: log("update", "a", "b") passes all three strings as arguments at trace
			// level but only "update" otherwise.
			if (getLogger().isTraceEnabled()) {
				logDetails(details);
			} else {
				String lg = null;
				// Null or empty details lead to log0(null), which writes the bare pattern with no
				// argument.
				if (details != null && details.length > 0) lg = details[0];
				log0(lg);
			}
		}
	}

	/**
	 * 指定されたIterableオブジェクトをアクセスログ出力します。
	 * <p>
	 * 最初の要素はアクセスログメッセージの引数、それ以降の要素は trace 出力用の追加情報として
	 * {@link LogContents#toDetails()}と同等の動作をします。
	 * 詳細は{@link #log(String...)}を参照してください。<br>
	 * 例 :<br>
	 * <code>
	 * private List&lt;String&gt; details = Lists.newArrayList();<br>
	 * <br>
	 * // 処理ループ<br>
	 *   // ...<br>
	 *   details.clear();<br>
	 *   details.add("update");<br>
	 *   details.addAll(targetResult.toDetails());<br>
	 *   log(details);<br>
	 *   // or log(Lists.asList("update",targetResult.toDetails().toArray(new String[0])));<br>
	 * }
	 * </code>
	 * @param details 出力内容
	 */
	public void log(Iterable<String> details) {
		// These checks repeat those in log(String...) but avoid building the array when output
		// would be dropped anyway.
		if (pauseTL.get() != null) return;
		if (getLogger().isInfoEnabled()) {
			log(Iterables.toArray(details, String.class));
		}
	}

	/**
	 * 指定されたオブジェクトをアクセスログ出力します。{@link LogContents#toLog()} の結果を出力し、
	 * ロガーがtrace有効の場合は{@link LogContents#toDetails()} の結果も出力します。
	 * <p>
	 * なお、アクセスログの種別内容によっては簡単なメッセージパターンをAccessLogに持たせておき、{@link LogContents#toDetails()} の結果だけ利用する場合もあります。
	 * <code>
	 * // 処理ループ<br>
	 *   // ...<br>
	 *   log(targetResult); // in case 1<br>
	 *   // or log("update", targetResult.toDetails().toArray(new String[0])); // in case 2
	 * }
	 * </code>
	 * @param logContents 出力内容
	 */
	public void log(LogContents logContents) {
		if (pauseTL.get() != null) return;
		if (getLogger().isInfoEnabled()) {
			AccessLogPropCollectorManager.collect();
			if (isExclude()) return;
			if (getLogger().isTraceEnabled()) {
				// Details are requested only at trace level, so toDetails() is never called when
				// trace is off.
				List<String> dtl = logContents.toDetails();
				if (dtl == null || dtl.isEmpty()) {
					log0(logContents.toLog());
				} else {
					// Example: toLog() returning "x" and details [a, b] become the arguments [x,
					// a, b].
					logDetails(logContents.toLog(), dtl.toArray(new String[dtl.size()]));
				}
			} else {
				log0(logContents.toLog());
			}
		}
	}

	private void log0(String log) {
		// A null or empty message calls info with the pattern alone instead of passing an empty
		// argument.
		if (Strings.isNullOrEmpty(log)) {
			getLogger().info(getValue());
		} else {
			getLogger().info(getValue(), log);
		}
	}

	private void logDetails(String log, String[] dtls) {
		// The message goes first so it takes the first argument position, with the details
		// following in their original order; a null message becomes "" below.
		String[] logs = new String[dtls.length + 1]; // +1 for log
		logs[0] = log == null ? "" : log;
		System.arraycopy(dtls, 0, logs, 1, dtls.length);
		// The cast makes the array the varargs argument list rather than one Object argument.
		getLogger().info(getValue(), (Object[]) logs);
	}

	private void logDetails(String[] logs) {
		// Writes "" into the caller's array when its first element is null; null or empty arrays
		// are passed through unchanged.
		if (logs != null && logs.length > 0 && logs[0] == null) logs[0] = "";
		getLogger().info(getValue(), (Object[]) logs);
	}

	/**
	 * ロガーのオンオフを一時的に切り替えます。<br>
	 * 効果を確実にするためにfinallyでの{@link #resume()}実行を推奨します。
	 * @see #resume()
	 */
	@Deprecated
	public static void pause() {
		// Counts nesting per thread: the first call stores 1 and a nested call 2; each resume()
		// takes one off.
		pauseTL.set(Optional.fromNullable(pauseTL.get()).or(0) + 1);
	}

	/**
	 * {@link #pause()}でオフにしたロガーをオンに切り戻します。
	 */
	public static void resume() {
		pauseTL.set(pauseTL.get() - 1);
		// At zero the value is removed, which is what re-enables logging, since the log methods
		// test only for null.
		if (pauseTL.get() <= 0) pauseTL.remove();
	}

	/**
	 * 例外からスタックトレースを抜き出すユーティリティメソッドです。<br>
	 * {@link LogContents#toDetails()}の戻り値として使用します。<br>
	 * 戻り値のList&lt;String&gt;はすでにList.toStringで出力可能な形式となっています。
	 * @param t スタックトレース抜き出し対象の例外
	 * @return スタックトレース文字列リスト
	 */
	public static List<String> stackTrace(Throwable t) {
		// One entry per stack frame from StackTraceElement.toString(); the exception message and
		// its causes are not included.
		List<String> stack = Lists.newLinkedList();
		for (StackTraceElement st : t.getStackTrace()) {
			stack.add(st.toString());
		}
		return stack;
	}

	/**
	 * このプロセスがアクセスログ出力対象外かを判定します。
	 * @return 対象外の場合true
	 */
	public static boolean isExclude() {
		// Called by every log method after property collection; the answer comes entirely from the
		// configured excluder.
		return excuder.isExclude();
	}

	/**
	 * 指定された属性名がアクセスログ出力対象外かを判定します。
	 * @param propName 属性名
	 * @return 対象外の場合true
	 */
	public static boolean isExclude(String propName) {
		return excuder.isExclude(propName);
	}

}
