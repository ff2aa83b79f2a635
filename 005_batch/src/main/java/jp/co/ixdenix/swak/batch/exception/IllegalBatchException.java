package jp.co.ixdenix.swak.batch.exception;

/**
 * バッチ不正状態例外
 */
public class IllegalBatchException extends BatchException {
  /** Serial Version UID. */
  private static final long serialVersionUID = 20121220L;

  /**
   * コンストラクタ
   * @param cause 原因例外
   */
  public IllegalBatchException(Throwable cause) {
    // Parent of the batch ID and parameter exceptions, so catching this type covers both.
    super(cause);
  }

  /**
   * コンストラクタ
   * @param message 例外メッセージ
   */
  public IllegalBatchException(String message) {
    super(message);
  }

  /**
   * コンストラクタ
   * @param message 例外メッセージ
   * @param cause 原因例外
   */
  public IllegalBatchException(String message, Throwable cause) {
    super(message, cause);
  }
}
