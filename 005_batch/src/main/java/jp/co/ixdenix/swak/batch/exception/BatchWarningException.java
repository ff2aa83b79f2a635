package jp.co.ixdenix.swak.batch.exception;

/**
 * バッチ警告例外.
 * <p>完了ステータスの異常終了以外の意図的設定を意味する例外。</p>
 */
public class BatchWarningException extends BatchException {

  /** Serial Version UID. */
  private static final long serialVersionUID = 3652299343053486527L;

  /** バッチジョブID. */
  private String batchJobId = null;

  /** 警告ステータスコード. */
  private int warningStatus = 0;

  /** バッチ実行結果. */
  private Object result = null;

  /**
   * コンストラクタ.
   * @param psBatchJobId バッチジョブID
   * @param piWarningStatus 警告ステータスコード
   */
  public BatchWarningException(String psBatchJobId, int piWarningStatus) {
    // The message repeats job ID and status because the starter prints this message to the
    // console.
    super("このバッチ処理で警告が発生しました。batchJobId=" + psBatchJobId + ", WarningStatus=" + piWarningStatus);
    this.batchJobId = psBatchJobId;
    this.warningStatus = piWarningStatus;
  }

  /**
   * コンストラクタ.
   * @param psBatchJobId バッチジョブID
   * @param piWarningStatus 警告ステータスコード
   * @param poResult バッチ実行結果
   */
  public BatchWarningException(String psBatchJobId, int piWarningStatus, Object poResult) {
    super("このバッチ処理で警告が発生しました。batchJobId=" + psBatchJobId + ", WarningStatus=" + piWarningStatus);
    this.batchJobId = psBatchJobId;
    this.warningStatus = piWarningStatus;
    this.result = poResult;
  }

  /**
   * バッチジョブIDを取得します。
   * @return バッチジョブID
   */
  public String getBatchJobId(){
    return this.batchJobId;
  }

  /**
   * 警告ステータスコードを取得します。
   * @return 警告ステータスコード
   */
  public int getWarningStatus(){
    // The starter uses this value directly as the process exit code.
    return warningStatus;
  }

  /**
   * バッチ実行結果を取得します。
   * @return バッチ実行結果
   */
  public Object getResult(){
    // Null when the two-argument constructor was used.
    return result;
  }
}
