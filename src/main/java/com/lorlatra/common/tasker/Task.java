package com.lorlatra.common.tasker;

/**
 * 启动任务：项目文件中按名字声明，由项目的 ITaskCreator 创建，在其依赖的任务都结束后执行
 */
public abstract class Task {
    /**
     * 为 true 时任务直接在放行它的线程中执行（主线程任务仅当该线程就是主线程时），不再另行派发
     */
    final boolean runOnCurrentThread;
    /**
     * Set from the file's name attribute and used as the key in the timing record.
     */
    String name;

    /**
     * Package-private, so tasks extend MainThreadTask or SecondaryThreadTask.
     */
    Task(boolean runOnCurrentThread) {
        this.runOnCurrentThread = runOnCurrentThread;
    }

    public abstract void run();
}
