/*
 * A SecondaryThreadTask built with a true flag whose run does nothing.
 */
package com.lorlatra.common.tasker;

public class CurrentThreadTask extends SecondaryThreadTask {
    public CurrentThreadTask() {
        super(true);
    }

    @Override
    public void run() {

    }
}
