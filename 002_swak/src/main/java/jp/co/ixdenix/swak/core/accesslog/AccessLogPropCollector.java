package jp.co.ixdenix.swak.core.accesslog;

/**
 * アクセスログに MDC 経由で情報を提供させるためのインタフェースです。<br>
 * 実装クラスを {@link AccessLogPropCollectorManager}へ登録すれば、
 * アクセスログ出力時に値が存在しない属性について{@link #collect()}が呼び出されます。<br>
 * MDC はスレッドごとに値を保持するため、独自スレッドからアクセスログを出力する場合などは
 * 期待していた値を取得できない可能性があります。
 * そのような場合は {@link AccessLogProp#setTemporary(String)}で明示的に値を設定してください。
 * 一時的に設定した値は{@link AccessLogProp#remove()}、または
 * {@link AccessLogPropCollectorManager#removeTemporary()}で削除できます。<br>
 * <strong>限定された場合以外ではTemporary系は使わずに{@link AccessLogProp#set(String)}を利用すること！</strong>
 */
public interface AccessLogPropCollector {

	/**
	 * このCollectorが収集するAccessLogPropを取得します。<br>
	 * 実装例<br>
	 * <code>
	 * private ReturnType target = ReturnType.hoge;<br>
	 * public Iterable&lt;AccessCollectoredProp&gt; props() {<br>
	 *     return Lists.newArrayList(AccessCollectoredProp.NAME);<br>
	 *     //あるいは<br>
	 *     if (target == ReturnType.hoge) {<br>
	 *         return Lists.newArrayList(AccessCollectoredProp.NAME);<br>
	 *     }<br>
	 *     return EMPTY<br>
	 * }
	 * </code>
	 * @return 収集対象プロパティのリスト
	 */
	Iterable<? extends AccessLogProp> props();

	/**
	 * {@link AccessLog}利用時に<b>同期的に起動される</b>値収集メソッドです。<br>
	 * 特殊な条件の場合のみ{@link AccessLogProp#setTemporary}を利用して値を書き込んでください。<br>
	 * 収集済みかどうかの判定は呼び出し側で行われるため、このメソッドでは値の書き込みだけを記述してください。
	 */
	void collect();

}
