package com.lorlatra.common.tasker;

public class TaskerConfig {
    /**
     * When false, TaskerManager.log writes nothing, including per-task timings.
     */
    static boolean loggable;

    public static void setLoggable(boolean loggable) {
        TaskerConfig.loggable = loggable;
    }
}
