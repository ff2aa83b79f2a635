/*
 * Runs submitted tasks on a single daemon thread, either at once, after a delay in milliseconds,
 * or repeatedly. Because there is only one thread, tasks run one at a time and a slow task holds
 * back the rest.
 */
package jp.co.ixdenix.swak.util.schedule;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.inject.Singleton;

import com.google.common.util.concurrent.ThreadFactoryBuilder;

/**
 * デーモンスレッドでタスクを実行する {@link ScheduleManager} です。時間はミリ秒で指定します。
 * <p>
 * 定期実行は前回の終了から次回の開始までを周期とします。
 */
@Singleton
public class TimerScheduleManager implements ScheduleManager {

    /** スケジューラ（JVM の終了を妨げないようデーモンスレッド） */
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(
            new ThreadFactoryBuilder().setNameFormat("swak-schedule-%d").setDaemon(true).build());

    @Override
    public void submitTask(Runnable pTask) {
        executor.execute(pTask);
    }

    @Override
    public void submitTask(Runnable pTask, long pInitialDelay) {
        executor.schedule(pTask, pInitialDelay, TimeUnit.MILLISECONDS);
    }

    @Override
    public void submitTask(Runnable pTask, long pInitialDelay, long pPeriod) {
        // With a 1000 ms period and a task that takes 300 ms, runs start 1300 ms apart; an
        // exception from the task stops all later runs.
        executor.scheduleWithFixedDelay(pTask, pInitialDelay, pPeriod, TimeUnit.MILLISECONDS);
    }

    @Override
    public void terminate() {
        // Interrupts a running task and discards queued ones; submissions made afterwards are
        // rejected.
        executor.shutdownNow();
    }
}
