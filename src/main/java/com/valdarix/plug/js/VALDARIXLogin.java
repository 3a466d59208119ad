/*
 * Bridges login to VALDARIXConfigure and sends the results to VALDARIXPlug: success as the user's
 * toString(activity) text, failure as a quoted message. The methods are instance methods, so
 * getInstance runs first and loginInit happens once before any login call.
 */
package com.valdarix.plug.js;

import android.app.Activity;

import com.valdarix.common.VALDARIXConfigure;
import com.weltaria.common.login.LoginDelegate;
import com.weltaria.common.login.UserInfo;

import org.json.JSONObject;

public class VALDARIXLogin {

    private static String TAG = "VALDARIXLogin";

    private static VALDARIXLogin instance;

    private static Object lock = new Object();

    /**
     * The first creation also runs VALDARIXConfigure.loginInit, and only then.
     */
    public static VALDARIXLogin getInstance() {
        if(instance == null){
            // Locks on lock.getClass(), which is Object.class, the same monitor VALDARIXPay's
            // getInstance takes.
            synchronized (lock.getClass()){
                if(instance == null){
                    instance = new VALDARIXLogin();
                    VALDARIXConfigure.loginInit();
                }
            }
        }
        return instance;
    }

    /**
     * Success sends UserInfo.toString(activity); failure sends only errMsg, as a script string
     * literal, and errType is dropped.
     */
    public void dbtLogin(final Activity activity) {
        VALDARIXConfigure.login(activity, new LoginDelegate() {
            @Override
            public void onLoginSuccess(UserInfo userInfo) {
                VALDARIXPlug.onLoginSuccessCallback(userInfo.toString(activity));
            }

            @Override
            public void onLoginFailed(int errType, String errMsg) {
                VALDARIXPlug.onLoginFaildCallback(JSONObject.quote(errMsg));
            }
        });
    }

    /**
     * Returns the stored user synchronously as text instead of through a callback.
     */
    public String getUserInfo(Activity activity){
        UserInfo userInfo = VALDARIXConfigure.getUserInfo(activity);
        return userInfo.toString(activity);
    }

    /**
     * Reports the same way as dbtLogin, but through the switch-login callbacks.
     */
    public void switchLogin(final Activity activity){
        VALDARIXConfigure.switchLogin(activity, new LoginDelegate() {
            @Override
            public void onLoginSuccess(UserInfo userInfo) {
                VALDARIXPlug.onSwitchLoginSuccessCallback(userInfo.toString(activity));
            }

            @Override
            public void onLoginFailed(int errType, String errMsg) {
                // Example: an errMsg of bad "id" is sent as "bad \"id\"", surrounding quotes
                // included.
                VALDARIXPlug.onSwitchLoginFaildCallback(JSONObject.quote(errMsg));
            }
        });
    }

    /**
     * Forwards to VALDARIXConfigure with no callback or return value.
     */
    public void overrideUserInfo(Activity activity){
        VALDARIXConfigure.overrideUserInfo(activity);
    }
}
