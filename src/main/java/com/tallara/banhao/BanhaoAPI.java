package com.tallara.banhao;

import com.weltaria.common.ConstantReader;

/**
 * 游戏版号（出版许可）：读自常量 BanhaoString、BanhaoCode，未设置时为空
 */
public class BanhaoAPI {
    public static String getBanhaoString() {
        return ConstantReader.getAdsContantValueString("BanhaoString", "");
    }

    /**
     * Read on every call; nothing is cached here.
     */
    public static String getBanhaoCode() {
        return ConstantReader.getAdsContantValueString("BanhaoCode", "");
    }
}
