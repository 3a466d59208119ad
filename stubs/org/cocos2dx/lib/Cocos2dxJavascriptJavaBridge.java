/*
 * Stand-in for the Cocos2d-x engine's JavaScript bridge, which cannot be had here: there is no
 * script engine, so each script handed to evalString is logged and recorded with the thread it
 * ran on.
 */
package org.cocos2dx.lib;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxJavascriptJavaBridge {
    private static final List<String> scripts = new ArrayList<>();

    public static void evalString(String value) {
        // Unlike the engine's native call, no script runs here.
        Log.d("Cocos2dxJSBridge", Thread.currentThread().getName() + ": " + value);
        synchronized (scripts) {
            scripts.add(Thread.currentThread().getName() + ": " + value);
        }
    }

    /**
     * The scripts handed over so far, each as "thread: script".
     */
    public static List<String> getScripts() {
        synchronized (scripts) {
            return new ArrayList<>(scripts);
        }
    }
}
