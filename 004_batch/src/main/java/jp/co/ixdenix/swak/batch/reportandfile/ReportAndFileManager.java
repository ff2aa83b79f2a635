package jp.co.ixdenix.swak.batch.reportandfile;

import java.util.List;

/**
 * 出力ファイル、出力レポートの管理を行うクラス。
 *
 */
public interface ReportAndFileManager {

    /**
     * 帳票を追加する。
     *
     * @param reportFile 帳票ファイル
     */
    void appendBatchLogReport(String... reportFile);

    /**
     * 出力ファイルを追加する。
     *
     * @param outputFile 出力ファイル
     */
    void appendBatchLogFile(String... outputFile);

    /**
     * 帳票ファイルのbyteデータを返却する。
     *
     * @param batchJobId バッチジョブID
     * @return 帳票ファイルのbyteデータ
     */
    byte[] getBatchLogReport(String batchJobId);

    /**
     * 出力ファイルのbyteデータを返却する。
     *
     * @param batchJobId バッチジョブID
     * @return 出力ファイルのbyteデータ
     */
    byte[] getBatchLogFile(String batchJobId);

    /**
     * 帳票ファイルを返却する。
     *
     * @param batchJobId バッチジョブID
     * @return 帳票ファイルのbyteデータ
     */
    List<byte[]> getBatchLogReportList(String batchJobId);

    /**
     * 出力ファイルを返却する。
     *
     * @param batchJobId バッチジョブID
     * @return 出力ファイルのbyteデータ
     */
    List<byte[]> getBatchLogFileList(String batchJobId);
}
