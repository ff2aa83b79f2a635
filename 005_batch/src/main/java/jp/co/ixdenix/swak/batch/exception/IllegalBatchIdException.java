package jp.co.ixdenix.swak.batch.exception;

/**
 * バッチID不正例外
 */
public class IllegalBatchIdException extends IllegalBatchException {

  /** Serial Version UID. */
  private static final long serialVersionUID = 20121220L;

  /** バッチID */
  private String batchId = null;

  /**
   * コンストラクタ.
   * @param psBatchId バッチID
   */
  public IllegalBatchIdException(String psBatchId) {
    // The ID goes into both the message and a field, so handlers need not parse text.
    super("batchId=" + psBatchId);
    this.batchId = psBatchId;
  }

  /**
   * バッチIDを取得します。
   * @return バッチID
   */
  public String getBatchId(){
    return batchId;
  }
}
