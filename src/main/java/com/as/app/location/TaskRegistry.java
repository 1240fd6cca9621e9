/*
 * Stores tasks, looked up by name or all together, with a count.
 */
package com.as.app.location;

import java.util.Collection;

public interface TaskRegistry {

    Task register(Task task);

    Task unregister(Task task);

    boolean registered(Task task);

    int count();

    Task query(String taskName);

    Collection<Task> queryAll();

}
