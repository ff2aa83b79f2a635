/*
 * Implements a Guice scope that caches instances per thread between begin and end. begin creates
 * the thread's map and stores the job's command line, each scoped provider looks up and fills that
 * map by the binding key's string, and end discards it. Outside begin and end, scoped lookups
 * return null rather than creating anything.
 */
package jp.co.ixdenix.swak.batch.inject.scope;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.inject.Key;
import com.google.inject.Provider;
import com.google.inject.Scope;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Singleton;

import jp.co.ixdenix.swak.batch.service.BatchJobInfo;
import jp.co.ixdenix.swak.core.inject.annotation.ExcludeTraceLog;
import jp.co.ixdenix.swak.core.logger.LoggerFactory;

import org.slf4j.Logger;

/**
 * 機能要求実行毎のスコープを制御する。
 *
 * <p>機能要求の実行開始と終了を指定する。
 *
 */
@Singleton
@ExcludeTraceLog
public class BatchScope implements Scope {
    /**
     * サービススコープ内で Null をキャッシュするための Enum。
     *
     * <p>プロバイダが null を返した場合も未生成と区別してキャッシュするため、Enum を格納する
     */
    enum NullObject {
        NULL_INSTANCE
    }

    private static final Logger logger = LoggerFactory.getLogger(BatchScope.class);

    public static final Scope INSTANCE = new BatchScope();

    /** サービス処理のリクエスト毎のコンテキスト */
    final static ThreadLocal<Map<String, Object>> context = new ThreadLocal<Map<String, Object>>();

    /** コンストラクタ。 */
    BatchScope() {
    }

    /**
     * コンテキストのインスタンスを生成する。
     *
     * <p>呼び出し元で {@link #end} での解放が必要。
     */
    public static void begin(final BatchJobInfo batchJobInfo) {
        // The map lives in a ThreadLocal, so jobs on different threads never share instances;
        // begin and end must run on the job's own thread.
        if (context.get() == null) {
            context.set(new HashMap<String, Object>());
        } else {
            logger.warn("multiple begin.");
        }
        // Runs on every begin, so a repeated begin overwrites the command line but keeps instances
        // already cached.
        context.get().put("commandLine", batchJobInfo.toCommandLine());
    }

    /** コンテキストのインスタンスを解放する。 */
    public static void end() {
        // Removing the value leaves this thread with no map, so the next begin starts empty and a
        // reused thread keeps nothing from the previous job.
        context.remove();
    }

    /** @see com.google.inject.Scope#scope(com.google.inject.Key, com.google.inject.Provider) */
    @Override
    public <T> Provider<T> scope(final Key<T> key, final Provider<T> creator) {
        // Entries are keyed by the Key's string form, so bindings that differ only in annotation,
        // such as @Named("batchId") and @Named("batchJobId"), get separate entries.
        final String name = key.toString();
        return new Provider<T>() {
            private final Logger log = LoggerFactory.getLogger(BatchScope.class.getName() + ".scopedProvider");

            @Override
            @SuppressWarnings("unchecked")
            public T get() {
                if (context.get() == null) {
                    log.warn("Out of BatchScope (key={}).", key);
                    // スコープ外からの呼び出しでは例外をスローせずに null を返す。
                    return null;
                }
                final Object obj = context.get().get(name);
                if (NullObject.NULL_INSTANCE == obj) {
                    return null;
                }
                // A missing entry reads as null, so the creator runs once per scope; later calls
                // return the cached object, or null through NULL_INSTANCE.
                T t = (T) obj;
                if (t == null) {
                    t = creator.get();
                    // Null をキャッシュするためのダミーインスタンスに置き換える
                    context.get().put(name, t != null ? t : NullObject.NULL_INSTANCE);
                }
                return t;
            }

            @Override
            public String toString() {
                return String.format("%s[%s]", creator, BatchScope.INSTANCE);
            }
        };
    }

    /** @see java.lang.Object#toString() */
    @Override
    public String toString() {
        return getClass().getName() + ".INSTANCE";
    }

    /**
     * コマンドラインを取得する。
     *
     * @return コマンドライン
     */
    public String getCommandLine() {
        // Reads the plain "commandLine" entry written by begin, not an entry keyed by a binding.
        return (String) context.get().get("commandLine");
    }

    /**
     * 指定したインスタンスがコンテキストに存在するか確認する。
     *
     * @param bind バインドするインスタンス
     */
    public boolean contains(final Class<?> bind) {
        return Optional.fromNullable(context.get()).transform(new Function<Map<String, Object>, Boolean>() {
            @Override
            public Boolean apply(final Map<String, Object> scopedValueMap) {
                // Matches only an unannotated binding of the class, since Key.get(bind) carries no
                // annotation; it is true once that binding was provided in this scope, even if it
                // yielded null.
                return scopedValueMap.containsKey(Key.get(bind).toString());
            }
        }).or(Boolean.FALSE);
    }
}
