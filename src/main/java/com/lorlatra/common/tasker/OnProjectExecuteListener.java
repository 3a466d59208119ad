package com.lorlatra.common.tasker;

/**
 * Called on whichever thread starts the project or ends a task, not only the main thread.
 */
public interface OnProjectExecuteListener {
    void onProjectStart();

    void onProjectFinish();

    /**
     * @param taskName 刚结束的任务名
     */
    void onTaskFinish(String taskName);
}
