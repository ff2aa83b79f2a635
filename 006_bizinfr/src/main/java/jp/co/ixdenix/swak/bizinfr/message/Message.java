/*
 * A business message built either from a message ID with arguments or from direct text, plus a
 * group, a row number and related items. Its kind comes from the ID's first letter, but any
 * non-empty direct text makes it an error. The hash is computed once in the constructor and equals
 * uses it to reject mismatches early. toString builds the display text once and caches it: it
 * collects row, item and argument parameters and passes them to the injected MessageBuilder.
 */
package jp.co.ixdenix.swak.bizinfr.message;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;

import java.io.Serializable;

import jp.co.ixdenix.swak.bizinfr.configuration.Item;
import jp.co.ixdenix.swak.core.inject.SWAKInjector;
import jp.co.ixdenix.swak.core.resource.ResourceUtil;
import jp.co.ixdenix.swak.util.ArrayUtil;
import jp.co.ixdenix.swak.util.ObjectUtil;
import jp.co.ixdenix.swak.util.message.MessageBuilder;

/**
 * 業務用の通知メッセージを表します。<br>
 * 業務用のメッセージは、以下の2種類の構成のいずれかで作成されます。<br>
 * 種類1：メッセージIDとパラメータを指定する業務メッセージ構成<br>
 * 種類2：直接文を指定する業務メッセージ構成<br>
 * 種類1の業務メッセージは、メッセージID イニシャル(1文字目)により
 * メッセージ種類を判定します。<br>
 * * 'E'始まり：エラー<br>
 * * 'W'始まり：警告<br>
 * * 'I'始まり：情報<br>
 * * 'Q'始まり：問い合わせ<br>
 * 種類2の直接文を指定した業務メッセージは、エラーとして扱います。<br>
 * <p>
 */
public class Message implements Serializable {

    private static final long serialVersionUID = 2380907381837629813L;

    /** デフォルト業務メッセージグループID 0 */
    public static final int DEFAULT_GROUP = 0;

    /** 行番号を指定しないことを表す値 -1 */
    public static final int NO_ROW_NUMBER = -1;

    /** 項目指定なしを表す空の項目配列 */
    public static final Item[] EMPTY_ITEMS = new Item[0];

    private final int group;

    private final String directMessage;

    private final String messageId;

    private final int rowNo;

    private final Serializable[] messageArgs;

    private final Item[] items;

    /**
     * The cached combination of all fields, set once at construction so that hashCode and the
     * early check in equals need no recomputation.
     */
    private final int hashCode;

    //toString用
    private transient String message = null;

    /**
     * Messageインスタンスを生成します。
     * @param group グループID
     * @param directMessage 直接メッセージ
     * @param messageId メッセージID
     * @param rowNo 行番号
     * @param items 項目リスト
     * @param messageArgs メッセージ引数
     */
    public Message(int group, String directMessage, String messageId, int rowNo, Item[] items, Serializable[] messageArgs) {
        this.group = group;
        this.directMessage = directMessage;
        this.messageId = messageId;
        this.rowNo = rowNo;
        this.messageArgs = messageArgs;
        this.items = items;
        // XOR of each field's hash. Example: group 1 with rowNo 1 gives 1^1=0, the same as group 0
        // with rowNo 0. Such collisions only cost speed, because equals still compares every
        // field.
        this.hashCode =
                group ^
                        ObjectUtil.hashCode(directMessage) ^
                        ObjectUtil.hashCode(messageId) ^
                        rowNo ^
                        ArrayUtil.hashCode(messageArgs) ^
                        ArrayUtil.hashCode(items);
    }

    /**
     * メッセージのハッシュコードを返します。
     * @return ハッシュコード
     */
    @Override
    public int hashCode() {
        return hashCode;
    }

    /**
     * メッセージの等価性を比較します。
     * @param obj 比較対象
     * @return 一致の場合 true いずれかの項目が不一致の場合 false
     */
    @SuppressWarnings("rawtypes")
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        } else if (obj == this) {
            return true;
        } else if (obj instanceof Message == false) {
            return false;
        }
        //以下は 比較対象がMessageの場合

        //ハッシュコードが違う場合は不一致
        if (hashCode() != obj.hashCode()) {
            return false;
        }

        // Past the hash check, fields are compared in order: the int group and row first, then the
        // two strings, then the argument and item arrays.
        Message otherMsg = (Message) obj;
        if (getGroup() != otherMsg.getGroup()) {
            return false;
        }
        if (getRowNo() != otherMsg.getRowNo()) {
            return false;
        }

        //直接メッセージの比較
        if (ObjectUtil.equals(getDirectMessage(), otherMsg.getDirectMessage()) == false) {
            return false;
        }

        //messageIdの比較
        if (ObjectUtil.equals(getMessageId(), otherMsg.getMessageId()) == false) {
            return false;
        }

        //エラーメッセージfmtのフィールド値設定値
        if (ArrayUtil.equals(getMessageArgs(), otherMsg.getMessageArgs()) == false) {
            return false;
        }

        //チェック対象フィールド
        return ArrayUtil.equals(getItems(), otherMsg.getItems());
    }

    /**
     *  メッセージをログ出力用の文字列に変換します。
     *  @return 業務メッセージの文字列
     */
    public String toString() {

        // Built on the first call only. The cache field is transient, so after deserialization it
        // is null and the text is rebuilt from the fields.
        if (message == null) {

            ImmutableMap.Builder<String, Object> messagParamBuilder = ImmutableMap.builder();

            //業務メッセージに展開するパラメータを生成
            if (getRowNo() >= 0) {
                // Shown 1-based: rowNo 0 becomes row-index 1. NO_ROW_NUMBER (-1) adds no row-index
                // parameter.
                messagParamBuilder.put("row-index", getRowNo() + 1);
            }

            for (int i = 0; i < getItems().length; i++) {
                // Only items with an error resource key add a parameter, and each key is looked up
                // in the application resources. Because the index counts skipped items, the
                // item-idN keys can have gaps.
                if (getItems()[i].getErrorResourceKey() != null) {
                    String value =
                            ResourceUtil.getApplicationResources().getString(getItems()[i].getErrorResourceKey());
                    if (i == 0) {
                        // The first item is also put under the plain key item-id, so for index 0
                        // the value is stored as both item-id and item-id0.
                        messagParamBuilder.put("item-id", value);
                    }
                    messagParamBuilder.put("item-id" + i, value);
                }
            }

            if (getMessageArgs() != null) {
                for (int i = 0; i < getMessageArgs().length; i++) {
                    // Arguments are keyed by position ("0", "1", ...). These keys never clash with
                    // row-index or the item-id keys, so building the ImmutableMap does not fail on
                    // duplicates.
                    messagParamBuilder.put(String.valueOf(i), getMessageArgs()[i]);
                }
            }

            //メッセージパラメータ（リソースやエンティティのフィールド名など）を
            //業務メッセージへと展開
            message =
                    SWAKInjector
                            .getInstance(MessageBuilder.class)
                            .buildMessage(
                                    (getDirectMessage() == null ? "{" + getMessageId() + "}" : getDirectMessage()),
                                    messagParamBuilder.build());
        }

        //業務メッセージへ変換した文字列を返却
        return message;

    }

    /**
     * 項目情報を取得します。
     * @return 項目情報リスト
     */
    public Item[] getItems() {
        // A null items array is reported as the shared empty array, so callers such as toString
        // can loop without a null check.
        return items == null ? EMPTY_ITEMS : items;
    }

    /**
     * エラー用のメッセージかを取得します。
     * @return エラー用のメッセージの場合 true その他 false
     */
    public boolean isError() {
        // Any non-empty direct text counts as an error, whatever the ID is. Example: direct text
        // "x" with ID W01 gives isError true, and isWarn is also true.
        return Strings.isNullOrEmpty(directMessage) ? (Strings.isNullOrEmpty(messageId) ? false : messageId.startsWith("E")) : true;
    }

    /**
     * 警告メッセージかを取得します。
     * @return 警告メッセージの場合 true その他 false
     */
    public boolean isWarn() {
        // Looks only at the message ID, so direct text never affects the warning, info or query
        // checks.
        return Strings.isNullOrEmpty(messageId) ? false : messageId.startsWith("W");
    }

    /**
     * 情報メッセージかを取得します。
     * @return 情報メッセージの場合 true その他 false
     */
    public boolean isInfo() {
        return Strings.isNullOrEmpty(messageId) ? false : messageId.startsWith("I");
    }

    /**
     * 問い合わせメッセージかを取得します。
     * @return 問い合わせメッセージの場合 true その他 false
     */
    public boolean isQuery() {
        return Strings.isNullOrEmpty(messageId) ? false : messageId.startsWith("Q");
    }

    /**
     * メッセージのグループIDを取得します。
     * @return グループID
     */
    public int getGroup() {
        return group;
    }

    /**
     * 直接文字列メッセージを取得します。
     * @return 直接文字列メッセージ
     */
    public String getDirectMessage() {
        return directMessage;
    }

    /**
     * メッセージIDを取得します。
     * @return メッセージID
     */
    public String getMessageId() {
        return messageId;
    }

    /**
     * 行番号を取得します。
     * @return 行番号
     */
    public int getRowNo() {
        return rowNo;
    }

    /**
     * メッセージ引数情報を取得します。
     * @return メッセージ引数情報リスト
     */
    public Serializable[] getMessageArgs() {
        return messageArgs;
    }
}
