package jp.co.ixdenix.swak.bizinfr.exception;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.collect.Iterables;

import jp.co.ixdenix.swak.bizinfr.configuration.Item;
import jp.co.ixdenix.swak.bizinfr.message.Message;
import jp.co.ixdenix.swak.bizinfr.message.Messages;
import jp.co.ixdenix.swak.bizinfr.message.NoScopedMessages;
import jp.co.ixdenix.swak.core.exception.ExNullArgumentException;
import jp.co.ixdenix.swak.core.exception.Messageable;
import jp.co.ixdenix.swak.core.inject.SWAKInjector;

/**
 * 业务例外基类。
 */
public abstract class BizException extends RuntimeException implements Messageable {

  /** シリアルバージョン */
  private static final long serialVersionUID = 20130222L;

  /** メッセージ */
  private Messages messages = SWAKInjector.getInstance(NoScopedMessages.class);

  /**
   * 构造子。
   * 
   * @param pMessageId 消息 id。
   */
  public BizException(String pMessageId) {
    // The casts pick the Item[]/String[] constructor; a bare null here would be ambiguous between
    // overloads.
    this(pMessageId, -1, (Item[]) null, (String[]) null);
  }

  /**
   * 构造子。
   * 
   * @param t 原因异常。
   * @param pMessageId 消息 id。
   */
  public BizException(Throwable t, String pMessageId) {
    this(t, pMessageId, -1, (Item[]) null, (String[]) null);
  }

  /**
   * 构造子。
   * 
   * @param pMessageId 消息 id。
   * @param pArguments 引数。
   */
  public BizException(String pMessageId, String... pArguments) {
    // Row number -1 is used throughout for "no specific row".
    this(pMessageId, -1, null, pArguments);
  }

  /**
   * 构造子。
   * 
   * @param t 原因异常。
   * @param pMessageId 消息 id。
   * @param pArguments 引数。
   */
  public BizException(Throwable t, String pMessageId, String... pArguments) {
    this(t, pMessageId, -1, null, pArguments);
  }

  /**
   * 构造子。
   * 
   * @param pMessageId 消息 id。
   * @param pRowNo 行番号。リスト項目でエラーが発生した場合のみ使用します。
   * @param pArguments 引数。
   */
  public BizException(String pMessageId, int pRowNo, String... pArguments) {
    this(pMessageId, pRowNo, null, pArguments);
  }

  /**
   * 构造子。
   * 
   * @param pMessageId 消息 id。
   * @param pItemIds 項目定義 id の配列。
   */
  public BizException(String pMessageId, Item... pItemIds) {
    this(pMessageId, -1, pItemIds, (String[]) null);
  }

  /**
   * 构造子。
   * 
   * @param pMessageId 消息 id。
   * @param pRowNo 行番号。リスト項目でエラーが発生した場合のみ使用します。
   * @param pItemIds 項目定義 id の配列。
   */
  public BizException(String pMessageId, int pRowNo, Item... pItemIds) {
    this(pMessageId, pRowNo, pItemIds, (String[]) null);
  }

  /**
   * 构造子。
   * 
   * @param pMessageId 消息 id。
   * @param pItemIds 項目定義 id の配列。
   * @param pArguments 引数。
   */
  public BizException(String pMessageId, Item[] pItemIds, String... pArguments) {
    this(pMessageId, -1, pItemIds, pArguments);
  }

  /**
   * 构造子。
   * 
   * @param pMessageId 消息 id。
   * @param pRowNo 行番号。リスト項目でエラーが発生した場合のみ使用します。
   * @param pItemIds 項目定義 id の配列。
   * @param pArguments 引数。
   */
  public BizException(String pMessageId, int pRowNo, Item[] pItemIds, String... pArguments) {

    // The messages field is already initialized when this runs, because field initializers run
    // before the constructor body.
    if (pMessageId == null) {
      throw new ExNullArgumentException("messageId");
    }

    messages.add(new Message(0, null, pMessageId, pRowNo, pItemIds, pArguments));
  }

  /**
   * 构造子。
   * 
   * @param t 原因异常。
   * @param pMessageId 消息 id。
   * @param pRowNo 行番号。リスト項目でエラーが発生した場合のみ使用します。
   * @param pItemIds 項目定義 id の配列。
   * @param pArguments 引数。
   */
  public BizException(Throwable t, String pMessageId, int pRowNo, Item[] pItemIds, String... pArguments) {

    // Only the Throwable constructors record a cause; the others leave it unset.
    super(t);

    if (pMessageId == null) {
      throw new ExNullArgumentException("messageId");
    }

    messages.add(new Message(0, null, pMessageId, pRowNo, pItemIds, pArguments));
  }

  /**
   * 构造子。
   * 
   * @param collector メッセージコレクター。
   */
  public BizException(ErrorMessageCollector collector) {
    // Copies whatever the collector holds at this moment. An empty collector yields an exception
    // with no messages and an empty getMessage.
    messages.addAll(collector);
  }

  /*
   * (非 Javadoc)
   * 
   * @see java.lang.Throwable#getMessage()
   */
  @Override
  public String getMessage() {
    // One line per message, joined with the platform line separator. For example, two messages
    // give "m1", the separator, then "m2".
    return Joiner.on(System.getProperty("line.separator")) //
        .join(Iterables.transform(messages, new Function<Message, String>() {
          @Override
          public String apply(Message message) {
            return message.toString();
          }
        }));
  }

  /*
   * (非 Javadoc)
   * 
   * @see jp.co.ixdenix.swak.core.exception.Messageable#getMessages()
   */
  @Override
  public Messages getMessages() {
    return messages;
  }
}
