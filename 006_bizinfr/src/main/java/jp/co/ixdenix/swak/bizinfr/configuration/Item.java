/*
 * Identifies one item of a function by function ID, group ID, item ID, an optional data source and
 * an error message kind. From these it derives the strings used for error reporting: an indexed or
 * dotted item path, a resource key, and a message text looked up in the application resources. All
 * fields are final, so the hash is computed once in the constructor. equals compares the same five
 * values that feed the hash.
 */
package jp.co.ixdenix.swak.bizinfr.configuration;

import com.google.common.base.Strings;

import java.io.Serializable;

import jp.co.ixdenix.swak.bizinfr.configuration.kinouconfig.TFieldDef;
import jp.co.ixdenix.swak.core.resource.ResourceUtil;
import jp.co.ixdenix.swak.util.ObjectUtil;

/**
 * 業務エラーの情報保持を行います。<br>
 *
 * <ul>
 * <li>エラー時のフィールド名</li>
 * <li>エラー時のリソースキー</li>
 * </ul>
 *
 *
 */
public class Item implements Serializable {


  private static final long serialVersionUID = 4043502139021205329L;

  /**
   * 機能ID
   */
  private final String kinouId;

  /**
   * グループID
   */
  private final String groupId;

  /**
   * 項目ID
   */
  private final String id;

  /**
   * データソース
   */
  private final String datasource;

  /**
   * エラーメッセージ区分
   */
  private final ErrorMsgKbn errorKbn;

  /**
   * コンストラクタ<br>
   * エラー定義を生成します。<br>
   *
   * @param pKinouId 機能ID
   * @param pGroupId グループID
   * @param pId フィールドID
   * @param pDatasource データソース
   * @param pErrorMsgKbn エラーメッセージ区分
   */
  public Item(final String pKinouId, final String pGroupId, final String pId,
      final String pDatasource, final ErrorMsgKbn pErrorMsgKbn) {
    super();
    this.kinouId = pKinouId;
    this.groupId = pGroupId;
    this.id = pId;
    this.datasource = pDatasource;
    this.errorKbn = pErrorMsgKbn;
    // XOR of the five field hashes. The kind is hashed through name(), a String, instead of the
    // enum's identity hash, so the value does not depend on object identity. XOR ignores field
    // position, so two items with groupId and id swapped hash alike; equals still tells them
    // apart.
    hashCode = (ObjectUtil.hashCode(kinouId) ^ ObjectUtil.hashCode(groupId)
        ^ ObjectUtil.hashCode(this.id) ^ ObjectUtil.hashCode(datasource)
        ^ ObjectUtil.hashCode(errorKbn == null ? null : errorKbn.name()));
  }

  /**
   * コンストラクタ<br>
   * エラー定義を生成します。<br>
   * @param fieldDef 項目定義マスタ
   */
  public Item(final TFieldDef fieldDef) {
    // Items built from a field definition always get the VALIDATION_ERROR kind.
    this(fieldDef.getKinouDef().getKinouId(),
        fieldDef.getGroupId(), fieldDef.getItemId(), fieldDef.getDataSource(),
        ErrorMsgKbn.VALIDATION_ERROR);
  }

  /**
   * コンストラクタ<br>
   * ValidationErrorのメッセージを生成します。<br>
   *
   * @param pKinouId 機能ID
   * @param pGroupId グループID
   * @param pId 項目ID
   */
  public Item(final String pKinouId, final String pGroupId, final String pId) {
    // The data source is left null, so getErrorItemId with a negative index returns just the item
    // ID.
    this(pKinouId, pGroupId, pId, null, ErrorMsgKbn.VALIDATION_ERROR);

  }

  /**
   * インデックスからエラー項目IDを取得します。<br>
   * 入力チェックエラーの場合ValidationErrorMessageを生成する際に使用します。<br>
   *
   * @param index インデックス
   * @return エラー項目ID
   */
  public String getErrorItemId(final int index) {
    // A non-negative index gives a list-element path. For example, group "grp", index 2 and id
    // "name" give "grp[2].name".
    if (index >= 0) {
      return String.format("%s[%d].%s", groupId, index, id);
    }
    // A negative index falls back to a dotted path: data source "ds" gives "ds.name", and a null
    // or empty data source gives "name".
    return Strings.isNullOrEmpty(datasource) ? id : String.format("%s.%s", datasource, id);
  }

  /**
   * エラーメッセージ出力に使用するリソースキーを生成します。<br>
   * フィールド入力チェックエラーの場合はnullを返却します。<br>
   *
   *
   * @return エラーリソースキー
   */
  public String getErrorResourceKey() {
    // DD uses the item ID directly as the key. VALIDATION_ERROR has no key of its own. Other kinds
    // build a four-part key with the lowercase kind name, so ERROR with function "K01", group "G"
    // and id "f" gives "error.K01.G.f".
    switch (errorKbn) {
      case DD:
        return id;
      case VALIDATION_ERROR:
        return null;
      default:
        return String.format("%s.%s.%s.%s", errorKbn.toString(), kinouId, groupId, id);
    }
  }

  /**
   * エラーメッセージ区分.
   *
   *
   */
  public static enum ErrorMsgKbn {
    DD,
    DISP,
    ERROR,
    /**
     * フィールド入力チェックエラー
     */
    VALIDATION_ERROR;

    /**
     * エラー区分を小文字の文字列形式で取得します。
     *
     * @return エラー区分
     */
    @Override
    public String toString() {
      // The lowercase form is what getErrorResourceKey puts at the front of its keys.
      return super.toString().toLowerCase();
    }
  } // end of enum ErrorMsgKbn

  /**
   * ハッシュ値.
   */
  private final int hashCode;

  /**
   * {inheritDoc}
   */
  @Override
  public int hashCode() {
    return hashCode;
  }

  /**
   * {inheritDoc}
   */
  @Override
  public boolean equals(final Object obj) {
    if (obj == null) {
      return false;
    }
    if (obj == this) {
      return true;
    }
    if (!(obj instanceof Item)) {
      return false;
    }
    // Equal items always have equal hashes, so a hash mismatch rejects the comparison before any
    // field is checked.
    if (hashCode() != obj.hashCode()) {
      return false;
    }

    final Item otherItem = (Item) obj;
    if (!ObjectUtil.equals(kinouId, otherItem.kinouId)) {
      return false;
    }
    if (!ObjectUtil.equals(groupId, otherItem.groupId)) {
      return false;
    }
    if (!ObjectUtil.equals(id, otherItem.id)) {
      return false;
    }
    if (!ObjectUtil.equals(datasource, otherItem.datasource)) {
      return false;
    }
    return ObjectUtil.equals(errorKbn, otherItem.errorKbn);
  }

  /**
   * {inheritDoc} エラーメッセージの内容を文字列で取得します。<br>
   */
  @Override
  public String toString() {
    // A validation error has no derived key (getErrorResourceKey returns null), so the item ID
    // itself is the resource key. Every other kind uses the derived key.
    return ResourceUtil.getApplicationResources()
        .getString(errorKbn.equals(ErrorMsgKbn.VALIDATION_ERROR) ? id : getErrorResourceKey());
  }

} // end of class Item
