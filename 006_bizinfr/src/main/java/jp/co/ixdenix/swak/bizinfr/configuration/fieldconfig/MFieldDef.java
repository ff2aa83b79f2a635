package jp.co.ixdenix.swak.bizinfr.configuration.fieldconfig;

import lombok.Getter;
import lombok.Setter;

/**
 * 項目定義(データディクショナリ)
 * <p>
 * 項目定義ファイル(field-config.xml)の MFieldDef タグの内容を保持します。
 * </p>
 */
@Getter
@Setter
public class MFieldDef {

  /** 項目 id */
  private String id;

  /** 型 (String, BizCurrency, BizNumber, BizRate, BizDate, BizDateY, BizDateYM, BizDateMD, UploadFile, Kbn など) */
  private String type;

  /** 最大桁数 (未指定は null) */
  private Integer maxlength;

  /** 全角半角区分 (Z: 全角, H: 半角) */
  private String zenhanKbn;

  /** 書式 */
  private String format;

  /** 区分 id */
  private String kbnId;

}
