package com.weltaria.common.managers;

public interface NewGDPRDelegate {
    /**
     * GDPR 页面结束
     *
     * @param resultCode   1 玩家在页面上确认；0 未显示页面（不在欧洲经济区，或启动时已有答复）
     * @param selectStatus 当前答复：允许收集数据加 10，同意隐私政策加 100
     * @param msg          说明
     */
    void onComplete(int resultCode, int selectStatus, String msg);
}
