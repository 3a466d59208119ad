package com.weltaria.common.act.v2;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * 启动 Activity：注册到 ActManager 后，把每个生命周期与输入回调交给当前页面模板，
 * 由模板决定何时调用宿主（super）的实现。
 */
public class MainAct extends Activity {

    /**
     * Each override hands its super call to ActManager as a callback, so the template decides
     * whether and when the framework implementation runs. Lifecycle methods such as onCreate,
     * onStart, onResume, onPause, onStop and onDestroy must still reach super, or Android throws
     * SuperNotCalledException.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registered before the onCreate dispatch, so ActManager already knows this Activity when
        // the template handles onCreate.
        ActManager.registerContext(this);
        ActManager.getInstance().onCreate(savedInstanceState, () -> {
            super.onCreate(savedInstanceState);
            // The null return only satisfies the callback's result type, since the void super
            // calls have no value. The same holds for the similar callbacks below.
            return null;
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        ActManager.getInstance().onSaveInstanceState(outState, () -> {
            super.onSaveInstanceState(outState);
            return null;
        });
    }

    @Override
    protected void onStart() {
        ActManager.getInstance().onStart(() -> {
            super.onStart();
            return null;
        });
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        ActManager.getInstance().onRestoreInstanceState(savedInstanceState, () -> {
            super.onRestoreInstanceState(savedInstanceState);
            return null;
        });
    }

    @Override
    protected void onResume() {
        ActManager.getInstance().onResume(() -> {
            super.onResume();
            return null;
        });
    }

    @Override
    protected void onPause() {
        ActManager.getInstance().onPause(() -> {
            super.onPause();
            return null;
        });
    }

    @Override
    protected void onStop() {
        ActManager.getInstance().onStop(() -> {
            super.onStop();
            return null;
        });
    }

    @Override
    protected void onDestroy() {
        ActManager.getInstance().onDestroy(() -> {
            super.onDestroy();
            return null;
        });
    }

    @Override
    protected void onRestart() {
        ActManager.getInstance().onRestart(() -> {
            super.onRestart();
            return null;
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The returned flag comes from the template, which can consume the event without ever
        // calling super. The same applies to the other key, touch and motion handlers.
        return ActManager.getInstance().dispatchKeyEvent(event, () -> super.dispatchKeyEvent(event));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return ActManager.getInstance().onKeyDown(keyCode, event, () -> super.onKeyDown(keyCode, event));
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return ActManager.getInstance().onKeyUp(keyCode, event, () -> super.onKeyUp(keyCode, event));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return ActManager.getInstance().dispatchTouchEvent(event, () -> super.dispatchTouchEvent(event));
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActManager.getInstance().onWindowFocusChanged(hasFocus, () -> {
            super.onWindowFocusChanged(hasFocus);
            return null;
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        ActManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults, () -> {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return null;
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ActManager.getInstance().onActivityResult(requestCode, resultCode, data, () -> {
            super.onActivityResult(requestCode, resultCode, data);
            return null;
        });
    }

    @Override
    public Resources getResources() {
        Resources resources = ActManager.getInstance().getResources(() -> super.getResources());
        // A null from the template falls back to the framework Resources, so callers still get
        // Resources when the template supplies none.
        return resources != null ? resources : super.getResources();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        ActManager.getInstance().onConfigurationChanged(newConfig, () -> {
            super.onConfigurationChanged(newConfig);
            return null;
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        ActManager.getInstance().onNewIntent(intent, () -> {
            super.onNewIntent(intent);
            return null;
        });
    }

    @Override
    public void onBackPressed() {
        // Activity's default back handling finishes the page. If the template never runs this
        // callback, pressing back does nothing here.
        ActManager.getInstance().onBackPressed(() -> {
            super.onBackPressed();
            return null;
        });
    }

    @Override
    public void onTrimMemory(int level) {
        ActManager.getInstance().onTrimMemory(level, () -> {
            super.onTrimMemory(level);
            return null;
        });
    }

    @Override
    public void onLowMemory() {
        ActManager.getInstance().onLowMemory(() -> {
            super.onLowMemory();
            return null;
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return ActManager.getInstance().onTouchEvent(event, () -> super.onTouchEvent(event));
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return ActManager.getInstance().onGenericMotionEvent(event, () -> super.onGenericMotionEvent(event));
    }
}
