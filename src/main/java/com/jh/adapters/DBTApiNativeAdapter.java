/*
 * Requests a native feed ad through NativeAds and repackages the result as a map of views for the
 * DAUFeedNativeAdapter base. startRequestAd picks an app id and placement id, then creates and
 * loads NativeAds on the UI thread. On success, requestSuccess wraps the ad's media view, icon,
 * title, body and a button in a FrameLayout and passes them by key to notifyRequestAdSuccess.
 * startShowAd then shows the ad and forwards taps on adsView to NativeAds. isRequsetSuccess, set
 * after that hand-off, is what isLoaded reports.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdarix.api.utils.DBTDelegate;
import com.valdarix.api.utils.FileUtils;
import com.valdarix.api.view.NativeAds;
import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUNativeConfig;
import com.jh.listenser.DAUFeedNativeCoreListener;
import com.jh.utils.DAULogger;
import com.weltaria.ad.FeedAdsType;
import com.weltaria.common.utils.TypeUtil;

import java.io.File;
import java.util.HashMap;

public class DBTApiNativeAdapter extends DAUFeedNativeAdapter {

    /**
     * Static, so it is shared by all instances; log rewrites it with the current platId before
     * every message.
     */
    private static String TAG = "DBTApi Native";
    public static final boolean IS_DBT_API = true;
    public static final int ADPLAT_ID = 0;
    private boolean isRequsetSuccess = false;
    private NativeAds mNativeAds;
    private long time;

    public DBTApiNativeAdapter(Context context, DAUNativeConfig adapterConfig, DAUAdPlatDistribConfig adPlatDistribConfig, DAUFeedNativeCoreListener adapterCoreListener) {
        super(context, adapterConfig, adPlatDistribConfig, adapterCoreListener);
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        String[] ids = adPlatConfig.adIdVals.split(",");
        if (521 == adPlatConfig.platId) {
            ids = new String[]{"1", "1"};
        }

        // For platId 527 the pid depends on the zone code: "NATIVE_BIG" gives "10000",
        // "NATIVE_VIDEO" gives "10001", and any other code keeps the ids parsed above.
        if (527 == adPlatConfig.platId) {
            log(" adzConfig.adzCode : " + adzConfig.adzCode);
            if (TextUtils.equals(adzConfig.adzCode, "NATIVE_BIG")) {
                ids = new String[]{"1", "10000"};
            } else if(TextUtils.equals(adzConfig.adzCode, "NATIVE_VIDEO")){
                ids = new String[]{"1", "10001"};
            }
        }

        // Cleared before any check, so a rejected request leaves isLoaded false.
        isRequsetSuccess = false;
        if (ids.length >= 2) {
            final String appid = ids[0];
            final String pid = ids[1];
            if (TextUtils.isEmpty(appid) || TextUtils.isEmpty(pid)) {
                return false;
            }
            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return false;
            }
            // The api id handed to NativeAds is element 1 of the array returned for this platId.
            final int apiId = DBTApiAdapterConfig.getDbtApiIds(adPlatConfig.platId)[1];
            DAULogger.LogDByDebug("apiId : " + apiId);
            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return false;
            }
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mNativeAds = new NativeAds(ctx, apiId, appid, pid, mDBTDelegate);
                    mNativeAds.load();
                }
            });
            return true;
        }
        return false;
    }

    @Override
    public boolean isLoaded() {
        return isRequsetSuccess;
    }


    /**
     * Builds the container that is handed to the base class. The ad's own view goes in first. The
     * icon is loaded from FileUtils.getLocatDirPath() joined with the bundle's "icon" file name,
     * and is added only if that file exists. iconImg is still put in the map, empty, when the file
     * is missing.
     */
    private void requestSuccess(View view) {
        FrameLayout fl = new FrameLayout(ctx);
        fl.addView(view);
        log("request success");
        ImageView iconImg = new ImageView(ctx);
        String iconFile = (String) mNativeAds.getBundle().get("icon");
        log("request success iconFile : " + iconFile);
        if (!TextUtils.isEmpty(iconFile)) {
            File file = new File(FileUtils.getLocatDirPath() + File.separator + iconFile);
            log("request success file.exists() : " + file.exists());
            if (file.exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
                iconImg.setImageBitmap(bitmap);
                fl.addView(iconImg);
            }
        }

        TextView title = new TextView(ctx);
        // Title and body text come from the "title" and "text" entries of the NativeAds bundle.
        title.setText(TypeUtil.ObjectToString(mNativeAds.getBundle().get("title")));
        fl.addView(title);

        TextView body = new TextView(ctx);
        body.setText(TypeUtil.ObjectToString(mNativeAds.getBundle().get("text")));
        fl.addView(body);
        Button button = new Button(ctx);
        // The button itself is not clickable; clicks reach NativeAds through the adsView listener
        // set in startShowAd.
        button.setClickable(false);
        fl.addView(button);

        // The keys name each view and label for notifyRequestAdSuccess; "type" sets the layout
        // style, and "parent_view" is the container built above.
        HashMap<String, Object> maps = new HashMap<>();
        maps.put("ration_name", "多比特");
        maps.put("company", "DBT");
        maps.put("parent_view", fl);
        maps.put("media_view", view);
        maps.put("active_view", button);
        maps.put("icon_view", iconImg);
        maps.put("title_view", title);
        maps.put("subtitle_view", body);
        maps.put("click_button_txt", "打开");
        maps.put("type", FeedAdsType.DATA_VIEW_ADMOB);
        notifyRequestAdSuccess(maps);
    }

    @Override
    public void startShowAd() {
        // Needs mNativeAds from a successful request that has not been cleared. The show is
        // reported before NativeAds.show runs, and taps are forwarded only when the base class
        // holds an adsView.
        super.startShowAd();
        notifyShowAd();
        mNativeAds.show();
        if (adsView != null) {
            adsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mNativeAds.click();
                }
            });
        }
    }

    @Override
    public void onResume() {
        // Passes the activity lifecycle on to NativeAds before the base class handles it.
        if (mNativeAds != null) {
            mNativeAds.onResume();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        if (mNativeAds != null) {
            mNativeAds.onPause();
        }
        super.onPause();
    }

    @Override
    public void onFinishClearCache() {
        // The flag is reset only when an ad object existed, so a clear with no ad leaves it as it
        // was.
        if (mNativeAds != null) {
            mNativeAds.onDestroy();
            mNativeAds = null;
            isRequsetSuccess = false;
        }

    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
        finish();
    }

    private void log(String msg) {
        TAG = adPlatConfig.platId + "------DBTApi Native ";
        DAULogger.LogDByDebug(TAG + msg);
    }

    /**
     * The same delegate instance is given to every NativeAds this adapter builds, so its callbacks
     * always act on the current request.
     */
    DBTDelegate mDBTDelegate = new DBTDelegate() {

        //广告请求失败
        @Override
        public void onRecieveFailed(View view, final String error) {
            // Results after a timeout or a finished activity are ignored. Failures are reported
            // 1000 ms later on the looper of the calling thread.
            if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            log("请求失败 " + error);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    notifyRequestAdFail(error);
                }
            }, 1000);

        }

        //广告请求成功
        @Override
        public void onRecieveSuccess(View view) {
            if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            log("请求成功  " + (System.currentTimeMillis() - time));
            // The views are packaged and delivered before the flag is set, so isLoaded turns true
            // only once the base class has the map.
            requestSuccess(view);
            isRequsetSuccess = true;
        }

        //广告展示成功
        @Override
        public void onDisplayed(View view) {
            // The show is reported from startShowAd, so this callback only logs.
            log("展示成功  ");

        }

        //广告展示点击
        @Override
        public void onClicked(View view) {
            log("点击  ");
            notifyClickAd();

        }

        //广告展示完毕
        @Override
        public void onCompleted(View view) {
            log("onCompleted");
        }

        //广告关闭事件
        @Override
        public void onClosedAd(View view) {
            log("onClosedAd ");

        }

        @Override
        public void onSpreadPrepareClosed() {
            log("SpreadPrepareClosed");
        }
    };
}
