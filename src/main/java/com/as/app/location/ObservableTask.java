/*
 * A Task that keeps its own TaskObservable. Subclasses call notifyTaskResult or
 * notifyTaskProgress, which hand this task and the given array to every registered observer.
 */
package com.as.app.location;

public abstract class ObservableTask extends Task {

    private TaskObservable observable = new TaskObservable();

    public void registerObserver (TaskObserver observer) {
        observable.registerObserver(observer);
    }

    public void unregisterObserver (TaskObserver observer) {
        observable.unregisterObserver(observer);
    }

    protected final void notifyTaskResult (Object result[]) {
        observable.onTaskResult(this, result);
    }

    protected final void notifyTaskProgress (Object result[]) {
        observable.onTaskProgress(this, result);
    }
}
