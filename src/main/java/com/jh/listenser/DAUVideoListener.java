/*
 * Video ad callbacks without an adapter argument; the click callback is named onVideoAdClick, not
 * onVideoAdClicked.
 */
package com.jh.listenser;

public interface DAUVideoListener {

    void onVideoAdLoaded();

    void onVideoAdFailedToLoad(String msg);

    void onVideoStarted();

    void onVideoCompleted();

    void onVideoRewarded(String rewardType);

    void onVideoAdClick();

    void onVideoAdClosed();

}
