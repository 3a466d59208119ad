package com.weltaria.hw;

import android.app.Application;
import android.os.Build;

import com.weltaria.common.utils.DBTLogger;

import java.lang.reflect.Field;
import java.util.List;

/**
 * 华为部分系统限制每个应用注册的广播接收器数量（白名单外的应用受校验），广告 SDK 注册较多时会崩溃。
 * 在华为设备上把本应用加入 LoadedApk 中 ReceiverResource 的白名单以跳过校验；其他设备不做处理。
 */
public class LoadedApkHuaWei {

    public static void hookHuaWeiVerifier(Application application) {
        // The check ignores case on Build.MANUFACTURER; other devices are left untouched.
        if (!"huawei".equalsIgnoreCase(Build.MANUFACTURER)) {
            return;
        }
        try {
            // Each field is looked up by name on the running system classes. If one is absent or
            // differs in type, the Throwable catch logs it and nothing is changed.
            Field loadedApkField = Application.class.getField("mLoadedApk");
            Object loadedApk = loadedApkField.get(application);
            Field receiverResourceField = loadedApk.getClass().getDeclaredField("mReceiverResource");
            receiverResourceField.setAccessible(true);
            Object receiverResource = receiverResourceField.get(loadedApk);
            Field whiteListField = receiverResource.getClass().getDeclaredField("mWhiteList");
            whiteListField.setAccessible(true);
            Object whiteList = whiteListField.get(receiverResource);
            // The package is appended only when the whitelist is a List, and each call appends it
            // again.
            if (whiteList instanceof List) {
                ((List<String>) whiteList).add(application.getPackageName());
            }
        } catch (Throwable e) {
            DBTLogger.LogD("DBT-LoadedApkHuaWei", "hookHuaWeiVerifier: " + e);
        }
    }
}
