package com.weltaria.common.login;

import android.app.Activity;
import android.content.Intent;

/**
 * 登录服务（注册于 DBTClient）：按 LoginConfigBean 中配置的平台登录，结果交给 LoginDelegate
 */
public interface DBTLoginManager {
    void init();

    /**
     * Results arrive through delegate. Platforms left null in loginConfig have no parameters.
     */
    void login(Activity ctx, LoginConfigBean loginConfig, LoginDelegate delegate);

    void switchLogin(Activity ctx, LoginConfigBean loginConfig, LoginDelegate delegate);

    void overrideUserInfo(Activity ctx, String jsonUserInfo);

    UserInfo getCurrentUserInfo(Activity ctx);

    UserInfo getUserInfo(Activity ctx);

    /**
     * Takes the same arguments as Activity.onActivityResult, so a host Activity can forward its
     * result unchanged.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
