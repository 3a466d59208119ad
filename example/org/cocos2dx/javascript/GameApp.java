package org.cocos2dx.javascript;

import android.app.Application;

import com.valdarix.common.VALDARIXConfigure;

/**
 * 宿主游戏的 Application（示例）：以 SDK 方式接入，启动时用游戏的 AppKey 初始化 SDK。
 */
public class GameApp extends Application {
    public static final String APP_KEY = "sdkdemo0001";

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs in Application.onCreate, so the SDK is set up before AppActivity is created.
        VALDARIXConfigure.initSDK(this, APP_KEY);
    }
}
