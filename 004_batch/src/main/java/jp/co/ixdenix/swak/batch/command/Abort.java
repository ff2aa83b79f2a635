/*
 * Command that aborts a job: the injected parameter bean supplies the batch id passed to the
 * manager's abort.
 */
package jp.co.ixdenix.swak.batch.command;

import javax.inject.Inject;

import jp.co.ixdenix.swak.batch.annotation.Command;
import jp.co.ixdenix.swak.batch.engine.Manager;

/**
 * ジョブを Abort する。
 *
 */
@Command(paramBeanClass = AbortParam.class)
public class Abort {

    @Inject
    private Manager manager;

    @Inject
    private AbortParam param;

    public void execute() {
        manager.abort(param.getBatchId());
    }
}
