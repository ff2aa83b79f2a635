/*
 * Sets up and tears down the per-job context around a batch run. begin opens the JPA unit of work,
 * starts BatchScope with the job info, binds parameter values when a parameter class is set, and
 * registers the BatchJob with the Manager singleton, which throws MultiplexBatchException for a
 * forbidden duplicate. end must follow begin on the same thread: it removes the job and then
 * always ends the scope, ends the unit of work and clears the thread-local context. Both methods
 * synchronize on the Lifecycle instance.
 */
package jp.co.ixdenix.swak.batch.engine;

import com.google.inject.persist.UnitOfWork;

import javax.inject.Inject;

import jp.co.ixdenix.swak.batch.exception.MultiplexBatchException;
import jp.co.ixdenix.swak.batch.inject.scope.BatchScope;
import jp.co.ixdenix.swak.batch.service.BatchJobInfo;
import jp.co.ixdenix.swak.core.inject.SWAKInjector;
import jp.co.ixdenix.swak.core.thread.ThreadLocalContext;
import jp.co.ixdenix.swak.util.bean.BeanUtil;

/**
 * バッチ処理起動時のライフサイクルを管理します。
 *
 */
public class Lifecycle {

  /** JPA-EntityManager */
  @Inject
  private UnitOfWork unitOfWork;

  /**
   * バッチ処理開始イベント処理
   *
   * @param batchJobInfo バッチ起動情報
   * @exception MultiplexBatchException バッチは既に起動中
   */
  public synchronized void begin(BatchJobInfo batchJobInfo) throws MultiplexBatchException {

    // JPA-EntityManagerを作成
    unitOfWork.begin();

    // Coreのバッチオブジェクトスコープ開始
    BatchScope.begin(batchJobInfo);

    // バッチパラメータのバインド
    if (batchJobInfo.getBatchParamClass() != null) {
      // Runs after BatchScope.begin, so the injector lookups for the parameter bean and the job
      // happen inside the new scope.
      BeanUtil.copyNotNullProperties(
          SWAKInjector.getInstance(batchJobInfo.getBatchParamClass()),
          batchJobInfo.getBatchParam());
    }

    // バッチ実行情報をバッチマネージャに登録
    Manager batchManager = SWAKInjector.getInstance(Manager.class);
    // end looks the job up again and removes it by batch job ID, so that lookup has to resolve to
    // the job registered here.
    BatchJob batchJob = SWAKInjector.getInstance(BatchJob.class);
    batchManager.register(batchJob);
  }

  /**
   * バッチ処理終了イベント処理
   */
  public synchronized void end() {
    // The finally block releases the scope, the unit of work and the thread-local even when the
    // lookup or removal throws.
    try {
      // バッチ実行情報をバッチマネージャから削除
      Manager batchManager = SWAKInjector.getInstance(Manager.class);
      BatchJob batchJob = SWAKInjector.getInstance(BatchJob.class);
      batchManager.remove(batchJob);
    } finally {
      // Coreのバッチオブジェクトスコープ終了
      BatchScope.end();
      // JPA-EntityManager解放
      unitOfWork.end();
      // スレッドローカルをリセット
      ThreadLocalContext.remove();
    }
  }
}
