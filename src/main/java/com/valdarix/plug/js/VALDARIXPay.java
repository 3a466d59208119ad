/*
 * Bridges purchases and failed-order queries to VALDARIXConfigure and reports each result to
 * VALDARIXPlug as a Gson JSON string. buyProduct can fire several callbacks for one purchase, all
 * through onPayResultCallback. Each carries the orderId and is told apart by its code.
 */
package com.valdarix.plug.js;

import android.content.Intent;

import com.valdarix.common.VALDARIXConfigure;
import com.google.gson.Gson;
import com.weltaria.pay.PayManagerCom;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VALDARIXPay {

    private static String TAG = "VALDARIXPay";

    private static VALDARIXPay instance;

    private static Object lock = new Object();

    public static VALDARIXPay getInstance() {
        if(instance == null){
            // Locks on Object.class, shared with VALDARIXLogin.getInstance, so the two first
            // creations never run at the same time.
            synchronized (lock.getClass()){
                if(instance == null){
                    instance = new VALDARIXPay();
                }
            }
        }
        return instance;
    }

    /**
     * Codes: 0 when the order is created, 1 on platform success, -1 on failure with errorMsg
     * added; a failure gives orderId, code -1 and errorMsg in one object.
     */
    public void buyProduct(String productID, String ext) {
        HashMap<String, Object> map = new HashMap<>();
        VALDARIXConfigure.buyProduct(productID, ext, new PayManagerCom.NewOrderInfoCallback() {
            @Override
            public void startNewOrderCallback(String orderId) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("orderId", orderId);
                map.put("code", 0);
                VALDARIXPlug.onPayResultCallback(getJsonString(map));
            }

            @Override
            public void platSucceedCallback(String orderId, String json) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("orderId", orderId);
                map.put("code", 1);
                VALDARIXPlug.onPayResultCallback(getJsonString(map));
            }

            @Override
            public void payFailedCallback(String orderId, String errorMsg) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("orderId", orderId);
                map.put("code", -1);
                map.put("errorMsg", errorMsg);
                VALDARIXPlug.onPayResultCallback(getJsonString(map));
            }
        });
    }

    /**
     * Passes the orderId through to VALDARIXConfigure; nothing is reported back to the script.
     */
    public void notifyProductResult(String orderId){
        VALDARIXConfigure.notifyProductResult(orderId);
    }

    public void getFailedOrders(){
        VALDARIXConfigure.getFailedOrders(new PayManagerCom.GetFailedOrdersByPlatCallback() {
            @Override
            public void getFailedOrdersByPlatCallback(List<Map<String, String>> messages) {
                HashMap<String, Object> map = new HashMap<>();
                // Example: two failed orders give code 1 and FailedOrderList as a JSON array of
                // two objects; an empty list gives only code 0.
                if (messages.size() > 0) {
                    map.put("code", 1);
                    map.put("FailedOrderList", messages);
                } else {
                    map.put("code", 0);
                }
                VALDARIXPlug.getFailedOrdersByPlatCallback(getJsonString(map));
            }
        });
    }

    /**
     * Forwards activity results to VALDARIXConfigure untouched.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        VALDARIXConfigure.onActivityResult(requestCode, resultCode, data);
    }

    public void onDestory(){

    }

    /**
     * A new Gson is built per call; List and Map values serialize as JSON arrays and objects.
     */
    private String getJsonString(HashMap<String, Object> hashMap){
        Gson gson = new Gson();
        return gson.toJson(hashMap);
    }
}
