/*
 * Schedules, reschedules and cancels named tasks; scheduled finds one by name.
 */
package com.as.app.location;

public interface TaskScheduler {
    int count();

    Task schedule(boolean background, String taskName, Task task, Object... params);

    void unschedule(Task task);

    void cancelAll();

    Task scheduled(String taskName);

    void reschedule(Task task);
}
