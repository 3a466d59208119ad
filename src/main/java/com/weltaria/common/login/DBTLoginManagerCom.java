/*
 * Gives DBTLoginManager implementations a shared AppInfoBean describing the app and device, filled
 * once by init from UserAppHelper, BaseActivityHelper, LocaleUtils and Build. Every other
 * interface method here is an empty body or returns null, so a subclass must override login,
 * switchLogin, user-info lookups and result handling to get any behaviour from them.
 */
package com.weltaria.common.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.utils.LocaleUtils;

public abstract class DBTLoginManagerCom implements DBTLoginManager {

    /**
     * Null until init runs; callers reading it before init get null.
     */
    public AppInfoBean appInfo;

    @Override
    public void init(){
        // Filling only when null makes repeated init calls keep the values from the first call.
        if(appInfo == null) {
            appInfo = new AppInfoBean();
            // Both the dbt id and the package are set to the package name.
            appInfo.setDbtId(UserAppHelper.curApp().getPackageName());
            appInfo.setPkg(UserAppHelper.curApp().getPackageName());
            appInfo.setFstInstVer(BaseActivityHelper.getInstallVersion(UserAppHelper.curApp()));
            appInfo.setAppVer(UserAppHelper.getVersionName(UserAppHelper.curApp()));
            appInfo.setChnl(UserAppHelper.getAppChannel());
            appInfo.setOriChnl(UserAppHelper.getUmengChannel());
            appInfo.setAdrId(UserAppHelper.getAndroidId());
            appInfo.setDeviceId(UserAppHelper.getDeviceId(false));
            appInfo.setImei(UserAppHelper.getIMEI());
            // Stores the numeric API level as text, for example "30", not the release name.
            appInfo.setOsVer(String.valueOf(Build.VERSION.SDK_INT));
            appInfo.setBrand(Build.BRAND);
            appInfo.setDeviceModel(UserAppHelper.getMode());
            appInfo.setLang(LocaleUtils.getInstance().getLocaleLanguageString(UserAppHelper.curApp()));
        }
    }

    @Override
    public void login(Activity ctx, LoginConfigBean loginConfig, LoginDelegate delegate) {

    }

    @Override
    public void switchLogin(Activity ctx, LoginConfigBean loginConfig, LoginDelegate delegate) {

    }

    @Override
    public void overrideUserInfo(Activity ctx, String jsonUserInfo) {

    }

    @Override
    public UserInfo getCurrentUserInfo(Activity ctx) {
        return null;
    }

    @Override
    public UserInfo getUserInfo(Activity ctx) {
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

}
