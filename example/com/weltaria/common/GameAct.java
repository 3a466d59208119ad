package com.weltaria.common;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.valdarix.ad.DbtBannerAd;
import com.valdarix.ad.manager.DbtAdSdkManager;
import com.weltaria.common.act.v2.template.GameTemplate;
import com.tallara.common.statistic.StatisticHelper;
import com.weltaria.common.utils.RegisterActivityHandler;

/**
 * 宿主应用的游戏页模板（示例）：显示游戏画面，初始化广告并在底部展示 banner。
 */
public class GameAct extends GameTemplate {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Statistics are set up only after the template's own onCreate has run.
        StatisticHelper.initSDKInGameAct(getAct());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the ad SDK, so ad screens started from this page see how they ended.
        DbtAdSdkManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void setContentView() {
        TextView view = new TextView(getAct());
        view.setText("Game screen");
        view.setTextSize(32);
        view.setTextColor(Color.BLACK);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.rgb(0x8f, 0xd1, 0x7a));
        setContentView(view);
    }

    @Override
    public void onStartRun() {
        super.onStartRun();
        // 登记游戏页：切回前台时在此页展示 home 插屏或热启动开屏
        RegisterActivityHandler.getInstance().registerActivity(getAct());
        // Every ad type is set up before requests start, and the banner is shown only once
        // requests are running.
        DbtAdSdkManager ads = DbtAdSdkManager.getInstance();
        ads.initActivity(getAct());
        ads.initBanner(getAct());
        ads.initInterstital(getAct());
        ads.initVideo(getAct());
        ads.startRquestAds(getAct());
        new DbtBannerAd().showBanner(getAct(), 1);
    }
}
