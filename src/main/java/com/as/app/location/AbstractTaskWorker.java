/*
 * Runs each task's schedule step on an executor chosen per task. Tasks whose info is marked
 * background use the executor the subclass returns from getTaskHost; all others, and background
 * tasks whose host is null, use TaskExecutor.IMMEDIATE_EXECUTOR. After task.schedule() returns,
 * the optional ExecuteCallback learns whether scheduling succeeded.
 */
package com.as.app.location;

import java.util.concurrent.Executor;

public abstract class AbstractTaskWorker {

    private ExecuteCallback executeCallback;

    public void setExecuteCallback(ExecuteCallback executeCallback) {
        this.executeCallback = executeCallback;
    }

    /**
     * Returning null sends the task to the immediate executor instead.
     */
    protected abstract Executor getTaskHost(Task task);

    public void execute(final Task task) {

        getExecutor(task).execute(getRunnable(task));
    }

    private final  Executor getExecutor(Task task){
        Executor executor;
        if (task.info.background) {
            executor = getTaskHost(task);
            if (executor != null) {
                return executor;
            }
        }
        return TaskExecutor.IMMEDIATE_EXECUTOR;
    }

    private final Runnable getRunnable(final Task task){
        return new Runnable() {
            @Override
            public void run() {
                // Schedule it
                boolean scheduled = task.schedule();
                if (executeCallback != null) {
                    executeCallback.onExecuted(task, scheduled);
                }
            }
        };
    };

    public static interface ExecuteCallback {
        void onExecuted(Task task, boolean scheduled);
    }
}
