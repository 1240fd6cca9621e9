/*
 * Receives result and progress arrays for a task, from ObservableTask.
 */
package com.as.app.location;

public interface TaskObserver {
    void onTaskResult (Task task, Object result[]);
    void onTaskProgress (Task task, Object progress[]);
}
