/*
 * Command that only requests a server shutdown. It is registered with multiplex false and is a
 * singleton, so every call uses the same instance. The wait loop in main performs the actual stop.
 */
package jp.co.ixdenix.swak.batch.command;

import javax.inject.Inject;
import javax.inject.Singleton;

import jp.co.ixdenix.swak.batch.Server;
import jp.co.ixdenix.swak.batch.annotation.Command;

/**
 * Batch Server をシャットダウンする。<br/>
 * <b>多重ランチは許可しない。</b>
 *
 */
@Command(multiplex = false)
@Singleton
public class Shutdown {

	@Inject
	private Server server;

	/**
	 * シャットダウンを要求する。<br/>
	 * <span style="color:red">注意 ： </span><b>このメソッドを呼び出しても、シャットダウンするわけではない。</b>
	 * また、ジョブの停止は行わない。
	 *
	 */
	public void execute() {
		// Only clears the running flag; jobs already running are left to finish.
		server.requestShutdown();
	}
}
