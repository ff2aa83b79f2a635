/*
 * Command that asks the manager to interrupt the job whose batch job id comes from the injected
 * parameter bean.
 */
package jp.co.ixdenix.swak.batch.command;

import javax.inject.Inject;

import jp.co.ixdenix.swak.batch.annotation.Command;
import jp.co.ixdenix.swak.batch.engine.Manager;

/**
 * ジョブを停止する。
 *
 */
@Command(paramBeanClass = InterruptParam.class)
public class Interrupt {

    @Inject
    private Manager manager;

    @Inject
    private InterruptParam params;

    public void execute() {
        manager.interrupt(params.getBatchJobId());
    }
}
