/*
 * Holds, per thread scope, the count of registered entity operations after which AutoFlushManager
 * flushes and detaches. The constructor loads the count from the update batch size in
 * SwakDbConfig, and setLimit overrides it until init runs again.
 */
package jp.co.ixdenix.swak.db;

import jp.co.ixdenix.swak.core.inject.annotation.ExcludeTraceLog;
import jp.co.ixdenix.swak.core.inject.annotation.ThreadScoped;
import jp.co.ixdenix.swak.db.configuration.SwakDbConfig;

/**
 * 自動フラッシュ設定
 */
@ThreadScoped
@ExcludeTraceLog
public class AutoFlushConfiguration {

    /** 制限値 */
    private int iLimit;

    /**
     * コンストラクタ
     */
    public AutoFlushConfiguration() {
        // 設定値取得
        init();
    }

    /**
     * @param piLimit 制限値
     */
    public void setLimit(int piLimit) {
        iLimit = piLimit;
    }

    /**
     * 設定値から初期化します。
     */
    public void init() {
        // 制限値を設定
        iLimit = SwakDbConfig.getInstance().getUpdateBatchSize();
    }

    /**
     * @return 制限値
     */
    int getLimit() {
        // Package-private; AutoFlushManager.increment reads it on every counted operation.
        return iLimit;
    }
}
