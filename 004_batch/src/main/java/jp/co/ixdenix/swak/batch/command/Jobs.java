/*
 * Command that returns a list of all jobs the manager currently reports.
 */
package jp.co.ixdenix.swak.batch.command;

import com.google.common.collect.Lists;

import java.util.List;

import javax.inject.Inject;

import jp.co.ixdenix.swak.batch.annotation.Command;
import jp.co.ixdenix.swak.batch.engine.BatchJob;
import jp.co.ixdenix.swak.batch.engine.Manager;

/**
 * ジョブ
 *
 */
@Command
public class Jobs {

    @Inject
    private Manager manager;

    /**
     * 全てのジョブを参照する。
     * @return バッチジョブのリスト
     */
    public List<BatchJob> execute() {
        // Copying into a new LinkedList gives the caller a list separate from the iterable
        // returned by peek.
        return Lists.newLinkedList(this.manager.peek());
    }
}
