/*
 * Holds one country's Chinese name, English name, ISO code, MCC and area code; the constructor
 * sets only three of them.
 */
package com.weltaria.common.utils;

/**
 * 国家代码结构
 */
@Deprecated
public class CountryCode {
    public String zh_name;
    public String en_name;
    public String iso;
    public int mcc;
    public int area_code;
    /**
     * en_name stays null and area_code stays 0 unless they are assigned later.
     */
    public CountryCode(String zh_name, String iso, int mcc) {
        this.zh_name = zh_name;
        this.mcc = mcc;
        this.iso = iso;
    }
}
