/*
 * Holds the settings of the SWAK-Struts layer: message keys for required, date-format and
 * popup-parameter errors, number and currency formats, a rows-per-page unit, and two request URI
 * regular expressions. A single instance is read from swak-web-struts-config.xml through
 * XMLResourceUtil when the class is initialized. Both servlet modules bind SWAKStrutsConfig to
 * that instance, so injected and static uses see the same object. SWAKStrutsServletModule reads
 * the two URI patterns while configuring its filters, so their values shape which requests pass
 * through which filters.
 */
package jp.co.ixdenix.swak.web.struts.configuration;

import javax.inject.Singleton;

import jp.co.ixdenix.swak.core.resource.ConfigFile;
import jp.co.ixdenix.swak.core.resource.XMLResourceUtil;

/**
 * SWAKStrutsConfig.java<br>
 * SWAK-Struts用の設定ファイル定義用JavaBean.
 */
@Singleton
public class SWAKStrutsConfig {

  /** Configファイル名 */
  public static final String configFileName = "swak-web-struts-config.xml";

  /** 設定ファイルから読み込んだ共有インスタンス. */
  public static final SWAKStrutsConfig instance =
      XMLResourceUtil.getXMLResource(
          ConfigFile.getConfigFileStream(configFileName),
          SWAKStrutsConfig.class);

  /** 必須エラーのメッセージキー */
  private String requiredErrorCd;

  /** 一ページ内で描画する行数単位 */
  private String renderRecordCountUnit;

  /** 業務用数値フォーマット */
  private String bizNumberFormat;

  /** 業務用金額フォーマット */
  private String bizCurrencyFormat;

  /** 汎用数値フォーマット */
  private String numberFormat;

  /** 業務用/Web Service用以外のリクエストURIマッチングパターン */
  private String anotherRequestUriPattern;

  /** Web Service用リクエストURIマッチングパターン */
  private String webServiceRequestUriPattern;

  /** 西暦フォーマットエラーのメッセージキー */
  private String seirekiFormatErrorCd;

  /** ポップアップパラメータエラーのメッセージキー */
  private String popupParameterErrorCd;

  /**
   * 業務用数値フォーマットを取得する
   *
   * @return 業務用数値フォーマット
   */
  public String getBizNumberFormat() {
    // Returned as the raw format string from the configuration; no formatter object is built or
    // cached here.
    return bizNumberFormat;
  }

  /**
   * 業務用数値フォーマットを設定する
   *
   * @param bizNumberFormat 業務用数値フォーマット
   */
  public void setBizNumberFormat(final String bizNumberFormat) {
    this.bizNumberFormat = bizNumberFormat;
  }

  /**
   * 業務用金額フォーマットを取得する
   *
   * @return 業務用金額フォーマット
   */
  public String getBizCurrencyFormat() {
    return bizCurrencyFormat;
  }

  /**
   * 業務用金額フォーマットを設定する
   *
   * @param bizCurrencyFormat 業務用金額フォーマット
   */
  public void setBizCurrencyFormat(final String bizCurrencyFormat) {
    this.bizCurrencyFormat = bizCurrencyFormat;
  }

  /**
   * 汎用数値フォーマットを取得する
   *
   * @return 汎用数値フォーマット
   */
  public String getNumberFormat() {
    return numberFormat;
  }

  /**
   * 汎用数値フォーマットを設定する
   *
   * @param numberFormat 汎用数値フォーマット
   */
  public void setNumberFormat(final String numberFormat) {
    this.numberFormat = numberFormat;
  }

  /**
   * 必須エラーのメッセージキーを取得する
   *
   * @return 必須エラーのメッセージキー
   */
  public String getRequiredErrorCd() {
    // None of these accessors validates or converts its value; what the configuration holds is
    // what callers get.
    return requiredErrorCd;
  }

  /**
   * 必須エラーのメッセージキーを設定する
   *
   * @param requiredErrorCd 必須エラーのメッセージキー
   */
  public void setRequiredErrorCd(final String requiredErrorCd) {
    this.requiredErrorCd = requiredErrorCd;
  }

  /**
   * 一ページ内で描画する行数単位を取得する
   *
   * @return 一ページ内で描画する行数単位
   */
  public String getRenderRecordCountUnit() {
    // Kept as text even though it describes a row count, so a caller that needs a number must
    // parse it and handle a malformed value itself.
    return renderRecordCountUnit;
  }

  /**
   * 一ページ内で描画する行数単位を設定する
   *
   * @param renderRecordCountUnit 一ページ内で描画する行数単位
   */
  public void setRenderRecordCountUnit(final String renderRecordCountUnit) {
    this.renderRecordCountUnit = renderRecordCountUnit;
  }

  /**
   * 西暦フォーマットエラーのメッセージキーを取得する.
   *
   * @return 西暦フォーマットエラーのメッセージキー
   */
  public String getSeirekiFormatErrorCd() {
    return seirekiFormatErrorCd;
  }

  /**
   * ポップアップパラメータエラーのメッセージキーを取得する.
   *
   * @return ポップアップパラメータエラーのメッセージキー
   */
  public String getPopupParameterErrorCd() {
    return popupParameterErrorCd;
  }

  /**
   * 業務用以外のリクエストURIマッチングパターンを取得する.
   *
   * @return 正規表現文字列
   */
  public String getAnotherRequestUriPattern() {
    // SWAKStrutsServletModule passes this value to filterRegex for the thread-local, request-log
    // and persist filters on requests other than .do ones, so it is a regular expression matched
    // against the request URI.
    return anotherRequestUriPattern;
  }

  /**
   * 業務用以外のリクエストURIマッチングパターンを設定する.
   *
   * @param anotherRequestUriPattern 業務用以外のリクエストURIマッチングパターン
   */
  public void setAnotherRequestUriPattern(final String anotherRequestUriPattern) {
    // The pattern is read once while configureServlets runs, so setting it later does not change
    // filters that are already registered.
    this.anotherRequestUriPattern = anotherRequestUriPattern;
  }


  /**
   * Web Service用リクエストURIマッチングパターンを取得する.
   *
   * @return 正規表現文字列
   */
  public String getWebServiceRequestUriPattern() {
    // Used by SWAKStrutsServletModule as the regular expression that sends Web Service requests
    // through RequestLogFilter and no other filter.
    return webServiceRequestUriPattern;
  }

  /**
   * Web Service用リクエストURIマッチングパターンを設定する.
   *
   * @param webServiceRequestUriPattern Web Service用リクエストURIマッチングパターン
   */
  public void setWebServiceRequestUriPattern(
      final String webServiceRequestUriPattern) {
    this.webServiceRequestUriPattern = webServiceRequestUriPattern;
  }

  /**
   * 西暦フォーマットエラーのメッセージキーを設定する.
   *
   * @param seirekiFormatErrorCd 西暦フォーマットエラーのメッセージキー
   */
  public void setSeirekiFormatErrorCd(final String seirekiFormatErrorCd) {
    this.seirekiFormatErrorCd = seirekiFormatErrorCd;
  }

  /**
   * ポップアップパラメータエラーのメッセージキーを設定する.
   *
   * @param popupParameterErrorCd ポップアップパラメータエラーのメッセージキー
   */
  public void setPopupParameterErrorCd(final String popupParameterErrorCd) {
    this.popupParameterErrorCd = popupParameterErrorCd;
  }

}
