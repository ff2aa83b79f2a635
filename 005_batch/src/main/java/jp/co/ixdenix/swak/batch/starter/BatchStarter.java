/*
 * Serves as the command-line entry point for a job scheduler. It parses arguments with
 * ArgumentsManager and builds an AbstractBatchClient whose host and port come from the parsed
 * values. It then runs the named batch and ends the JVM with an exit status that reflects the
 * outcome.
 */
package jp.co.ixdenix.swak.batch.starter;

import java.util.List;

import jp.co.ixdenix.swak.batch.client.AbstractBatchClient;
import jp.co.ixdenix.swak.batch.exception.ArgumentsException;
import jp.co.ixdenix.swak.batch.exception.BatchInterruptedException;
import jp.co.ixdenix.swak.batch.exception.BatchWarningException;

/**
 * ジョブスケジューラ用のエントリーポイント
 *
 */
public class BatchStarter {

  /**
   * バッチ起動.
   * @param args 起動時のオプションパラメータ
   */
  public static void main(String[] args) {
    final ArgumentsManager argMan;
    try {
      argMan = new ArgumentsManager(args);
    } catch (ArgumentsException e) {
      e.printStackTrace();
      ArgumentsManager.printUsage();
      System.exit(-1);
      // System.exit does not return, and this throw lets the compiler treat the final argMan as
      // definitely assigned below.
      throw new Error();
    }

    AbstractBatchClient batchClient = new AbstractBatchClient() {
      @Override
      protected int getPort() {
        return argMan.getPort();
      }
      @Override
      protected String getHost() {
        return argMan.getHost();
      }
    };

    try {
      // "peek" goes through invoke, and its result is cast to a list of strings printed one per
      // line. Any other ID goes through execute, and the returned job ID is printed.
      if (argMan.getBatch().equals("peek")) {
        List<String> batchJobs = (List<String>) batchClient.invoke(argMan.getBatch(), argMan.getParams());
        for (String batchJob : batchJobs) {
          System.out.println(batchJob);
        }
      } else {
        System.out.println("batchJobId = " + batchClient.execute(argMan.getBatch(), argMan.getParams()));
      }
      System.exit(0);
    }

    catch (Throwable t) {
      // A warning exits with its own warning status. An interruption, or any other throwable,
      // exits with the -errCode value (default -1).
      if (t instanceof BatchWarningException) {
        System.out.println("バッチ処理中に警告が発生しました。" + t.getClass().getSimpleName() + " : " + t.getMessage());
        System.exit(((BatchWarningException) t).getWarningStatus());
      }

      if (t instanceof BatchInterruptedException) {
        System.out.println("バッチ処理を中断しました。" + t.getClass().getSimpleName() + " : " + t.getMessage());
        System.exit(argMan.getErrCode());
      }

      // The stack-trace print is guarded so that a failure while printing still reaches the exit
      // call.
      try {
        t.printStackTrace();
      } catch (Throwable _t) {
        _t.printStackTrace();
      }

      System.exit(argMan.getErrCode());
    }
  }
}
