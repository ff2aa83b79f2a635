package jp.co.ixdenix.swak.batch.exception;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * バッチ割込例外
 */
public class BatchInterruptedException extends RuntimeException {
  /** Serial Version UID. */
  private static final long serialVersionUID = 20121220L;

  /** バッチ機能ID */
  private String batchId = null;

  /** バッチジョブID */
  private String batchJobId = null;

  /**
   * コンストラクタ
   * @param batchId バッチ機能ID
   * @param batchJobId バッチジョブID
   */
  @Inject
  public BatchInterruptedException(@Named("batchId") String batchId, @Named("batchJobId")String batchJobId) {
    // Unchecked, unlike the other batch exceptions here. The message embeds both IDs so a printed
    // message alone identifies the interrupted job.
    super("batchId=" + batchId + ", batchJobId=" + batchJobId);

    this.batchId = batchId;
    this.batchJobId = batchJobId;
  }

  /**
   * バッチ機能IDを取得します。
   * @return バッチ機能ID
   */
  public String getBatchId(){
    return batchId;
  }

  /**
   * バッチジョブIDを取得します。
   * @return バッチジョブID
   */
  public String getBatchJobId(){
    return batchJobId;
  }
}
