package com.valdarix.plug.js;

import static com.valdarix.plug.js.SdkTestSupport.nextJsCallback;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.weltaria.stubs.DBTLoginManagerStub;
import com.weltaria.stubs.PayManagerStub;

import org.cocos2dx.javascript.GameApp;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The game's JavaScript calls into VALDARIXPlug in SDK mode (GameApp and AppActivity from
 * example/); answers come back as window._jsNativeCallback(name, json) on the GL thread.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameApp.class)
public class VALDARIXPlugTest {

    @Test
    public void buyProductIsRefusedUnpaidAndAPaidOrderIsAFailedOrderUntilNotified() throws Exception {
        SdkTestSupport.startGame();

        VALDARIXPlug.buyProduct("coins_100", "level 3");
        JSONObject started = new JSONObject(nextJsCallback("onPayResultCallback"));
        assertEquals(0, started.getInt("code"));
        JSONObject refused = new JSONObject(nextJsCallback("onPayResultCallback"));
        assertEquals(-1, refused.getInt("code"));
        assertEquals(started.getString("orderId"), refused.getString("orderId"));
        VALDARIXPlug.getFailedOrders();
        assertEquals(0, new JSONObject(nextJsCallback("getFailedOrdersByPlatCallback")).getInt("code"));

        PayManagerStub.setPaymentMade(true);
        try {
            VALDARIXPlug.buyProduct("coins_100", "level 3");
            String orderId = new JSONObject(nextJsCallback("onPayResultCallback")).getString("orderId");
            JSONObject paid = new JSONObject(nextJsCallback("onPayResultCallback"));
            assertEquals(1, paid.getInt("code"));
            assertEquals(orderId, paid.getString("orderId"));
        } finally {
            PayManagerStub.setPaymentMade(false);
        }
        VALDARIXPlug.getFailedOrders();
        JSONObject failed = new JSONObject(nextJsCallback("getFailedOrdersByPlatCallback"));
        assertEquals(1, failed.getInt("code"));
        JSONArray orders = failed.getJSONArray("FailedOrderList");
        assertEquals(1, orders.length());
        assertEquals("coins_100", orders.getJSONObject(0).getString("productId"));
        String orderId = orders.getJSONObject(0).getString("orderNum");

        VALDARIXPlug.notifyProductResult(orderId);
        VALDARIXPlug.getFailedOrders();
        assertEquals(0, new JSONObject(nextJsCallback("getFailedOrdersByPlatCallback")).getInt("code"));
    }

    @Test
    public void loginSwitchLoginUserInfoAndOverrideThroughTheSignInService() throws Exception {
        SdkTestSupport.startGame();

        VALDARIXPlug.login();
        JSONObject user = new JSONObject(nextJsCallback("onLoginSuccessCallback"));
        // WeChat is the platform configured in DBTConstant and ShareSDK.xml.
        assertEquals("wx", user.getString("platform"));
        assertEquals(user.getString("userId"), new JSONObject(VALDARIXPlug.getLoginUserInfo()).getString("userId"));

        VALDARIXPlug.overrideUserInfo();
        assertEquals("01", new JSONObject(VALDARIXPlug.getLoginUserInfo()).getString("userData"));

        VALDARIXPlug.switchLogin();
        JSONObject switched = new JSONObject(nextJsCallback("onSwitchLoginSuccessCallback"));
        assertNotEquals(user.getString("userId"), switched.getString("userId"));

        DBTLoginManagerStub.setUserCancels(true);
        try {
            VALDARIXPlug.login();
            assertEquals("\"user cancelled\"", nextJsCallback("onLoginFaildCallback"));
        } finally {
            DBTLoginManagerStub.setUserCancels(false);
        }
    }
}
