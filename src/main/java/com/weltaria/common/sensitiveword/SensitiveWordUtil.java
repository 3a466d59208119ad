/*
 * Keeps one shared SensitiveWordFilter loaded with either the bundled word list or a newer
 * downloaded one, and refreshes it from an online URL. init picks the higher of the bundled and
 * saved versions, loads that list on the app thread pool and schedules checkUpdate ten seconds
 * later. checkUpdate reads the version from the URL's file name; when it is higher, the file is
 * downloaded with Volley, saved under FIEL_NAME, its version recorded in shared preferences, and
 * the filter reloaded. getSensitiveWord strips configured characters and returns the words found,
 * or null before init has run.
 */
package com.weltaria.common.sensitiveword;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.onlineconfig.DBTOnlineConfigAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SensitiveWordUtil {
    public static  String TAG = "DBT-SensitiveWord";
    /**
     * Both the downloaded copy and the path used to load it refer to this name in the app's
     * internal files directory.
     */
    public static String FIEL_NAME = "SensitiveWord.txt";       //存在本地的文件路径
    public static String FIEL_NAME_ASSETS = "jfwords.txt";   //存放在assets中的默认文件
    public static String KEY_SENSIT_WORD = "key_sensit_word";   //保存版本号
    public static String CUR_ASSETS_VER="2.4";   //当前assets中的版本

    private static SensitiveWordFilter filter = null;   //匹配过滤器
    private static String usingVer;                                 //当前使用的版本号

    /**
     * 初始化
     *      1、判断本地词库和assets中的哪个版本高;
     *      2、本地词库不存在,加载assets中的
     *      3、延时10秒更新(防止影响初始化正常)
     */
    public static synchronized void init(){
        log("开始初始化");
        //1、判断本地词库和assets中的哪个版本高
        usingVer = CUR_ASSETS_VER;               //assets中的版本
        String curVer = UserAppHelper.getSharePrefParamValue(KEY_SENSIT_WORD,usingVer);   //本地的版本
        try{
            // A saved "2.5" beats the bundled "2.4" and loads the downloaded file; an equal "2.4"
            // selects the asset in SensitiveWordInit.
            if(Float.valueOf(CUR_ASSETS_VER) > Float.valueOf(curVer)){
                usingVer = CUR_ASSETS_VER;
            }else{
                usingVer = curVer;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        final String path = getPath();
        // Repeated init calls reuse the same filter, so code already holding it sees the reload.
        if (filter == null) {
            filter = new SensitiveWordFilter();
        }
        //加载敏感词库，耗时很长
        UserAppHelper.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                filter.loadSensitiveWord(usingVer,path);
            }
        });

        //延时10秒更新(防止影响初始化正常)
        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkUpdate();
            }
        },10*1000);

        log("初始化结束");
    }

    /**
     * 检查检查包含的敏感词
     */
    public static Set<String> getSensitiveWord(String txt){
        log("检查获取敏感词：" + txt);
        String sens = BaseActivityHelper.getOnlineConfigParams("sensitiveWordFilter");
        if(TextUtils.isEmpty(sens)){
            // The setting is inserted into a regex character class; the default removes spaces and
            // ampersands, and a setting that forms an invalid pattern leaves the text unchanged.
            sens = " &";
        }
        //替换特殊字符后再检查
        try{
            txt = txt.replaceAll("(["+sens+"])","");
        }catch (Exception e){
            e.printStackTrace();
        }
        log("替换特殊字符后检查获取敏感词：" + txt);
        long start = System.currentTimeMillis();
        if(filter != null){
            // Uses minimum matching, so the shortest listed word at each position is reported.
            Set<String> set = filter.getSensitiveWord(txt, SensitiveWordFilter.minMatchTYpe);
            log("匹配到敏感词：" + set.toString());
            log("用时毫秒:" + (System.currentTimeMillis() - start));
            return set;
        }
        return null;
    }




    /**
     * 检查更新
     * 1、检测更新，判断最新版本
     * 2、获取最新的版本的下载地址，用volley下载
     * 3、写入到data/data下，并重新加载词库
     */
    public static void checkUpdate(){
        log("检查更新");
        String oldVer = UserAppHelper.getSharePrefParamValue(KEY_SENSIT_WORD,CUR_ASSETS_VER);
        log("本地版本：" + oldVer);
        String url = DBTOnlineConfigAgent.getConfigParams("minganciku");
        log("在线参数url：" + url);
        if(TextUtils.isEmpty(url)){
            return;
        }

        try {
            // Takes the version from a URL ending in the list's file name, e.g. ".../3.1.txt"
            // gives "3.1"; only the last match is kept.
            Pattern p = Pattern.compile("([^/][0-9.]+)\\.txt$");
            Matcher m = p.matcher(url);
            String lastStr = "";
            while (m.find()) {
                lastStr = m.group(1);
            }
            if(TextUtils.isEmpty(lastStr)){
                return;
            }
            // Versions compare as floats, so "2.10" counts as lower than "2.4", and a non-numeric
            // value ends in the catch.
            float oldv = Float.valueOf(oldVer);
            float lastv = Float.valueOf(lastStr);
            log("服务器版本：" + lastStr);
            if(lastv > oldv){  //服务器的版本比本地大,请求更新
                log("服务端版本号大于本地版本号，开始下载");
                getNetSenstiveWordTXT(lastStr,url);
            }else{
                log("不需要下载");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 下载敏感词txt文本
     */
    private static void getNetSenstiveWordTXT(final String ver,String url){
        RequestQueue mQueue = VolleySingleton.getInstance(UserAppHelper.curApp()).getRequestQueue();
        //返回内容按UTF-8解析
        final MyStringRequst stringRequest = new MyStringRequst(Request.Method.GET,url ,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        log("下载完成：" + response);
                        // Volley delivers responses on the main thread, so writing the file and
                        // rebuilding the tree are moved to the pool.
                        UserAppHelper.getThreadPool().execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    //保存
                                    log("开始保存文件");
                                    writeFileData(FIEL_NAME, response);
                                    // The version is saved only after the write succeeds, so a
                                    // failed write leaves the saved version unchanged.
                                    UserAppHelper.setSharePrefParamValue(KEY_SENSIT_WORD, ver);

                                    if(filter != null){
                                        filter.reLoadSensitiveWord(ver,getPath());
                                    }
                                }catch (IOException e){
                                    log("保存文件报错");
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        log("下载报错了");
                        if(error != null){
                            error.printStackTrace();
                        }
                    }
                });
        // The tag lets the queue cancel this request with cancelAll.
        stringRequest.setTag("SensitiverWordThread");
        mQueue.add(stringRequest);
    }

    /**
     * 写入内部存储文件
     * @param fileName 文件名
     * @param data    数据
     */
    private static void writeFileData(String fileName, String data) throws  IOException {
            FileOutputStream fos = null;
        try {
            fos = UserAppHelper.curApp().openFileOutput(fileName, Context.MODE_PRIVATE);
            // getBytes uses the platform default charset, which is UTF-8 on Android and matches
            // the UTF-8 reader in SensitiveWordInit; MODE_PRIVATE replaces any earlier file.
            fos.write(data.getBytes());
        } finally {
            if(fos!=null)
                fos.close();
        }
    }

    /**
     * 获取路径
     * 路径为data/data/packet/file/名字
     * @return
     */
    private static String getPath(){
        String path = "";
        // getFileStreamPath resolves the same files-directory location that openFileOutput writes,
        // so a reload reads the saved download.
        File file = UserAppHelper.curApp().getFileStreamPath(FIEL_NAME);
        if(file != null){
            path = file.getPath();
        }
        return path;
    }

    /**
     * 按UTF-8解析返回内容的StringRequest
     */
    public static class MyStringRequst extends StringRequest{
        public MyStringRequst(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
            super(method, url, listener, errorListener);
        }

        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
            String parsed;
            try {
                // Decodes the body as UTF-8 regardless of the response's charset header.
                parsed = new String(response.data, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                parsed = null;
            }
            return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
        }
    }

    public static void log(String msg){
        UserAppHelper.LogD(TAG,msg);
    }
}
