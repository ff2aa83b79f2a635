package jp.co.ixdenix.swak.batch.command;

import jp.co.ixdenix.swak.batch.annotation.BatchScoped;
import jp.co.ixdenix.swak.batch.engine.BatchParam;

/**
 * バッチ定義 {@link BuiltinCommands#abort() abort} のパラメータ。
 * <p> シェルのコマンド {@code abort} には、バッチ ID を指定する必要がある。
 * @see BuiltinCommands#abort()
 *
 */
@BatchScoped
public class AbortParam implements BatchParam {
  private static final long serialVersionUID = 6262807492179175241L;

  private String batchId = null;

  /**
   * バッチ ID を取得します。
   * @return バッチ ID
   */
  public String getBatchId() {
    return batchId;
  }

  /**
   * バッチ ID をセットします。
   * @param batchId バッチ ID
   */
  public void setBatchId(String batchId) {
    this.batchId = batchId;
  }
}
