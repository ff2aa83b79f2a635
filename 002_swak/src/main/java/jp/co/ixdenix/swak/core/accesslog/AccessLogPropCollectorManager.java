/*
 * Keeps a shared map from each AccessLogProp to the collector that supplies it, filled through
 * addCollector. Work outside registration runs on a copy of the map, so collectors run without
 * holding its lock and concurrent registration cannot disturb iteration. collect asks a collector
 * only for props that have no MDC value yet, and only during the running phase.
 */
package jp.co.ixdenix.swak.core.accesslog;

import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import jp.co.ixdenix.swak.core.inject.SWAKInjector;

public class AccessLogPropCollectorManager {

	/**
	 * One collector per prop: registering another collector for the same prop replaces the earlier
	 * one.
	 */
	static final Map<AccessLogProp, AccessLogPropCollector> props = new HashMap<AccessLogProp, AccessLogPropCollector>();

	public static void addCollector(AccessLogPropCollector collector) {
		synchronized (props) {
			for (AccessLogProp prop : collector.props()) {
				props.put(prop, collector);
			}
		}
	}

	private static Map<AccessLogProp, AccessLogPropCollector> snapshot() {
		synchronized (props) {
			return new HashMap<AccessLogProp, AccessLogPropCollector>(props);
		}
	}

	public static Collection<AccessLogPropCollector> getCollectors() {
		synchronized (props) {
			// A set removes duplicates when one collector covers several props.
			return Collections.unmodifiableCollection(Sets.newHashSet(props.values()));
		}
	}

	/**
	 * アクセスログ属性を収集します。<br>
	 * 実行フェーズ中のみ、値が存在しない属性について登録済みのCollectorで収集します。
	 */
	public static void collect() {
		if(!SWAKInjector.isRunningPhase()) return;

		Map<AccessLogProp, AccessLogPropCollector> current = snapshot();
		for (AccessLogProp prop : current.keySet()) {
			// A collector covering two missing props is called once for each of them.
			if (prop.contains()) continue;
			current.get(prop).collect();
		}
	}

	/**
	 * 含まれるLogPropのうち、一時的にセットされた場合はそれをクリアします。
	 */
	public static void removeTemporary() {
		for (AccessLogProp prop : snapshot().keySet()) {
			if (prop.contains()) {
				prop.removeTemporary();
			}
		}
	}

	/**
	 * 含まれるLogPropをすべてクリアします。<br>
	 * 内部的に MDC をクリアします。つまりCollectorが設定したものやSetした属性も削除されます。
	 */
	public static void clear() {
		for (AccessLogProp prop : snapshot().keySet()) {
			if (prop.contains()) {
				prop.remove();
			}
		}
		// Clears the whole MDC of the thread, so values set outside these props are removed as
		// well.
		AccessLogProp.clear();
	}

}
