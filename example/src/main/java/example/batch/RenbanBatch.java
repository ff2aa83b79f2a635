/*
 * Batch entry point whose @Execute method issues numbers through RenbanUtil, pairs each with a
 * UniqueKeyGenerator key, logs the result with the job id and returns it. RenbanParam supplies the
 * prefix, count and wait, while BatchJob supplies the interruption state and the warning status.
 */
package example.batch;

import java.util.ArrayList;

import javax.inject.Inject;
import javax.inject.Provider;

import jp.co.ixdenix.swak.batch.annotation.Execute;
import jp.co.ixdenix.swak.batch.engine.BatchJob;
import jp.co.ixdenix.swak.batch.exception.BatchInterruptedException;
import jp.co.ixdenix.swak.core.logger.LoggerFactory;
import jp.co.ixdenix.swak.sequence.RenbanUtil;
import jp.co.ixdenix.swak.uniquekey.UniqueKeyGenerator;

import org.slf4j.Logger;

/**
 * 連番発行バッチ。
 * <p>
 * 連番種別 {@value #RENBAN_SYUBETU} の番号を {@code count} 件発行し、それぞれにユニークキーを付けて返す。
 * 中断要求（interrupt / abort）は1件ごとに確認する。1件も発行しなかった場合は警告ステータス 1 で終了する。
 */
public class RenbanBatch {
    private static final Logger log = LoggerFactory.getLogger(RenbanBatch.class);

    /** 連番種別（SeqDef.seqId = "1"） */
    public static final int RENBAN_SYUBETU = 1;

    @Inject
    private RenbanParam param;

    @Inject
    private BatchJob batchJob;

    @Inject
    private UniqueKeyGenerator uniqueKeyGenerator;

    @Inject
    private Provider<BatchInterruptedException> interrupted;

    /**
     * @return 「番号 ユニークキー」のリスト
     * @throws InterruptedException 待ち時間中の割込み
     */
    @Execute
    public ArrayList<String> run() throws InterruptedException {
        // A null count means one number; a zero or negative count skips the loop and leaves the
        // list empty, which triggers the warning below.
        int count = param.getCount() == null ? 1 : param.getCount();
        ArrayList<String> issued = new ArrayList<String>();
        for (int i = 0; i < count; i++) {
            // Checked before each number; the exception comes fresh from the provider, and the
            // list built so far is not returned.
            if (batchJob.isInterrupted()) {
                throw interrupted.get();
            }
            String renban = RenbanUtil.getRenbanAsString(param.getPrefix(), RENBAN_SYUBETU);
            issued.add(renban + " " + uniqueKeyGenerator.generateUniqueKey());
            if (param.getInterval() != null) {
                // Also waits after the last number; an interrupt during the wait propagates as
                // InterruptedException.
                Thread.sleep(param.getInterval());
            }
        }
        log.info("batchJobId={} issued={}", batchJob.getBatchJobId(), issued);
        if (issued.isEmpty()) {
            batchJob.setWarningStatus(1);
        }
        return issued;
    }
}
