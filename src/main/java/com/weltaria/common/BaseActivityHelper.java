package com.weltaria.common;

import android.app.Activity;
import android.content.Context;

import com.weltaria.common.utils.AppLuncherDayUtil;
import com.weltaria.common.utils.GlobalInfoUtils;
import com.weltaria.common.utils.InstallUtils;
import com.weltaria.common.utils.IntentParser;
import com.weltaria.common.utils.OnlineConfigUtils;

import java.util.Map;

/**
 * 页面模板的辅助类：每个页面模板在 onCreate 时创建并 init 一个实例
 */
public class BaseActivityHelper {

    /**
     * 记录应用的打开来源（open_source、open_uri）并保留 dbtopen 链接携带的消息
     */
    public void init(Activity act) {
        Map<String, String> openSource = IntentParser.getOpenSource(act.getIntent());
        if (openSource != null) {
            GlobalInfoUtils.getInstance().getGParamMap().putAll(openSource);
        }
        GlobalInfoUtils.getInstance().setGlobeIntent(act.getIntent());
    }

    public static String getOnlineConfigParams(String key) {
        return OnlineConfigUtils.getOnlineConfigParams(key);
    }

    public static String getOnlineConfigParams(Context context, String key) {
        return OnlineConfigUtils.getOnlineConfigParams(context, key);
    }

    /**
     * 启动天数，首次运行当天为 1
     */
    public static int getLauncherDays(Context context) {
        return AppLuncherDayUtil.getInstance().getLauncherDays(context);
    }

    public static boolean isInstallVersion(Context context) {
        return InstallUtils.getInstance().isInstallVersion(context);
    }

    public static void onResume(Activity act) {
    }

    public static void onPause(Activity act) {
    }
}
