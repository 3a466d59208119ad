/*
 * Stand-in for the Cocos2d-x engine's Cocos2dxGLSurfaceView, which cannot be had here: no GL
 * surface is drawn; the view's GL thread is a single thread named "GLThread" that runs the queued
 * events in order.
 */
package org.cocos2dx.lib;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Cocos2dxGLSurfaceView {
    private static Cocos2dxGLSurfaceView sInstance;
    private final ExecutorService glThread = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "GLThread");
        thread.setDaemon(true);
        return thread;
    });

    Cocos2dxGLSurfaceView() {
        sInstance = this;
    }

    public static Cocos2dxGLSurfaceView getInstance() {
        return sInstance;
    }

    public void queueEvent(Runnable runnable) {
        // Events run on a plain daemon executor here, not on a GL render thread.
        glThread.execute(runnable);
    }
}
