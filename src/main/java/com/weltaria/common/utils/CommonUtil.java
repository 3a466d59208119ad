package com.weltaria.common.utils;

import android.content.Context;

import com.weltaria.common.AppType;

public class CommonUtil {

    /**
     * 应用代码所在的包名（Application 类的包，即 BuildConfig 所在包），可与 applicationId 不同
     */
    public static String getAppRealPkgName(Context context) {
        return context.getApplicationContext().getClass().getPackage().getName();
    }

    /**
     * SDK 接入时为 initSDK 传入的 AppKey，游戏应用为清单中的 UMENG_APPKEY
     */
    public static String getAppKey(String appType, Context context) {
        if (AppType.SDK.name.equals(appType)) {
            return UnionIdUtils.getDbtId(context);
        }
        return UnionIdUtils.getInstance().getUmengAppKey();
    }
}
