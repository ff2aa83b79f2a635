/*
 * Names the per-thread values that access log entries carry and stores each one in the SLF4J MDC
 * under its own key. Values set with setTemporary are also recorded in a per-thread set of keys,
 * so removeTemporary deletes only those and leaves values stored with set alone. clear wipes the
 * whole MDC of the thread together with that record.
 */
package jp.co.ixdenix.swak.core.accesslog;

import java.util.HashSet;
import java.util.Set;

import jp.co.ixdenix.swak.core.classification.StringValuedEnum;

import org.slf4j.MDC;

/**
 * アクセスログに記録させる値を管理するクラスです。<br>
 * 値の格納先は{@link MDC}であるため、スレッドがそのまま格納スコープになります。<br>
 * 収集可能にするアクセスログ属性には、インターフェース {@link AccessLogPropCollector}
 * を実装し、{@link AccessLogPropCollectorManager#addCollector(AccessLogPropCollector)}で登録してください。
 * {@link AccessLogPropCollectorManager}はログ属性ごとに収集元を記録します。
 * ログ出力時に{@link #contains()}で対象のプロパティが存在するかを調べ、
 * 存在しない場合に限り登録済みのCollectorで値の収集を行います。
 * 値の収集の失敗を防止するため、コレクターの処理ではExceptionは握りつぶすようにしてください。<br>
 * publicにしてありますができるだけフレームワークに任すようにしてください。
 */
public class AccessLogProp extends StringValuedEnum<AccessLogProp> {

	private static final long serialVersionUID = 3248781244946160480L;

	/** slf4j-mdcで使用するキー. */
	public final static String MDC_KEY_SYORI_USER_ID = "SyoriUserId";
	public final static String MDC_KEY_IP_ADDRESS = "IpAddress";
	public final static String MDC_KEY_SESSION_ID = "SessionId";
	public final static String MDC_KEY_TRANSACTION_ID = "TransactionId";
	public final static String MDC_KEY_REQUEST_ID = "RequestId";
	public final static String MDC_KEY_ACTION_ID = "ActionId";
	public final static String MDC_KEY_EVENT_ID = "EventId";
	public static final String MDC_KEY_LOG_KIND_CD="LogKindCd";

	public static final AccessLogProp SyoriUserId = new AccessLogProp(MDC_KEY_SYORI_USER_ID);
	public static final AccessLogProp IpAddress = new AccessLogProp(MDC_KEY_IP_ADDRESS);
	public static final AccessLogProp SessionId = new AccessLogProp(MDC_KEY_SESSION_ID);
	public static final AccessLogProp TransactionId = new AccessLogProp(MDC_KEY_TRANSACTION_ID);
	public static final AccessLogProp RequestId = new AccessLogProp(MDC_KEY_REQUEST_ID);
	public static final AccessLogProp ActionId = new AccessLogProp(MDC_KEY_ACTION_ID);
	public static final AccessLogProp EventId = new AccessLogProp(MDC_KEY_EVENT_ID);

	protected AccessLogProp(String pMdcKey) {
		super(pMdcKey);
	}

	/**
	 * The MDC keys of the props set temporarily on this thread.
	 */
	private static final ThreadLocal<Set<String>> temporary = new ThreadLocal<Set<String>>() {
		// Gives each thread its own empty set, so temporary marks never leak between threads.
		@Override
		protected Set<String> initialValue() {
			return new HashSet<String>();
		}
	};

	/**
	 * True only when the MDC holds a non-null value for this key; collectors are skipped for such
	 * props.
	 */
	public boolean contains() {
		return get() != null;
	}

	public void set(String pValue) {
		MDC.put(getValue(), pValue);
	}
	public String get() {
		return MDC.get(getValue());
	}
	/**
	 * Also drops the temporary mark, so a value later stored with set() is not removed by
	 * removeTemporary().
	 */
	public void remove() {
		MDC.remove(getValue());
		temporary.get().remove(getValue());
	}

	/**
	 * A later set() on the same key does not clear this mark, so removeTemporary() still removes
	 * that value.
	 */
	public void setTemporary(String pValue) {
		set(pValue);
		temporary.get().add(getValue());
	}
	public void removeTemporary() {
		// Removes only a prop that was set temporarily.
		if (temporary.get().contains(getValue())) remove();
	}

	/**
	 * Clears every MDC entry on this thread, including keys not defined here, and discards the
	 * temporary set.
	 */
	static void clear() {
		MDC.clear();
		temporary.remove();
	}

}
