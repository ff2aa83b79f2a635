package jp.co.ixdenix.swak.batch.exception;

/**
 * 引数不正例外.
 */
public class ArgumentsException extends BatchException {

  /** Serial Version UID. */
  private static final long serialVersionUID = 1L;

  /**
   * コンストラクタ.
   * @param message 例外message
   */
  public ArgumentsException(String message){
    // Only a message is kept; no cause is attached.
    super(message);
  }

}
