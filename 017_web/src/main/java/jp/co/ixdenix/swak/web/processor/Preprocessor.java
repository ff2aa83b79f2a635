/*
 * Runs before the chain commands: it touches the user session manager with false, then calls the
 * perform hook that subclasses override. Any throwable from perform is written to the access log
 * as an action failure and then rethrown, with checked throwables wrapped in a RuntimeException so
 * callers only see unchecked ones.
 */
package jp.co.ixdenix.swak.web.processor;

import com.google.common.base.Strings;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import jp.co.ixdenix.swak.core.accesslog.AccessLog;
import jp.co.ixdenix.swak.core.accesslog.LogContents;
import jp.co.ixdenix.swak.web.auth.UserSessionManager;

@Singleton
public class Preprocessor {

	@Inject
	private UserSessionManager userSessionManager;

	/**
	 * 処理を実行します。<br>
	 */
	public final void execute() {
		this.userSessionManager.touch(false);
		// 本クラスを継承した各クラスが準備した処理を実行
		try {
			this.perform();
		} catch (Throwable exception) {
			accessLog(exception);
			// 例外発生時のエラー処理をここで実施する。
			if (exception instanceof RuntimeException) {
				throw (RuntimeException) exception;
			} else {
				throw new RuntimeException(exception);
			}
		}
		return;
	}

	/**
	 * サブクラスで前処理を実装します。<br>
	 */
	protected void perform() {
	};

	/**
	 * An InvocationTargetException is unwrapped one level. The summary is the simple class name
	 * plus ": message" when the message is non-empty, e.g. "IllegalStateException: bad id", or
	 * just "IllegalStateException" when it is empty or null.
	 */
	private static void accessLog(final Throwable exception) {
		AccessLog.ActionFailure.log(new LogContents() {
			@Override
			public String toLog() {
				Throwable t = exception instanceof InvocationTargetException ? exception.getCause()
						: exception;
				return t.getClass().getSimpleName() + (Strings.isNullOrEmpty(t.getMessage()) ? ""
						: ": " + t.getMessage());
			}

			@Override
			public List<String> toDetails() {
				Throwable t = exception instanceof InvocationTargetException ? exception.getCause()
						: exception;
				return AccessLog.stackTrace(t);
			}
		});
	}

}
