package jp.co.ixdenix.swak.batch.client;

import java.io.IOException;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import jp.co.ixdenix.swak.batch.command.AbortParam;
import jp.co.ixdenix.swak.batch.command.BuiltinCommands;
import jp.co.ixdenix.swak.batch.command.InterruptParam;
import jp.co.ixdenix.swak.batch.command.JobStateParam;
import jp.co.ixdenix.swak.batch.engine.BatchConnection;
import jp.co.ixdenix.swak.batch.engine.BatchDef;
import jp.co.ixdenix.swak.batch.engine.BatchJob;
import jp.co.ixdenix.swak.batch.engine.BatchParam;
import jp.co.ixdenix.swak.batch.exception.ConnectFailedException;

/**
 * バッチクライアント。
 * <p> サービスクライアントを実装している。サービス側で socket 接続を受けられるように
 * 2 つのメソッド {@link #getHost() }, {@link #getPort() } を実装して
 * バッチサービスと socket 通信を行う。
 */
public abstract class AbstractBatchClient {
  /**
   * ホスト名をセットします。
   * <p> {@link #shutdown()} 操作を実行する場合は IPv4 で 127.0.0.1 でも可能。その他の場合は本来のホスト名を指定
   * してください。
   *
   * @return ホスト名
   */
  protected abstract String getHost();

  /**
   * ポート番号をセットします。
   * <p> 既定値は {@linkplain jp.co.ixdenix.swak.batch.client.Constants#PORT こちら}
   * @return ポート番号
   */
  protected abstract int getPort();

  /**
   * バッチを実行(応答なし、タイムアウト検知なし)。(フォアグランド実行)
   *
   * @param batchDef
   *          バッチ起動定義情報
   * @return 機能IDを返す。
   * @throws Throwable
   *           例外をスローする
   */
  public String execute(BatchDef batchDef) throws Throwable {
    return execute(batchDef, null);
  }

  /**
   * バッチを実行(応答なし、タイムアウト検知なし)。(フォアグランド実行)
   *
   * @param batchKinouId
   *          機能ID
   * @param batchParams
   *          パラメータ
   * @return String 機能IDを返す。
   * @throws Throwable
   *           例外をスローする
   */
  public String execute(String batchKinouId, String batchParams) throws Throwable {
    return (String) launchBatch(batchKinouId, batchParams, false, false);
  }

  /**
   * バッチを実行(応答なし、タイムアウト検知なし)。(フォアグランド実行)
   *
   * @param batchDef
   *          バッチ起動定義情報
   * @param batchParam
   *          バッチパラメータ
   * @return 機能IDを返す。
   * @throws Throwable
   *           例外をスローする
   */
  public String execute(BatchDef batchDef, BatchParam batchParam) throws Throwable {
    return (String) launchBatch(batchDef, batchParam, false, false);
  }

  /**
   * 非同期バッチ実行(結果を要求しない、タイムアウト検知なし)。(バックグランド実行)
   *
   * @param batchDef
   *          バッチ起動定義情報
   * @param batchParam
   *          バッチパラメータ
   * @return 機能IDを返す。
   * @throws Throwable
   *           例外が発生した。
   */
  public String executeBackground(BatchDef batchDef, BatchParam batchParam) throws Throwable {
    return (String) launchBatch(batchDef, batchParam, true, false);
  }

  /**
   * バッチ実行(同期)。(フォアグランド実行)<br>
   *
   * @param batchDef
   *          バッチ起動定義情報
   * @return バッチリターン
   * @throws Throwable
   *           例外が発生した。
   */
  @SuppressWarnings("unchecked")
  public <T> T invoke(BatchDef batchDef) throws Throwable {
    return invoke(batchDef, null);
  }

  /**
   * バッチ実行(同期)。(フォアグランド実行)<br>
   *
   * @param <T>
   *          リターンタイプ
   * @param batchKinouId
   *          機能ID
   * @param batchParams
   *          バッチパラメータ
   * @return バッチリターン
   * @throws Throwable
   *           例外が発生した。
   */
  @SuppressWarnings("unchecked")
  public <T> T invoke(String batchKinouId, String batchParams) throws Throwable {
    return (T) launchBatch(batchKinouId, batchParams, false, true);
  }

  /**
   * バッチ実行(同期)。(フォアグランド実行)<br>
   *
   * @param <T>
   *          リターンタイプ
   * @param batchDef
   *          バッチ起動定義情報
   * @param batchParam
   *          バッチパラメータ
   * @return バッチリターン
   * @throws Throwable
   *           例外が発生した。
   */
  @SuppressWarnings("unchecked")
  public <T> T invoke(BatchDef batchDef, BatchParam batchParam) throws Throwable {
    return (T) launchBatch(batchDef, batchParam, false, true);
  }

  /**
   * バッチ実行(非同期、結果を取得可能)。(バックグランド実行)<br>
   *
   * @param batchDef
   *          バッチ起動定義情報
   * @param batchParam
   *          バッチパラメータ
   * @param <T> リターンタイプ
   * @return Future
   * @throws Throwable
   *           例外が発生した。
   */
  public <T> Future<T> invokeBackground(final BatchDef batchDef, final BatchParam batchParam) throws Throwable {
    return new Future<T>() {
      ExecutorService executor = Executors.newSingleThreadExecutor();;
      volatile String batchJobId = null;
      volatile Object result = null;
      volatile boolean done = false;

      {
        executor.execute(new Runnable() {
          public void run() {
            try {
              BatchConnection con = new BatchConnection(new Socket(getHost(), getPort()));
              try {
                con.write(Boolean.TRUE); // backgroud
                con.write(Boolean.TRUE); // invokable
                con.write(batchDef);
                con.write(batchParam);
                result = con.read();
                if (!(result instanceof Throwable)) {
                  batchJobId = (String) result;
                  result = con.read();
                }
              } finally {
                con.close();
              }
            } catch (IOException e) {
              result = new ConnectFailedException(e);
            } catch (Throwable t) {
              result = t;
            }
            done = true;
            executor.shutdown();
          } // end: run
        });
      } // end: initializer

      private boolean cancelled = false;

      @Override
      public boolean cancel(boolean mayInterruptIfRunning) {
        if (isDone()) {
          return false;
        }
        if (batchJobId == null) {
          return false;
        }

        try {
          interrupt(batchJobId);
        } catch (Throwable t) {
          return false;
        }
        cancelled = true;
        return true;
      }

      @Override
      public boolean isCancelled() {
        return cancelled;
      }

      @Override
      public boolean isDone() {
        return done;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() throws InterruptedException, ExecutionException {
        if (isCancelled()) {
          throw new CancellationException("BatchJob@" + batchJobId + " is cancelled.");
        }

        while (!isDone()) {
          // wait a while ...
          Thread.sleep(100L);
        }

        if (result instanceof Throwable) {
          throw new ExecutionException((Throwable) result);
        }

        return (T) result;
      }

      @Override
      public T get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        throw new UnsupportedOperationException("This operation not yet implemented.");
      }
    };
  }

  /**
   * 実行しているバッチジョブの一覧を取得します。
   * <p> shell のコマンド {@code jobs} に相当します。
   *
   * @return バッチジョブ一覧
   */
  @SuppressWarnings("unchecked")
  public List<BatchJob> jobs() {
    try {
      return (List<BatchJob>) invoke(BuiltinCommands.jobs());
    } catch (Throwable e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * 指定されたバッチジョブの状態を取得します。
   * <p> shell のコマンド {@code jobstate} に相当します。
   *
   * @param batchJobId バッチジョブ
   * @return {@code batchJobId = batchJobId} を満たすバッチジョブ
   */
  public BatchJob jobState(String batchJobId) {
    JobStateParam param = new JobStateParam();
    param.setBatchJobId(batchJobId);

    try {
      return (BatchJob) invoke(BuiltinCommands.jobState(), param);
    } catch (Throwable e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * 全てのバッチジョブを停止します。
   *
   * @param batchKinouId バッチID
   */
  public void abort(String batchKinouId) {
    AbortParam param = new AbortParam();
    param.setBatchId(batchKinouId);

    try {
      execute(BuiltinCommands.abort(), param);
    } catch (Throwable e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * 指定されたバッチジョブを停止します。
   *
   * @param batchJobId バッチ ID
   */
  public void interrupt(String batchJobId) {
    InterruptParam param = new InterruptParam();
    param.setBatchJobId(batchJobId);

    try {
      execute(BuiltinCommands.interrupt(), param);
    } catch (Throwable e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * バッチサービスの停止。
   * {@link #execute(jp.co.ixdenix.swak.batch.engine.BatchDef) Execute }する場合は
   * Shutdownビルトイン・コマンドを実行してください。
   */
  public void shutdown() {
    try {
      execute(BuiltinCommands.shutdown());
    } catch (Throwable e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * サービス側とソケットコネクションを開いて今後の通信を送受信するストリームを作成して、
   * バッチジョブを開始するように指示する。
   * @param batchDef バッチ定義
   * @param batchParam バッチパラメータ
   * @param async 非同期か？({@literal true} の場合バッチを非同期に起動して戻り値を返さない)
   * @param resultable バッチジョブを<em>完了</em>するまで待つか？({@literal false} の場合バッチジョブを開始するだけで、ジョブの終了を待たない)
   * @return {@code resultable = true} の場合バッチジョブからの戻り値。{@code resultable = false} で
   * {@code async = false} の場合はバッチジョブの ID を返す。
   * @throws Throwable バッチ例外
   */
  private Object launchBatch(Object batchDef, Object batchParam, boolean async, boolean resultable) throws Throwable {
    try {
      BatchConnection con = new BatchConnection(new Socket(getHost(), getPort()));
      try {
        con.write(async);
        con.write(resultable);
        con.write(batchDef);
        con.write(batchParam);
        Object result = con.read();
        if (result instanceof Throwable)
          throw (Throwable) result;
        return result;
      } finally {
        con.close();
      }
    } catch (IOException e) {
      throw new ConnectFailedException(e);
    }
  }
}
