package jp.co.ixdenix.swak.bizinfr.exception;

import jp.co.ixdenix.swak.bizinfr.configuration.Item;
import jp.co.ixdenix.swak.core.exception.Continuable;

/**
 * <p>
 * <B>业务逻辑异常</B>
 * </p>
 * 
 * <pre>
 * 	処理ロジックで一般的に引っかかってくるエラー的な例外
 *	画面上からの処理続行に支障があり、該当JSPのテンプレートが表示される
 *	実装者が発行可能。
 * </pre>
 * 
 */
public class BizLogicException extends BizException implements Continuable {

  /** シリアルバージョン */
  private static final long serialVersionUID = 20130222L;

  /**
   * 构造子。
   * 
   * @param pMessageId 消息 id。
   */
  public BizLogicException(String pMessageId) {
    // Calls passing only a message id resolve here and not to the varargs constructors.
    super(pMessageId);
  }

  /**
   * 构造子。
   * 
   * @param pMessageId 消息 id。
   * @param pArguments 引数。
   */
  public BizLogicException(String pMessageId, String... pArguments) {
    // Passing a bare null as the second argument matches both the String... and Item...
    // constructors and does not compile; cast it to pick one.
    super(pMessageId, pArguments);
  }

  /**
   * 构造子。
   * 
   * @param pMessageId 消息 id。
   * @param pRowNo 行番号。リスト項目でエラーが発生した場合のみ使用します。
   * @param pArguments 引数。
   */
  public BizLogicException(String pMessageId, int pRowNo, String... pArguments) {
    // A call with only an id and a row number matches both this and the Item... constructor and is
    // ambiguous; add a typed empty array to choose.
    super(pMessageId, pRowNo, pArguments);
  }

  /**
   * 构造子。
   * 
   * @param pMessageId 消息 id。
   * @param pItemIds 項目定義 id の配列。
   */
  public BizLogicException(String pMessageId, Item... pItemIds) {
    super(pMessageId, pItemIds);
  }

  /**
   * 构造子。
   * 
   * @param pMessageId 消息 id。
   * @param pRowNo 行番号。リスト項目でエラーが発生した場合のみ使用します。
   * @param pItemIds 項目定義 id の配列。
   */
  public BizLogicException(String pMessageId, int pRowNo, Item... pItemIds) {
    super(pMessageId, pRowNo, pItemIds);
  }

  /**
   * 构造子。
   * 
   * @param pMessageId 消息 id。
   * @param pItemIds 項目定義 id の配列。
   * @param pArguments 引数。
   */
  public BizLogicException(String pMessageId, Item[] pItemIds, String... pArguments) {
    super(pMessageId, pItemIds, pArguments);
  }

  /**
   * 构造子。
   * 
   * @param pMessageId 消息 id。
   * @param pRowNo 行番号。リスト項目でエラーが発生した場合のみ使用します。
   * @param pItemIds 項目定義 id の配列。
   * @param pArguments 引数。
   */
  public BizLogicException(String pMessageId, int pRowNo, Item[] pItemIds, String... pArguments) {
    super(pMessageId, pRowNo, pItemIds, pArguments);
  }

  /**
   * 构造子。
   * 
   * @param collector メッセージコレクター。
   */
  public BizLogicException(ErrorMessageCollector collector) {
    // Used by ErrorMessageCollector.throwBizLogicException; the collected messages are copied into
    // the exception.
    super(collector);
  }
}
