package jp.co.ixdenix.swak.batch.exception;

/**
 * バッチサービス実行例外.
 * <p>バッチサービスの実行中断を意味する業務例外。</p>
 */
public class BatchServiceException extends BatchException {
  /** Serial Version UID. */
  private static final long serialVersionUID = 1380320082523081944L;

  /**
   * コンストラクタ.
   *
   * @param throwable スロー例外
   */
  public BatchServiceException(Throwable throwable) {
    // Signals that the service stopped on purpose; the throwable is handed on as is.
    super(throwable);
  }
}
