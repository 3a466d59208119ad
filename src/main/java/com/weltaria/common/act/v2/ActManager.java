/*
 * Routes the activity's lifecycle and input callbacks to one of two page templates loaded by
 * reflection from the app package's StartAct and GameAct classes. registerContext builds a fresh
 * instance for an activity and runs init, which loads both templates, wires their content-view
 * requests to that activity and makes the start template current. When the start template signals
 * a push, the game template becomes current and is walked through create, start, resume and focus
 * gain. Separately, start and game objects can be registered to decide whether the start scene is
 * showing.
 */
package com.weltaria.common.act.v2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.weltaria.common.UserAppHelper;
import com.weltaria.common.act.v2.itf.ActivityLifeCircleInterface;
import com.weltaria.common.act.v2.itf.GamePublicInterface;
import com.weltaria.common.act.v2.itf.NotifyCallListener;
import com.weltaria.common.act.v2.itf.NotifyStateListener;
import com.weltaria.common.act.v2.itf.StartPublicInterface;
import com.weltaria.common.act.v2.template.BaseTemplate;
import com.weltaria.common.act.v2.template.GameTemplate;
import com.weltaria.common.act.v2.template.StartTemplate;

import java.lang.ref.WeakReference;

public class ActManager implements ActivityLifeCircleInterface {
    private static ActManager instance;
    private WeakReference<StartPublicInterface> startAct;
    private GamePublicInterface gameAct;
    private Activity mAct;
    /**
     * Stays true until a registered start or game object is itself a Context; it selects how
     * isStartScene decides.
     */
    private boolean isMergeMode = true;
    private static final boolean MERGE_MODE = false;

    public Activity getAct() {
        return mAct;
    }

    private StartTemplate startTemplate;

    private GameTemplate gameTemplate;

    public boolean isGameActExist() { //当前是否是游戏表现
        // Compares by identity with the loaded GameTemplate, so this is true only after
        // pushToGameTemplate has switched over.
        return getCurrentTemplate() == gameTemplate;
    }

    private BaseTemplate currentTemplate;

    public void init() {
        String pkgName = UserAppHelper.curApp().getPackageName();
        BaseTemplate tempStartTemplate = registerTemplateForClassName(pkgName + ".StartAct");
        BaseTemplate tempGameTemplate = registerTemplateForClassName(pkgName + ".GameAct");
        startTemplate = (StartTemplate) tempStartTemplate;
        gameTemplate = (GameTemplate) tempGameTemplate;
        // Both templates are required; a class that is missing, cannot be instantiated or is not a
        // BaseTemplate makes registerTemplateForClassName return null and stops init here.
        if (startTemplate == null || gameTemplate == null) {
            throw new RuntimeException("Act 页面模板加载异常，请联系平台开发");
        }
        startTemplate.setNotifyState(new NotifyStateListener() {
            @Override
            public void onStatePush() {
                // Only the start template's push moves to the game template; the game template's
                // push below does nothing.
                pushToGameTemplate();
            }

            @Override
            public void onContentViewSet(int resId) {
                // Content views from either template go to the activity given to registerContext.
                getContext().setContentView(resId);
            }

            @Override
            public void onContentViewSet(View view) {
                getContext().setContentView(view);
            }
        });
        gameTemplate.setNotifyState(new NotifyStateListener() {

            @Override
            public void onStatePush() {

            }

            @Override
            public void onContentViewSet(int resId) {
                getContext().setContentView(resId);
            }

            @Override
            public void onContentViewSet(View view) {
                getContext().setContentView(view);
            }
        });
        // The start template is current first; gameTemplate.preInit runs now, before it is
        // current.
        currentTemplate = tempStartTemplate;
        gameTemplate.preInit();
    }

    private void pushToGameTemplate() {
        // The check makes the switch happen at most once, because startTemplate is cleared below.
        if (getCurrentTemplate() == startTemplate) {
            currentTemplate.onPause(new NotifyCallListener<Object>() {
                @Override
                public Object onCall() {
                    return null;
                }
            });
            currentTemplate = gameTemplate;
            // Clearing startTemplate also makes the start-only checks in onCreate false from now
            // on.
            startTemplate = null;
            // The game template is replayed through the lifecycle the activity has already passed,
            // reusing the Bundle saved in onCreate and passing listeners that only return null.
            currentTemplate.onCreate(mSavedInstanceState, new NotifyCallListener<Object>() {
                @Override
                public Object onCall() {
                    return null;
                }
            });

            currentTemplate.onStart(new NotifyCallListener<Object>() {
                @Override
                public Object onCall() {
                    return null;
                }
            });
            currentTemplate.onResume(new NotifyCallListener<Object>() {
                @Override
                public Object onCall() {
                    return null;
                }
            });
            currentTemplate.onWindowFocusChanged(true, new NotifyCallListener<Object>() {
                @Override
                public Object onCall() {
                    return null;
                }
            });

        }
    }

    public BaseTemplate getCurrentTemplate() {
        return currentTemplate;
    }

    BaseTemplate registerTemplateForClassName(String templatePath) {
        try {
            return (BaseTemplate) Class.forName(templatePath).newInstance();
        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException | ClassCastException e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Replaces any earlier instance, so start or game objects registered on the old one are not
     * carried over; init throws if a template fails to load.
     */
    static void registerContext(Activity activity) {
        instance = new ActManager();
        instance.mAct = activity;
        instance.init();
    }

    /**
     * Lazily creates a bare instance with no activity or templates; forwarding lifecycle calls on
     * it before registerContext would hit a null current template.
     */
    public static ActManager getInstance() {
        if (instance == null) {
            instance = new ActManager();
        }
        return instance;
    }

    private Activity getContext() {
        if (mAct != null) {
            return mAct;
        }
        return null;
    }

    private ActManager() {
    }

    private Bundle mSavedInstanceState;

    @Override
    public void onCreate(Bundle savedInstanceState, NotifyCallListener<Object> call) {
        // Kept for pushToGameTemplate, which creates the game template later with this same state.
        mSavedInstanceState = savedInstanceState;
        // While the start template is current, the game template gets hooks just before and just
        // after the start template's onCreate.
        if (gameTemplate != null && getCurrentTemplate() == startTemplate) {
            gameTemplate.preOnCreateBeforeSuper(savedInstanceState);
        }
        getCurrentTemplate().onCreate(savedInstanceState, call);
        if (gameTemplate != null && getCurrentTemplate() == startTemplate) {
            gameTemplate.preOnCreate(savedInstanceState);
        }
    }

    public boolean isStartScene(){ //当前场景是否是启动场景
        if(isMergeMode){
            // In merge mode the current template is compared with the registered start object,
            // which is held weakly and yields null once collected or if none was registered.
            return getCurrentTemplate() == getStartTemplate();
        } else {
            // Otherwise the start scene lasts until a game object is registered.
            return getGameTemplate() == null;
        }
    }

    public StartPublicInterface getStartTemplate(){
        if(startAct == null){
            return null;
        }
        return startAct.get();
    }

    public GamePublicInterface getGameTemplate(){
        return gameAct;
    }

    public void registerStartAct(StartPublicInterface act){
        if(act instanceof Context){
            isMergeMode = false;
        }
        // Held through a WeakReference, so registering does not keep the start object alive.
        startAct = new WeakReference<>(act);
    }

    public void registerGameAct(GamePublicInterface _gameAct){
        if(_gameAct instanceof Context){
            isMergeMode = false;
        }
        gameAct = _gameAct;
    }

    @Override
    public Resources getResources(NotifyCallListener<Resources> call) {
        // Returns null without consulting the current template or the listener.
        return null;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState, NotifyCallListener<Object> call) {
        // From here on each callback is forwarded unchanged to whichever template is current, and
        // boolean results come back from it.
        getCurrentTemplate().onRestoreInstanceState(savedInstanceState, call);
    }

    @Override
    public void onStart(NotifyCallListener<Object> call) {
        getCurrentTemplate().onStart(call);
    }

    @Override
    public void onResume(NotifyCallListener<Object> call) {
        getCurrentTemplate().onResume(call);
    }

    @Override
    public void onPause(NotifyCallListener<Object> call) {
        getCurrentTemplate().onPause(call);
    }

    @Override
    public void onStop(NotifyCallListener<Object> call) {
        getCurrentTemplate().onStop(call);
    }

    @Override
    public void onDestroy(NotifyCallListener<Object> call) {
        // Destroy goes only to the current template; the start template, once replaced, received
        // only onPause from this class.
        getCurrentTemplate().onDestroy(call);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event, NotifyCallListener<Boolean> call) {
        return getCurrentTemplate().dispatchKeyEvent(event, call);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event, NotifyCallListener<Boolean> call) {
        return getCurrentTemplate().onKeyDown(keyCode, event, call);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event, NotifyCallListener<Boolean> call) {
        return getCurrentTemplate().onKeyUp(keyCode, event, call);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev, NotifyCallListener<Boolean> call) {
        return getCurrentTemplate().dispatchTouchEvent(ev, call);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus, NotifyCallListener<Object> call) {
        getCurrentTemplate().onWindowFocusChanged(hasFocus, call);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig, NotifyCallListener<Object> call) {
        getCurrentTemplate().onConfigurationChanged(newConfig, call);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, NotifyCallListener<Object> call) {
        getCurrentTemplate().onRequestPermissionsResult(requestCode, permissions, grantResults, call);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, NotifyCallListener<Object> call) {
        getCurrentTemplate().onActivityResult(requestCode, resultCode, data, call);
    }

    @Override
    public void onRestart(NotifyCallListener<Object> call) {
        getCurrentTemplate().onRestart(call);
    }

    @Override
    public void onNewIntent(Intent intent, NotifyCallListener<Object> call) {
        getCurrentTemplate().onNewIntent(intent, call);
    }

    @Override
    public void onSaveInstanceState(Bundle outState, NotifyCallListener<Object> call) {
        getCurrentTemplate().onSaveInstanceState(outState, call);
    }

    @Override
    public void onBackPressed(NotifyCallListener<Object> call) {
        getCurrentTemplate().onBackPressed(call);
    }

    @Override
    public void onTrimMemory(int level, NotifyCallListener<Object> call) {
        getCurrentTemplate().onTrimMemory(level, call);
    }

    @Override
    public void onLowMemory(NotifyCallListener<Object> call) {
        getCurrentTemplate().onLowMemory(call);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event, NotifyCallListener<Boolean> call) {
        return getCurrentTemplate().onGenericMotionEvent(event, call);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event, NotifyCallListener<Boolean> call) {
        // Touch events are likewise passed to the current template, so after the switch they reach
        // the game template only.
        return getCurrentTemplate().onTouchEvent(event, call);
    }

}
