package jp.co.ixdenix.swak.bizinfr.exception;

import com.google.common.collect.ImmutableList;

import java.util.Collections;
import java.util.List;

import jp.co.ixdenix.swak.bizinfr.configuration.Item;
import jp.co.ixdenix.swak.bizinfr.message.Message;
import jp.co.ixdenix.swak.bizinfr.message.Messages;

/**
 * <p>
 * <B>エラーメッセージコレクター</B>
 * </p>
 * 
 * <pre>
 * 	エラーメッセージをまとめて返すためのコレクター。
 * 
 *	メッセージが存在する場合、メッセージを含んだ BizLogicException をスローできる。
 * </pre>
 * 
 */
public class ErrorMessageCollector extends Messages {

  /** シリアルバージョン */
  private static final long serialVersionUID = -9150103021623998902L;

  /**
   * メッセージリストを返す
   * 
   * @return メッセージリスト
   */
  public List<Message> getMessages() {
    // Returns a snapshot, so messages added later do not appear in the returned list.
    return Collections.unmodifiableList(ImmutableList.copyOf(this));
  }

  /**
   * メッセージを追加する
   * 
   * @param message メッセージオブジェクト
   */
  private void addMessage(Message message) {
    add(message);
  }

  /**
   * メッセージを追加する
   * 
   * @param messageId メッセージID
   */
  public void addMessage(String messageId) {
    // Row -1 means the message is tied to no row, the same convention BizException uses.
    addMessage(new Message(0, null, messageId, -1, null, null));
  }

  /**
   * メッセージを追加する
   * 
   * @param messageId メッセージID
   * @param items 項目
   */
  public void addMessage(String messageId, Item... items) {
    addMessage(new Message(0, null, messageId, -1, items, null));
  }

  /**
   * メッセージを追加する
   * 
   * @param messageId メッセージID
   * @param messageArgs メッセージ引数
   */
  public void addMessage(String messageId, String... messageArgs) {
    addMessage(new Message(0, null, messageId, -1, null, messageArgs));
  }

  /**
   * メッセージを追加する
   * 
   * @param messageId メッセージID
   * @param items 項目
   * @param messageArgs メッセージ引数
   */
  public void addMessage(String messageId, Item[] items, String... messageArgs) {
    addMessage(new Message(0, null, messageId, -1, items, messageArgs));
  }

  /**
   * メッセージを追加する
   * 
   * @param messageId メッセージID
   * @param rowNo エラーが表示される行番号
   */
  public void addMessage(String messageId, int rowNo) {
    // The exact (String, int) signature lets addMessage(id, 3) resolve here instead of to the
    // ambiguous varargs overloads.
    addMessage(new Message(0, null, messageId, rowNo, null, null));
  }

  /**
   * メッセージを追加する
   * 
   * @param messageId メッセージID
   * @param rowNo エラーが表示される行番号
   * @param items 項目
   */
  public void addMessage(String messageId, int rowNo, Item... items) {
    addMessage(new Message(0, null, messageId, rowNo, items, null));
  }

  /**
   * メッセージを追加する
   * 
   * @param messageId メッセージID
   * @param rowNo エラーが表示される行番号
   * @param messageArgs メッセージ引数
   */
  public void addMessage(String messageId, int rowNo, String... messageArgs) {
    addMessage(new Message(0, null, messageId, rowNo, null, messageArgs));
  }

  /**
   * メッセージを追加する
   * 
   * @param messageId メッセージID
   * @param rowNo エラーが表示される行番号
   * @param items 項目
   * @param messageArgs メッセージ引数
   */
  public void addMessage(String messageId, int rowNo, Item[] items, String... messageArgs) {
    addMessage(new Message(0, null, messageId, rowNo, items, messageArgs));
  }

  /**
   * コレクターにメッセージが存在するかチェックする
   * 
   * @return true:存在する false:存在しない
   */
  public boolean exists() {
    // True when at least one message has been added.
    return size() > 0;
  }

  /**
   * メッセージが存在する場合、メッセージを含んだ BizLogicException を投げる
   * 
   * @throws BizLogicException
   */
  public void throwBizLogicException() throws BizLogicException {

    // Does nothing when empty, so it can be called unconditionally after validation. The collector
    // keeps its messages after throwing and can still be reused.
    if (exists()) {
      throw new BizLogicException(this);
    }

  }
}
