/*
 * Rewarded video callback listener covering click, close, load failure, load, completion, reward
 * and start. All seven bodies are empty, so an instance ignores each event until a subclass
 * overrides it.
 */
package com.valdarix.ad.listener;

import com.jh.listenser.DAUVideoListener;

//Dbt的激励视频listener
//返回广告状态回调，用于判断激励视频广告是否展示或其它
public class DbtVideoListener implements DAUVideoListener {
    @Override
    public void onVideoAdClick() {

    }

    @Override
    public void onVideoAdClosed() {

    }

    @Override
    public void onVideoAdFailedToLoad(String s) {

    }

    @Override
    public void onVideoAdLoaded() {

    }

    @Override
    public void onVideoCompleted() {

    }

    @Override
    public void onVideoRewarded(String s) {

    }

    @Override
    public void onVideoStarted() {

    }
}
