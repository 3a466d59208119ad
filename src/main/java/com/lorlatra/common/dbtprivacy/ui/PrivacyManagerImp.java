/*
 * Decides whether to show a privacy consent popup, a privacy update popup or neither, and reports
 * the user's choice to a PrivacyDelegate through onComplete: 1 for agree, 0 for a final refusal,
 * and -1 when no popup is shown but the reminder interval is still running. showPrivacy stores the
 * context and delegate, then calls isPopAlert, which also sets canShowUpdateDialog for
 * isPopUpdateAlert to read, so isPopAlert must run first. Agreement is kept under alreadyAgreeFlag
 * in the "DBTPrivacy" preferences, while the last-shown time and the accepted update version go
 * through SharedPreferencesUtil. Refusing a first popup opens a quit popup that gives a second
 * chance, and update text comes from the online "privacy_update_info" JSON placed into an asset
 * template.
 */
package com.lorlatra.common.dbtprivacy.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lorlatra.common.dbtprivacy.PrivacySwitcher;
import com.lorlatra.common.dbtprivacy.ui.privacyalert.UserPrivacyAlert;
import com.lorlatra.common.dbtprivacy.ui.privacyalert.UserPrivacyCheckAlert;
import com.lorlatra.common.dbtprivacy.ui.privacyalert.UserPrivacyQuitAlert;
import com.lorlatra.common.dbtprivacy.ui.privacyalert.UserPrivacyUpdateAlert;
import com.weltaria.common.BaseActivityHelper;
import com.tallara.common.statistic.StatisticHelper;
import com.weltaria.common.ConstantReader;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.managers.PrivacyDelegate;
import com.weltaria.common.managers.PrivacyManager;
import com.weltaria.common.onlineconfig.DBTOnlineConfigAgent;
import com.weltaria.common.permission.PermissionAdapter;
import com.weltaria.common.policy.PrivacyHelper;
import com.weltaria.common.utils.ChannelUtil;
import com.weltaria.common.utils.DBTLogger;
import com.weltaria.common.utils.SharedPreferencesUtil;
import com.weltaria.common.utils.TypeUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONObject;

public class PrivacyManagerImp implements PrivacyManager {
    private static final String TAG = "PrivacyManagerImp";

    final static String PrivacyManagerVersion = "1.1.1";

    /**
     * Opened in showPrivacy, or lazily from UserAppHelper.curApp() by the methods that read or
     * write the agree flag; both routes open the same "DBTPrivacy" file.
     */
    SharedPreferences sharedPreferences;
    /**
     * Starts as null and is only set by showPrivacy, so getContext and everything that builds a
     * popup or reads an asset need showPrivacy to have run first.
     */
    private WeakReference<Context> mContext = null;
    private PrivacyDelegate mDelegate;
    /**
     * Holds the most recently shown popup of any kind, so showPrivacy can tell whether one is
     * still on screen and refuse to stack a second.
     */
    private CustomBPWindow mAlertView;
    /**
     * Version taken from the last checkPrivacyUpdate that found a newer version; it is written to
     * storage only by setLocalPrivacyUpdateVersion once the user agrees.
     */
    private int updateVersion;
    /**
     * Length of the reminder interval in whole days; isAtPermissionFrequencyControl treats a gap
     * of 0 or 1 days as inside it.
     */
    private static int PRIVACY_ALERT_FREQUENCY_CONTROL_DAY = 2;
    private static String PRIVACY_ALERT_LAST_SHOW_TIME_KEY =
            "PRIVACY_ALERT_LAST_SHOW_TIME_KEY";
    private static String DBT_PRIVACY_UPDATE_VERSION_KEY = "DBT_PRIVACY_UPDATE_VERSION_KEY";

    /**
     * Event names sent through BaseActivityHelper.onNewEvent for popup shown, agree, first
     * refusal, and agree or refuse on the check popup.
     */
    private final String DBT_PRIVACY_DLG = "dbt_privacy_dlg";
    private final String DBT_PRIVACY_AGREE = "dbt_privacy_agree";
    private final String DBT_PRIVACY_DISAGREE_PRE = "dbt_privacy_disagree_pre";
    private final String DBT_PRIVACY_AGREE_DLG2 = "dbt_privacy_agree_dlg2";
    private final String DBT_PRIVACY_DISAGREE_DLG2 = "dbt_privacy_disagree_dlg2";

    /**
     * Both are set in isPopAlert: the first records whether the channel and config allow popups at
     * all, the second whether PermissionAdapter reports updated permissions.
     */
    private boolean canShowUpdateDialog = false, isUpdatedPermissionValid = false;

    @Override
    public void showPrivacy(Context context, PrivacyDelegate delegate) {

        // A popup left from an earlier call that is still showing ends this call without calling
        // the delegate.
        if (mAlertView != null) {
            if (mAlertView.isShowing()) {
                DBTLogger.LogD(TAG, "Already Presented Dialog. 【QUIT】 show new privacy dialog");
                return;
            }
        }
        mContext = new WeakReference<Context>(context);
        mDelegate = delegate;
        sharedPreferences = context.getSharedPreferences("DBTPrivacy", Context.MODE_PRIVATE);
        if (isPopAlert()) {
            // Update content may be merged into the consent popup. This happens when mix mode is
            // stored, or when permissions changed, which also turns mix mode on and saves it. If
            // checkPrivacyUpdate finds a newer version, its callback shows the consent popup with
            // the templated update text and this call returns. Otherwise the plain consent popup
            // below is used.
            if(isPopUpdateAlert()){
                boolean flag = getMixMode();
                if(isUpdatedPermissionValid) {
                    flag = true;
                    enableMixMode(true);
                }
                if (flag && checkPrivacyUpdate(new PrivacyCheckCallback() {
                    @Override
                    public void onResult(int tag, String content) {
                        startPrivacyAlert(content);
                    }
                }, PermissionAdapter.getUpdatePermissionsDesc2((Activity)getContext()))) {
                    return;
                }
            }
            // With no custom message, startPrivacyAlert builds its text from the consent asset.
            startPrivacyAlert(null);
        } else {
            //无需弹出隐私弹窗时，仅检查协议更新
            if(isPopUpdateAlert() && checkPrivacyUpdate(new PrivacyCheckCallback() {
                @Override
                public void onResult(int tag, String content) {
                    showUpdatePrivacy(content);
                }
            }, null)){
                return;
            }
            // Reached when the consent popup is not due and no update popup was shown. The
            // temporary agree mark is set, then the delegate gets -1 while the interval runs or 1
            // otherwise, with no popup at all.
            PrivacyHelper.enableTempAlreadyAgree();
            if(isAtPermissionFrequencyControl()){
                DBTLogger.LogD(TAG, "Not Show Privacy Alert，But in PermissionFrequencyControl");
                if (mDelegate != null)
                    mDelegate.onComplete(-1, null);
            } else {
                if (mDelegate != null)
                    mDelegate.onComplete(1, "");
            }
        }
    }

    /**
     * When true, the next update check merges update text into the consent popup instead of a
     * separate update popup; agreeing to such a merged popup sets it back to false.
     */
    void enableMixMode(boolean mixMode){
        SharedPreferencesUtil.getInstance().setBoolean(getContext(),
                "enable_privacy_MSG_mix_mode", mixMode);
    }
    boolean getMixMode(){
        return SharedPreferencesUtil.getInstance().getBoolean(getContext(),
                "enable_privacy_MSG_mix_mode", false);
    }

    @Override
    public boolean isAgreePrivacy() {
        // Reads only the stored flag, so the temporary mark from
        // PrivacyHelper.enableTempAlreadyAgree does not count here.
        return getAlreadyAgree();
    }

    //是否弹窗
    private boolean isPopAlert() {
        BaseActivityHelper.isInstallVersion(getContext());
        // CN渠道判断
        boolean isCnChannel = "cn".equalsIgnoreCase(ChannelUtil.instance().getChannelLocal());

        // Only AppLocation 0, which is also the default, counts as the version that may show the
        // popup.
        boolean isHintVersion = ConstantReader.getAdsContantValueInt("AppLocation", 0) == 0;

        boolean marketNeed = ConstantReader.getAdsContantValueBool("ShowStartActPrivacyDlg", true);

        boolean alreadyAgreePrivacy = getAlreadyAgree();

        isUpdatedPermissionValid = PermissionAdapter.getIsPermissionUpdated((Activity) getContext());

        DBTLogger.LogD(TAG, "CN地区：" + isCnChannel + ",市场需要:" + marketNeed + ",用户同意:" + alreadyAgreePrivacy);

        // Example: ShowStartActPrivacyDlg true, AppLocation 0 and local channel "CN" (case is
        // ignored) give true, while channel "xx" gives false. The PrivacySwitcher channel check at
        // the next step drops the channel requirement.
        boolean flag = marketNeed && isHintVersion && isCnChannel;
        if (PrivacySwitcher.isHuaweiChannel()) {
            flag = marketNeed && isHintVersion;
        }

        // 未同意且不在弹窗间隔期内
        boolean intervalPassed = !alreadyAgreePrivacy && !isAtPermissionFrequencyControl();

        // Stored before agreement and interval are applied, so users who already agreed can still
        // get update checks in showPrivacy.
        canShowUpdateDialog = flag;

        DBTLogger.LogD(TAG, "权限升级：" + isUpdatedPermissionValid + ",时间间隔判断:" + intervalPassed);

        // Example: flag true, already agreed, no permission update gives false. The same case with
        // a permission update gives true, so the consent popup returns even after agreement.
        return flag && (intervalPassed || isUpdatedPermissionValid);
    }

    private boolean isPopUpdateAlert(){
        return canShowUpdateDialog;
    }


    @Override
    public void emptyPermissionFrequencyControl(){
        // Writes null in place of the last-shown time; isAtPermissionFrequencyControl treats a
        // null value as outside the interval.
        SharedPreferencesUtil.getInstance().setString(UserAppHelper.curApp(),
                PRIVACY_ALERT_LAST_SHOW_TIME_KEY, null);
    }

    @Override
    public void enablePermissionAlert(){
        if (sharedPreferences == null)
            sharedPreferences = UserAppHelper.curApp().getSharedPreferences("DBTPrivacy", Context.MODE_PRIVATE);
        // Clearing the flag makes getAlreadyAgree false, so a later isPopAlert may show the
        // consent popup again once the interval has passed.
        sharedPreferences.edit().putBoolean("alreadyAgreeFlag", false).apply();
    }

    @Override
    public void resetPermissionFrequencyControlStartTime(){
        // Seconds since the epoch, stored as text and parsed back with Long.parseLong in
        // isAtPermissionFrequencyControl.
        String nowSeconds = Long.toString(System.currentTimeMillis() / 1000);
        SharedPreferencesUtil.getInstance().setString(UserAppHelper.curApp(),
                PRIVACY_ALERT_LAST_SHOW_TIME_KEY, nowSeconds);
        DBTLogger.LogD(TAG, "resetPermissionFrequencyControlStartTime = " + nowSeconds);
    }

    private boolean isAtPermissionFrequencyControl(){
        String lastShowTimeStr = SharedPreferencesUtil.getInstance().getString(
                UserAppHelper.curApp(), PRIVACY_ALERT_LAST_SHOW_TIME_KEY, null);
        if(lastShowTimeStr != null){
            // Stored text that is not a number makes parseLong throw NumberFormatException, which
            // this method does not catch.
            long lastShowTime = Long.parseLong(lastShowTimeStr);
            // Integer division truncates. A gap of 90000 s gives 25 h and then 1 day, so it is
            // inside. A gap of 172800 s gives 2 days, so it is outside. A gap of -3600 s gives -1
            // and then 0, so a clock moved back by under a day still counts as inside, while
            // larger negative gaps fail the diff >= 0 test.
            long diff =  (System.currentTimeMillis() / 1000 - lastShowTime) / 3600 / 24 ;
            DBTLogger.LogD(TAG, "isAtPermissionFrequencyControl diff day == " + diff);
            return diff >= 0 && diff < PRIVACY_ALERT_FREQUENCY_CONTROL_DAY;
        }
        return false;
    }

    private boolean getAlreadyAgree() {
        if (sharedPreferences == null)
            sharedPreferences = UserAppHelper.curApp().getSharedPreferences("DBTPrivacy", Context.MODE_PRIVATE);
        // Defaults to false when the key was never written.
        return sharedPreferences.getBoolean("alreadyAgreeFlag", false);
    }

    //标记一个已同意过的痕迹
    private void invalidAlert() {
        if (sharedPreferences == null)
            sharedPreferences = UserAppHelper.curApp().getSharedPreferences("DBTPrivacy", Context.MODE_PRIVATE);

        PrivacyHelper.enableTempAlreadyAgree();
        sharedPreferences.edit().putBoolean("alreadyAgreeFlag", true).apply();
    }

    /**
     * Stores updateVersion, so checkPrivacyUpdate stops treating that version as newer. It relies
     * on a previous checkPrivacyUpdate in this instance having set updateVersion.
     */
    private void cacheUpdateInfo(){
        PrivacyHelper.enableTempAlreadyAgree();
        setLocalPrivacyUpdateVersion();
    }


    private boolean isShowSecondAlert() {
        // A missing or non-numeric "privacy_alert_kind" value falls back to the default 0 given
        // here, which means false.
        int showSecondAlert = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams(
                "privacy_alert_kind"), 0);
        return showSecondAlert == 1;
    }

    //弹窗提示
    private void startPrivacyAlert(String customMsg) {
        String content = "";
        // A non-empty custom message is already the templated update text from checkPrivacyUpdate
        // and is shown as is. Otherwise the consent asset is loaded and its "<!--Content-->"
        // marker is replaced by the permission description.
        boolean isCustomMsg = !TextUtils.isEmpty(customMsg);
        if (!isCustomMsg) {
            content = getPrivacyStringFromAsset();
            if (content != null) {
                String desc = PermissionAdapter.getUpdatePermissionsDesc((Activity)getContext());
                DBTLogger.LogD(TAG, "权限描述:" + desc);
                content = content.replace("<!--Content-->", desc);
            }
        } else {
            content = customMsg;
        }

        // 记录弹窗次数
        int dbt_privacy_dlg_count = SharedPreferencesUtil.getInstance().getInt(
                UserAppHelper.curApp(), "dbt_privacy_dlg_count", 0) + 1;
        SharedPreferencesUtil.getInstance().setInt(UserAppHelper.curApp(),
                "dbt_privacy_dlg_count", dbt_privacy_dlg_count);

        final int alertCount = dbt_privacy_dlg_count;
        UserPrivacyAlert alertview = new UserPrivacyAlert(getContext(), new CustomBPWindow.ItemClickListener() {
            @Override
            public void viewDismiss() {
                //nothing
            }

            @Override
            public boolean itemClick(int position, int tag) {
                // Tag 0 is treated as agree. Any other tag is a first refusal that leads to the
                // quit popup instead of reporting to the delegate.
                if (tag == 0) {
                    invalidAlert();
                    // A custom message means update text was shown, so mix mode is cleared and the
                    // update version is stored to avoid offering the same update again.
                    if (isCustomMsg) {
                        enableMixMode(false);
                        cacheUpdateInfo();
                    }
                    if (mDelegate != null) {
                        //同意
                        mDelegate.onComplete(1, "");
                    }

                    BaseActivityHelper.onEvent("DBTPrivacyManager" , "agree_" + alertCount);
                    BaseActivityHelper.onNewEvent(DBT_PRIVACY_AGREE);

                    // 允许后，重置权限弹窗的间隔时间
                    resetPermissionFrequencyControlStartTime();
                } else {
                    BaseActivityHelper.onEvent("DBTPrivacyManager" , "disagree_pre_" + alertCount);
                    BaseActivityHelper.onNewEvent(DBT_PRIVACY_DISAGREE_PRE);

                    //拒绝
                    startPrivacyQuitAlert(dbt_privacy_dlg_count, customMsg);
                }
                // Returning true closes the popup, unlike the false returned for link taps in
                // startPrivacyCheckAlert.
                return true;
            }
        }, new UserPrivacyAlert.AnchorTagClickListener() {
            @Override
            public void tagClick(String tag) {
                // Tags are matched by substring: any tag containing "privacy" opens the policy
                // page, "xieyi" opens the terms page, and others are ignored. This matches the
                // hrefs in checkPrivacyUpdate's fixed header.
                if (tag.contains("privacy")) {
                    PrivacyHelper.gotoPrivacyPolicyStatic((Activity)getContext());
                } else if (tag.contains("xieyi")) {
                    PrivacyHelper.gotoTermsServiceStatic((Activity)getContext());
                }
            }
        }, "",
                "",
                content == null ? "协议加载不正确" : content,
                "");
        alertview.showPopupWindow();
        // Kept so the isShowing guard in showPrivacy covers this popup.
        mAlertView = alertview;

        // 隐私弹窗
        BaseActivityHelper.onNewEvent(DBT_PRIVACY_DLG, new int[]{StatisticHelper.DBT});

        BaseActivityHelper.onEvent("DBTPrivacyManager" , "dbt_privacy_dlg_" +
                dbt_privacy_dlg_count);
    }

    private void startPrivacyQuitAlert(int alertCount, String customMsg) {
        // Uses the quit asset unless a custom update message was passed from the first popup.
        final boolean isCustomMsg = !TextUtils.isEmpty(customMsg);

        String content = "";
        if(!isCustomMsg){
            content = getPrivacyQuitStringFromAsset();
        } else {
            content = customMsg;
        }

        final int finalAlertCount = alertCount;
        UserPrivacyQuitAlert alertview = new UserPrivacyQuitAlert(getContext(),
                new CustomBPWindow.ItemClickListener() {
            @Override
            public void viewDismiss() {
                //nothing
            }

            @Override
            public boolean itemClick(int position, int tag) {
                // Agreeing here has the same effects as agreeing on the first popup: stored flag,
                // mix mode and update version handling, delegate 1, and interval reset.
                if (tag == 0) {
                    //允许
                    invalidAlert();   //标记已同意过，就不会再弹窗了
                    if (isCustomMsg) {
                        enableMixMode(false);
                        cacheUpdateInfo();
                    }

                    if (mDelegate != null)
                        mDelegate.onComplete(1, "");

                    BaseActivityHelper.onEvent("DBTPrivacyManager" , "agree_" + finalAlertCount);
                    BaseActivityHelper.onNewEvent(DBT_PRIVACY_AGREE);

                    // 允许后，重置权限弹窗的间隔时间
                    resetPermissionFrequencyControlStartTime();
                } else {
                    //继续拒绝了
                    BaseActivityHelper.onEvent("DBTPrivacyManager" , "disagree_" + finalAlertCount);

                    if (mDelegate != null)
                        mDelegate.onComplete(0, "");
                }
                return true;
            }
        }, new UserPrivacyAlert.AnchorTagClickListener() {
            @Override
            public void tagClick(String tag) {
                if (tag.contains("privacy")) {
                    PrivacyHelper.gotoPrivacyPolicyStatic((Activity)getContext());
                } else if (tag.contains("xieyi")) {
                    PrivacyHelper.gotoTermsServiceStatic((Activity)getContext());
                }
            }
        }, content);
        alertview.showPopupWindow();
        mAlertView = alertview;
    }

    private void startPrivacyCheckAlert(boolean isCheckedPrivacy) {
        //再次弹出另一个界面，确认一次
        UserPrivacyCheckAlert alertview = new UserPrivacyCheckAlert(getContext(),
                new CustomBPWindow.ItemClickListener() {
            @Override
            public void viewDismiss() {
                //nothing
            }

            @Override
            public boolean itemClick(int position, int tag) {
                // Tag 0 with position 1 is agree and any other position is refusal. Tags 1 and 2
                // open the terms or policy page.
                if (tag == 0) {
                    if (position == 1) {
                        invalidAlert();   //标记已同意过，就不会再弹窗了
                        if (mDelegate != null)
                            mDelegate.onComplete(1, "");

                        BaseActivityHelper.onEvent("DBTPrivacyManager", "agree_dlg2");
                        BaseActivityHelper.onNewEvent(DBT_PRIVACY_AGREE_DLG2);
                    } else {
                        if (mDelegate != null)
                            mDelegate.onComplete(0, "");

                        BaseActivityHelper.onEvent("DBTPrivacyManager", "disagree_dlg2");
                        BaseActivityHelper.onNewEvent(DBT_PRIVACY_DISAGREE_DLG2);
                    }
                } else if (tag == 1) {
                    //服务
                    PrivacyHelper.gotoTermsServiceStatic((Activity)getContext());
                    //不退出，重新回到这个弹窗
                    return false;
                } else if (tag == 2) {
                    //隐私
                    PrivacyHelper.gotoPrivacyPolicyStatic((Activity)getContext());
                    //不退出，重新回到这个弹窗
                    return false;
                }
                return true;
            }
        }, isCheckedPrivacy);
        alertview.showPopupWindow();
        mAlertView = alertview;
    }

    private Context getContext() {
        // Returns null once the referenced context has been collected. Callers cast the result to
        // Activity, so showPrivacy must be given an Activity.
        if (mContext.get() != null)
            return mContext.get();
        return null;
    }


    //协议更新逻辑

    //检测更新
    public boolean checkPrivacyUpdate(PrivacyCheckCallback cb, String permissionDesc){
        // Returns true only when the online JSON has a version above the stored one and both
        // content and template are non-empty; in that case cb gets the final text. Missing config,
        // an equal or older version, or any parse error returns false.
        DBTLogger.LogD(TAG,"going to check privacy update content.");
        // The online config agent is set up first so getOnlineConfigParams has config to read.
        if (!DBTOnlineConfigAgent.getInitialized())
            DBTOnlineConfigAgent.init(UserAppHelper.curApp());
        /*
        {"version": 3, "content": "1.我是更新的内容\n2. 我是更新的内容\n3.我是隐私更新的内容\n\n 更多详细更新内容请查看《隐私协议》和《服务协议》"}
         */
        String updateJsonString = TypeUtil.ObjectToStringDef(BaseActivityHelper.getOnlineConfigParams(
                "privacy_update_info"), null);
        if(!TextUtils.isEmpty(updateJsonString)){

            // Fixed header put before every update text; its link hrefs contain "privacy" and
            // "xieyi", which the tagClick handlers route to the policy and terms pages.
            final String fixPrivacyContent = "隐私内容出现变更，详情请见<a href=\"http://privacy.html\">《隐私政策》</a>和<a href=\"http://xieyi.html\">《服务协议》</a>。";
            DBTLogger.LogD(TAG,"privacy update content exist.");
            try {
                JSONObject jsonObject = new JSONObject(updateJsonString);
                int oldVersion = getLocalPrivacyUpdateVersion();
                // The cast needs the JSON number to be a Java int. A string such as "3" or a
                // number like 3.0 throws, the exception is caught below, and the method returns
                // false.
                int newVersion = (int)jsonObject.get("version");
                DBTLogger.LogD(TAG,"privacy update oldVersion= " + oldVersion + " newVersion= "
                        + newVersion);
                // Example: stored 2 and JSON version 3 shows the update, while stored 3 and
                // version 3 returns false.
                if(newVersion > oldVersion){
                    //保存newVersion，只有同意后才会写入
                    updateVersion = newVersion;

                    // A missing "content" key throws JSONException, which is caught and gives
                    // false.
                    String content = jsonObject.getString("content");
                    if(!TextUtils.isEmpty(fixPrivacyContent))
                        content = fixPrivacyContent + "<br>" + content;
                    if(!TextUtils.isEmpty(permissionDesc))
                        content = content + "<br>" + permissionDesc;
                    String template = getPrivacyTemplateStringFromAsset();
                    boolean canShow = (!TextUtils.isEmpty(content)) && (!TextUtils.isEmpty(template));
                    if(canShow){
                        DBTLogger.LogD(TAG,"Going to show new update content");
                        // The template's REPLACE_CONTENT marker becomes header + "<br>" + online
                        // content, followed by "<br>" + permission description when one is given.
                        content = template.replace("REPLACE_CONTENT", content);
                        if(cb != null)
                            cb.onResult(0, content);

                        // True is returned even when cb is null, so callers treat the update as
                        // handled.
                        return true;
                    }
                }
            } catch (Exception e){
                e.printStackTrace();
                DBTLogger.LogD(TAG,"checkPrivacyUpdate fail");
            }
        }

        return false;
    }

    //展示更新
    private void showUpdatePrivacy(String content){

        // The "alertType" = "update" parameter separates update popup events from consent popup
        // events with the same names.
        HashMap<String, Object> param = new HashMap<>();
        param.put("alertType", "update");

        UserPrivacyUpdateAlert alertview = new UserPrivacyUpdateAlert(getContext(),
                new CustomBPWindow.ItemClickListener() {
            @Override
            public void viewDismiss() {
                //nothing
            }

            @Override
            public boolean itemClick(int position, int tag) {
                if (tag == 0) {
                    //允许
                    cacheUpdateInfo();
                    if (mDelegate != null)
                        mDelegate.onComplete(1, "");

                    BaseActivityHelper.onNewEvent(DBT_PRIVACY_AGREE, param);
                } else {
                    BaseActivityHelper.onNewEvent(DBT_PRIVACY_DISAGREE_PRE, param);
                    // A refusal opens the quit popup with the same templated text.
                    showUpdateQuitPrivacy(content);
                }
                return true;
            }
        }, new UserPrivacyAlert.AnchorTagClickListener() {
            @Override
            public void tagClick(String tag) {
                if (tag.contains("privacy")) {
                    PrivacyHelper.gotoPrivacyPolicyStatic((Activity)getContext());
                } else if (tag.contains("xieyi")) {
                    PrivacyHelper.gotoTermsServiceStatic((Activity)getContext());
                }
            }
        },content);
        alertview.showPopupWindow();
        mAlertView = alertview;
        BaseActivityHelper.onNewEvent(DBT_PRIVACY_DLG, param);
    }


    private void showUpdateQuitPrivacy(String content) {

        HashMap<String, Object> param = new HashMap<>();
        param.put("alertType", "update");

        UserPrivacyQuitAlert alertview = new UserPrivacyQuitAlert(getContext(),
                new CustomBPWindow.ItemClickListener() {
                    @Override
                    public void viewDismiss() {
                        //nothing
                    }

                    @Override
                    public boolean itemClick(int position, int tag) {
                        if (tag == 0) {
                            //允许
                            cacheUpdateInfo();
                            if (mDelegate != null)
                                mDelegate.onComplete(1, "");

                            BaseActivityHelper.onNewEvent(DBT_PRIVACY_AGREE, param);
                        } else {
                            //继续拒绝了
                            if (mDelegate != null)
                                mDelegate.onComplete(0, "");
                        }
                        return true;
                    }
                }, new UserPrivacyAlert.AnchorTagClickListener() {
            @Override
            public void tagClick(String tag) {
                if (tag.contains("privacy")) {
                    PrivacyHelper.gotoPrivacyPolicyStatic((Activity)getContext());
                } else if (tag.contains("xieyi")) {
                    PrivacyHelper.gotoTermsServiceStatic((Activity)getContext());
                }
            }
        }, content);
        alertview.showPopupWindow();
        mAlertView = alertview;
    }

    private int getLocalPrivacyUpdateVersion(){
        // Defaults to 0, so on first run any online version of 1 or more counts as newer.
        return SharedPreferencesUtil.getInstance().getInt(UserAppHelper.curApp(),
                DBT_PRIVACY_UPDATE_VERSION_KEY, 0);
    }

    private void setLocalPrivacyUpdateVersion(){
        SharedPreferencesUtil.getInstance().setInt(UserAppHelper.curApp(),
                DBT_PRIVACY_UPDATE_VERSION_KEY, updateVersion);
    }

    //从asset中读出模板
    public String getPrivacyTemplateStringFromAsset() {
        // Returns null if the asset cannot be opened or read.
        String privacyContent = null;
        try {
            InputStream inputStream = getContext().getAssets().open("UserPrivacyTemplate.txt");
            privacyContent = getPrivacyString(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return privacyContent;
    }

    //从asset中读出协议
    public String getPrivacyStringFromAsset() {
        String privacyContent = null;
        try {
            InputStream inputStream = null;
            // HiddenYouxiBeian, false by default, chooses between the two consent asset files.
            if (!ConstantReader.getAdsContantValueBool("HiddenYouxiBeian", false)) {
                inputStream = getContext().getAssets().open("UserPrivacyContent.txt");
            } else {
                inputStream = getContext().getAssets().open("UserPrivacyContentApp.txt");
            }

            privacyContent = getPrivacyString(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return privacyContent;
    }

    //从asset中读出二次确认的协议
    public String getPrivacyQuitStringFromAsset() {
        String privacyContent = null;
        try {
            InputStream inputStream = getContext().getAssets().open("UserPrivacyQuitContent.txt");

            privacyContent = getPrivacyString(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return privacyContent;
    }

    /**
     * Reads the stream as UTF-8 line by line and rejoins with "\n", so every line including the
     * last ends with a newline; for example "a\r\nb" becomes "a\nb\n". A read error returns null
     * rather than partial text.
     */
    private String getPrivacyString(InputStream inputStream) {
        InputStreamReader inputStreamReader = null;
        try {
            inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
            return null;
        }
        BufferedReader reader = new BufferedReader(inputStreamReader);
        StringBuffer sb = new StringBuffer("");
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return sb.toString();
    }

    /**
     * checkPrivacyUpdate always passes 0 as the first argument, and the callbacks in showPrivacy
     * use only the content.
     */
    interface PrivacyCheckCallback{
        void onResult(int updateVersion,String content);
    }
}
