/*
 * Wraps UserApp logging under several tags and builds an on-screen ad test panel. In debug builds,
 * or when log display is on, messages are written as given; otherwise LogE, LogDByDebug and
 * LogDForConfig pass the text through EncryptUtil.DBT_EasyEncrypt and wrap it in #$# markers,
 * while the feed and other debug-only variants write nothing. setLogView adds a strip of buttons
 * to the given Activity only when logging is on, a marker file exists in external storage and the
 * manifest channel is allowed. One shared click listener maps each button id to a DbtAdSdkManager
 * call.
 */
package com.jh.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdarix.ad.manager.DbtAdSdkManager;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.Constant;
import com.weltaria.common.UserApp;
import com.weltaria.common.utils.CommonUtil;
import com.weltaria.common.utils.EncryptUtil;

import java.io.File;

/**
 * 日志调试输出
 *
 */
public class DAULogger {
    /**
     * Log tags; each method below writes under exactly one of these.
     */
    static final String TAG = "DAU";
    static final String TESTTAG = "DAU-TEST";//ad test debug
    static final String DEBUGTAG = "DAU-DEBUG";//ad test debug
    static final String CONFIGTAG = "DAU-CONFIG";//ad config debug
    static final String DEBUGADMOB = "ADMOB-DEBUG";//ad test debug
    static final String DEBUGFEED = "FEED-DEBUG";//ad test debug
    /**
     * LogDForTest writes only while this flag is true.
     */
    public static boolean IFTEST = false;//是否是测试包

    public static void LogE(String str){
        if (UserApp.isDebugVersion() || UserApp.isShowLog()){
            UserApp.LogE(TAG, str);
        } else {
            UserApp.LogE(TAG, "#$#" + EncryptUtil.DBT_EasyEncrypt(str) + "#$#");
        }
    }

    /**
     * Written only in debug or log-display mode; otherwise the message is dropped rather than
     * encoded.
     */
    public static void LogDByFeedDebug(String str){
        if (UserApp.isDebugVersion() || UserApp.isShowLog()){
            UserApp.LogD(DEBUGFEED, str);
        }
    }

    public static void LogDByAdMobDebug(String str){
        if (UserApp.isDebugVersion() || UserApp.isShowLog()){
            UserApp.LogD(DEBUGADMOB, str);
        }
    }

    /**
     * Same behaviour and tag as LogDByDebug.
     */
    public static void LogD(String str){
        LogDByDebug(str);
    }

    public static void LogDByDebug(String str){
        if (UserApp.isDebugVersion() || UserApp.isShowLog()){
            UserApp.LogD(DEBUGTAG, str);
        } else {
            UserApp.LogD(DEBUGTAG, "#$#" + EncryptUtil.DBT_EasyEncrypt(str) + "#$#");
        }
    }

    public static void LogDForTest(String str){
        if (IFTEST){
            UserApp.LogD(TESTTAG, str);
        }
    }

    public static void LogDForConfig(String str){
        if (UserApp.isDebugVersion() || UserApp.isShowLog()){
            UserApp.LogD(CONFIGTAG, str);
        } else {
            UserApp.LogD(CONFIGTAG, "#$#" + EncryptUtil.DBT_EasyEncrypt(str) + "#$#");
        }
    }

    /**
     * Set by setLogView: false whenever a gate fails, and true just before the panel is built.
     */
    public static boolean isOpenAdsTest = false;
    /**
     * Context from the last setLogView call that got past every gate.
     */
    private static Context mContext;
    private static String type= "splash";
    private static TextView mTextView;
    /**
     * Matches a filter name against a label: for the known names it accepts either the lowercase
     * name or its capitalised form anywhere in current, "close" accepts everything, and an unknown
     * name accepts nothing. Example: current "showBanner" with init "banner" fails the first
     * contains but passes the second, so it returns true.
     */
    private static boolean containType(String current, String init){
        if(init.equals("banner")){
            return current.contains(init) || current.contains("Banner");
        }else if(init.equals("inters")){
            return current.contains(init) || current.contains("Inters");
        }else if(init.equals("video")){
            return current.contains(init) || current.contains("Video");
        }else if(init.equals("close")){
            return true;
        }else if(init.equals("splash")){
            return current.contains(init) || current.contains("Splash");
        }else if(init.equals("native")){
            return current.contains(init) || current.contains("Native");
        }else {
            return false;
        }
    }

    //检查外部存储中是否存在广告测试开关文件 APP_TOOLS/应用key_AdTest
    public static boolean getAdTestSwitch(Context context) {
        // Only the existence of the file matters, not its contents; the app key comes from
        // CommonUtil.getAppKey using the app type name.
        String gameCode = CommonUtil.getAppKey(Constant.sAppType.name, context);
        final String path =  Environment.getExternalStorageDirectory().getAbsolutePath() +
                File.separator+"APP_TOOLS"+File.separator+gameCode + "_AdTest";
        File file = new File(path);
        return file.exists();

    }

    /**
     * The context must be an Activity, because the panel is attached by casting to Activity. Each
     * call that passes the gates adds another panel.
     */
    public static void setLogView(Context context){
        UserApp.LogD(DEBUGTAG, "检测测试工具apk勾选情况" +
                "  " + "是否是debug包：" + UserApp.isDebugVersion() +
                " 是否勾选了开启测试模式：" + UserApp.isShowLog() +
                " 是否开启游戏测试模式：" + BaseActivityHelper.getAppDebugStatic() +
                " 是否开启广告测试模式：" + getAdTestSwitch(context));
        //仅在debug包或开启日志且存在广告测试开关时显示测试按钮
        if (!(UserApp.isDebugVersion() || UserApp.isShowLog()) || !getAdTestSwitch(context)){
            isOpenAdsTest = false;
            return;
        }

        if(!allowMarket(context)){
            isOpenAdsTest = false;
            return;
        }

        isOpenAdsTest = true;
        UserApp.LogD(DEBUGTAG, "setLogView");
        mContext = context;
        // The panel is 300 px tall, pinned to the bottom with a 55 dp bottom margin, and has a
        // translucent black background.
        RelativeLayout rl = new RelativeLayout(context);
        FrameLayout.LayoutParams layoutParams =
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,300);
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.setMargins(0,0,0,CommonUtil.dip2px(UserApp.curApp(),55));
        rl.setBackgroundColor(Color.argb(85,0,0,0));
        // 将控件添加到activity中
        ((Activity)context).addContentView(rl, layoutParams);
        // Horizontal scrolling keeps buttons reachable when the row is wider than the screen.
        HorizontalScrollView sv = new HorizontalScrollView(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        rl.addView(sv, params);

        LinearLayout ll = new LinearLayout(context);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        params2.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        sv.addView(ll, params2);
        {
            final Button btn = new Button(context);
            // Ids 100001 to 100005 are the values onClickListener switches on, so changing one
            // here needs the same change there.
            btn.setId(100001);
            creatButton(btn,"showbanner");
            ll.addView(btn);
        }
        {
            final Button btn = new Button(context);
            btn.setId(100002);
            creatButton(btn,"hidebanner");
            ll.addView(btn);
        }
        // The interstitial button is left out for the one channel that allowInters rejects.
        if(allowInters(context)) {
            final Button btn = new Button(context);
            btn.setId(100003);
            creatButton(btn, "inters");
            ll.addView(btn);
        }

        {
            final Button btn = new Button(context);
            btn.setId(100004);
            creatButton(btn,"video");
            ll.addView(btn);
        }

        {
            final Button btn = new Button(context);
            btn.setId(100005);
            creatButton(btn,"home");
            ll.addView(btn);
        }


    }

    /**
     * Returns false only for one specific channel value from the manifest meta-data; a null
     * context is logged and allowed.
     */
    private static boolean allowInters(Context context) {
        if (context != null) {
            String channel = getMetaData(context, "UMENG_CHANNEL");
            if("samsung".equals(channel)){
                UserApp.LogD(DEBUGTAG, "allowInters 自动关闭不支持三星插屏");
                return false;
            }
        } else {
            UserApp.LogD(DEBUGTAG, "allowInters context为空");
        }
        return true;
    }

    /**
     * Rejects a fixed list of channel values read from the manifest meta-data. Any other value is
     * allowed, including "null" when the key is absent, and so is a null context.
     */
    private static boolean allowMarket(Context context) {
        if (context != null) {
            String channel = getMetaData(context, "UMENG_CHANNEL");
            UserApp.LogD(DEBUGTAG, "allowMarket 当前渠道 " + channel);
            if("233tg".equals(channel) || "yxhz".equals(channel)){
                UserApp.LogD(DEBUGTAG, "allowMarket 自动关闭不支持233市场");
                return false;
            } else if ("360ly".equals(channel) || "360".equals(channel) ||
                    "360_pay".equals(channel)) {
                UserApp.LogD(DEBUGTAG, "allowMarket 自动关闭不支持360市场");
                return false;
            }
        } else {
            UserApp.LogD(DEBUGTAG, "allowInters context为空");
        }
        return true;
    }

    /**
     * Returns the meta-data value as text. String.valueOf turns a missing key into "null", while a
     * missing metaData bundle, a NameNotFoundException or a null context each give an empty
     * string.
     */
    private static String getMetaData(Context context, String key) {
        String value = "";
        if (context != null) {
            try {
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA);
                if (info != null && info.metaData != null) {
                    Object obj = info.metaData.get(key);
                    value = String.valueOf(obj);
                } else {
                    UserApp.LogD(DEBUGTAG, "getMetaData info.metaData为空");
                }
                return value;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        UserApp.LogD(DEBUGTAG, "getMetaData context为空");


        return "";
    }


    /**
     * The label shown on the button is the only thing adType sets; every button shares the same
     * listener, which tells them apart by id.
     */
    private static void creatButton(Button btn, final String adType) {
        btn.setText(adType);
        btn.setOnClickListener(onClickListener);
    }

    /**
     * Maps button ids to SDK calls: show banner, hide banner, interstitial with type "auto", video
     * using the application context, and interstitial with type "home". Any other id is ignored.
     */
    private static View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            UserApp.LogD(DEBUGTAG, "    ....."+view.getId());
            switch (view.getId()){
                case 100001:
                    UserApp.LogD(DEBUGTAG, "    .....100001");
                    DbtAdSdkManager.getInstance().showBanner(0,false);
                    break;
                case 100002:
                    DbtAdSdkManager.getInstance().hiddenBanner();
                    break;
                case 100003:
                    DbtAdSdkManager.getInstance().showInterstitialAtOnce("auto");
                    break;
                case 100004:
                    DbtAdSdkManager.getInstance().showVideo(UserApp.curApp(),0);
                    break;
                case 100005:
                    DbtAdSdkManager.getInstance().showInterstitialAtOnce("home");
                    break;
            }
        }
    };




}
