/*
 * Keeps one object per Guice key for each thread. scope wraps a creator in a provider that looks
 * in a per-thread map, creating and storing the object the first time a thread asks for it. The
 * map is a ThreadLocal registered with ThreadLocalContext in the static initializer, and put adds
 * other objects under a class-name-plus-hash key. end should be called when a thread's work
 * finishes: it logs every stored entry, closes those that are Closeable and then removes the
 * thread's map, so the next lookup starts empty; begin does nothing.
 */
package jp.co.ixdenix.swak.core.inject.scope;

import com.google.common.base.Strings;
import com.google.inject.Key;
import com.google.inject.Provider;
import com.google.inject.Scope;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Singleton;

import jp.co.ixdenix.swak.core.aop.TraceInterceptor;
import jp.co.ixdenix.swak.core.inject.annotation.ExcludeTraceLog;
import jp.co.ixdenix.swak.core.logger.LoggerFactory;
import jp.co.ixdenix.swak.core.thread.ThreadLocalContext;

import org.slf4j.Logger;

/**
 * スレッドスコープを管理するクラスです。
 */
@Singleton
public class ThreadScope implements Scope {

    /** スレッドスコープのシングルトンインスタンス */
    public static final Scope instance = new ThreadScope();

    /** ロガー */
    private static final Logger log = LoggerFactory.getLogger(ThreadScope.class);

    /**
     * スレッドごとに一意なスレッドスコープの属性オブジェクトを生成するクラスです。
     */
    @ExcludeTraceLog
    private static class ThreadScopeAttributes extends ThreadLocal<Map<String, Object>> {
        /** {@inheritDoc} */
        @Override
        protected Map<String, Object> initialValue() {
            // Each thread gets its own new HashMap on its first get and again after remove, so the
            // map needs no locking.
            return new HashMap<String, Object>();
        }

        /** {@inheritDoc} */
        @Override
        public void remove() {
            super.remove();
        }

    }

    /** ThreadScope の属性値 */
    static final ThreadScopeAttributes tlScopeAttributes;

    static {
        // ThreadLocalContext に登録したものを取り出して使う
        ThreadLocalContext.put(ThreadScope.class, new ThreadScopeAttributes());
        // The cast requires ThreadLocalContext.get to return a ThreadScopeAttributes for this
        // class, as the line above registers one.
        tlScopeAttributes = (ThreadScopeAttributes) ThreadLocalContext.get(ThreadScope.class);
    }

    /** ThreadScope に紐づくオブジェクトの Provider */
    private static class ThreadScopedObjectProvider implements Provider<Object> {

        /** スレッドスコープ内にキャッシュしている際のキー */
        private String keyName;

        /** 生成元の Provider */
        private Provider<?> creator;

        /**
         * コンストラクタ
         * @param pKey
         * @param pCreator
         */
        ThreadScopedObjectProvider(Key<?> pKey, Provider<?> pCreator) {
            // The key's string form is the map key, so Keys with equal strings share one cached
            // object within a thread.
            this.keyName = pKey.toString();
            this.creator = pCreator;
        }

        /** {@inheritDoc} */
        public Object get() {
            Object result;
            // containsKey is tested instead of checking for null, so a null returned by the
            // creator is cached too, and the creator runs at most once per key per thread until
            // end clears the map.
            if (tlScopeAttributes.get().containsKey(keyName)) {
                result = tlScopeAttributes.get().get(keyName);
            } else {
                result = creator.get();
                tlScopeAttributes.get().put(keyName, result);
            }
            return result;
        }

        /** {@inheritDoc} */
        public String toString() {
            return String.format("%s[%s]", creator, ThreadScope.instance);
        }
    }

    /**
     * コンストラクタ
     */
    private ThreadScope() {
    }

    /** {@inheritDoc} */
    @SuppressWarnings("unchecked")
    public <T> Provider<T> scope(final Key<T> key, final Provider<T> creator) {
        log.trace("◇ ThreadScope # scope({}, {})", key, creator);
        // The cast is unchecked because the provider is typed to Object; it returns whatever the
        // creator produces for this key.
        return (Provider<T>) new ThreadScopedObjectProvider(key, creator);
    }

    /**
     * 指定されたオブジェクトを格納して指定されたオブジェクトを返します
     * @param obj 格納するオブジェクト
     * @return 格納したオブジェクト
     * @param <T> 格納するオブジェクトの型
     */
    public <T> T put(T obj) {
        // The key is the class name, "@" and the hex hash code; for the String "abc" (hash 96354)
        // it is java.lang.String@17862. Two objects of one class with equal hash codes replace
        // each other.
        tlScopeAttributes.get().put(obj.getClass().getName() + "@" + Integer.toHexString(obj.hashCode()), obj);
        return obj;
    }

    /**
     * スレッドスコープの開始処理を行います。
     */
    public void begin() {
    }

    /**
     * スレッドスコープの終了処理を行います。
     */
    public void end() {
        try {
            // The longest key length is found first so that each logged key can be padded to line
            // up the values. An empty map leaves it at 0.
            int maxLength = 0;
            for (String key : tlScopeAttributes.get().keySet()) {
                if (maxLength < key.length()) {
                    maxLength = key.length();
                }
            }
            log.trace("▽ Thread [{}]'s @ThreadScoped values", Thread.currentThread().getName());
            // Raising the nesting level indents the entry lines through LoggerFactory's
            // editMessage; the finally below lowers it again even when a close throws.
            TraceInterceptor.incrementNestingLevel();
            RuntimeException closeFailure = null;
            try {
                for (Map.Entry<String, Object> entry : tlScopeAttributes.get().entrySet()) {
                    Object tlObj = entry.getValue();
                    log.trace("{} : {}",
                            Strings.padEnd(entry.getKey(), maxLength, ' ')
                            , entry.getValue());
                    // The framework Closeable is tested first because it extends java.io.Closeable
                    // and its close declares no IOException. A RuntimeException thrown from either
                    // close leaves the loop at once, and later entries are not closed.
                    if (tlObj instanceof jp.co.ixdenix.swak.core.lang.Closeable) {
                        ((jp.co.ixdenix.swak.core.lang.Closeable) tlObj).close();
                    } else if (tlObj instanceof java.io.Closeable) {
                        try {
                            ((java.io.Closeable) tlObj).close();
                        } catch (IOException e) {
                            // A failing close() does not end the loop; the first failure is
                            // thrown after all entries are closed. The outer finally still
                            // clears the map.
                            if (closeFailure == null) {
                                closeFailure = new RuntimeException(e);
                            }
                        }
                    }
                }
                // Only the first IOException is rethrown, wrapped in a RuntimeException, after
                // every entry has been visited.
                if (closeFailure != null) {
                    throw closeFailure;
                }
            } finally {
                TraceInterceptor.decrementNestingLevel();
                log.trace("△ All @ThreadScoped values are removed.");
            }
        } finally {
            // スレッドから注入された属性値をクリーンナップ
            tlScopeAttributes.remove();
        }
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        return "ThreadScope.THREAD_SCOPE";
    }
}
