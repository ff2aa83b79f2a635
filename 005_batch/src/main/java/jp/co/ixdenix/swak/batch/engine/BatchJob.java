/*
 * Serializable record of one batch job's state, which the client receives from the jobs and
 * jobstate commands. The definition, job ID and command line arrive by field injection, while
 * start and end times, the running flag and the warning status are set through setters by other
 * code. Interruption is cooperative: interrupt only raises a flag that the running code must poll
 * through isInterrupted.
 */
package jp.co.ixdenix.swak.batch.engine;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.inject.Inject;
import javax.inject.Named;

import jp.co.ixdenix.swak.batch.annotation.BatchScoped;

/**
 * バッチジョブ Bean.
 * <p>
 * バッチジョブを管理するBean。
 *
 */
@BatchScoped
public class BatchJob implements Serializable {
  private static final long serialVersionUID = -8775528994620509089L;

  @Inject
  private BatchDef batchDef;

  @Inject
  @Named("batchJobId")
  private String batchJobId;

  @Inject
  @Named("commandLine")
  private String commandLine;

  private Date startTime = null;
  private Date endTime   = null;

  /**
   * Volatile, unlike the other fields, so a flag raised by interrupt on one thread is seen by a
   * job polling isInterrupted on another.
   */
  private volatile boolean interrupted = false;

  private boolean running = false;

  /**
   * Zero means no warning; clearWarningStatus restores this value.
   */
  private int warningStatus = 0;

  /** 日付表記 */
  private static final String DATE_FOARMAT = "yyyy/MM/dd HH:mm:ss.SSS";

  /**
   * バッチ起動定義情報の取得
   *
   * @return バッチ起動定義情報
   */
  public BatchDef getBatchDef() {
    return batchDef;
  }

  /**
   * バッチジョブ ID の取得します。
   * @return バッチジョブ ID
   */
  public String getBatchJobId() {
    return batchJobId;
  }

  /**
   * コマンドライン文字列を返します。
   * @return コマンドライン
   */
  public String getCommandLine() {
    return commandLine;
  }

  /**
   * このバッチジョブが開始した時刻を返します。
   *
   * @return バッチ起動時刻
   */
  public Date getStartTime() {
    return startTime;
  }

  @Deprecated
  public void setStartTime(Date startTime) {
    this.startTime = startTime;
  }

  /**
   * このバッチジョブが終了（予定）の時刻を返します。
   * まだ起動されていない場合は <code>null</code>。
   *
   * @return バッチ終了時刻
   */
  public Date getEndTime() {
    return endTime;
  }


  @Deprecated
  public void setEndTime(Date endTime) {
    this.endTime = endTime;
  }

  /**
   * バッチジョブが中断中かを返します。
   *
   * @return バッチが中断中の場合は  {@literal true}
   */
  public boolean isInterrupted() {
    return interrupted;
  }

  /**
   * バッチジョブを中断します。
   */
  public void interrupt() {
    interrupted = true;
  }

  /**
   * バッチ定義が実行中かを返します。
   *
   * @return 実行中なら {@literal true}
   */
  public boolean isRunning() {
    return running;
  }

  /**
   * ワーニング終了ステータスを返します。
   * @return 警告終了ステータス
   */
  public int getWarningStatus() {
    return warningStatus;
  }

  public void setWarningStatus(int status) {
    this.warningStatus = status;
  }

  /**
   * ワーニング終了ステータスをクリアします。
   */
  public void clearWarningStatus() {
    warningStatus = 0;
  }

  /*
   * (非 Javadoc)
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    // Requires an injected batchDef, since its batch ID is read directly. A new SimpleDateFormat
    // is made on each call because that class is not thread-safe. A missing time prints as bare
    // null, while a set one prints quoted in the DATE_FOARMAT pattern.
    return String.format(
        "BatchJob@%s { batchId:'%s', batchJobId:'%s', running:%s, warningStatus:%s, startTime:%s, endTime:%s, cmdLine:'%s' }",
        Integer.toHexString(hashCode()),
        getBatchDef().getBatchId(),
        getBatchJobId(),
        isRunning(),
        Integer.toString(warningStatus),
        getStartTime() == null ? "null" : "'" + new SimpleDateFormat(DATE_FOARMAT).format(getStartTime()) + "'",
        getEndTime() == null ? "null" : "'" + new SimpleDateFormat(DATE_FOARMAT).format(getEndTime()) + "'",
        commandLine);
  }

  public void setRunning(boolean running) {
    this.running = running;
  }
}
