package jp.co.ixdenix.swak.batch.exception;

/**
 * バッチ多重起動例外
 *
 */
public class MultiplexBatchException extends BatchException {

  /** Serial Version UID. */
  private static final long serialVersionUID = 20121220L;

  /**
   * コンストラクタ.
   * @param batchId バッチID
   */
  public MultiplexBatchException(String batchId) {
    // The batch ID appears only in the message; there is no getter.
    super("このバッチは多重起動できません。batchId=" + batchId);
  }
}
