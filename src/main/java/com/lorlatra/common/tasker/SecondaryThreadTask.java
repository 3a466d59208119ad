package com.lorlatra.common.tasker;

/**
 * 在子线程执行的任务
 */
public abstract class SecondaryThreadTask extends Task {
    /**
     * With runOnCurrentThread it runs on the releasing thread, even the main thread.
     */
    public SecondaryThreadTask(boolean runOnCurrentThread) {
        super(runOnCurrentThread);
    }
}
