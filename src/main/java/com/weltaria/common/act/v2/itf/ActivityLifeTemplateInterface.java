/*
 * Declares the plain, listener-free versions of the Activity callbacks plus Activity services such
 * as finishing, window, system services, files, assets and results. BaseTemplate implements the
 * services by forwarding each to the Activity that ActManager returns. It implements the callbacks
 * by invoking the listener stored by the matching ActivityLifeCircleInterface method.
 */
package com.weltaria.common.act.v2.itf;

import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public interface ActivityLifeTemplateInterface {

    public void onCreate(Bundle savedInstanceState);

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    public void onStart();

    public boolean dispatchKeyEvent(KeyEvent event);

    public boolean onKeyDown(int keyCode, KeyEvent event);

    public boolean onKeyUp(int keyCode, KeyEvent event);

    public boolean dispatchTouchEvent(MotionEvent event);

    public void onWindowFocusChanged(boolean hasFocus);

    public void onConfigurationChanged(Configuration newConfig);

    public void onBackPressed();

    public void onTrimMemory(int level);

    public void onLowMemory();

    public boolean onTouchEvent(MotionEvent event);

    public boolean onGenericMotionEvent(MotionEvent event);

    /**
     * StartTemplate overrides this to do nothing once enableSoftFinish has been called, and
     * BaseTemplate's finishAct goes through it.
     */
    public void finish();

    public boolean isTaskRoot();

    public Window getWindow();

    public Object getSystemService(String name);

    public void addContentView(View view, ViewGroup.LayoutParams params);

    public File getFilesDir();

    public FileOutputStream openFileOutput(String name, int mode) throws FileNotFoundException;

    public AssetManager getAssets();

    public void setResult(int resultCode, Intent data);

}
