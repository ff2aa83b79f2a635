package jp.co.ixdenix.swak.batch.exception;

/**
 * コネクト失敗例外
 */
public class ConnectFailedException extends BatchException {

  /** Serial Version UID. */
  private static final long serialVersionUID = 1094764570676654704L;

  /**
   * コンストラクタ
   * @param cause 原因例外
   */
  public ConnectFailedException(Throwable cause){
    // Fixed message; the connection error is kept as the cause.
    super("Can not connect to BatchServer.", cause);
  }

}
