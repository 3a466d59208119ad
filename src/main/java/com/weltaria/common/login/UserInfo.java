package com.weltaria.common.login;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录用户：登录平台、用户 ID 及覆盖写入的用户资料
 */
public class UserInfo {
    private final String platform;
    private final String userId;
    private final String userData;

    public UserInfo(String platform, String userId, String userData) {
        this.platform = platform;
        this.userId = userId;
        this.userData = userData;
    }

    /**
     * 交给游戏的 JSON，如 {"platform":"wx","userId":"wx_1","userData":"","pkg":"com.x"}
     */
    public String toString(Activity act) {
        // act must not be null. JSONObject.put removes the key when the value is null, so a null
        // platform, userId or userData is left out of the JSON instead of appearing as null.
        JSONObject json = new JSONObject();
        try {
            json.put("platform", platform);
            json.put("userId", userId);
            json.put("userData", userData);
            json.put("pkg", act.getPackageName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
