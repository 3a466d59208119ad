/*
 * Stand-in for the sign-in service (QQ / WeChat through ShareSDK), which cannot be had here: it
 * signs in through the first platform configured both in the LoginConfigBean and in ShareSDK.xml,
 * keeps one account per device in SharedPreferences and hands it back. A test's own call to
 * setUserCancels(true) makes the user close the sign-in page.
 */
package com.weltaria.stubs;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.weltaria.common.login.DBTLoginManagerCom;
import com.weltaria.common.login.DBTLoginXmlUtil;
import com.weltaria.common.login.LoginConfigBean;
import com.weltaria.common.login.LoginDelegate;
import com.weltaria.common.login.UserInfo;
import com.weltaria.common.utils.DBTLogger;

import java.util.UUID;

public class DBTLoginManagerStub extends DBTLoginManagerCom {
    private static final String TAG = "DBT-LoginStub";
    private static volatile boolean userCancels = false;

    public static void setUserCancels(boolean cancels) {
        userCancels = cancels;
    }

    @Override
    public void login(Activity ctx, LoginConfigBean loginConfig, LoginDelegate delegate) {
        signIn(ctx, loginConfig, delegate, false);
    }

    @Override
    public void switchLogin(Activity ctx, LoginConfigBean loginConfig, LoginDelegate delegate) {
        signIn(ctx, loginConfig, delegate, true);
    }

    private void signIn(Activity ctx, LoginConfigBean config, LoginDelegate delegate, boolean newAccount) {
        String platform = null;
        if (config != null && config.getWx() != null && DBTLoginXmlUtil.getShareSDKInfo(ctx).containsKey("Wechat")) {
            platform = "wx";
        } else if (config != null && config.getQq() != null && DBTLoginXmlUtil.getShareSDKInfo(ctx).containsKey("QQ")) {
            platform = "qq";
        }
        if (platform == null) {
            delegate.onLoginFailed(1, "no login platform configured");
            return;
        }
        if (userCancels) {
            delegate.onLoginFailed(2, "user cancelled");
            return;
        }
        DBTLogger.PublicLogD(TAG, "sign in with " + platform + ", app info " + new Gson().toJson(appInfo));
        SharedPreferences prefs = prefs(ctx);
        if (newAccount || !platform.equals(prefs.getString("platform", ""))) {
            prefs.edit().putString("platform", platform)
                    .putString("userId", platform + "_" + UUID.randomUUID())
                    .putString("userData", "").commit();
        }
        delegate.onLoginSuccess(getUserInfo(ctx));
    }

    @Override
    public void overrideUserInfo(Activity ctx, String jsonUserInfo) {
        if (getUserInfo(ctx) != null) {
            prefs(ctx).edit().putString("userData", jsonUserInfo).commit();
        }
    }

    @Override
    public UserInfo getCurrentUserInfo(Activity ctx) {
        return getUserInfo(ctx);
    }

    /**
     * The signed-in account, null before the first sign-in
     */
    @Override
    public UserInfo getUserInfo(Activity ctx) {
        SharedPreferences prefs = prefs(ctx);
        if (!prefs.contains("userId")) {
            return null;
        }
        return new UserInfo(prefs.getString("platform", ""), prefs.getString("userId", ""), prefs.getString("userData", ""));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        DBTLogger.PublicLogD(TAG, "onActivityResult requestCode:" + requestCode);
    }

    private static SharedPreferences prefs(Activity ctx) {
        return ctx.getSharedPreferences("DBTLoginStub", Activity.MODE_PRIVATE);
    }
}
