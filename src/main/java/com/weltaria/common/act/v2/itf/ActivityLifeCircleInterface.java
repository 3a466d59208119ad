/*
 * Declares Activity callbacks in a form where each one carries a NotifyCallListener alongside the
 * framework's own arguments. The implementation invokes that listener to run the caller's side of
 * the event. BaseTemplate implements this by storing each listener in a field and calling a
 * same-named overload, which invokes the listener and adds template work. Methods that return
 * boolean take a Boolean listener, and BaseTemplate returns that listener's value as the event
 * result.
 */
package com.weltaria.common.act.v2.itf;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

public interface ActivityLifeCircleInterface {

    /**
     * In BaseTemplate this call also sets the content view and creates the BaseActivityHelper
     * after invoking the listener.
     */
    public void onCreate(Bundle savedInstanceState, NotifyCallListener<Object> onCreateCall);

    public void onSaveInstanceState(Bundle outState, NotifyCallListener<Object> onSaveInstanceStateCall);

    public void onStart(NotifyCallListener<Object> onStartCall);

    public void onRestoreInstanceState(Bundle savedInstanceState, NotifyCallListener<Object> onRestoreInstanceStateCall);

    public void onResume(NotifyCallListener<Object> onResumeCall);

    public void onPause(NotifyCallListener<Object> onPauseCall);

    public void onStop(NotifyCallListener<Object> onStopCall);

    public void onDestroy(NotifyCallListener<Object> onDestroyCall);

    public void onRestart(NotifyCallListener<Object> onRestartCall);

    /**
     * BaseTemplate returns the listener's Boolean unboxed, so a listener that returns null throws
     * NullPointerException there.
     */
    public boolean dispatchKeyEvent(KeyEvent event, NotifyCallListener<Boolean> dispatchKeyEventCall);

    public boolean onKeyDown(int keyCode, KeyEvent event, NotifyCallListener<Boolean> onKeyDownCall);

    public boolean onKeyUp(int keyCode, KeyEvent event, NotifyCallListener<Boolean> onKeyUpCall);

    public boolean dispatchTouchEvent(MotionEvent event, NotifyCallListener<Boolean> dispatchKeyEventCall);

    public void onWindowFocusChanged(boolean hasFocus, NotifyCallListener<Object> onWindowFocusChangedCall);

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, NotifyCallListener<Object> onRequestPermissionsResultCall);

    public void onActivityResult(int requestCode, int resultCode, Intent data, NotifyCallListener<Object> onActivityResultCall);

    public Resources getResources(NotifyCallListener<Resources> listener);

    public void onConfigurationChanged(Configuration newConfig, NotifyCallListener<Object> onConfigurationChangedCall);

    public void onNewIntent(Intent intent, NotifyCallListener<Object> onNewIntentCall);

    public void onBackPressed(NotifyCallListener<Object> onBackPressedCall);

    public void onTrimMemory(int level, NotifyCallListener<Object> onTrimMemoryCall);

    public void onLowMemory(NotifyCallListener<Object> onLowMemoryCall);

    public boolean onTouchEvent(MotionEvent event, NotifyCallListener<Boolean> onTouchEventCall);

    public boolean onGenericMotionEvent(MotionEvent event, NotifyCallListener<Boolean> onGenericMotionEventCall);
}
