/*
 * Keeps a registry of running BatchJob instances keyed by batch job ID in a ConcurrentHashMap,
 * shared across threads as a singleton. register enforces the single-run rule by scanning for
 * another job with the same batch ID, remove and get work by job ID, interrupt targets one job,
 * and abort interrupts every job whose definition has the given batch ID.
 */
package jp.co.ixdenix.swak.batch.engine;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;

import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Singleton;

import jp.co.ixdenix.swak.batch.exception.MultiplexBatchException;
import jp.co.ixdenix.swak.core.inject.annotation.ExcludeTraceLog;

/**
 * バッチのマネージャ
 *
 */
@Singleton
@ExcludeTraceLog
public class Manager {

  /** バッチ実行情報の一覧 */
  private Map<String, BatchJob> batchJobs = new ConcurrentHashMap<>();

  /**
   * バッチ実行情報をバッチマネージャに登録します。
   *
   * @param batchJob バッチ実行情報
   * @throws MultiplexBatchException 二重起動エラー
   */
  public void register(final BatchJob batchJob) throws MultiplexBatchException {
    // 二重起動禁止
    if (!batchJob.getBatchDef().isMultiplex()) {
      // For example, with batch ID "B01" already running as job "J1", registering job "J2" for
      // "B01" throws unless the definition allows multiplexing.
      if (contains(batchJob.getBatchDef().getBatchId())) {
        throw new MultiplexBatchException(batchJob.getBatchDef().getBatchId());
      }
    }
    // A job with an already registered batch job ID replaces the earlier entry.
    batchJobs.put(batchJob.getBatchJobId(), batchJob);
  }

  /**
   * バッチマネージャに登録されたバッチ実行情報を削除します。
   *
   * @param batchJob バッチ実行情報
   */
  public void remove(BatchJob batchJob) {
    // Does nothing when the job ID is not registered.
    batchJobs.remove(batchJob.getBatchJobId());
  }

  /**
   * バッチ実行情報の取得
   *
   * @param batchJobId バッチジョブID
   * @return 該当するバッチ実行情報
   */
  public BatchJob get(final String batchJobId) {
    // Returns null when no job with this ID is registered.
    return batchJobs.get(batchJobId);
  }

  /**
   * 指定されたバッチジョブID（batchJobId）のバッチをインタラプトします。
   *
   * @param batchJobId バッチジョブID
   */
  public void interrupt(final String batchJobId) {
    BatchJob batchJob = batchJobs.get(batchJobId);
    if (batchJob != null) {
      batchJob.interrupt();
    }
  }

  /**
   * バッチ実行情報の取得
   *
   * @return バッチ実行情報の一覧
   */
  public Iterable<BatchJob> peek() {
    // Returns a live view of the map's values; iterating it while jobs are added or removed does
    // not throw ConcurrentModificationException.
    return batchJobs.values();
  }

  /**
   * 指定されたバッチID（batchId）のバッチをインタラプトします。
   *
   * @param batchId バッチID
   */
  public void abort(final String batchId) {
    // Unlike interrupt, this matches on batch ID, so every concurrent run of a multiplexed batch
    // is interrupted.
    for (Entry<String, BatchJob> entry : batchJobs.entrySet()) {
      BatchJob batchJob = entry.getValue();
      if (batchJob.getBatchDef().getBatchId().equals(batchId)) {
        batchJob.interrupt();
      }
    }
  }

  /**
   * バッチ実行中か否か
   *
   * @param batchId バッチID
   * @return バッチ実行中の場合、TRUE
   */
  public boolean contains(final String batchId) {
    // Iterables.any stops at the first job whose definition has this batch ID; it returns false
    // for an empty registry.
    return Iterables.any(this.peek(), new Predicate<BatchJob>() {
      @Override
      public boolean apply(BatchJob batchJob) {
        if (batchJob.getBatchDef().getBatchId().equals(batchId)) {
          return true;
        }
        return false;
      }
    });
  }

}
