package com.jh.config;

import java.util.List;

import gson.config.bean.local.VirIds;

/**
 * 广告位下一个平台的分配配置（广告配置 JSON 的 idsInfo 项）
 */
public class DAUAdPlatDistribConfig {
    public int platId;
    // 平台广告 id，逗号分隔
    public String adIdVals;
    public int priority;
    public double percent;
    public int groupId;
    // 秒
    public double reqInter;
    public double banShowTime;
    public double vSplaShowTm;
    public String timesLimit;
    public int clickAreaLegal;
    public int doublePop;
    public int clsbtnPosition;
    public String clsbtnSize;
    // 0 进入轮询，1 兜底
    public int ensure;
    public int maxReqFailTimes;
    public int retryTimes;
    public List<VirIds> admobPlatVirIds;
    /**
     * Boxed, so it stays null when unset, unlike the primitive fields, which default to 0 or 0.0.
     */
    public Double price;
    public double rate;
    public String currency;
    public int rotaTimeout;

    @Override
    public String toString() {
        // Lists print through their elements' toString; a null list, string or price prints as
        // "null".
        return "DAUAdPlatDistribConfig{platId=" + platId + ", adIdVals=" + adIdVals + ", priority=" + priority
                + ", percent=" + percent + ", groupId=" + groupId + ", reqInter=" + reqInter + ", banShowTime=" + banShowTime
                + ", vSplaShowTm=" + vSplaShowTm + ", timesLimit=" + timesLimit + ", clickAreaLegal=" + clickAreaLegal
                + ", doublePop=" + doublePop + ", clsbtnPosition=" + clsbtnPosition + ", clsbtnSize=" + clsbtnSize
                + ", ensure=" + ensure + ", maxReqFailTimes=" + maxReqFailTimes + ", retryTimes=" + retryTimes
                + ", admobPlatVirIds=" + admobPlatVirIds + ", price=" + price + ", rate=" + rate
                + ", currency=" + currency + ", rotaTimeout=" + rotaTimeout + "}";
    }
}
