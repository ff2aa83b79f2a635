/*
 * Batch-scoped holder of the options that RenbanBatch reads.
 */
package example.batch;

import jp.co.ixdenix.swak.batch.annotation.BatchScoped;
import jp.co.ixdenix.swak.batch.engine.BatchParam;

/**
 * 連番発行バッチのパラメータ。{@code prefix=A,count=3,interval=100} のように指定する。
 */
@BatchScoped
public class RenbanParam implements BatchParam {
    private static final long serialVersionUID = 1L;

    /** 番号の接頭辞 */
    private String prefix;

    /** 発行する件数（省略時は1件） */
    private Integer count;

    /** 1件ごとの待ち時間（ミリ秒） */
    private Integer interval;

    /**
     * Passed unchanged to RenbanUtil for every number issued.
     */
    public String getPrefix() { return prefix; }
    public void setPrefix(String prefix) { this.prefix = prefix; }

    /**
     * Boxed types let an omitted option stay null: RenbanBatch treats a null count as one and a
     * null interval as no wait.
     */
    public Integer getCount() { return count; }
    public void setCount(Integer count) { this.count = count; }

    public Integer getInterval() { return interval; }
    public void setInterval(Integer interval) { this.interval = interval; }
}
