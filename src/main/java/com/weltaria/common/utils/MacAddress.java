package com.weltaria.common.utils;

import android.content.Context;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;

/**
 * 读取 wlan0 网卡的 MAC 地址（系统不开放时可能为空或固定值），读取失败为空串
 */
public class MacAddress {

    public static String getMac(Context context) {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Only the interface named wlan0 is read; if there is none, the loop ends and an
                // empty string is returned.
                if (!"wlan0".equalsIgnoreCase(ni.getName())) {
                    continue;
                }
                byte[] mac = ni.getHardwareAddress();
                if (mac == null) {
                    return "";
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    // %02X prints a byte unsigned, so -1 becomes FF. Six bytes give 17 characters,
                    // such as 0A:1B:2C:3D:4E:5F.
                    sb.append(String.format(Locale.ENGLISH, "%02X", b));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            DBTLogger.LogD("DBT-MacAddress", "getMac failed: " + e);
        }
        return "";
    }
}
