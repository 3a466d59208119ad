/*
 * Turns Activity callbacks into overridable template methods. Callbacks arrive through methods
 * that take a NotifyCallListener, store it in a field and call a same-named overload. That
 * overload invokes the stored listener and adds template work, such as saving or restoring app
 * info through UserAppHelper and passing resume, pause and permission results to
 * BaseActivityHelper. Activity services (views, intent, window, files, assets, results) are
 * forwarded to the Activity that ActManager returns at call time. Content-view requests and push
 * notices leave through the NotifyStateListener given to setNotifyState, and onStartRun runs on
 * the first resume.
 */
package com.weltaria.common.act.v2.template;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.act.v2.ActManager;
import com.weltaria.common.act.v2.itf.ActivityLifeCircleInterface;
import com.weltaria.common.act.v2.itf.ActivityLifeTemplateInterface;
import com.weltaria.common.act.v2.itf.CustomInterface;
import com.weltaria.common.act.v2.itf.NotifyCallListener;
import com.weltaria.common.act.v2.itf.NotifyStateListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public abstract class BaseTemplate implements ActivityLifeCircleInterface, ActivityLifeTemplateInterface, CustomInterface {

    /**
     * Set only by setNotifyState; both setContentView overloads and notifyPushAction use it
     * without a null check, so it must be registered before any of them is called.
     */
    private NotifyStateListener mStateListener;
    /**
     * Null until initControls calls initBaseActivityHelper at the end of onCreate, so
     * getBaseHelper returns null before then.
     */
    protected BaseActivityHelper baseHelper = null;

    /**
     * Set by onStartRun; onResume tests it so onStartRun fires on the first resume only, provided
     * overrides of onStartRun call super.
     */
    protected boolean bStarted = false;

    public void setNotifyState(NotifyStateListener mStateListener) {
        this.mStateListener = mStateListener;
    }


    /**
     * Each listener field holds the callback from the latest call of its listener-taking method
     * and is replaced on every call; the matching overload reads it, so calling that overload
     * before its entry method has ever run finds null.
     */
    private NotifyCallListener<Object> onCreateCall;

    @Override
    public void onCreate(Bundle savedInstanceState, NotifyCallListener<Object> onCreateCall) {
        this.onCreateCall = onCreateCall;
        onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(View mView) {
        mStateListener.onContentViewSet(mView);
    }

    @Override
    public void setContentView(int layoutResId) {
        mStateListener.onContentViewSet(layoutResId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A non-null bundle means the Activity is being recreated, so app info is restored through
        // UserAppHelper before the listener runs and before the views are built.
        if (savedInstanceState != null) {
            UserAppHelper.getInstance().restoreAppInfo();
        }
        // The listener runs before initControls, so the host's handling is done before the
        // template's view and helper are set up.
        onCreateCall.onCall();
        initControls();
    }

    private NotifyCallListener<Object> onRestoreInstanceStateCall;

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState, NotifyCallListener<Object> onRestoreInstanceStateCall) {
        this.onRestoreInstanceStateCall = onRestoreInstanceStateCall;
        onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Restores app info after the listener; on recreation this comes in addition to the restore
     * onCreate performs for a non-null bundle.
     */
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        onRestoreInstanceStateCall.onCall();
        UserAppHelper.getInstance().restoreAppInfo();
    }

    private NotifyCallListener<Object> onStartCall;

    @Override
    public void onStart(NotifyCallListener<Object> onStartCall) {
        this.onStartCall = onStartCall;
        onStart();
    }

    @Override
    public void onStart() {
        onStartCall.onCall();
    }

    private NotifyCallListener<Object> onResumeCall;

    @Override
    public void onResume(NotifyCallListener<Object> onResumeCall) {
        this.onResumeCall = onResumeCall;
        onResume();
    }

    /**
     * Example on the first resume: listener, UserAppHelper.onResume, BaseActivityHelper.onResume,
     * then onStartRun because bStarted is false. onStartRun sets the flag, so a resume after
     * onPause runs only the first three steps.
     */
    protected void onResume() {
        onResumeCall.onCall();
        UserAppHelper.getInstance().onResume(getAct());
        BaseActivityHelper.onResume(getAct());

        if(!bStarted){
            onStartRun();
        }

    }

    private NotifyCallListener<Object> onPauseCall;

    @Override
    public void onPause(NotifyCallListener<Object> onPauseCall) {
        this.onPauseCall = onPauseCall;
        onPause();
    }

    private NotifyCallListener<Object> onRestartCall;

    @Override
    public void onRestart(NotifyCallListener<Object> onRestartCall){
        this.onRestartCall = onRestartCall;
        onRestart();
    }

    protected void onRestart(){
        onRestartCall.onCall();
    }

    private NotifyCallListener<Object> onNewIntentCall;

    @Override
    public void onNewIntent(Intent intent, NotifyCallListener<Object> onNewIntentCall){
        this.onNewIntentCall = onNewIntentCall;
        onNewIntent(intent);
    }

    protected void onNewIntent(Intent intent){
        onNewIntentCall.onCall();
    }

    /**
     * Mirrors onResume without the start check: listener first, then BaseActivityHelper.onPause
     * for the current Activity.
     */
    protected void onPause() {
        onPauseCall.onCall();
        BaseActivityHelper.onPause(getAct());
    }

    private NotifyCallListener<Object> onStopCall;

    @Override
    public void onStop(NotifyCallListener<Object> onStopCall) {
        this.onStopCall = onStopCall;
        onStop();
    }

    /**
     * App info is saved before the stop listener runs, not after it.
     */
    protected void onStop() {
        UserAppHelper.getInstance().saveAppInfo();
        onStopCall.onCall();
    }

    private NotifyCallListener<Object> onDestroyCall;

    @Override
    public void onDestroy(NotifyCallListener<Object> onDestroyCall) {
        this.onDestroyCall = onDestroyCall;
        onDestroy();
    }

    protected void onDestroy() {
        onDestroyCall.onCall();
    }

    /**
     * Goes through finish() so that an override there, such as StartTemplate's soft finish, also
     * governs finishAct.
     */
    @Override
    public void finishAct() {
        finish();
    }

    @Override
    public void finish() {
        getAct().finish();
    }

    private NotifyCallListener<Boolean> dispatchKeyEventCall;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event, NotifyCallListener<Boolean> dispatchKeyEventCall) {
        this.dispatchKeyEventCall = dispatchKeyEventCall;
        return dispatchKeyEvent(event);
    }

    /**
     * The result is the listener's alone, and the template adds no key handling; the same holds
     * for onKeyDown, onKeyUp, onTouchEvent and onGenericMotionEvent.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        return dispatchKeyEventCall.onCall();
    }

    private NotifyCallListener<Boolean> onKeyDownCall;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event, NotifyCallListener<Boolean> onKeyDownCall) {
        this.onKeyDownCall = onKeyDownCall;
        return onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return onKeyDownCall.onCall();
    }

    private NotifyCallListener<Boolean> onKeyUpCall;

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event, NotifyCallListener<Boolean> onKeyUpCall) {
        this.onKeyUpCall = onKeyUpCall;
        return onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return onKeyUpCall.onCall();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event, NotifyCallListener<Boolean> dispatchKeyEventCall) {
        this.dispatchKeyEventCall = dispatchKeyEventCall;
        return dispatchTouchEvent(event);
    }

    public boolean dispatchTouchEvent(MotionEvent event) {
        return dispatchKeyEventCall.onCall();
    }

    private NotifyCallListener<Object> onWindowFocusChangedCall;

    @Override
    public void onWindowFocusChanged(boolean hasFocus, NotifyCallListener<Object> onWindowFocusChangedCall) {
        this.onWindowFocusChangedCall = onWindowFocusChangedCall;
        onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        onWindowFocusChangedCall.onCall();
    }

    private NotifyCallListener<Object> onRequestPermissionsResultCall;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, NotifyCallListener<Object> onRequestPermissionsResultCall) {
        this.onRequestPermissionsResultCall = onRequestPermissionsResultCall;
        onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Listener first, then the request code and both arrays go unchanged to
     * BaseActivityHelper.requestPermissionsResult.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        onRequestPermissionsResultCall.onCall();
        BaseActivityHelper.requestPermissionsResult(requestCode, permissions, grantResults);
    }

    private NotifyCallListener<Object> onActivityResultCall;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, NotifyCallListener<Object> onActivityResultCall) {
        this.onActivityResultCall = onActivityResultCall;
        onActivityResult(requestCode, resultCode, data);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        onActivityResultCall.onCall();
    }


    /**
     * Looked up on every call, so all the forwarding methods below act on whichever Activity
     * ActManager holds at that moment, not one captured earlier.
     */
    public Activity getAct() {
        return ActManager.getInstance().getAct();
    }

    public Resources getResources() {
        return getAct().getResources();
    }

    private NotifyCallListener<Object> onConfigurationChangedCall;

    public void onConfigurationChanged(Configuration newConfig) {
        onConfigurationChangedCall.onCall();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig, NotifyCallListener<Object> onConfigurationChangedCall) {
        this.onConfigurationChangedCall = onConfigurationChangedCall;
        onConfigurationChanged(newConfig);
    }

    private NotifyCallListener<Object> onSaveInstanceStateCall;

    @Override
    public void onSaveInstanceState(Bundle outState, NotifyCallListener<Object> onSaveInstanceStateCall) {
        this.onSaveInstanceStateCall = onSaveInstanceStateCall;
        onSaveInstanceState(outState);
    }

    protected void onSaveInstanceState(Bundle outState) {
        onSaveInstanceStateCall.onCall();
    }

    private NotifyCallListener<Object> onBackPressedCall;

    @Override
    public void onBackPressed(NotifyCallListener<Object> onBackPressedCall) {
        this.onBackPressedCall = onBackPressedCall;
        onBackPressed();
    }

    public void onBackPressed(){
        onBackPressedCall.onCall();
    }

    private NotifyCallListener<Object> onTrimMemoryCall;

    public void onTrimMemory(int level, NotifyCallListener<Object> onTrimMemoryCall){
        this.onTrimMemoryCall = onTrimMemoryCall;
        onTrimMemory(level);
    }

    /**
     * Only invokes the listener; the template never reads level.
     */
    public void onTrimMemory(int level){
        onTrimMemoryCall.onCall();
    }

    private NotifyCallListener<Object> onLowMemoryCall;

    public void onLowMemory(NotifyCallListener<Object> onLowMemoryCall){
        this.onLowMemoryCall = onLowMemoryCall;
        onLowMemory();
    }

    public void onLowMemory(){
        onLowMemoryCall.onCall();
    }

    private NotifyCallListener<Boolean> onTouchEventCall;

    public boolean onTouchEvent(MotionEvent event, NotifyCallListener<Boolean> onTouchEventCall){
        this.onTouchEventCall = onTouchEventCall;
        return onTouchEvent(event);
    }


    public boolean onTouchEvent(MotionEvent event){
        return onTouchEventCall.onCall();
    }

    private NotifyCallListener<Boolean> onGenericMotionEventCall;

    public boolean onGenericMotionEvent(MotionEvent event, NotifyCallListener<Boolean> onGenericMotionEventCall){
        this.onGenericMotionEventCall = onGenericMotionEventCall;
        return onGenericMotionEvent(event);
    }

    public boolean onGenericMotionEvent(MotionEvent event){
        return onGenericMotionEventCall.onCall();
    }


    /**
     * Sets the flag that onResume checks; an override that skips super leaves bStarted false, so
     * onStartRun would run again on every resume.
     */
    public void onStartRun(){

        bStarted = true;
    }

    public BaseActivityHelper getBaseHelper(){
        return baseHelper;
    }
    /**
     * Makes a new helper on each call, replacing any earlier one, and initialises it with the
     * current Activity.
     */
    public void initBaseActivityHelper(){
        baseHelper = new BaseActivityHelper();
        baseHelper.init(getAct());
    }

    public View findViewById(int id){
        return getAct().findViewById(id);
    }

    public Intent getIntent(){
        return getAct().getIntent();
    }

    public String getString(int id){
        return getAct().getString(id);
    }

    public boolean isFinishing(){
        return getAct().isFinishing();
    }

    public ApplicationInfo getApplicationInfo(){
        return getAct().getApplicationInfo();
    }

    /**
     * Called at the end of onCreate. setContentView() runs before initBaseActivityHelper, so a
     * subclass's layout hook cannot use getBaseHelper yet; it still returns null.
     */
    protected void initControls(){
        setContentView();
        initBaseActivityHelper();

    }
    /**
     * Empty hook; an override can call setContentView(View) or setContentView(int), which pass the
     * request to the state listener.
     */
    public void setContentView(){}

    public boolean isTaskRoot(){
        return getAct().isTaskRoot();
    }

    public Window getWindow(){
        return getAct().getWindow();
    }

    public Object getSystemService(String id) {
        return getAct().getSystemService(id);
    }

    public void addContentView(View view, ViewGroup.LayoutParams params){
        getAct().addContentView(view,params);
    }

    public File getFilesDir(){
        return getAct().getFilesDir();
    }

    public FileOutputStream openFileOutput(String fileName,int mode) throws FileNotFoundException{
        return getAct().openFileOutput(fileName,mode);
    }

    public Resources getResources(NotifyCallListener<Resources> listener){
        return null;
    }

    public AssetManager getAssets(){
        return getAct().getAssets();
    }

    public void setResult(int resultCode,Intent data){
        getAct().setResult(resultCode,data);
    }

    public void sendBroadcast(Intent intent){
        getAct().sendBroadcast(intent);
    }

    /**
     * Sends onStatePush to the state listener; like setContentView, it needs setNotifyState to
     * have been called.
     */
    protected void notifyPushAction(){
        mStateListener.onStatePush();
    }
    public void setVolumeControlStream(int streamType){
        getAct().setVolumeControlStream(streamType);
    }

}
