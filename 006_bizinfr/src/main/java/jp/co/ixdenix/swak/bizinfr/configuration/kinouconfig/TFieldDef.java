package jp.co.ixdenix.swak.bizinfr.configuration.kinouconfig;

import jp.co.ixdenix.swak.util.ObjectUtil;

/**
 * 画面項目定義
 */
public class TFieldDef {
  /**
   * 項目型
   */
  public static enum FieldTypes {
    /** 入力項目 */
    INPUT,
    /** 出力項目 */
    OUTPUT,
    /** ラベルなし出力項目 */
    NOLABELOUTPUT
  }

  /**
   * グループ型
   */
  public static enum GroupTypes {
    /** グループ。 group.jsp 呼び出し */
    group,
    /** buttons.jsp 呼び出し */
    buttons,
    /** インクルード */
    include,
    /** メッセージ。message.jsp 呼び出し */
    message,
    /** リスト。list.jsp 呼び出し */
    list,
    /** commonerrmessages.jsp 呼び出し */
    commonerrmessages,
    /** parts.jsp 呼び出し */
    parts
  }

  /**
   * 入力方式。 グループ定義の場合は null。
   */
  public static enum InputMethods {
    /** 画面遷移する Ajax ボタン */
    ajaxButton,
    /** 画面遷移する通常ボタン */
    button,
    /** チェックボックス */
    check,
    /** チェックボックスグループ */
    checks,
    /** フロートが閉じるボタン */
    closeButton,
    /** コード値 */
    code,
    /** 日付_月日 */
    dateMD,
    /** 日付_年(西暦) */
    dateY,
    /** 日付_年月 */
    dateYM,
    /** 日付_年月日 */
    dateYMD,
    /** 日付_年月日(西暦) */
    dateYMD_SEIREKI,
    /** 日付_年月日(和暦、 直接入力) */
    dateYMD_WAREKI_INPUT,
    /** 日付_年月日(和暦、 漢字) */
    dateYMD_WAREKI_KANJI,
    /** 日付_年月日(和暦、 記号) */
    dateYMD_WAREKI_SYMBOL,
    /** 日付_年月(西暦) */
    dateYM_SEIREKI,
    /** 日付_年月(和暦、 直接入力) */
    dateYM_WAREKI_INPUT,
    /** 日付_年月(和暦、 漢字) */
    dateYM_WAREKI_KANJI,
    /** 日付_年月(和暦、 記号) */
    dateYM_WAREKI_SYMBOL,
    /** 日付_年(西暦) */
    dateY_SEIREKI,
    /** 日付_年(和暦、 直接入力) */
    dateY_WAREKI_INPUT,
    /** 日付_年(和暦、 漢字) */
    dateY_WAREKI_KANJI,
    /** 日付_年(和暦、 記号) */
    dateY_WAREKI_SYMBOL,
    /** 非表示項目 */
    hidden,
    /** POST 無し／次画面でバリデーション無視で遷移するボタン */
    ignoredSubmitButton,
    /** POST 無し／次画面でバリデーション無視で遷移するリンク */
    ignoredSubmitLink,
    /** 区分テキスト */
    kbnText,
    /** リンク */
    link,
    /** メッセージ */
    message,
    /** モーダルポップアップボタン */
    modalPopupButton,
    /** モーダルポップアップリンク */
    modalPopupLink,
    /** 次画面に遷移しないバリデーション無しボタン */
    noSubmitButton,
    /** フロート内で使う、 画面遷移せずにフロートを閉じる POST 無しバリデーション無しボタン */
    noSubmitCloseButton,
    /** 次画面に遷移しないバリデーション無しリンク */
    noSubmitLink,
    /** 次画面に遷移するボタン／バリデーションなし */
    noValidationButton,
    /** 次画面に遷移するリンク／バリデーション無し */
    noValidationLink,
    /** 数値 */
    number,
    /** 一部を submit する Ajax 呼び出しボタン */
    partSubmitButton,
    /** 一部を submit する Ajax 呼び出しリンク */
    partSubmitLink,
    /** パスワード */
    password,
    /** ポップアップボタン */
    popupButton,
    /** ポップアップリンク */
    popupLink,
    /** ポップアップへの入力情報返却ボタン */
    popupReturnLink,
    /** ラジオボタングループ */
    radio,
    /** 選択肢 */
    select,
    /** 文字列 */
    text,
    /** 複数行文字列 */
    textarea,
    /** ファイルアップロード */
    uploadFile,
    /** チェックボックスグループ／ユーザーコード */
    userChecks,
    /** ラジオグループ／ユーザーコード */
    userRadio,
    /** 選択肢／ユーザーコード */
    userSelect
  }

  /**
   * Holds "group:item", split at the first colon by getGroupId and getItemId. It must be set
   * before hashCode, toString, getGroupId or getItemId is called, because they dereference it.
   */
  private String id;
  private int pageNo;
  /**
   * A non-null value marks this as a group definition; see isGroupDef.
   */
  private GroupTypes groupType;
  private String columnCount;
  private String labelStyle;
  private String outerStyle;
  private String innerStyle;
  private InputMethods inputMethod;
  private String prefix;
  private String unit;
  private String suffix;
  private String format;
  private String param;
  private String dataSource;
  private String kbnPattern;
  private FieldTypes fieldType;
  private boolean required ;



  public boolean isRequired() {
    return required;
  }
  public void setRequired(boolean pRequired) {
    required = pRequired;
  }
  public FieldTypes getFieldType() {
    return fieldType;
  }
  public void setFieldType(FieldTypes pFieldType) {
    fieldType = pFieldType;
  }



  /**
   * id を取得します。
   * @return id
   * @uml.property  name="id"
   */
  public String getId() {
    return id;
  }

  /**
   * id を設定します。
   * @param pId  id
   * @uml.property  name="id"
   */
  public void setId(String pId) {
    id = pId;
  }

  /**
   * pageNo を取得します。
   * @return pageNo
   * @uml.property  name="pageNo"
   */
  public int getPageNo() {
    return pageNo;
  }

  /**
   * pageNo を設定します。
   * @param pPageNo  pageNo
   * @uml.property  name="pageNo"
   */
  public void setPageNo(int pPageNo) {
    pageNo = pPageNo;
  }

  /**
   * groupType を取得します。
   * @return groupType
   * @uml.property  name="groupType"
   */
  public GroupTypes getGroupType() {
    return groupType;
  }

  /**
   * groupType を設定します。
   * @param pGroupType  groupType
   * @uml.property  name="groupType"
   */
  public void setGroupType(GroupTypes pGroupType) {
    groupType = pGroupType;
  }

  /**
   * columnCount を取得します。
   * @return columnCount
   * @uml.property  name="columnCount"
   */
  public String getColumnCount() {
    return columnCount;
  }

  /**
   * columnCount を設定します。
   * @param pColumnCount  columnCount
   * @uml.property  name="columnCount"
   */
  public void setColumnCount(String pColumnCount) {
    columnCount = pColumnCount;
  }

  /**
   * labelStyle を取得します。
   * @return labelStyle
   * @uml.property  name="labelStyle"
   */
  public String getLabelStyle() {
    return labelStyle;
  }

  /**
   * labelStyle を設定します。
   * @param pLabelStyle  labelStyle
   * @uml.property  name="labelStyle"
   */
  public void setLabelStyle(String pLabelStyle) {
    labelStyle = pLabelStyle;
  }

  /**
   * outerStyle を取得します。
   * @return outerStyle
   * @uml.property  name="outerStyle"
   */
  public String getOuterStyle() {
    return outerStyle;
  }

  /**
   * outerStyle を設定します。
   * @param pOuterStyle  outerStyle
   * @uml.property  name="outerStyle"
   */
  public void setOuterStyle(String pOuterStyle) {
    outerStyle = pOuterStyle;
  }

  /**
   * innerStyle を取得します。
   * @return innerStyle
   * @uml.property  name="innerStyle"
   */
  public String getInnerStyle() {
    return innerStyle;
  }

  /**
   * innerStyle を設定します。
   * @param pInnerStyle  innerStyle
   * @uml.property  name="innerStyle"
   */
  public void setInnerStyle(String pInnerStyle) {
    innerStyle = pInnerStyle;
  }

  /**
   * inputMethod を取得します。
   * @return inputMethod
   * @uml.property  name="inputMethod"
   */
  public InputMethods getInputMethod() {
    return inputMethod;
  }

  /**
   * inputMethod を設定します。
   * @param pInputMethod  inputMethod
   * @uml.property  name="inputMethod"
   */
  public void setInputMethod(InputMethods pInputMethod) {
    inputMethod = pInputMethod;
  }

  /**
   * prefix を取得します。
   * @return prefix
   * @uml.property  name="prefix"
   */
  public String getPrefix() {
    return prefix;
  }

  /**
   * prefix を設定します。
   * @param pPrefix  prefix
   * @uml.property  name="prefix"
   */
  public void setPrefix(String pPrefix) {
    prefix = pPrefix;
  }

  /**
   * unit を取得します。
   * @return unit
   * @uml.property  name="unit"
   */
  public String getUnit() {
    return unit;
  }

  /**
   * unit を設定します。
   * @param pUnit  unit
   * @uml.property  name="unit"
   */
  public void setUnit(String pUnit) {
    unit = pUnit;
  }

  /**
   * suffix を取得します。
   * @return suffix
   * @uml.property  name="suffix"
   */
  public String getSuffix() {
    return suffix;
  }

  /**
   * suffix を設定します。
   * @param pSuffix  suffix
   * @uml.property  name="suffix"
   */
  public void setSuffix(String pSuffix) {
    suffix = pSuffix;
  }

  /**
   * format を取得します。
   * @return format
   * @uml.property  name="format"
   */
  public String getFormat() {
    return format;
  }

  /**
   * format を設定します。
   * @param pFormat  format
   * @uml.property  name="format"
   */
  public void setFormat(String pFormat) {
    format = pFormat;
  }

  /**
   * param を取得します。
   * @return param
   * @uml.property  name="param"
   */
  public String getParam() {
    return param;
  }

  /**
   * param を設定します。
   * @param pParam  param
   * @uml.property  name="param"
   */
  public void setParam(String pParam) {
    param = pParam;
  }

  /**
   * dataSource を取得します。
   * @return dataSource
   * @uml.property  name="dataSource"
   */
  public String getDataSource() {
    return dataSource;
  }

  /**
   * dataSource を設定します。
   * @param pDataSource  dataSource
   * @uml.property  name="dataSource"
   */
  public void setDataSource(String pDataSource) {
    dataSource = pDataSource;
  }

  /**
   * kbnPattern を取得します。
   * @return kbnPattern
   * @uml.property  name="kbnPattern"
   */
  public String getKbnPattern() {
    return kbnPattern;
  }

  /**
   * kbnPattern を設定します。
   * @param pKbnPattern  kbnPattern
   * @uml.property  name="kbnPattern"
   */
  public void setKbnPattern(String pKbnPattern) {
    kbnPattern = pKbnPattern;
  }

  /*
   * (非 Javadoc)
   * 
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    // Calls getGroupId and getItemId, so the id must be set before this is printed.
    return String.format("%s { page: %d, id: %s, groupType: %s, fieldType: %s, im: %s, groupId: %s, itemId: %s }",
        this.getClass().getSimpleName(), getPageNo(), getId(), getGroupType(), getFieldType(), getInputMethod(),
        getGroupId(), getItemId());
  }

  /*
   * (非 Javadoc)
   * 
   * @see java.lang.Object#hashCode()
   */
  @Override
  public int hashCode() {
    // Only pageNo and id feed the hash, so objects that are equal always share a hash. The id must
    // be non-null. Example: pageNo 2 gives 2 plus the id's hash, and the sum wraps on int
    // overflow.
    return getPageNo() + getId().hashCode();
  }

  /*
   * (非 Javadoc)
   * 
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }

    // The hash check runs before the type check, so obj.hashCode() is called on objects of any
    // class. It only rejects early, because equal TFieldDefs always have equal hashes.
    if (hashCode() != obj.hashCode()) {
      return false;
    }

    if (!(obj instanceof TFieldDef)) {
      return false;
    }

    TFieldDef other = (TFieldDef) obj;

    // Compares every field except kinouDef, so two definitions that differ only in kinouDef are
    // equal. Add new fields here if they should affect equality.
    return getPageNo() == other.getPageNo() && isRequired() == other.isRequired() && ObjectUtil.equals(getId(), other.getId())
        && ObjectUtil.equals(getGroupType(), other.getGroupType())
        && ObjectUtil.equals(getColumnCount(), other.getColumnCount())
        && ObjectUtil.equals(getLabelStyle(), other.getLabelStyle())
        && ObjectUtil.equals(getOuterStyle(), other.getOuterStyle())
        && ObjectUtil.equals(getInnerStyle(), other.getInnerStyle())
        && ObjectUtil.equals(getInputMethod(), other.getInputMethod()) && ObjectUtil.equals(getPrefix(), other.getPrefix())
        && ObjectUtil.equals(getUnit(), other.getUnit()) && ObjectUtil.equals(getSuffix(), other.getSuffix())
        && ObjectUtil.equals(getFormat(), other.getFormat()) && ObjectUtil.equals(getParam(), other.getParam())
        && ObjectUtil.equals(getDataSource(), other.getDataSource())
        && ObjectUtil.equals(getKbnPattern(), other.getKbnPattern())
        && ObjectUtil.equals(getFieldType(), other.getFieldType());
  }

  /**
   * Not part of equals, hashCode or toString.
   */
  private KinouDef kinouDef;

  /**
   * kinouDef を取得します。
   * 
   * @return kinouDef
   * @uml.property name="kinouDef"
   */
  public KinouDef getKinouDef() {
    return kinouDef;
  }

  /**
   * kinouDef を設定します。
   * 
   * @param kinouDef kinouDef
   * @uml.property name="kinouDef"
   */
  public void setKinouDef(KinouDef kinouDef) {
    this.kinouDef = kinouDef;
  }

  /**
   * グループ id を取得します。
   * 
   * @return グループ id。
   */
  public String getGroupId() {
    // Splits at the first colon only. "g1:a:b" gives "g1", and an id with no colon is returned
    // whole as the group id.
    int pos = getId().indexOf(':');
    if (pos < 0) {
      return getId();
    }
    return getId().substring(0, pos);
  }

  /**
   * 項目 id を取得します。
   * 
   * @return 項目 id。
   */
  public String getItemId() {
    // With no colon, there is no item part and null is returned. "g1:name" gives "name", "g1:a:b"
    // gives "a:b", and "g1:" gives an empty string.
    int pos = getId().indexOf(':');
    if (pos < 0) {
      return null;
    }
    return getId().substring(pos + 1);
  }

  /**
   * グループ定義かを取得します。
   * 
   * @return グループ定義の場合は true。
   */
  public boolean isGroupDef() {
    // Depends only on groupType; inputMethod and fieldType are not consulted.
    return getGroupType() != null;
  }
}
