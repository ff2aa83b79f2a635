/*
 * Holds the business-infrastructure settings read from swak-bizinfr-config.xml. The shared static
 * instance is built once, at class initialization, by handing the config file stream and this
 * class to XMLResourceUtil. The public no-argument constructor, setters and addFieldDefFile are
 * what let that reader produce a populated object. Other code reads settings through the instance.
 * getFieldDefFiles falls back to one default file name when no field definition file was added.
 */
package jp.co.ixdenix.swak.bizinfr.configuration;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

import jp.co.ixdenix.swak.core.resource.ConfigFile;
import jp.co.ixdenix.swak.core.resource.XMLResourceUtil;

/**
 * 業務基盤の設定ファイル(swak-bizinfr-config.xml)の内容を保持します。
 *
 *
 */
public class BizInfrConfig {

  private static final String configFileName = "swak-bizinfr-config.xml";

  /** 設定ファイルから読み込んだインスタンス */
  public static final BizInfrConfig instance = XMLResourceUtil.getXMLResource(
      ConfigFile.getConfigFileStream(configFileName), BizInfrConfig.class);

  /** SWAKの対象となるアプリケーションのルートパッケージ */
  private String appRootPackage;

  /** 区分定義クラスの格納パッケージ */
  private String classificationPackage;

  /** 誕生日年数 */
  private int birthdayYears;

  /**
   * {コンストラクタ}<br> BizInfrConfigを生成します。
   *
   * @deprecated SWAKからの利用以外では利用禁止です
   */
  @Deprecated
  public BizInfrConfig() {}

  /**
   * アプリケーションのルートパッケージを取得します。
   *
   * @return アプリケーションのルートパッケージ
   */
  public String getAppRootPackage() {
    return appRootPackage;
  }

  /**
   * アプリケーションのルートパッケージを設定します。
   *
   * @param pAppRootPackage アプリケーションのルートパッケージ
   */
  public void setAppRootPackage(String pAppRootPackage) {
    appRootPackage = pAppRootPackage;

  }

  /**
   * 区分定義のルートパッケージを取得します。
   *
   * @return 区分定義のルートパッケージ
   */
  public String getClassificationPackage() {
    return classificationPackage;
  }

  /**
   * 区分定義のルートパッケージを設定します。
   *
   * @param pClassificationPackage 区分定義のルートパッケージ
   */
  public void setClassificationPackage(String pClassificationPackage) {
    classificationPackage = pClassificationPackage;
  }

  /**
   * 誕生日年数取得<br>
   *
   * @return 誕生日年数
   */
  public int getBirthdayYears() {
    return birthdayYears;
  }

  /**
   * 誕生日年数設定
   *
   * @param pBirthdayYears 誕生日年数
   */
  public void setBirthdayYears(int pBirthdayYears) {
    birthdayYears = pBirthdayYears;
  }

  /**
   * Field definition file names in the order they were added, duplicates included. FieldDefManager
   * uses this order to decide which file is searched first.
   */
  private List<String> fieldDefFiles = new ArrayList<>();

  /**
   * 項目定義ファイルを追加します。
   *
   * @param fileName ファイル名
   */
  public void addFieldDefFile(final String fileName) {
    fieldDefFiles.add(fileName);
  }

  /**
   * 項目定義ファイルを取得します。<br>
   * 未設定の場合は field-config.xml のみを返却します。
   *
   * @return 項目定義ファイル
   */
  public List<String> getFieldDefFiles() {
    // When nothing was added, an immutable one-element list is returned. Otherwise the live
    // internal list is returned, so any change a caller makes to it changes the configuration
    // itself.
    if (this.fieldDefFiles.isEmpty()) {
      return ImmutableList.of("field-config.xml");
    } else {
      return this.fieldDefFiles;
    }
  }
}
