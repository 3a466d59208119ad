/*
 * Static bridge between the Cocos2d-x JavaScript layer and the native SDK. Calls coming in from
 * script get the current game Activity through getGameActivity, stop quietly when isEmpty reports
 * it null or finishing, and otherwise post work to the UI thread for VALDARIXConfigure,
 * VALDARIXAds, VALDARIXPay or VALDARIXLogin. Results go back the other way: each on...Callback
 * queues a Runnable on the GL surface view that calls sendMessageToJS. That method builds a
 * window._jsNativeCallback expression from the callback name and the JSON payload and evaluates it
 * on the GL thread. The only shared mutable state is the cached gameActivity, which almost every
 * inbound method reads.
 */
package com.valdarix.plug.js;

import android.app.Activity;
import android.content.Intent;

import com.valdarix.ad.manager.DbtAdSdkManager;
import com.valdarix.common.VALDARIXConfigure;
import com.valdarix.common.pay.ExitDelegate;
import com.google.gson.Gson;
import com.weltaria.common.UserApp;
import com.weltaria.common.managers.NewGDPRDelegate;
import com.weltaria.common.utils.DBTLogger;

import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class VALDARIXPlug {

    private static final String UnityCallbackObject = "VALDARIXManager";
    /**
     * Log tag passed to every UserApp.LogD and DBTLogger.LogD call in this class.
     */
    private static String TAG = "VALDARIXPlug";

    /**
     * Cached on first use and replaced when the Cocos2d-x context points to another activity.
     * While this activity is finishing, every call guarded by isEmpty silently does nothing.
     */
    private static Activity gameActivity;

    private static Object lock = new Object();

    /**
     * Reads the Cocos2d-x context lazily and casts it to Activity, so a context that is not an
     * Activity throws ClassCastException here. The second check inside the lock keeps each
     * assignment to a single caller.
     */
    public static Activity getGameActivity() {
        // This first check runs without the lock, so the usual case, where the cached activity
        // still matches the current Cocos2d-x context, returns without synchronizing. Only a
        // mismatch or a null cache reaches the locked re-check below.
        if (gameActivity == null || gameActivity != Cocos2dxActivity.getContext()) {
            synchronized (lock.getClass()) {
                if (gameActivity == null || gameActivity != Cocos2dxActivity.getContext()) {
                    gameActivity = (Activity) Cocos2dxActivity.getContext();
                }
            }
        }
        return gameActivity;
    }

    /**
     * The five flags choose which ad formats VALDARIXAds initializes, and they are passed on
     * unchanged. All setup runs in one Runnable on the UI thread, and nothing at all happens when
     * isEmpty rejects the activity.
     */
    public static void initVALDARIX(final boolean splash,
                                       final boolean banner,
                                       final boolean interstitial,
                                       final boolean video,
                                       final boolean nativeAd) {
        final Activity act = getGameActivity();
        if (isEmpty(act)) return;
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // VALDARIXConfigure gets the activity as the main activity and as a registered
                // activity before pay initialization. The ad steps come after, all in one
                // Runnable, so they see that setup already done.
                VALDARIXConfigure.initMainAct(act);
                VALDARIXConfigure.registerActivity(act);
                VALDARIXConfigure.initPayInGameFirstSceneLoadEnd(act);
                // initAds runs before startRquestAds in the same Runnable, so ad requests start
                // only after the formats chosen by the flags are configured.
                VALDARIXAds.getInstance().initAds(act, splash, banner, interstitial, video, nativeAd);
                DbtAdSdkManager.getInstance().startRquestAds(act);
            }
        });

    }

    /**
     * The exit flow is handed to VALDARIXConfigure.exit on the UI thread. Script hears about it
     * only if the delegate's showExit is called; this method returns nothing itself.
     */
    public static void onBackPressed() {
        final Activity act = getGameActivity();
        if (isEmpty(act)) return;
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VALDARIXConfigure.exit(act, new ExitDelegate() {
                    @Override
                    public void showExit() {
                        // Gson turns this one-entry map into {"code":0}, and onBackPressedCallback
                        // then queues that payload for script on the GL thread.
                        HashMap<String, Object> result = new HashMap<>();
                        result.put("code", 0);
                        onBackPressedCallback(getJsonString(result));
                    }
                });
            }
        });

    }

    /**
     * Looks up the channel for UserApp.curApp() and needs no activity, so it works even when
     * isEmpty would reject the game activity.
     */
    public static String getChannel() {
        return VALDARIXConfigure.getChannel(UserApp.curApp());
    }

    /**
     * Returns the same value as getChannel; the only difference is the log line written first.
     */
    public static String getAppChannel() {
        UserApp.LogD(TAG, "getAppChannel");
        return VALDARIXConfigure.getChannel(UserApp.curApp());
    }

    public static String getGameBanhao() {
        return VALDARIXConfigure.getGameBanhaoString();
    }

    /**
     * Unlike the ad methods, this calls VALDARIXConfigure on the caller's thread instead of
     * posting to the UI thread.
     */
    public static void jumpToPrivacyPolicyView() {
        Activity act = getGameActivity();
        if (isEmpty(act)) return;
        VALDARIXConfigure.jumpToPrivacyPolicyView(act);
    }

    /**
     * Same pattern as jumpToPrivacyPolicyView: guarded by isEmpty, then called on the caller's
     * thread.
     */
    public static void jumpToUserAgreementView() {
        Activity act = getGameActivity();
        if (isEmpty(act)) return;
        VALDARIXConfigure.jumpToUserAgreementView(act);
    }

    /**
     * pos goes unchanged to VALDARIXAds.showBanner on the UI thread. The log line runs before the
     * activity check, so a request is logged even when it is then dropped.
     */
    public static void showBanner(final int pos) {
        UserApp.LogD(TAG, "展示Banenr广告：" + pos);
        final Activity act = getGameActivity();
        if (isEmpty(act)) return;
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VALDARIXAds.getInstance().showBanner(pos);
            }
        });

    }

    /**
     * Hides the banner on the UI thread; nothing happens when no live activity exists.
     */
    public static void hideBanner() {
        final Activity act = getGameActivity();
        if (isEmpty(act)) return;
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VALDARIXAds.getInstance().hideBanner();
            }
        });

    }

    /**
     * Always asks about the fixed location "game", the same value the no-argument showInters uses.
     * It runs on the caller's thread with no activity check.
     */
    public static boolean isInterstitialReady() {
        return VALDARIXAds.getInstance().isInterstitialReady("game");
    }

    /**
     * Delegates with location "game", so a script call without arguments and showInters("game")
     * behave the same.
     */
    public static void showInters() {
        showInters("game");
    }

    /**
     * location is passed as is to VALDARIXAds.showInters on the UI thread; no value is checked
     * here.
     */
    public static void showInters(final String location) {
        final Activity act = getGameActivity();
        if (isEmpty(act)) return;
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VALDARIXAds.getInstance().showInters(location);
            }
        });

    }

    /**
     * Forwarded straight away on the caller's thread, with no activity check and no thread hop.
     */
    public static void setTimeInterval(int time) {
        VALDARIXAds.getInstance().setTimeInterval(time);
    }

    /**
     * Starts video playback on the UI thread. Readiness is not checked here; script can call
     * isVideoReady first.
     */
    public static void playVideoAds() {
        final Activity act = getGameActivity();
        if (isEmpty(act)) return;
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VALDARIXAds.getInstance().playVideoAds();
            }
        });

    }

    /**
     * Runs on the caller's thread, like isInterstitialReady.
     */
    public static boolean isVideoReady() {
        return VALDARIXAds.getInstance().isVideoReady();
    }

    /**
     * Uses position 0 when script gives none.
     */
    public static void showNativeAd() {
        showNativeAd(0);
    }

    public static void showNativeAd(final int adsPos) {
        final Activity act = getGameActivity();
        if (isEmpty(act)) return;
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VALDARIXAds.getInstance().showNativeAd(adsPos);
            }
        });

    }

    /**
     * Removal is posted to the UI thread under the same isEmpty guard as showNativeAd.
     */
    public static void removeNativeAd() {
        final Activity act = getGameActivity();
        if (isEmpty(act)) return;
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VALDARIXAds.getInstance().removeNativeAd();
            }
        });

    }

    /**
     * productID and ext go unchanged to VALDARIXPay.buyProduct on the UI thread. This method
     * returns nothing, so the outcome has to reach script through a callback.
     */
    public static void buyProduct(final String productID, final String ext) {
        final Activity act = getGameActivity();
        if (isEmpty(act)) return;
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VALDARIXPay.getInstance().buyProduct(productID, ext);
            }
        });

    }

    /**
     * Hands the order id to VALDARIXPay on the UI thread; it is dropped if no live activity
     * exists.
     */
    public static void notifyProductResult(final String orderId) {
        final Activity act = getGameActivity();
        if (isEmpty(act)) return;
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VALDARIXPay.getInstance().notifyProductResult(orderId);
            }
        });

    }

    /**
     * Returns nothing itself. VALDARIXPay.getFailedOrders runs on the UI thread, so any result has
     * to come back through a callback.
     */
    public static void getFailedOrders() {
        final Activity act = getGameActivity();
        if (isEmpty(act)) return;
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VALDARIXPay.getInstance().getFailedOrders();
            }
        });

    }


    /**
     * Forwarded with no activity argument and no activity check.
     */
    public static void jumpLeisureSubject() {
        VALDARIXConfigure.jumpLeisureSubject();
    }

    /**
     * Only VALDARIXAds is told; the cached gameActivity is left as it is and is replaced on the
     * next getGameActivity call if the context changes.
     */
    public static void onDestory() {
        VALDARIXAds.getInstance().onDestory();
    }

    // ======================== 强制性回调 ===============================================
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The same request code, result code and Intent reach VALDARIXConfigure first and then
        // VALDARIXAds, so both get every result passed in here.
        VALDARIXConfigure.onActivityResult(requestCode, resultCode, data);
        VALDARIXAds.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results go only to VALDARIXConfigure; VALDARIXAds does not receive them.
        VALDARIXConfigure.requestPermissionsResult(requestCode, permissions, grantResults);
    }

    public static void login() {
        // The login calls pass getGameActivity() directly without isEmpty, so whatever the context
        // holds, finishing or not, reaches VALDARIXLogin.
        VALDARIXLogin.getInstance().dbtLogin(getGameActivity());
    }

    public static void switchLogin() {
        VALDARIXLogin.getInstance().switchLogin(getGameActivity());
    }

    public static String getLoginUserInfo() {
        // Returns whatever string VALDARIXLogin builds for the current activity, on the caller's
        // thread.
        return VALDARIXLogin.getInstance().getUserInfo(getGameActivity());
    }

    public static void overrideUserInfo() {
        VALDARIXLogin.getInstance().overrideUserInfo(getGameActivity());
    }


    // ============ GDPR ==============
    /**
     * 是否需要获取在欧洲经济区
     */
    public static boolean isLocationInEea() {
        // The value is logged before it is returned, so each query leaves a trace in the log.
        boolean isInEu = VALDARIXConfigure.isLocationInEea();
        UserApp.LogD(TAG, "isLocationInEea:" + isInEu);
        return isInEu;
    }

    public static void showGDPRDialogInGame() {
        UserApp.LogD(TAG, "showGDPRDialogInGame");
        final Activity act = getGameActivity();
        // The dialog is shown on the UI thread. Its outcome is only logged and no callback is sent
        // to script.
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // getGameActivity is called again inside the Runnable, so the dialog uses the
                // activity that is current when the Runnable runs, not the one captured in act.
                VALDARIXConfigure.showGDPRDialogInGame(getGameActivity(), new NewGDPRDelegate() {
                    @Override
                    public void onComplete(int resultCode, int selectStatus, String msg) {
                        // selectStatus is written to the log under the label "requestCode".
                        UserApp.LogD(TAG, "code:" + resultCode + " requestCode:" + selectStatus + " msg:" + msg);
                    }
                });
            }
        });
    }

    /**
     * 敏感词检测
     */
    public static String checkSensitiveWord(String string) {
        UserApp.LogD(TAG, "checkSensitiveWord:" + string);
        // VALDARIXConfigure.checkSensitiveWord runs twice per call, once for this log line and
        // once for the returned value.
        UserApp.LogD(TAG, "checkSensitiveWord result:" + VALDARIXConfigure.checkSensitiveWord(string));
        return VALDARIXConfigure.checkSensitiveWord(string);
    }

    /**
     * 获取后台key相关value
     */
    public static String getOnlineParamByKey(String string) {
        UserApp.LogD(TAG, "getOnlineParamByKey:" + string);
        // As in checkSensitiveWord, the lookup runs twice: once for the log and once for the
        // return value.
        UserApp.LogD(TAG, "getOnlineParamByKey result:" + VALDARIXConfigure.getOnlineConfigParams(string));
        return VALDARIXConfigure.getOnlineConfigParams(string);
    }

    public static void goEvaluate() {
        UserApp.LogD(TAG, "goEvaluate");
        // Gets the activity without isEmpty, so a null or finishing activity is passed through
        // unchanged.
        VALDARIXConfigure.goEvaluate(getGameActivity());
    }

    public static void goFeedBack() {
        UserApp.LogD(TAG, "goFeedBack");
        VALDARIXConfigure.showFeedback(getGameActivity());
    }

    public static int getOrganicInstall() {
        // getOrganicInstall is called twice, once for the log and once for the returned int.
        UserApp.LogD(TAG, "getOrganicInstall result:" + VALDARIXConfigure.getOrganicInstall());
        return VALDARIXConfigure.getOrganicInstall();
    }

    public static int getABChannelId() {
        UserApp.LogD(TAG, "getABChannelId");
        return VALDARIXConfigure.getABChannelId();
    }

    public static void onEvent(String event_id, String label, int count) {
        // Arguments pass straight through on the caller's thread; count is not checked here.
        VALDARIXConfigure.onEvent(event_id, label, count);
    }

    public static void onEventOnlyOnce(String event_id, String label, int count) {
        VALDARIXConfigure.onEventOnlyOnce(event_id, label, count);
    }

    /**
     * 上报事件
     *
     * @param eventId
     */
    public static void onNewEvent(String eventId) {
        VALDARIXConfigure.onNewEvent(eventId);
    }

    /**
     * 上报事件
     *
     * @param eventId
     * @param jsonPropertys
     */
    public static void onNewEvent(String eventId, String jsonPropertys) {
        VALDARIXConfigure.onNewEvent(eventId,jsonPropertys);
    }

    /**
     * 上报事件
     * 配套onNewEventDurationEnd()使用
     * @param eventId
     */
    public static void onNewEventDurationStart(String eventId) {
        // Starts a timed event. The matching end comes from onNewEventDurationEnd with the same
        // eventId.
        VALDARIXConfigure.onNewEventDurationStart(eventId);
    }


    /**
     * 上报事件
     * 配套onNewEventDurationStart()使用
     * @param eventId
     */
    public static void onNewEventDurationEnd(String eventId) {
        VALDARIXConfigure.onNewEventDurationEnd(eventId);
    }


    /**
     * 上报只发送一次的事件
     *
     * @param eventId
     */
    public static void onNewEventOnlyOnce(String eventId) {
        VALDARIXConfigure.onNewEventOnlyOnce(eventId);
    }

    /**
     * 上报只发送一次的事件
     * @param eventId
     * @param jsonPropertys
     */
    public static void onNewEventOnlyOnce(String eventId, String jsonPropertys) {
        VALDARIXConfigure.onNewEventOnlyOnce(eventId,jsonPropertys);
    }

    public static void onDuration(String event_id, String label, int time) {
        // time goes through as given; its unit is whatever VALDARIXConfigure expects.
        VALDARIXConfigure.onDuration(event_id, label, time);
    }


    public static void showEligibleAgeAlertStatic() {
        VALDARIXConfigure.showEligibleAgeAlertStatic();
    }

    public static int getUnderAgeLimitLevelStatic() {
        return VALDARIXConfigure.getUnderAgeLimitLevelStatic();
    }

    /**
     * 更新用户信息
     */
    public static void flushCurrentUserInfo(String string) {
        UserApp.LogD(TAG, "flushCurrentUserInfo:" + string);
        // The raw string is logged and then forwarded unchanged; it is not parsed here.
        VALDARIXConfigure.flushCurrentUserInfo(string);
    }


    public static void sendMessageToJS(String func, String jsonString) {
        DBTLogger.LogD(TAG, "sendMessageToJS func:" + func + " json:" + jsonString);
        // func is placed inside double quotes, but jsonString is inserted raw, so it has to be a
        // valid JavaScript expression. Example: func "onBackPressedCallback" with {"code":0} gives
        // window._jsNativeCallback && window._jsNativeCallback("onBackPressedCallback",
        // {"code":0}). The && guard makes the call do nothing when the handler is not defined. A
        // null jsonString turns into the literal null.
        final String evl = String.format("window._jsNativeCallback && window._jsNativeCallback(\"%s\", %s)", func, jsonString);
        // The context is cast to Cocos2dxActivity, so it must be one. runOnGLThread hands the
        // evaluation to the thread that runs the Cocos2d-x script engine.
        Cocos2dxActivity act = (Cocos2dxActivity) Cocos2dxActivity.getContext();
        act.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // Prints the full expression to standard output on each evaluation, in addition to
                // the earlier log line.
                System.out.println(evl);
                Cocos2dxJavascriptJavaBridge.evalString(evl);
            }
        });
    }

    // ================================= 广告回调 ===========================

    public static void onSplashShowCallback(final String jsonString) {
        // When no GL surface view exists yet, the callback is dropped with no retry. Otherwise
        // queueEvent moves to the GL thread, and sendMessageToJS then posts once more through
        // runOnGLThread before evaluating.
        final Cocos2dxGLSurfaceView view = Cocos2dxGLSurfaceView.getInstance();
        if (view != null) {
            view.queueEvent(new Runnable() {
                @Override
                public void run() {
                    sendMessageToJS("onSplashShowCallback", jsonString);
                }
            });
        }
    }

    /**
     * Same queue-and-forward pattern as onSplashShowCallback; only the callback name sent to
     * script changes.
     */
    public static void onSplashCloseCallback(final String jsonString) {
        final Cocos2dxGLSurfaceView view = Cocos2dxGLSurfaceView.getInstance();
        if (view != null) {
            view.queueEvent(new Runnable() {
                @Override
                public void run() {
                    sendMessageToJS("onSplashCloseCallback", jsonString);
                }
            });
        }
    }

    public static void onSplashClickCallback(final String jsonString) {
        final Cocos2dxGLSurfaceView view = Cocos2dxGLSurfaceView.getInstance();
        if (view != null) {
            view.queueEvent(new Runnable() {
                @Override
                public void run() {
                    sendMessageToJS("onSplashClickCallback", jsonString);
                }
            });
        }
    }

    /**
     * Banner callbacks follow the same pattern. The name given to sendMessageToJS is the string
     * script code receives as its first argument.
     */
    public static void onBannerShowCallback(final String jsonString) {
        final Cocos2dxGLSurfaceView view = Cocos2dxGLSurfaceView.getInstance();
        if (view != null) {
            view.queueEvent(new Runnable() {
                @Override
                public void run() {
                    sendMessageToJS("onBannerShowCallback", jsonString);
                }
            });
        }
    }

    public static void onBannerCloseCallback(final String jsonString) {
        final Cocos2dxGLSurfaceView view = Cocos2dxGLSurfaceView.getInstance();
        if (view != null) {
            view.queueEvent(new Runnable() {
                @Override
                public void run() {
                    sendMessageToJS("onBannerCloseCallback", jsonString);
                }
            });
        }
    }

    public static void onBannerClickCallback(final String jsonString) {
        final Cocos2dxGLSurfaceView view = Cocos2dxGLSurfaceView.getInstance();
        if (view != null) {
            view.queueEvent(new Runnable() {
                @Override
                public void run() {
                    sendMessageToJS("onBannerClickCallback", jsonString);
                }
            });
        }
    }

    /**
     * The interstitial show, close and click callbacks each forward jsonString unchanged under
     * their own name.
     */
    public static void onInterstitialShowCallback(final String jsonString) {
        final Cocos2dxGLSurfaceView view = Cocos2dxGLSurfaceView.getInstance();
        if (view != null) {
            view.queueEvent(new Runnable() {
                @Override
                public void run() {
                    sendMessageToJS("onInterstitialShowCallback", jsonString);
                }
            });
        }
    }

    public static void onInterstitialCloseCallback(final String jsonString) {
        final Cocos2dxGLSurfaceView view = Cocos2dxGLSurfaceView.getInstance();
        if (view != null) {
            view.queueEvent(new Runnable() {
                @Override
                public void run() {
                    sendMessageToJS("onInterstitialCloseCallback", jsonString);
                }
            });
        }
    }

    public static void onInterstitialClickCallback(final String jsonString) {
        final Cocos2dxGLSurfaceView view = Cocos2dxGLSurfaceView.getInstance();
        if (view != null) {
            view.queueEvent(new Runnable() {
                @Override
                public void run() {
                    sendMessageToJS("onInterstitialClickCallback", jsonString);
                }
            });
        }
    }

    /**
     * The reward payload is passed to script exactly as received; nothing here checks or changes
     * it.
     */
    public static void onVideoRewardedCallback(final String jsonString) {
        final Cocos2dxGLSurfaceView view = Cocos2dxGLSurfaceView.getInstance();
        if (view != null) {
            view.queueEvent(new Runnable() {
                @Override
                public void run() {
                    sendMessageToJS("onVideoRewardedCallback", jsonString);
                }
            });
        }
    }

    /**
     * jsonString is not declared final here, but it is never reassigned. As an effectively final
     * value it can be captured by the anonymous Runnable, which needs Java 8 or later.
     */
    public static void onReceiveNativeAdSuccessCallback(String jsonString) {
        final Cocos2dxGLSurfaceView view = Cocos2dxGLSurfaceView.getInstance();
        if (view != null) {
            view.queueEvent(new Runnable() {
                @Override
                public void run() {
                    sendMessageToJS("onReceiveNativeAdSuccessCallback", jsonString);
                }
            });
        }
    }

    /**
     * Failure notices for native ads use the same path as success notices, so script tells them
     * apart only by the callback name.
     */
    public static void onReceiveNativeAdFailedCallback(String jsonString) {
        final Cocos2dxGLSurfaceView view = Cocos2dxGLSurfaceView.getInstance();
        if (view != null) {
            view.queueEvent(new Runnable() {
                @Override
                public void run() {
                    sendMessageToJS("onReceiveNativeAdFailedCallback", jsonString);
                }
            });
        }
    }

    public static void onShowNativeAdCallback(String jsonString) {
        final Cocos2dxGLSurfaceView view = Cocos2dxGLSurfaceView.getInstance();
        if (view != null) {
            view.queueEvent(new Runnable() {
                @Override
                public void run() {
                    sendMessageToJS("onShowNativeAdCallback", jsonString);
                }
            });
        }
    }

    public static void onClickNativeAdCallback(String jsonString) {
        final Cocos2dxGLSurfaceView view = Cocos2dxGLSurfaceView.getInstance();
        if (view != null) {
            view.queueEvent(new Runnable() {
                @Override
                public void run() {
                    sendMessageToJS("onClickNativeAdCallback", jsonString);
                }
            });
        }
    }

    /**
     * The native-ad close and visibility callbacks keep the same drop-if-no-view rule as the
     * others.
     */
    public static void onNativeAdCloseCallback(String jsonString) {
        final Cocos2dxGLSurfaceView view = Cocos2dxGLSurfaceView.getInstance();
        if (view != null) {
            view.queueEvent(new Runnable() {
                @Override
                public void run() {
                    sendMessageToJS("onNativeAdCloseCallback", jsonString);
                }
            });
        }
    }

    public static void onNativeAdVisibleCallback(String jsonString) {
        final Cocos2dxGLSurfaceView view = Cocos2dxGLSurfaceView.getInstance();
        if (view != null) {
            view.queueEvent(new Runnable() {
                @Override
                public void run() {
                    sendMessageToJS("onNativeAdVisibleCallback", jsonString);
                }
            });
        }
    }


    // =========================  支付 =============================
    public static void onPayResultCallback(final String jsonString) {
        // Purchase results reach script under "onPayResultCallback"; the payload format is decided
        // by the caller.
        final Cocos2dxGLSurfaceView view = Cocos2dxGLSurfaceView.getInstance();
        if (view != null) {
            view.queueEvent(new Runnable() {
                @Override
                public void run() {
                    sendMessageToJS("onPayResultCallback", jsonString);
                }
            });
        }
    }

    /**
     * Delivered under "onNotifyResultCallback" through the same queued path as the purchase
     * result.
     */
    public static void onNotifyResultCallback(final String jsonString) {
        final Cocos2dxGLSurfaceView view = Cocos2dxGLSurfaceView.getInstance();
        if (view != null) {
            view.queueEvent(new Runnable() {
                @Override
                public void run() {
                    sendMessageToJS("onNotifyResultCallback", jsonString);
                }
            });
        }
    }

    /**
     * Inside this class only onBackPressed's exit delegate calls this, with the payload
     * {"code":0}.
     */
    public static void onBackPressedCallback(final String jsonString) {
        final Cocos2dxGLSurfaceView view = Cocos2dxGLSurfaceView.getInstance();
        if (view != null) {
            view.queueEvent(new Runnable() {
                @Override
                public void run() {
                    sendMessageToJS("onBackPressedCallback", jsonString);
                }
            });
        }
    }


    // ================================= 登录回调 ======================================

    public static void onLoginSuccessCallback(final String jsonString) {
        // Login results are forwarded like ad results; a missing GL view drops them without
        // logging.
        final Cocos2dxGLSurfaceView view = Cocos2dxGLSurfaceView.getInstance();
        if (view != null) {
            view.queueEvent(new Runnable() {
                @Override
                public void run() {
                    sendMessageToJS("onLoginSuccessCallback", jsonString);
                }
            });
        }
    }

    public static void onLoginFaildCallback(final String jsonString) {
        final Cocos2dxGLSurfaceView view = Cocos2dxGLSurfaceView.getInstance();
        if (view != null) {
            view.queueEvent(new Runnable() {
                @Override
                public void run() {
                    sendMessageToJS("onLoginFaildCallback", jsonString);
                }
            });
        }
    }

    public static void onSwitchLoginSuccessCallback(final String jsonString) {
        final Cocos2dxGLSurfaceView view = Cocos2dxGLSurfaceView.getInstance();
        if (view != null) {
            view.queueEvent(new Runnable() {
                @Override
                public void run() {
                    sendMessageToJS("onSwitchLoginSuccessCallback", jsonString);
                }
            });
        }
    }

    /**
     * The switch-login failure callback reuses the queued GL path with its own callback name.
     */
    public static void onSwitchLoginFaildCallback(final String jsonString) {
        final Cocos2dxGLSurfaceView view = Cocos2dxGLSurfaceView.getInstance();
        if (view != null) {
            view.queueEvent(new Runnable() {
                @Override
                public void run() {
                    sendMessageToJS("onSwitchLoginFaildCallback", jsonString);
                }
            });
        }
    }

    /**
     * The callback name starts with "get" instead of "on", and script has to match that exact
     * string.
     */
    public static void getFailedOrdersByPlatCallback(final String jsonString) {
        final Cocos2dxGLSurfaceView view = Cocos2dxGLSurfaceView.getInstance();
        if (view != null) {
            view.queueEvent(new Runnable() {
                @Override
                public void run() {
                    sendMessageToJS("getFailedOrdersByPlatCallback", jsonString);
                }
            });
        }
    }

    /**
     * A new Gson instance is made on every call. For a map holding code 0, the output is
     * {"code":0}.
     */
    private static String getJsonString(HashMap<String, Object> result) {
        Gson gson = new Gson();
        return gson.toJson(result);
    }

    /**
     * Returns true for a null activity or one whose isFinishing is true and logs that case;
     * callers then return without doing anything.
     */
    private static boolean isEmpty(Activity act) {
        if (act == null || act.isFinishing()) {
            UserApp.LogD(TAG, "Activity为空");
            return true;
        } else {
            return false;
        }
    }

}
