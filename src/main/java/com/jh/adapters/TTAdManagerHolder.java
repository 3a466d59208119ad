/*
 * Keeps one shared holder that initializes TTAdSdk once, using a config built from the app label
 * and the GDPR consent state, and hands out TTAdNative loaders through createAdNative. It also
 * counts GAID lookup failures and persists a flag in shared preferences, which isFailRequest
 * combines with the current GAID to decide whether a request should be refused. Separate state
 * coordinates the first express-ad load. The first listener passed to
 * setFirstLoadExpressAdListener gets firstLoad, and later ones are queued. setLoadExpressAd then
 * releases the queue on a timer. setOnlyBanner and setOnlyNative can also mark the first load as
 * done after enough requests.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.google.ads.consent.GDPRHelper;
import com.jh.utils.DAULogger;
import com.weltaria.common.ConstantReader;
import com.weltaria.common.UserApp;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.utils.AdvertisingId;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TTAdManagerHolder {

    /**
     * Static, so TTAdSdk.init runs at most once per process even though the holder has a public
     * constructor.
     */
    private static boolean mIsInit;

    private static String TAG = "TTAdManagerHolder";

    //获取不到GAID 的失败次数
    private int mFailCount = 0;
    /**
     * Set on the first timer tick of setListenerBack, or by setOnlyBanner/setOnlyNative. Once
     * true, new listeners get onFinish immediately and setListenerBack returns at once.
     */
    private boolean mExpressLoad = false;
    //第一次预加载拉取配置拉取模板网络广告回调给触发
    private boolean mExpressFirstLoad = false;
    /**
     * Listeners that arrive while the first load is pending wait here. A listener already present
     * (by equals) is not added twice.
     */
    private List<onFirstLoadExpressAdListener> mListLitener = new ArrayList<onFirstLoadExpressAdListener>();
    private int mBannerRequestTime = 0;
    private int mNativeRequestTime = 0;
    /**
     * Preference key for the persisted flag that more than three GAID lookups have failed.
     */
    private static final String KEY_FAIL_IMEI = "key_fail_imei";

    public TTAdManagerHolder() {
    }

    private static TTAdManagerHolder instance;

    /**
     * The second null check inside the class lock keeps two threads that both saw null from each
     * creating a holder.
     */
    public static TTAdManagerHolder getInstance() {
        if (instance == null) {
            synchronized (TTAdManagerHolder.class) {
                if (instance == null) {
                    instance = new TTAdManagerHolder();
                }
            }
        }
        return instance;
    }

    private static TTAdManager ttAdManager;

    /**
     * init runs before getAdManager so the manager comes from an initialized SDK. The manager is
     * cached statically and reused for every later call, whichever appID is passed.
     */
    public TTAdNative createAdNative(Context context, String appID) {
        init(context, appID);
        DAULogger.LogDByDebug("createAdNative mIsInit : " + mIsInit);
        if (ttAdManager == null) {
            ttAdManager = TTAdSdk.getAdManager();
        }
        DAULogger.LogDByDebug("createAdNative ttAdManager : " + ttAdManager);
        return ttAdManager.createAdNative(context);
    }

    /**
     * Returns null until createAdNative has run at least once.
     */
    public TTAdManager getTTAdManager() {
        return ttAdManager;
    }

    //Initializes the SDK only once
    public static void init(Context activity, String appid) {
        if (!mIsInit) {
            TTAdSdk.init(activity, buildConfig(activity, appid));
            mIsInit = true;
        }
    }

    /**
     * Returns null if the package lookup throws, and that null is passed on as the SDK app name.
     */
    private static String getAppName(Context activity) {
        String appName = null;
        try {
            PackageManager packageManager = activity.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(UserAppHelper.getAppPkgName(activity), 0);
            appName = (String) packageManager.getApplicationLabel(applicationInfo);
        } catch (Exception e) {

        }
        return appName;
    }


    private static TTAdConfig buildConfig(Context activity, String appid) {
        TTAdConfig.Builder builder = new TTAdConfig.Builder()
                .appId(appid)
                .useTextureView(true) //Use TextureView control to play and display video.
                .appName(getAppName(activity)) //The name of the APP.
                .titleBarTheme(1) //Ad landing page header style.
                //Whether to allow sdk to display advertising on the lock screen.
                .allowShowPageWhenScreenLock(true)
                .debug(true) //sets whether to debug
                .supportMultiProcess(false) // Set whether to support multi-process
                .coppa(0);
        boolean isRequest = GDPRHelper.getInstance().isRequestLocationInEeaOrUnknown(activity);
        boolean isAllow = GDPRHelper.getInstance().isAllowShowPersonalAds(activity);
        DAULogger.LogDByDebug("Pangle Adapter 初始化 GDPR是否位于欧盟：" + isRequest +
                " GDPR是否同意个性化广告：" + isAllow);
        // setGDPR is only called when the user is in the EEA or the location is unknown; elsewhere
        // no GDPR value is set on the config.
        if (isRequest) {
            if (isAllow) {
                builder.setGDPR(0); //Allow personalized advertising
            } else {
                builder.setGDPR(1);   //Does not allow personalized advertising
            }
        }
        return builder.build();
    }

    /**
     * The count lives only in this instance, but the flag persists. For example, the fourth call
     * raises the count to 4, which is greater than 3, so the flag is stored.
     */
    public void setFailCount() {
        mFailCount++;
        if (mFailCount > 3) {
            UserApp.setSharePrefParamBooleanValue(KEY_FAIL_IMEI, true);
        }
    }

    /**
     * Returns true only when the persisted flag is set and the current GAID is still empty. The
     * NotForbidGaid constant overrides both checks and returns false.
     */
    public boolean isFailRequest() {
        if (ConstantReader.getAdsContantValueBool("NotForbidGaid", false)) {
            DAULogger.LogDByDebug(TAG + " NotForbidGaid true ");
            return false;
        }
        boolean isFail = UserApp.getSharePrefParamBooleanValue(KEY_FAIL_IMEI, false);
        return isFail && getGaidFail();
    }

    /**
     * A null or empty GAID counts as a failure.
     */
    private boolean getGaidFail() {
        String gaid = AdvertisingId.getIntance().getGAID();
        DAULogger.LogDByDebug(TAG + " gaid : " + gaid);
        if (TextUtils.isEmpty(gaid)) {
            return true;
        }
        return false;
    }

    public boolean getLoadExpressAd() {
        return mExpressLoad;
    }

    public void setLoadExpressAd(Context ctx) {
        setListenerBack(ctx);
    }

    public boolean getFirstLoadExpressAd() {
        return mExpressFirstLoad;
    }

    public void setFirstLoadExpressAd() {
        mExpressFirstLoad = true;
    }

    /**
     * There are three cases. If the first load has finished, onFinish is called now. If no load
     * has started, this listener is told to do the first load. Otherwise the listener waits in the
     * queue for setListenerBack.
     */
    public void setFirstLoadExpressAdListener(onFirstLoadExpressAdListener listener) {
        if (TTAdManagerHolder.getInstance().getLoadExpressAd()) {
            DAULogger.LogDByDebug(TAG + "setFirstLoadExpressAdListener if ");
            listener.onFinish();
        } else {
            DAULogger.LogDByDebug(TAG + "setFirstLoadExpressAdListener else ");
            if (!TTAdManagerHolder.getInstance().getFirstLoadExpressAd()) {
                DAULogger.LogDByDebug(TAG + "setFirstLoadExpressAdListener first if ");
                TTAdManagerHolder.getInstance().setFirstLoadExpressAd();
                listener.firstLoad();
            } else {
                DAULogger.LogDByDebug(TAG + "setFirstLoadExpressAdListener first else ");
                if (mListLitener != null && !mListLitener.contains(listener)) {
                    mListLitener.add(listener);
                }
            }
        }
    }

    /**
     * Queued listeners are released one per tick, every 5 s, starting 5 s after this call, in
     * reverse order. For example, with 3 queued, indexes 2, 1 and 0 fire at 5 s, 10 s and 15 s.
     * Only the listeners queued by the first tick are released. onFinish runs on the Timer thread,
     * and ctx must be an Activity.
     */
    private void setListenerBack(Context ctx) {
        DAULogger.LogDByDebug(TAG + "setListenerBack ");
        if (TTAdManagerHolder.getInstance().getLoadExpressAd()) {
            return;
        }
        num = mListLitener.size();
        DAULogger.LogDByDebug(TAG + "setListenerBack num : " + num);
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // ctx is cast to Activity, so any other Context fails here. If the activity is
                // finishing, the timer stops and the remaining queued listeners are never
                // released.
                if (ctx == null || ((Activity) ctx).isFinishing()) {
                    timer.cancel();
                    return;
                }
                // The count taken when the timer was scheduled is replaced on the first tick,
                // while mExpressLoad is still false. After that, ticks only count down.
                if (!mExpressLoad) {
                    num = mListLitener.size();
                }
                mExpressLoad = true;
                if (num > 0) {
                    DAULogger.LogDByDebug(TAG + "setListenerBack 0");
                    mListLitener.get(num - 1).onFinish();
                    if (num == 1) {
                        DAULogger.LogDByDebug(TAG + "setListenerBack 11 cancel ");
                        timer.cancel();
                    }
                    num--;
                } else {
                    DAULogger.LogDByDebug(TAG + "setListenerBack cancel ");
                    timer.cancel();
                }
            }
        }, 5000, 5000);
    }


    /**
     * The third call (count 3, greater than 2) marks the first load as both started and finished,
     * so queued-listener handling is bypassed from then on.
     */
    public void setOnlyBanner(Context ctx) {
        if (mExpressFirstLoad) {
            return;
        }
        mBannerRequestTime++;
        if (mBannerRequestTime > 2) {
            mExpressFirstLoad = true;
            mExpressLoad = true;
        }
    }


    /**
     * Same as setOnlyBanner, except the second call already passes the threshold.
     */
    public void setOnlyNative(Context ctx) {
        if (mExpressFirstLoad) {
            return;
        }
        mNativeRequestTime++;
        if (mNativeRequestTime > 1) {
            mExpressFirstLoad = true;
            mExpressLoad = true;
        }
    }

    /**
     * firstLoad tells the receiver to perform the first express load. onFinish tells it that load
     * is done and it may proceed.
     */
    public interface onFirstLoadExpressAdListener {
        void firstLoad();

        void onFinish();
    }


    /**
     * Countdown index into mListLitener, shared between setListenerBack and its timer task.
     */
    private int num;

    /**
     * Uses the default display's density. scale2 is only logged. For example, 301 px at density
     * 2.0 gives 150.5 + 0.5 = 151.0, so the result is 151.
     */
    public static int px2dip(Context context, float pxValue) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        float scale1 = dm.density;
        DAULogger.LogDByDebug(TAG + " px2dip scale1 " + scale1);
        float scale2 = context.getResources().getDisplayMetrics().density;
        DAULogger.LogDByDebug(TAG + " px2dip scale2 " + scale2);
        // 屏幕像素密度比例因子
        // pxValue是需要转换到dip的像素值
        return (int) (pxValue / scale1 + 0.5f);
    }


}
