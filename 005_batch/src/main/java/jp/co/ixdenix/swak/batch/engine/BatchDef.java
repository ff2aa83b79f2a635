package jp.co.ixdenix.swak.batch.engine;

import java.io.Serializable;

/**
 * バッチ起動定義情報。
 * バッチの起動定義情報を覚える Bean。
 * バッチの起動に必要な情報の取得をサポートします。
 *
 */
public interface BatchDef extends Serializable {
  /**
   * バッチIDを取得します。
   *
   * @return バッチIDを取得
   */
  String getBatchId();

  /**
   * クラス名を取得します。
   *
   * @return クラス名
   */
  String getClassName();

  /**
   * メソッド名を取得します。
   *
   * @return メソッド名
   */
  String getMethodName();

  /**
   * パラメータビーンのクラス名を取得します。
   *
   * @return パラメータビーンのクラス名
   */
  String getParamBeanClass();

  /**
   * デフォルトのパラメータビーンのクラス名を取得します。
   *
   * @return デフォルトのパラメータビーンのクラス名
   */
  String getDefaultParamBeanClass();

  /**
   * 多重チェックをするかしないかを判定します。
   *
   * @return true 多重チェック使用の場合
   */
  boolean isMultiplex();
}
