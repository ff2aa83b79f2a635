package jp.co.ixdenix.swak.batch.exception;

/**
 * バッチ起動例外
 */
public class BatchInvocationException extends BatchException {
  /** Serial Version UID. */
  private static final long serialVersionUID = 2012690014456887439L;

  /**
   * コンストラクタ
   * @param throwable 捕捉例外
   */
  public BatchInvocationException(Throwable throwable){
    // Only the caught throwable is passed on, with no message of its own.
    super(throwable);
  }
}
