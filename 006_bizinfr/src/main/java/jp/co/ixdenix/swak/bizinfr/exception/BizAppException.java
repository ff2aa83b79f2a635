package jp.co.ixdenix.swak.bizinfr.exception;

/**
 * <p>
 * <B>アプリケーション業務例外</B>
 * </p>
 * 
 * <pre>
 *  業務的な問題が発生し、業務継続しない時にスローする業務実装例外。
 * </pre>
 * 
 */
public class BizAppException extends BizException {

  private static final long serialVersionUID = 20130222L;

  /**
   * コンストラクタ
   * 
   * @param pMessageId メッセージID
   * @param pArguments メッセージ引数
   * @throws ExNullArgumentException pMessageId が NULL の場合
   */
  public BizAppException(String pMessageId, String... pArguments) {
    // A null pMessageId raises ExNullArgumentException in BizException; the arguments may be
    // empty.
    super(pMessageId, pArguments);
  }

  /**
   * コンストラクタ
   * 
   * @param t 原因例外
   * @param pMessageId メッセージID
   * @param pArguments メッセージ引数
   */
  public BizAppException(Throwable t, String pMessageId, String... pArguments) {
    super(t, pMessageId, pArguments);
  }
}
