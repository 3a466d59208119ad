/*
 * Holds one native ad's fields in a string-keyed map and passes the view's show, click and remove
 * events to a listener for that ad.
 */
package com.jh.adapters;

import android.view.View;

import java.util.HashMap;

/**
 * 应用场景:原生
 * 描述：原生数据信息类，需要对原生数据进行一层处理，让展示的时候不需要再单独处理
 */
public class DAUNativeAdsInfo {

    private DAUNativeAdsInfoListener listener;
    private HashMap<String, Object> content;

    public DAUNativeAdsInfo(DAUNativeAdsInfoListener listener) {
        this.listener = listener;
    }

    /**
     * 获取字段的内容
     *
     * @param key
     * @return
     */
    public String getContentValue(String key) {
        // A missing map, a missing key or a null value all give an empty string; any other value
        // is returned through toString().
        if (content != null) {
            Object object = content.get(key);
            if (object != null) {
                return object.toString();
            }
        }
        return "";
    }

    /**
     * Stores the given map by reference, and getContent returns that same map.
     */
    public void setContent(HashMap<String, Object> content) {
        this.content = content;
    }

    /**
     * 获取所有的内容
     *
     * @return
     */
    public HashMap<String, Object> getContent() {
        return content;
    }

    public void setListener(DAUNativeAdsInfoListener listener) {
        this.listener = listener;
    }


    /**
     * 显示广告的时候调用 onShowNativeAd
     */
    public void attachAdView(View view) {
        // With no listener the event is dropped; the same applies to click and remove.
        if (listener != null) {
            listener.onShowNativeAd(view);
        }
    }

    /**
     * 点击广告的时候调用 onClickNativeAd
     */
    public void onClickAd(View view) {
        if (listener != null) {
            listener.onClickNativeAd(view);
        }
    }

    /**
     * 移除广告的时候调用 onRemoveNativeAd
     */
    public void onRemoveAd(View view) {
        if (listener != null) {
            listener.onRemoveNativeAd(view);
        }
    }

    public interface DAUNativeAdsInfoListener {
        void onShowNativeAd(View view);

        void onClickNativeAd(View view);

        void onRemoveNativeAd(View view);
    }

}
