/*
 * Stand-in for the Cocos2d-x engine's Cocos2dxActivity, which cannot be had here: the game's
 * activity base. It publishes itself as the engine's context and owns the GL surface view whose
 * GL thread runs the script engine.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
    private static Context sContext;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        // Unlike the engine's activity, this shows no view.
        new Cocos2dxGLSurfaceView();
    }

    public void runOnGLThread(Runnable runnable) {
        Cocos2dxGLSurfaceView.getInstance().queueEvent(runnable);
    }
}
