package jp.co.ixdenix.swak.batch.command;

import jp.co.ixdenix.swak.batch.annotation.BatchScoped;
import jp.co.ixdenix.swak.batch.engine.BatchParam;

/**
 * シェルコマンド  {@code jobstate} のパラメータ。
 *
 */
@BatchScoped
public class JobStateParam implements BatchParam {
  private static final long serialVersionUID = 3918872752772555943L;

  private String batchJobId;
  /**
   * 状態を取得するジョブ ID
   * @return ジョブ ID
   */
  public String getBatchJobId() {
    return batchJobId;
  }

  /**
   * 状態を取得するジョブ ID
   * @param batchJobId ジョブ ID
   */
  public void setBatchJobId(String batchJobId) {
    this.batchJobId = batchJobId;
  }
}
