package com.weltaria.common.managers;

import android.app.Activity;
import android.content.Context;

public interface NewGDPRManager {
    boolean canCollectDataInEEA(Context context);

    boolean locationInEeaOrUnknown();

    /**
     * 游戏内打开 GDPR 页面，不论是否已答复
     *
     * @param startPage 首先显示的页面，2、3 为第二、三页，其他从第一页开始
     * @param coins     第三页显示的金币提示，空则不显示
     */
    void showGDPRInApp(Activity act, int startPage, String coins, NewGDPRDelegate delegate);

    /**
     * 启动时显示 GDPR 页面，仅在欧洲经济区（或位置未知）且尚未答复时
     */
    void showGDPRInLauncher(Activity act, NewGDPRDelegate delegate);
}
