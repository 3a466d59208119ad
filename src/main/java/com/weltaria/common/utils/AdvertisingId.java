package com.weltaria.common.utils;

import com.weltaria.common.UserAppHelper;

import java.lang.reflect.Method;

/**
 * Google 广告 ID（GAID）。宿主应用带有 Google Play 服务的 AdvertisingIdClient 时，在后台线程读取并缓存；
 * 未读取到之前（或没有 Play 服务时）为空串。
 */
public class AdvertisingId {
    private static AdvertisingId instance;
    private volatile String gaid = "";
    /**
     * Set once and never reset, so a failed read leaves gaid as "" for the process lifetime.
     */
    private boolean requested = false;

    public static synchronized AdvertisingId getIntance() {
        if (instance == null) {
            instance = new AdvertisingId();
        }
        return instance;
    }

    /**
     * The first call starts an asynchronous read and returns "". Later calls see the ID only after
     * the background task has stored it.
     */
    public String getGAID() {
        synchronized (this) {
            if (!requested) {
                requested = true;
                UserAppHelper.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        gaid = readGAID();
                    }
                });
            }
        }
        return gaid;
    }

    /**
     * Uses reflection so this class loads without Play services. getAdvertisingIdInfo is static,
     * hence the null receiver.
     */
    private static String readGAID() {
        try {
            Class<?> client = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            Method getInfo = client.getMethod("getAdvertisingIdInfo", android.content.Context.class);
            Object info = getInfo.invoke(null, UserAppHelper.curApp());
            Object id = info.getClass().getMethod("getId").invoke(info);
            return id == null ? "" : id.toString();
        } catch (Throwable e) {
            DBTLogger.LogD("DBT-AdvertisingId", "GAID 不可用：" + e);
            return "";
        }
    }
}
