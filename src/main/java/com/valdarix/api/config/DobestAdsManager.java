/*
 * Keeps the process-wide ad configuration: a main config read from DbtAdsCfg.json and a backup
 * config read from DbtAdsCfg_backup.json, both held in static fields. initSDK must run first,
 * because it creates the RequestUtil and the DownLoaderUtil that the later steps use. When not in
 * review mode, it then queues ReqTask on a single-thread executor. ReqTask fetches a fresh config
 * from the server into the backup file and decides whether to download per-ad resource zips. When
 * the downloader reports completion, the backup file is copied over the main file and the backup
 * bean becomes the main config that getConfig hands to BaseData.
 */
package com.valdarix.api.config;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.StringRequest;
import com.valdarix.api.config.bean.AdsList;
import com.valdarix.api.config.bean.ConfigRootBean;
import com.valdarix.api.file.ComAssetsFile;
import com.valdarix.api.file.DownLoaderUtil;
import com.valdarix.api.utils.Constant;
import com.valdarix.api.utils.Logger;
import com.valdarix.api.utils.RequestUtil;
import com.google.gson.Gson;
import com.weltaria.common.UserApp;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class DobestAdsManager {

    private static final String TAG = "API DobestAdsManager";

    private final static String KEY_API_FIRST_LOAD = "key_api_first_load";
    private final static String KEY_API_UPDATE_VERSION = "key_api_update_version";

    private static DobestAdsManager instance = null;
    /**
     * Read by getConfig. It can stay null if the main file is missing or unparsable, and it is
     * swapped for the backup bean after a completed download.
     */
    private static ConfigRootBean mApiConfig;
    private static ConfigRootBean mApiBackupConfig;

    private static String ApiConfigPath = "DbtAdsCfg.json";
    private static String ApiBackupConfigPath = "DbtAdsCfg_backup.json";

    DownLoaderUtil mDownLoaderUtil;

    RequestUtil dbtRequestUtil;

    /**
     * One worker thread, so ReqTask runs off the caller's thread and successive tasks run one at a
     * time.
     */
    ScheduledExecutorService service = Executors.newScheduledThreadPool(1);

    public static DobestAdsManager getInstance() {
        if (instance == null) {
            synchronized (DobestAdsManager.class) {
                if (instance == null) {
                    instance = new DobestAdsManager();
                }
            }
        }
        return instance;
    }

    /**
     * Order matters: ReqTask uses dbtRequestUtil, and checkBackupConfig and loadApiZip use
     * mDownLoaderUtil, so both must exist before the task is queued.
     */
    public void initSDK(Context ctx) {
        initRequestUtil(ctx);
        initConfig(ctx);
        initLocalImg(ctx);
        initBackupDowload(ctx);
        // 审核模式下不请求自家广告服务器
        if (!isShenheOpen(ctx)) {
            service.execute(new ReqTask(ctx));
        }
    }


    private void initRequestUtil(Context ctx) {
        dbtRequestUtil = new RequestUtil();
        dbtRequestUtil.initParams(ctx);
    }

    private void initConfig(Context ctx) {
        mApiConfig = readApiConfig(ctx, ApiConfigPath);
    }


    //初始化获取本地资源文件
    private void initLocalImg(Context ctx) {
        ComAssetsFile.initZipFile(ctx);
    }

    private void initBackupDowload(final Context ctx) {
        mDownLoaderUtil = new DownLoaderUtil(ctx);
        // On completion the backup file's text is written to the main path. The in-memory main
        // config is switched to the backup bean only if that write reports success, so disk and
        // memory change together or not at all.
        mDownLoaderUtil.setCompleteListener(new DownLoaderUtil.CompleteListener() {
            @Override
            public void onComplete() {
                boolean copyConfigSuccess = false;
                try {
                    String configString = ComAssetsFile.readFileContent(ctx, ApiBackupConfigPath);

                    copyConfigSuccess = ComAssetsFile.writeFileContent(ApiConfigPath, configString);

                } catch (IOException e) {
                    e.printStackTrace();
                }
                Logger.LogD(TAG, "download copyConfigSuccess=" + copyConfigSuccess);

                if (copyConfigSuccess) {
                    mApiConfig = mApiBackupConfig;
                }
            }
        });

    }


    private void checkBackupConfig(Context ctx) {

        // Re-reads the backup from disk, so it reflects whatever file is present when the task
        // runs, not necessarily the response requestConfig just queued.
        mApiBackupConfig = readApiConfig(ctx, ApiBackupConfigPath);
        if (mApiBackupConfig == null || mApiConfig == null) {
            return;
        }
        Logger.LogD(TAG, "checkBackupConfig config ver : " + mApiConfig.getAdsVer());
        Logger.LogD(TAG, "checkBackupConfig backup ver : " + mApiBackupConfig.getAdsVer());
        Logger.LogD(TAG, "checkBackupConfig download value : " + mDownLoaderUtil.getDownLoadValue());
        // Downloads again when the backup is newer or the download marker is any string other than
        // "8". For example, main version 3 with backup version 5 reloads. Equal versions still
        // reload while the marker reads "0", which loadApiZip sets when it starts.
        if ((mApiConfig.getAdsVer() < mApiBackupConfig.getAdsVer()) || !TextUtils.equals("8", mDownLoaderUtil.getDownLoadValue())) {
            //如果配置比上次大就重新下载
            loadApiZip(ctx);
        }
    }


    /**
     * The context is ignored; the current static main config is returned as is, possibly null.
     */
    public ConfigRootBean getConfig(Context ctx) {
        return mApiConfig;
    }

    public ConfigRootBean getBackupConfig(Context ctx) {
        return mApiBackupConfig;
    }


    public String getConfigPath() {
        return ApiConfigPath;
    }

    public String getBackupConfigPath() {
        return ApiBackupConfigPath;
    }

    private ConfigRootBean readApiConfig(Context ctx, String filePath) {
        ConfigRootBean ret = null;
        try {
            String configStr = ComAssetsFile.readFileContent(ctx, filePath);

            Gson gson = new Gson();
            // Any failure, including a missing file, is logged and yields null. Gson also returns
            // null for empty input, so callers only need a null check.
            ret = gson.fromJson(configStr, ConfigRootBean.class);

        } catch (Exception e) {
            Logger.LogD(TAG, "readApiConfig e : " + e.getMessage());
        }

        return ret;
    }

    private void requestConfig(final Context ctx) throws Exception {

        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String data) {
                Logger.LogD(TAG, "配置结果返回 data : " + data);

                ConfigRootBean configRootBean = null;
                try {
                    Gson gson = new Gson();
                    configRootBean = gson.fromJson(data, ConfigRootBean.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.LogD(TAG, "Exception e : " + data);
                }

                // A body that fails to parse or whose status is not "success" is dropped without
                // touching the backup file.
                if (configRootBean == null || !TextUtils.equals(configRootBean.getStatus(), "success") ){
                    return;
                }
                boolean isSuccess = false;
                try {
                    //保存配置
                    isSuccess = ComAssetsFile.writeFileContent(ApiBackupConfigPath, data);
                } catch (IOException e) {
                    e.printStackTrace();
                    Logger.LogD(TAG, "IOException e : " + e);
                }

                Logger.LogD(TAG, "配置结果返回 isSuccess : " + isSuccess);

                if (isSuccess) {
                    // The backup bean is rebuilt from the file just written, so the in-memory copy
                    // matches what the completion listener will later copy to the main path.
                    mApiBackupConfig = readApiConfig(ctx, ApiBackupConfigPath);
                    //do  download
                    loadApiZip(ctx);
                }

            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.LogD(TAG, "requestConfig onErrorResponse getMessage: " + error.getMessage());
            }
        };

        // The config request always uses the splash position, the DBT adapter id and fixed values
        // "1" for the app and location arguments.
        String url = dbtRequestUtil.getConfigURL(ctx, "splash", Constant.DBT_AdapterID, "1", "1");

        Logger.LogD(TAG, "requestConfig url : " + url);

        StringRequest stringRequest = new StringRequest(url, listener, errorListener);
        VolleySingleton.getInstance(ctx).addToRequestQueue(stringRequest);

    }

    //下载图片资源 获取压缩包 解压包 更改上次下载标识 修改全局变量指向
    private void loadApiZip(Context ctx) {
        List<AdsList> adsLists = mApiBackupConfig.getAdsList();
        if (adsLists != null && adsLists.size() >= 1) { //广告不为空的情况下
            // The marker is reset before any zip is queued, so checkBackupConfig sees a value
            // other than "8" until the downloader sets it again.
            mDownLoaderUtil.setDownLoadValue(0);  //重置下载标识
            for (int i = 0; i < adsLists.size(); i++) {
                AdsList adsList = adsLists.get(i);
                //开始下载
                mDownLoaderUtil.unPackLoadZip(ctx, adsList.getResUrlCn(), adsList.getAdType() + ComAssetsFile._ZH);//中文
                mDownLoaderUtil.unPackLoadZip(ctx, adsList.getResUrlEn(), adsList.getAdType() + ComAssetsFile._EN);//英文
            }
        }
    }

    /**
     * 判断审核模式
     */
    private boolean isShenheOpen(final Context ctx){
        if(ctx == null){
            return false;
        }

        if(UserApp.getDesignMode(ctx) == 1){
            Logger.LogD(TAG, "isShenheOpen shenhe 1 ");
            return true;
        }
        return false;
    }


    /**
     * requestConfig only queues the network call and returns, so checkBackupConfig runs right
     * after it on this worker without waiting for the response. Any exception from either step is
     * caught and logged, so the task ends quietly instead of failing on the executor thread.
     */
    class ReqTask implements Runnable {

        private Context ctx;

        public ReqTask(Context ctx) {
            this.ctx = ctx;
        }

        @Override
        public void run() {
            try {
                requestConfig(ctx);
                checkBackupConfig(ctx);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.LogD(TAG, "ReqTask Exception e : " + e.getMessage());
            }
        }
    }
}
