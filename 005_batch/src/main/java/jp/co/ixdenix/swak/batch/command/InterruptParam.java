package jp.co.ixdenix.swak.batch.command;

import jp.co.ixdenix.swak.batch.annotation.BatchScoped;
import jp.co.ixdenix.swak.batch.engine.BatchParam;

/**
 * シェルコマンド {@code interrupt} のパラメータ。
 * <div> パラメータを渡してバッチを割り込みます。
 *
 */
@BatchScoped
public class InterruptParam implements BatchParam {
  private static final long serialVersionUID = -2966755815766310896L;

  private String batchJobId = null;

  /**
   * バッチジョブ ID を返します。
   * @return <code>batchJobId</code>
   */
  public String getBatchJobId() {
    return batchJobId;
  }

  /**
   * バッチジョブ ID をセットします。
   * @param batchJobId バッチ ID
   */
  public void setBatchJobId(String batchJobId) {
    this.batchJobId = batchJobId;
  }
}
