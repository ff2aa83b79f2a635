/*
 * Command returning the manager's BatchJob for the id in the injected parameter bean; marked
 * Returnable so the result is shown on the console.
 */
package jp.co.ixdenix.swak.batch.command;

import javax.inject.Inject;

import jp.co.ixdenix.swak.batch.annotation.Command;
import jp.co.ixdenix.swak.batch.annotation.Execute;
import jp.co.ixdenix.swak.batch.annotation.Returnable;
import jp.co.ixdenix.swak.batch.engine.BatchJob;
import jp.co.ixdenix.swak.batch.engine.Manager;

/**
 * 指定したバッチIDの状態を返す。
 *
 */
@Command(paramBeanClass = JobStateParam.class)
public class JobState {

    @Inject
    private Manager manager;

    @Inject
    private JobStateParam param;

    /**
     *
     * @return バッチジョブ
     */
    @Execute
    @Returnable
    public BatchJob execute() {
        // Whatever manager.get returns for an unknown id is passed through unchanged.
        return manager.get(param.getBatchJobId());
    }
}
