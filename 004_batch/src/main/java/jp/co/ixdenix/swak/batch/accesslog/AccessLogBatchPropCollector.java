/*
 * Supplies access-log properties during batch execution: props reports a fixed set of four
 * properties, and collect sets values from the batch scope. When no BatchJob is in scope, as for a
 * command request, fixed values are set through setTemporary. Otherwise the values come from the
 * injected batch method, job and credentials.
 */
package jp.co.ixdenix.swak.batch.accesslog;

import com.google.common.collect.Sets;

import java.lang.reflect.Method;

import jp.co.ixdenix.swak.auth.Credentials;
import jp.co.ixdenix.swak.batch.engine.BatchJob;
import jp.co.ixdenix.swak.batch.inject.scope.BatchScope;
import jp.co.ixdenix.swak.core.accesslog.AccessLogProp;
import jp.co.ixdenix.swak.core.accesslog.AccessLogPropCollector;
import jp.co.ixdenix.swak.core.inject.SWAKInjector;

/**
 * アクセスログプロパティコレクタ（バッチ用）
 *
 */
public class AccessLogBatchPropCollector implements AccessLogPropCollector {
    /**
     * One fixed set shared by every instance; being a HashSet, its iteration order is not defined.
     */
    private static final Iterable<AccessLogProp> props = Sets.newHashSet(
            AccessLogProp.SessionId,
            AccessLogProp.RequestId,
            AccessLogProp.ActionId,
            AccessLogProp.EventId);

    @SuppressWarnings("unchecked")
    @Override
    public Iterable<? extends AccessLogProp> props() {
        return props;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void collect() {
        BatchScope scope = SWAKInjector.getInstance(BatchScope.class);
        // コマンドからのリクエスト
        if (!scope.contains(BatchJob.class)) {
            // No job in the batch scope: constant identifiers are set through setTemporary rather
            // than set.
            AccessLogProp.ActionId.setTemporary("jp.co.ixdenix.swak.batch");
            AccessLogProp.EventId.setTemporary("init");
            AccessLogProp.RequestId.setTemporary("BatchSystemInfr");
            AccessLogProp.SyoriUserId.setTemporary("BatchSystem");
        } else {
            // The action id is the declaring class name of the method bound as batchMethod, and
            // the event id is that method's name, for example x.y.Foo and execute.
            AccessLogProp.ActionId.set(
                    SWAKInjector.getInstance(Method.class, "batchMethod")
                        .getDeclaringClass().getName());
            AccessLogProp.EventId.set(
                    SWAKInjector.getInstance(Method.class, "batchMethod")
                        .getName());
            AccessLogProp.RequestId.set(
                    SWAKInjector.getInstance(BatchJob.class).
                        getBatchJobId());
            AccessLogProp.SyoriUserId.set(
                    SWAKInjector.getInstance(Credentials.class)
                        .getUsername());
        }
    }
}
