/*
 * Receives a finished task's name, fail count and result.
 */
package com.as.app.location;

public interface DefaultTaskCallback {
    void onFinish(String taskName, int failCount, Object result);
}
