/*
 * Contract for producing a Task from a task name; implementations decide how names map to tasks.
 */
package com.lorlatra.common.tasker;

public interface ITaskCreator {
    Task createTask(String taskName);
}
