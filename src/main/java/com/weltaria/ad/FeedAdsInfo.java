package com.weltaria.ad;

import java.util.HashMap;

/**
 * requestFeedAds 交给游戏的一条原生广告：素材内容，以及 trackFeedAds 上报时使用的 index
 */
public class FeedAdsInfo {
    /**
     * The index is public and unchecked. trackFeedAds receives whatever value the caller passes
     * back.
     */
    public int index;
    private HashMap<String, Object> content;

    public HashMap<String, Object> getContent() {
        return content;
    }

    public void setContent(HashMap<String, Object> content) {
        this.content = content;
    }
}
