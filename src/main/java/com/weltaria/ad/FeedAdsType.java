package com.weltaria.ad;

/**
 * 原生广告数据中 "type" 的取值：DATA_VIEW 为模板（平台渲染好的视图），DATA_VIEW_ADMOB 为自渲染素材
 */
public enum FeedAdsType {
    DATA_VIEW,
    DATA_VIEW_ADMOB
}
