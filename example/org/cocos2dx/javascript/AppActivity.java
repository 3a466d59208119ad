package org.cocos2dx.javascript;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.valdarix.common.VALDARIXConfigure;
import com.valdarix.plug.js.VALDARIXPlug;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * 宿主游戏（Cocos2d-x JS）的主 Activity（示例）：启动 SDK 的主页面流程，并把页面回调转给桥接层。
 */
public class AppActivity extends Cocos2dxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        view.setText("Cocos2d-x game");
        view.setTextSize(32);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.rgb(0x3a, 0x2f, 0x5f));
        setContentView(view);
        // The SDK's main-page flow starts only after the game's own view is in place.
        VALDARIXConfigure.initMainAct(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Lets the bridge, and through it the SDK, see results of screens it started.
        VALDARIXPlug.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission answers go to the bridge as well, so SDK permission requests get their
        // result.
        VALDARIXPlug.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 返回键交给 SDK：平台不提供退出时，游戏的 JS 收到 onBackPressedCallback 后自己弹退出框
     */
    @Override
    public void onBackPressed() {
        // super is not called, so back never finishes the Activity by itself. Closing is left to
        // the SDK or the game's script.
        VALDARIXPlug.onBackPressed();
    }
}
