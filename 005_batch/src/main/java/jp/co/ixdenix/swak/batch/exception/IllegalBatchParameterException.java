package jp.co.ixdenix.swak.batch.exception;

/**
 * バッチ起動パラメータ不正例外
 */
public class IllegalBatchParameterException extends IllegalBatchException {
  /** Serial Version UID. */
  private static final long serialVersionUID = 20121220L;

  /**
   * コンストラクタ
   * @param batchCommandLine バッチ起動時のコマンドライン
   */
  public IllegalBatchParameterException(String batchCommandLine) {
    // The command line goes only into the message; it is not stored in a field.
    super("batch command=" + batchCommandLine);
  }

  /**
   * コンストラクタ
   * @param batchCommandLine バッチ起動時のコマンドライン
   * @param cause 原因例外
   */
  public IllegalBatchParameterException(String batchCommandLine, Throwable cause) {
    super("batch command=" + batchCommandLine, cause);
  }

}
