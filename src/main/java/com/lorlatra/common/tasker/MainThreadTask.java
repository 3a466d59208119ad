package com.lorlatra.common.tasker;

/**
 * 在主线程执行的任务
 */
public abstract class MainThreadTask extends Task {
    /**
     * Posted to the main looper unless it is released there with runOnCurrentThread.
     */
    public MainThreadTask(boolean runOnCurrentThread) {
        super(runOnCurrentThread);
    }
}
