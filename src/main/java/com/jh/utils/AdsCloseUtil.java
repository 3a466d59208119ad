/*
 * Force-closes an interstitial or rewarded video ad that has not closed by itself within a
 * timeout, but only when DAULogger.isOpenAdsTest is set. A closeRun* call clears the matching
 * flag, stores the context and callback, and posts a runnable on mHandler: 10 seconds for
 * interstitials, 30 seconds for video. The ad's own close is expected to set that flag through its
 * setter, so the runnable then returns without acting. When it fires, the runnable sets the flag
 * and picks a closing routine by the AppLocation constant. All three ad kinds share one
 * closeAdsCallback, so a later closeRun* call replaces the callback of an earlier timer that is
 * still pending.
 */
package com.jh.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.weltaria.common.ConstantReader;
import com.weltaria.common.UserApp;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.utils.ActivityLifecycleCallbackUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * 控制广告的关闭
 *
 */
public class AdsCloseUtil {
    private static final String TAG = "AdsCloseUtil  ";
    /**
     * Lazily created by getInstance.
     */
    private static AdsCloseUtil instance;

    /**
     * True once the interstitial counts as closed, either reported through setHasInterClose or set
     * by the timed runnable.
     */
    public boolean isHasInterClose() {
        return hasInterClose;
    }

    public void setHasInterClose(boolean hasInterClose) {
        this.hasInterClose = hasInterClose;
    }

    public boolean isHasHomeInterClose() {
        return hasHomeInterClose;
    }

    public void setHasHomeInterClose(boolean hasHomeInterClose) {
        this.hasHomeInterClose = hasHomeInterClose;
    }

    public boolean isHasVideoClose() {
        return hasVideoClose;
    }

    public void setHasVideoClose(boolean hasVideoClose) {
        this.hasVideoClose = hasVideoClose;
    }

    private Context mContext;
    private boolean hasInterClose;
    private boolean hasHomeInterClose;
    private boolean hasVideoClose;


    /**
     * Shared by all three timers; the most recent closeRun* call wins.
     */
    CloseAdsCallback closeAdsCallback;

    public static AdsCloseUtil getInstance() {
        if (instance == null) {
            synchronized (AdsCloseUtil.class) {
                if (instance == null) instance = new AdsCloseUtil();
            }
        }
        return instance;
    }


    private AdsCloseUtil() {
    }

    /**
     * Sets the flag before closing, so a second firing, or a late self-close report, does not act
     * twice. AppLocation 0 selects the reflection-based routine; any other value selects the
     * simpler one.
     */
    Runnable RunnableCloseInt = new Runnable() {
        public void run() {
            DAULogger.LogDByDebug("AdsCloseUtil   RunnableCloseInt ");
            if (hasInterClose) {
                DAULogger.LogDByDebug("AdsCloseUtil   插屏广告自动关闭了，不需要定时关闭 ");
                return;
            }
            hasInterClose = true;
            int appLocation = ConstantReader.getAdsContantValueInt("AppLocation", 0);
            if (appLocation == 0) {
                forceExitInter();
            } else {
                forceExitInterGoogle();
            }
        }
    };
    /**
     * Uses its own flag, so a home interstitial timer and a normal interstitial timer can be
     * pending independently. Both use the same closing routines.
     */
    Runnable RunnableCloseInt2 = new Runnable() {
        public void run() {
            DAULogger.LogDByDebug("AdsCloseUtil   RunnableCloseInt2 ");
            if (hasHomeInterClose) {
                DAULogger.LogDByDebug("AdsCloseUtil   Home插屏广告自动关闭了，不需要定时关闭 ");
                return;
            }
            hasHomeInterClose = true;
            int appLocation = ConstantReader.getAdsContantValueInt("AppLocation", 0);
            if (appLocation == 0) {
                forceExitInter();
            } else {
                forceExitInterGoogle();
            }
        }
    };
    /**
     * Same pattern for video, with the video flag and the video routines.
     */
    Runnable RunnableCloseVideo = new Runnable() {
        public void run() {
            DAULogger.LogDByDebug("AdsCloseUtil   RunnableCloseVideo ");
            if (hasVideoClose) {
                DAULogger.LogDByDebug("AdsCloseUtil   视频广告自动关闭了，不需要定时关闭 ");
                return;
            }
            hasVideoClose = true;
            int appLocation = ConstantReader.getAdsContantValueInt("AppLocation", 0);
            if (appLocation == 0) {
                forceExitVideo();
            } else {
                forceExitVideoGoogle();
            }
        }
    };
    /**
     * Created without a Looper argument, so it binds to the looper of the thread that first calls
     * getInstance. That thread must have a looper, and it must be the main thread for the view and
     * activity calls in the runnables.
     */
    private Handler mHandler = new Handler();


    /**
     * Removing before posting keeps at most one pending interstitial timer, so a repeated call
     * restarts the 10-second countdown. Outside test mode nothing is scheduled, but the flag and
     * callback are still replaced.
     */
    public void closeRunInter(Context context, CloseAdsCallback  closeAdsCallback) {
        Log.d(TAG, "closeRunInter");
        hasInterClose = false;
        mContext = context;
        this.closeAdsCallback = closeAdsCallback;
        if (DAULogger.isOpenAdsTest) {
            mHandler.removeCallbacks(RunnableCloseInt);
            mHandler.postDelayed(RunnableCloseInt, 10000);
        }
    }


    /**
     * Same as closeRunInter, but for the home interstitial flag and runnable.
     */
    public void closeRunInter2(Context context, CloseAdsCallback  closeAdsCallback) {
        Log.d(TAG, "closeRunInter2");
        hasHomeInterClose = false;
        mContext = context;
        this.closeAdsCallback = closeAdsCallback;
        if (DAULogger.isOpenAdsTest) {
            mHandler.removeCallbacks(RunnableCloseInt2);
            mHandler.postDelayed(RunnableCloseInt2, 10000);
        }
    }

    /**
     * Video gets 30000 ms, three times the interstitial timeout.
     */
    public void closeRunVideo(Context context, CloseAdsCallback closeAdsCallback) {
        Log.d(TAG, "closeRunVideo");
        hasVideoClose = false;
        mContext = context;
        this.closeAdsCallback = closeAdsCallback;
        if (DAULogger.isOpenAdsTest) {
            mHandler.removeCallbacks(RunnableCloseVideo);
            mHandler.postDelayed(RunnableCloseVideo, 30000);
        }
    }

    /**
     * 谷歌关闭插屏
     *
     */
    private void forceExitInterGoogle() {
        // Handles three cases. With no top activity, or one that is finishing, it only logs. If
        // the main activity is on top, the ad is taken to be a view inside its content frame. In
        // any other case the top activity is taken to be the ad and is finished.
        DAULogger.LogDByDebug("AdsCloseUtil   forceExitInterGoogle ");
        Activity topActivity = ActivityLifecycleCallbackUtils.getInstance(UserApp.curApp()).getTopAct();
        Activity act = UserAppHelper.getInstance().getMainAct();
        if (topActivity == null || topActivity.isFinishing() || topActivity == act) {
            if (topActivity == null || topActivity.isFinishing()) {
                //其他原因，不能强制退出广告页
                DAULogger.LogDByDebug("其他原因，不能强制退出广告页");
            } else {

                //admob自定义信息流拼插屏
                DAULogger.LogDByDebug("admob自定义信息流拼插屏，forceExit");
                // The last child of the content frame is the most recently added view. Requiring
                // more than one child means the only game view is never removed.
                ViewGroup viewGroup = topActivity.getWindow().getDecorView().findViewById(Window.ID_ANDROID_CONTENT);
                if (viewGroup != null) {
                    if (viewGroup.getChildCount() > 1) {
                        viewGroup.removeViewAt(viewGroup.getChildCount() - 1);
                        if (closeAdsCallback != null) {
                            closeAdsCallback.onAdsClose();
                        }
                    }
                }
            }
        } else {
            // Finishing the separate ad activity returns to the activity below it.
            topActivity.finish();
            if (closeAdsCallback != null) {
                closeAdsCallback.onAdsClose();
            }
        }
    }

    /**
     * 关闭插屏
     *
     */
    private void forceExitInter() {
        // Follows the same branching as forceExitInterGoogle. When the main activity is on top, it
        // first tries to remove a whole window above it through reflection. If that fails, it
        // checks the top task and either starts GameAct or removes the last content view.
        DAULogger.LogDByDebug("AdsCloseUtil   forceExitInter ");
        Activity topActivity= ActivityLifecycleCallbackUtils.getInstance(UserApp.curApp()).getTopAct();
        Activity act = UserAppHelper.getInstance().getMainAct();
        if (topActivity == null || topActivity.isFinishing() || topActivity == act) {
            if (topActivity == null || topActivity.isFinishing()) {
                //其他原因，不能强制退出广告页
                DAULogger.LogDByDebug("其他原因，不能强制退出广告页");
            } else {
                //通过反射移除最上层的广告窗口
                try {
                    // Field.get ignores its argument for a static field, so passing the class
                    // object still returns the process-wide window manager instance.
                    Class wmgGlobalClass = Class.forName("android.view.WindowManagerGlobal");
                    Field sDefaultWindowManagerField = wmgGlobalClass.getDeclaredField("sDefaultWindowManager");
                    sDefaultWindowManagerField.setAccessible(true);
                    Object sDefaultWindowManager = sDefaultWindowManagerField.get(wmgGlobalClass);

                    // mViews holds the root view of every window in the process. Index 0 is
                    // treated as the base window, so the loop starts at 1 and removes only the
                    // first later window whose text does not name a specific floating window
                    // class.
                    Field viewsField = sDefaultWindowManager.getClass().getDeclaredField("mViews");
                    viewsField.setAccessible(true);
                    // The boolean argument is passed as true, requesting immediate removal.
                    Method removeViewMethod = wmgGlobalClass.getMethod("removeView", View.class, boolean.class);
                    ArrayList views = (ArrayList) viewsField.get(sDefaultWindowManager);
                    // With one window or fewer, or after a reflection exception, control falls
                    // through to the task check below. Once there is more than one entry, the
                    // callback fires and the method returns, whether or not a view was removed.
                    if (views != null && views.size() > 1) {
                        DAULogger.LogDByDebug("views "+views+" size "+views.size());
                        DAULogger.LogDByDebug("移除广告Window，退出插屏，forceExit");
                        for (int i = 1; i < views.size(); i++) {
                            View view= (View)views.get(i);
                            String viewName = view.toString();
                            if(!viewName.contains("cn.uc.gamesdk.lib.ui.view.floater.FloatWindowView")) {
                                removeViewMethod.invoke(sDefaultWindowManager, views.get(i), true);
                                break;
                            }
                        }
                        if (closeAdsCallback != null) {
                            closeAdsCallback.onAdsClose();
                        }
                        return;
                    }
                } catch (ClassNotFoundException | NoSuchFieldException | IllegalAccessException | NoSuchMethodException | InvocationTargetException e) {
                    DAULogger.LogDByDebug("移除广告Window失败" + e.getMessage());
                }

                ActivityManager am = (ActivityManager) topActivity.getSystemService(Context.ACTIVITY_SERVICE);
                // If the top task is neither a GameAct nor the Activity that hosts the game, the
                // game's <package>.GameAct is started to bring it forward. If that class does not
                // exist, the callback is not called.
                ActivityManager.RunningTaskInfo info = am.getRunningTasks(1).get(0);
                // On current Android versions getRunningTasks returns only the caller's own tasks,
                // and get(0) expects at least one.
                String shortClassName = info.topActivity.getShortClassName();
                DAULogger.LogDByDebug("shortClassName "+shortClassName);
                // For example, a top activity named ".AdActivity" that is not the main activity
                // class leads to starting GameAct. A name such as ".GameAct" leads to the
                // content-view removal below.
                if(!shortClassName.contains("GameAct") && !info.topActivity.getClassName().equals(act.getClass().getName())) {
                    Class gameClass = null;
                    try {
                        // The class name is built from the package name. If it does not exist, the
                        // exception is only printed and the callback is skipped.
                        gameClass = Class.forName(topActivity.getPackageName() + ".GameAct");
                        Intent intent = new Intent(topActivity, gameClass);
                        topActivity.startActivity(intent);
                        DAULogger.LogDByDebug("移除广告activity，退出插屏，forceExit");
                        if (closeAdsCallback != null) {
                            closeAdsCallback.onAdsClose();
                        }
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }else{
                    DAULogger.LogDByDebug("移除广告View，退出插屏，forceExit");
                    // Uses the same last-child removal as in forceExitInterGoogle, with the same
                    // rule of keeping at least one child.
                    ViewGroup viewGroup = topActivity.getWindow().getDecorView().findViewById(Window.ID_ANDROID_CONTENT);
                    if (viewGroup != null) {
                        if (viewGroup.getChildCount() > 1) {
                            viewGroup.removeViewAt(viewGroup.getChildCount() - 1);
                            if (closeAdsCallback != null) {
                                closeAdsCallback.onAdsClose();
                            }
                        }
                    }
                }
            }
        } else {
            // Any top activity other than the main one is finished directly.
            topActivity.finish();
            if (closeAdsCallback != null) {
                closeAdsCallback.onAdsClose();
            }
        }
    }


    /**
     * 谷歌关闭激励视频
     */
    private void forceExitVideoGoogle() {
        // Only finishes a separate top activity. With the main activity on top, nothing is closed
        // and the callback is not called.
        DAULogger.LogDByDebug("AdsCloseUtil   forceExitVideoGoogle ");
        Activity topActivity= ActivityLifecycleCallbackUtils.getInstance(UserApp.curApp()).getTopAct();
        Activity act = UserAppHelper.getInstance().getMainAct();
        if (topActivity == null || topActivity.isFinishing() || topActivity == act) {
            //其他原因，不能强制退出广告页
            DAULogger.LogDByDebug("其他原因，不能强制退出广告页");
        } else {
            topActivity.finish();
            if (closeAdsCallback != null) {
                closeAdsCallback.onAdsClose();
            }
        }
    }

    /**
     * 关闭激励视频
     */
    private void forceExitVideo() {
        // Unlike the interstitial routine, only a null top activity stops here. A finishing top
        // activity, or the main one, goes on to the task check, and no content views are removed.
        DAULogger.LogDByDebug("AdsCloseUtil   forceExitVideo ");
        Activity topActivity= ActivityLifecycleCallbackUtils.getInstance(UserApp.curApp()).getTopAct();
        Activity act = UserAppHelper.getInstance().getMainAct();
        DAULogger.LogDByDebug("AdsCloseUtil   topActivity "+topActivity);
        if (topActivity == null || topActivity.isFinishing() || topActivity == act) {
            if (topActivity == null) {
                //其他原因，不能强制退出广告页
                DAULogger.LogDByDebug("其他原因，不能强制退出广告页");
            } else {
                ActivityManager am = (ActivityManager) topActivity.getSystemService(Context.ACTIVITY_SERVICE);
                ActivityManager.RunningTaskInfo info = am.getRunningTasks(1).get(0);
                String shortClassName = info.topActivity.getShortClassName();
                DAULogger.LogDByDebug("shortClassName "+shortClassName);
                // If the top task already shows a GameAct, nothing is done and the callback is not
                // called.
                if(!shortClassName.contains("GameAct")) {
                    Class gameClass = null;
                    try {
                        gameClass = Class.forName(topActivity.getPackageName() + ".GameAct");
                        Intent intent = new Intent(topActivity, gameClass);
                        topActivity.startActivity(intent);
                        DAULogger.LogDByDebug("移除广告activity，退出激励视频，forceExit");
                        if (closeAdsCallback != null) {
                            closeAdsCallback.onAdsClose();
                        }
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            // A separate top activity is assumed to be the video ad and is finished directly.
            topActivity.finish();
            if (closeAdsCallback != null) {
                closeAdsCallback.onAdsClose();
            }
        }
    }


    /**
     * Called on the handler's thread after a forced close has been carried out; it is not called
     * on the paths where nothing was closed.
     */
    public interface CloseAdsCallback{
        void onAdsClose();
    }
}
