/*
 * Runs a piece of code inside a JPA transaction. It begins the transaction, passes the entity
 * manager to the code, and commits if the transaction is still active afterwards; on any throwable
 * it rolls back and rethrows. Two entry points create a fresh closeable entity manager from
 * ExDBFactory and close it when done, one of them returning the function's result.
 * runInBizLogicTransaction instead uses the injected entity manager and leaves it open. With trace
 * logging on, the connection id is logged and the trace nesting level is raised for the duration.
 */
package jp.co.ixdenix.swak.db;

import com.google.common.base.Function;
import com.google.inject.persist.jpa.JpaExceptionHandler;

import java.sql.Connection;

import jp.co.ixdenix.swak.core.aop.TraceInterceptor;
import jp.co.ixdenix.swak.core.inject.SWAKInjector;
import jp.co.ixdenix.swak.core.logger.LoggerFactory;
import jp.co.ixdenix.swak.core.util.function.Consumer;
import jp.co.ixdenix.swak.db.jdbc.driver.SwakJdbcDriver;

import org.slf4j.Logger;

/**
 * トランザクションを実行します
 */
public class ExDBTransactional {

    /** ロガー */
    private static final Logger log = LoggerFactory.getLogger(ExDBTransactional.class);

    /**
     * インスタンス化禁止
     */
    private ExDBTransactional() {
    }

    /**
     * トランザクションを実行します
     *
     * @param runner トランザクストランコード
     */
    public static void run(final TransactionalCode runner) {
        // try-with-resources closes the new entity manager even when the code or the commit
        // throws.
        try (final CloseableExDBEntityManager entityManager = SWAKInjector.getInstance(ExDBFactory.class)
                .createExDBEntityManager()) {
            run(entityManager, runner);
        }
    }

    /**
     * ビジネストランザクション用インタフェースからトランザクションを実行します
     * エンティティマネージャーはcloseしません。
     *
     * @param runner トランザクストランコード
     */
    public static void runInBizLogicTransaction(final TransactionalCode runner) {
        // The injected ExDBEntityManager is not closed here; whatever scope supplied it keeps it.
        run(SWAKInjector.getInstance(ExDBEntityManager.class), runner);
    }

    /**
     * トランザクションを実行します
     *
     * @param entityManager エンティティマネージャー
     * @param runner トランザクストランコード
     */
    private static void run(ExDBEntityManager entityManager, final TransactionalCode runner) {
        // JPA's begin throws IllegalStateException when a transaction is already active, so calls
        // cannot be nested on the same entity manager.
        entityManager.getTransaction().begin();
        if (log.isTraceEnabled()) {
            // The JDBC connection is fetched only for this trace message, so it is not touched
            // when tracing is off.
            final Connection connection = entityManager.getJDBCConnection();
            log.trace("▽ ExDBTransactional#run(TransactionalCode) : connection = {}", SwakJdbcDriver.getObjectId(connection));
            // Raised here and lowered in finally under the same trace check, so each raise is
            // paired with a lower even when the code throws.
            TraceInterceptor.incrementNestingLevel();
        }
        try {
            runner.accept(entityManager);
            // The code may commit or roll back by itself; the isActive check then skips a second
            // commit, which JPA rejects with IllegalStateException.
            if (entityManager.getTransaction().isActive())
                entityManager.getTransaction().commit();
        } catch (final Throwable thr) {
            // Rollback is skipped when the transaction is no longer active, for example after a
            // failed commit has already ended it.
            if (entityManager.getTransaction().isActive())
                entityManager.getTransaction().rollback();
            // JpaExceptionHandler.ifThrowHaitaException sees the throwable after rollback; if it
            // returns normally, the original throwable is rethrown unchanged.
            JpaExceptionHandler.ifThrowHaitaException(thr);
            // Java's precise rethrow allows a caught Throwable to be rethrown without a throws
            // clause, since the code's accept declares no checked exceptions.
            throw thr;
        } finally {
            if (log.isTraceEnabled()) {
                TraceInterceptor.decrementNestingLevel();
                log.trace("△");
            }
        }
    }

    /**
     * トランザクションを実行します
     *
     * @param <T> 戻り値のタイプ
     * @param runner トランザクストランコード
     * @return 戻り値
     */
    public static <T> T run(final TransactionalFunction<T> runner) {
        // Same sequence as the private run, written out again so the function's result can be
        // returned; the entity manager is closed after the commit.
        try (final CloseableExDBEntityManager entityManager = SWAKInjector.getInstance(ExDBFactory.class)
                .createExDBEntityManager()) {
            entityManager.getTransaction().begin();
            if (log.isTraceEnabled()) {
                final Connection connection = entityManager.getJDBCConnection();
                log.trace("▽ ExDBTransactional#run(Function) : connection = {}", SwakJdbcDriver.getObjectId(connection));
                TraceInterceptor.incrementNestingLevel();
            }
            try {
                final T result = runner.apply(entityManager);
                if (entityManager.getTransaction().isActive())
                    entityManager.getTransaction().commit();
                // The result is returned only after the commit succeeds; a failed commit goes to
                // the catch block, and nothing is returned.
                return result;
            } catch (final Throwable thr) {
                if (entityManager.getTransaction().isActive())
                    entityManager.getTransaction().rollback();
                JpaExceptionHandler.ifThrowHaitaException(thr);
                throw thr;
            } finally {
                if (log.isTraceEnabled()) {
                    TraceInterceptor.decrementNestingLevel();
                    log.trace("△");
                }
            }
        }
    }

    /**
     * トランザクションコード
     *
     */
    public interface TransactionalCode extends Consumer<ExDBEntityManager> {

        /**
         * 実行します。
         *
         * @param entityManager ExDBエンティティマネージャー
         */
        @Override
        void accept(ExDBEntityManager entityManager);
    }

    /**
     * トランザクションファンクション
     *
     * @param <T> 戻り値のタイプ
     */
    public interface TransactionalFunction<T> extends Function<ExDBEntityManager, T> {

        /**
         * 実行します。
         *
         * @param entityManager ExDBエンティティマネージャー
         * @return 戻り値
         */
        @Override
        T apply(ExDBEntityManager entityManager);
    }
}
