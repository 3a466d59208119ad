package com.weltaria.common;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.weltaria.common.act.v2.template.GameTemplate;
import com.tallara.common.statistic.StatisticHelper;

/**
 * 宿主应用的游戏页模板（示例）：显示游戏画面。
 */
public class GameAct extends GameTemplate {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatisticHelper.initSDKInGameAct(getAct());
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
}
