/*
 * Runs after all chain commands: it touches the user session manager with true, where Preprocessor
 * passes false, and then writes a trace line.
 */
package jp.co.ixdenix.swak.web.processor;

import javax.inject.Inject;
import javax.inject.Singleton;

import jp.co.ixdenix.swak.web.auth.UserSessionManager;

import org.slf4j.Logger;

@Singleton
public class Postprocessor {

	/** ログ */
	@Inject
	private static Logger log;

	/** ユーザーセッションマネージャー */
	@Inject
	private UserSessionManager userSessionManager;

	/**
	 * 処理を実行します。<br>
	 */
	public void execute() {
		this.userSessionManager.touch(true);
		log.trace("◇ All chain commands finished.");
	}

}
