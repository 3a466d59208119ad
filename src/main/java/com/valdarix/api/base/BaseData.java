/*
 * Fetches ad data for one ad position, either from a server through the shared Volley queue or
 * from the loaded config, and hands it to a BaseDataDelegate as a single record or as a list. Each
 * server response is first stored with ResponseUtil.saveResponseData and then read back from
 * SqliteHelper by apiID and position type, so what the delegate receives always comes from the
 * local store, never straight from the response. request returns a stored record at once and only
 * goes to the network when nothing is stored. requestFeed always goes to the network unless apiID
 * equals Constant.DBT_AdapterID. Both stop with a failure while isShenheOpen reports design mode
 * 1.
 */
package com.valdarix.api.base;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.StringRequest;
import com.valdarix.api.config.DobestAdsManager;
import com.valdarix.api.config.bean.AdsList;
import com.valdarix.api.config.bean.ConfigRootBean;
import com.valdarix.api.utils.BaseDataDelegate;
import com.valdarix.api.utils.Constant;
import com.valdarix.api.utils.Logger;
import com.valdarix.api.utils.RequestUtil;
import com.valdarix.api.utils.ResponseData;
import com.valdarix.api.utils.ResponseUtil;
import com.valdarix.api.utils.SDKException;
import com.valdarix.api.utils.SqliteHelper;
import com.valdarix.api.utils.TrackUtils;
import com.weltaria.common.UserApp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseData {

    /**
     * Taken from VolleySingleton.getInstance in the constructor, so every BaseData shares one
     * request queue per process.
     */
    protected VolleySingleton volleySingleton;

    protected Context ctx;

    private long mRequestTime = 0L; //请求广告时间

    /**
     * Ad type key used both as the log tag and, with apiID, as the lookup key for stored records
     * and for the AdsList entry in the config.
     */
    protected String positionType;

    public BaseData(Context context,String position){
        this.ctx = context;
        this.positionType = position;
        volleySingleton = VolleySingleton.getInstance(context);
    }

    /**
     * Lines are joined with no separator, which suits single-value JSON but drops line breaks. On
     * an IOException the text read so far is returned, so a missing file gives an empty string
     * rather than an exception.
     */
    public String readAssestConfig(Context context, String fileName){
        StringBuilder sb = new StringBuilder();
        try {
            AssetManager am = context.getAssets();
            BufferedReader bf = new BufferedReader(new InputStreamReader(am.open(fileName)));
            String line;
            while ((line=bf.readLine())!=null){
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    private String readAssets(Context context,String fileName){
        StringBuilder sb = new StringBuilder();
        try {
            AssetManager am = context.getAssets();
            BufferedReader bf = new BufferedReader(new InputStreamReader(am.open(fileName)));
            String line;
            while ((line=bf.readLine())!=null){
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * The click track in advClickTrack is sent first, so it goes out even when the call then ends
     * in the review check below or is served from the local store.
     */
    protected void request(final int apiID, String appId, String locationId,String advClickTrack,final BaseDataDelegate delegate){
        new TrackUtils(ctx,volleySingleton,apiID,positionType).doTrack(advClickTrack);
        String url;
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                Logger.LogD(positionType,"---------result" + result);

                // deal data
                try {
                    // The response is stored before it is read, so a failing save (SDKException or
                    // JSONException) reaches the delegate as a failure and the read back is
                    // skipped.
                    ResponseUtil.saveResponseData(result,ctx);
                    ResponseData responseData = readLocalData(apiID,positionType);
                    // If nothing can be read back, the delegate gets a failure.
                    if(responseData != null)
                        delegate.onRecieveSuccess(responseData);
                    else
                        delegate.onRecieveFailed("读取本地数据失败");
                } catch (SDKException e) {
                    delegate.onRecieveFailed("SDK返回错误："+e.getMessage());
                    e.printStackTrace();
                } catch (JSONException e) {
                    delegate.onRecieveFailed("解析JSON错误");
                    e.printStackTrace();
                }

            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                delegate.onRecieveFailed("API数据请求错误:"+error.getMessage());
            }
        };

        /**
         * 审核模式
         */
        if(isShenheOpen(ctx)){
            delegate.onRecieveFailed("shen he kai");
            return;
        }

        // A stored record for this apiID and position short-circuits the request: the delegate
        // gets it synchronously and no URL is built.
        ResponseData data = readLocalData(apiID,positionType);
        if(data == null){
            RequestUtil requestUtil = new RequestUtil();
            url = requestUtil.getURL(ctx,positionType,apiID,appId,locationId);
            StringRequest stringRequest = new StringRequest(url, listener, errorListener);
            volleySingleton.addToRequestQueue(stringRequest);
        }else {
            delegate.onRecieveSuccess(data);

        }

    }

    /*
     * 请求原生广告，该方法会多次循环调用直到从数据库中读取所有广告数据
     */
    protected void requestFeed(final int apiID, String appId,  String locationId, final BaseDataDelegate delegate){
        Logger.LogD(positionType,"-------------------开始请求"+apiID+"广告平台的数据");
        // Unlike request, the track URL here is built from the fixed event name Track_request
        // rather than passed in by the caller.
        new TrackUtils(ctx,volleySingleton,apiID,positionType).doTrack(RequestUtil.getDobestTrackURL(ctx,positionType,"Track_request",apiID));

        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {

                try {
                    ResponseUtil.saveResponseData(result,ctx);

                    List<ResponseData> dataList = new ArrayList<ResponseData>();
                    ResponseData responseData = null;

                    // Drains the store into dataList. The loop ends only when readLocalData
                    // returns null, which covers both no stored data and a stored value that fails
                    // to parse as JSON, so one bad record ends the list early.
                    while(true){
                        responseData = readLocalData(apiID,positionType); //调用本地数据，直到无数据
                        if(responseData != null){
                            dataList.add(responseData);
                        }else {
                            break;
                        }
                    }
                    // For example, a response that stores three records yields a list of three and
                    // one success call. A response that stores none reports a zero count failure
                    // instead of an empty list.
                    if(dataList.size()>0){
                        delegate.onRecieveSuccess(dataList);
                    }else{
                        delegate.onRecieveFailed("SDK返回错误广告数量为0");
                    }
                } catch (SDKException e) {
                    delegate.onRecieveFailed("SDK返回错误："+e.getMessage());
                    e.printStackTrace();
                } catch (JSONException e) {
                    delegate.onRecieveFailed("解析JSON错误");
                    e.printStackTrace();
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                delegate.onRecieveFailed("API数据请求错误:"+error.getMessage());
            }
        };

        /**
         * 审核模式
         */
        if(isShenheOpen(ctx)){
            delegate.onRecieveFailed("shen he kai");
            return;
        }

        // apiID 21 skips the network and builds the list from the loaded config. A null or empty
        // list is reported as a failure.
        if (apiID != Constant.DBT_AdapterID){//是否为dbt广告平台渠道
            RequestUtil requestUtil = new RequestUtil();
            String url = requestUtil.getURL(ctx,positionType,apiID,appId,locationId);
            StringRequest stringRequest = new StringRequest(url, listener, errorListener);
            volleySingleton.addToRequestQueue(stringRequest);
        }else{
            //直接请求ResponseData
            List<ResponseData> responseList = getResponseList(positionType);
            if(responseList != null && responseList.size()>0){
                delegate.onRecieveSuccess(responseList);
            }else{
                delegate.onRecieveFailed("SDK返回错误广告数量为0");
            }
        }

    }


    /**
     * 数据解析完成后，会保存到本地，此方法用于读取本地数据
     * @param mApiID 读取本地数据的类型
     * @return ResponseData,即广告数据
     */
    private ResponseData readLocalData(int mApiID,String mPositionType){
        Logger.LogD(mPositionType,"读取本地数据 readLocalData apiID : " + mApiID);

        // The application context is passed so the helper is not tied to an activity context.
        String data = SqliteHelper.getInstance(ctx.getApplicationContext()).getAdData(mApiID,mPositionType);
        if (data != null){
            Logger.LogD(mPositionType,"读取本地数据");
            try {
                JSONObject jsonObject = new JSONObject(data);
                // Only a JSONException is caught here, and it turns into a null return, which
                // callers read as no data.
                ResponseData responseData = ResponseUtil.getDBTResponseData(jsonObject);

                Logger.LogD(mPositionType,"data : " + responseData);

                return responseData;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Yields a record only when the config list has exactly one entry. Zero entries, several
     * entries or a null list all give null.
     */
    private ResponseData getResponseData(final String mPositionType){
        //判断List是否为空
        List<ResponseData> list = getResponseList(mPositionType);
        if(null != list && list.size()==1){
            return list.get(0);
        }
        return null;
    }

    /**
     * Returns null when no config has been loaded or its ads list is null or empty. Otherwise only
     * the first AdsList whose ad type equals the position is used: a non-empty result is returned
     * at once. If that result is empty or null, the loop breaks and that same value is returned.
     * If no entry matches, the initial empty list comes back. The requestFeed caller treats null
     * and empty alike as a failure.
     */
    private List<ResponseData> getResponseList(final String mPositionType){
        List<ResponseData> list = new ArrayList<>();

        final ConfigRootBean config = DobestAdsManager.getInstance().getConfig(ctx);
        if (config == null){
            return null;
        }

        List<AdsList> adsLists = config.getAdsList();
        if (adsLists != null && adsLists.size() >= 1){
            for (int i = 0; i < adsLists.size(); i++) {
                AdsList adsList = adsLists.get(i);
                if (TextUtils.equals(mPositionType, adsList.getAdType())){
                    list = ResponseUtil.getApiResponseData(ctx,adsList);
                    if(null!=list && list.size()>0){
                        return list;
                    }
                    break;
                }
            }
        }else{
            Logger.LogD("getResponseData", "adsLists null");
            return null;
        }

        return list;
    }

    /**
     * 判断审核模式
     */
    private boolean isShenheOpen(final Context ctx){
        // A null context counts as not in review mode, so checks made without a context never
        // block a request.
        if(ctx == null){
            return false;
        }

        // Only the value 1 turns the mode on; any other value returned by UserApp.getDesignMode
        // lets requests go ahead.
        if(UserApp.getDesignMode(ctx) == 1){
            Logger.LogD(positionType, "isShenheOpen shenhe 1 ");
            return true;
        }
        return false;
    }
}
