/*
 * Declares task submission with optional initial delay and period arguments, plus termination;
 * Guice binds it to TimerScheduleManager by default.
 */
package jp.co.ixdenix.swak.util.schedule;

import com.google.inject.ImplementedBy;

@ImplementedBy(TimerScheduleManager.class)
public interface ScheduleManager {

    void submitTask(Runnable pTask);

    void submitTask(Runnable pTask, long pInitialDelay);

    void submitTask(Runnable pTask, long pInitialDelay, long pPeriod);

    void terminate();
}
