/*
 * Runs one batch job by marking the injected BatchJob as running, getting an instance of the
 * injected method's declaring class from the injector and invoking that method with no arguments.
 * startBatchJob checks and flags the job before the call, and endBatchJob in the finally block
 * records the end time, clears the flag and logs either a plain end entry or the failure with its
 * stack trace. Exceptions thrown by the batch method are unwrapped from InvocationTargetException
 * before they are rethrown and logged.
 */
package jp.co.ixdenix.swak.batch.engine;

import com.google.common.base.Strings;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import jp.co.ixdenix.swak.core.accesslog.AccessLog;
import jp.co.ixdenix.swak.core.accesslog.LogContents;
import jp.co.ixdenix.swak.core.inject.SWAKInjector;
import jp.co.ixdenix.swak.date.BizDate;

/**
 * バッチを実行します。
 *
 */
public class Executor {

  @Inject
  private BatchJob batchJob;

  @Inject
  @Named("batchMethod")
  private Method batchMethod;

  /**
   * 対象のバッチを実行します。
   *
   * @return バッチ クラス実行メソッドの返値
   * @throws Throwable
   *             バッチ処理の開始時または実行中に例外が発生した場合
   */
  public Serializable execute() throws Throwable {

    // Stays null on a normal return, so endBatchJob logs a plain end entry; each catch block sets
    // it before rethrowing.
    Throwable throwable = null;

    try {

      startBatchJob();

      // バッチクラスのインスタンスをインジェクタから取得する
      Object batch = SWAKInjector.getInstance(batchMethod.getDeclaringClass());

      // バッチを実行（バッチクラスに実装されたバッチ処理を実行）
      return (Serializable) batchMethod.invoke(batch);

    } catch (InvocationTargetException e) {
      // Unwraps the reflection wrapper so the caller and the end log see the exception thrown by
      // the batch method itself.
      Throwable cause = e.getCause();
      throwable = cause;
      throw cause;
    } catch (Throwable e) {
      throwable = e;
      throw e;
    } finally {
      // バッチ処理の終了
      endBatchJob(throwable);
    }
  }

  /**
   * バッチ処理開始します。
   *
   * @throws IllegalStateException バッチIDが未設定、またはバッチ処理がすでに開始済みの場合
   */
  private void startBatchJob() {

    // チェック
    if ( Strings.isNullOrEmpty(batchJob.getBatchDef().getBatchId())) {
      throw new IllegalStateException("batchId is null.");
    }

    // Only one run per BatchJob instance may be active; the running flag is the guard.
    if (batchJob.isRunning()) {
      throw new IllegalStateException(
          "batch { batchJobId=" + batchJob.getBatchJobId() + " } is already started.");
    }

    batchJob.setStartTime(BizDate.getSystemDate().getTime());
    // Set only after both checks pass, so a failed start leaves the job not running.
    batchJob.setRunning(true);

    // ログ出力
    AccessLog.BatchBegin.log(new String[] { batchJob.getCommandLine() });
  }

  /**
   * バッチ処理終了します。
   *
   * @param exception 例外が発生していた場合
   */
  private void endBatchJob(final Throwable exception) {

    // Reached from the finally block even when startBatchJob threw before setting the flag; in
    // that case nothing is logged.
    if (!batchJob.isRunning()) {
      return;
    }

    batchJob.setEndTime(BizDate.getSystemDate().getTime());
    batchJob.setRunning(false);

    // ロギング
    if (exception != null) {
      AccessLog.BatchEnd.log(new LogContents() {
        @Override
        public String toLog() {
          // Unwraps again in case an InvocationTargetException reaches this method directly;
          // execute already strips one level.
          Throwable t = exception instanceof InvocationTargetException
              ? exception.getCause()
              : exception;
          // Gives, for example, "IllegalStateException: batchId is null." or only the simple class
          // name when the message is null or empty.
          return t.getClass().getSimpleName() + (Strings.isNullOrEmpty(t.getMessage()) ? "" : ": " + t.getMessage());
        }

        @Override
        public List<String> toDetails() {
          Throwable t = exception instanceof InvocationTargetException
              ? exception.getCause()
              : exception;
          return AccessLog.stackTrace(t);
        }
      });
    } else {
      // An empty array logs the end entry with no contents, marking a successful run.
      AccessLog.BatchEnd.log(new String[0]);
    }
  }
}
