/*
 * A MainThreadTask built with a true flag whose run does nothing.
 */
package com.lorlatra.common.tasker;

public class CurrentMainThreadTask extends MainThreadTask {
    public CurrentMainThreadTask() {
        super(true);
    }

    @Override
    public void run() {

    }
}
