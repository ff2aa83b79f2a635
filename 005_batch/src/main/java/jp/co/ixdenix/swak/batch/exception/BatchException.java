package jp.co.ixdenix.swak.batch.exception;

/**
 * バッチ例外の基底クラス。
 * <p>バッチサーバからクライアントへ直列化して返される検査例外。</p>
 */
public class BatchException extends Exception {

  /** Serial Version UID. */
  private static final long serialVersionUID = 1L;

  /**
   * コンストラクタ
   * @param message 例外メッセージ
   */
  public BatchException(String message) {
    super(message);
  }

  /**
   * コンストラクタ
   * @param cause 原因例外
   */
  public BatchException(Throwable cause) {
    super(cause);
  }

  /**
   * コンストラクタ
   * @param message 例外メッセージ
   * @param cause 原因例外
   */
  public BatchException(String message, Throwable cause) {
    super(message, cause);
  }
}
