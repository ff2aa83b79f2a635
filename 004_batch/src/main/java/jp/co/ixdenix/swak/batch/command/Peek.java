/*
 * Command listing the manager's current jobs as strings, one toString result per job, in the order
 * peek yields them.
 */
package jp.co.ixdenix.swak.batch.command;

import java.util.LinkedList;
import java.util.List;

import javax.inject.Inject;

import jp.co.ixdenix.swak.batch.annotation.Command;
import jp.co.ixdenix.swak.batch.annotation.Returnable;
import jp.co.ixdenix.swak.batch.engine.BatchJob;
import jp.co.ixdenix.swak.batch.engine.Manager;

/**
 * ジョブスタックの Peek
 *
 */
@Command
public class Peek {

    @Inject
    private Manager manager;

    /**
     * Peek
     * @return List
     */
    @Returnable
    public List<String> execute() {
        // An empty list is returned when the manager holds no jobs.
        List<String> batchJobs = new LinkedList<String>();
        for (BatchJob batchJob : manager.peek()) {
            batchJobs.add(batchJob.toString());
        }
        return batchJobs;
    }
}
