package com.weltaria.common.net;

import android.content.Context;
import android.text.TextUtils;

import com.weltaria.common.UserAppHelper;
import com.weltaria.common.utils.SharedPreferencesUtil;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * 网络状态（委托 NetworkManager）、上报客户端，以及服务器地址设置 DBT_SERVER_HOST。
 * <p>
 * DBT_SERVER_HOST (default SharedPreferences, key {@value #KEY_SERVER_HOST}), e.g.
 * {@code "http://127.0.0.1:8123"}: when non-empty, every Volley request made through
 * {@code VolleySingleton} has its scheme+host+port replaced by it (path and query kept), and
 * {@link #sendDataByDbtClient} posts to it instead of domain/ip/port. Empty means no redirect.
 */
public class NetUtil {
    private static final String TAG = "DBT-NetUtil";

    public static final String KEY_SERVER_HOST = "DBT_SERVER_HOST";

    private static final int REPORT_TIMEOUT = 10 * 1000;

    public static boolean isConnect(Context context) {
        return NetworkManager.getInstance().isConnect(context);
    }

    public static boolean isConnectingNet(Context context) {
        return NetworkManager.getInstance().isConnectingNet(context);
    }

    /**
     * 阻塞至多约 2 秒，勿在主线程调用；ping 为空时按 AppLocation 选默认地址
     */
    public static boolean isPingConnecting(String ping) {
        return NetworkManager.getInstance().isPingConnecting(ping);
    }

    /**
     * 设置服务器地址（如 "http://127.0.0.1:8123"），null 或 "" 取消
     */
    public static void setServerHost(Context context, String host) {
        // Null is stored as "", which getServerHost treats as unset, so a same-named system
        // property still applies after this.
        SharedPreferencesUtil.getInstance().setString(context, KEY_SERVER_HOST, host == null ? "" : host.trim());
    }

    /**
     * 已设置的服务器地址，去掉末尾 "/"；未在 SharedPreferences 中设置时取同名系统属性（运行与测试用它指向本机），
     * 都没有或无 Context 时为 ""
     */
    public static String getServerHost(Context context) {
        if (context == null) {
            return "";
        }
        String host = SharedPreferencesUtil.getInstance().getString(context, KEY_SERVER_HOST, "");
        // Only an empty preference falls back to the system property, so a preference value always
        // wins over it.
        if (TextUtils.isEmpty(host)) {
            host = System.getProperty(KEY_SERVER_HOST, "");
        }
        host = host.trim();
        while (host.endsWith("/")) {
            host = host.substring(0, host.length() - 1);
        }
        return host;
    }

    /**
     * 把 url 的 scheme+host+port 换成 host，保留 path 与 query；host 为空时原样返回
     */
    public static String rewriteUrl(String url, String host) {
        if (TextUtils.isEmpty(host) || url == null) {
            return url;
        }
        // Without "://" the authority is taken to start at index 0, so the whole leading segment
        // up to the first '/', '?' or '#' is replaced.
        int start = url.indexOf("://");
        start = start < 0 ? 0 : start + 3;
        int end = url.length();
        for (int i = start; i < url.length(); i++) {
            char c = url.charAt(i);
            if (c == '/' || c == '?' || c == '#') {
                end = i;
                break;
            }
        }
        String rest = url.substring(end);
        if (!rest.startsWith("/")) {
            rest = "/" + rest;
        }
        return host + rest;
    }

    /**
     * 上报客户端，阻塞执行（调用方在线程池中调用）。
     * <p>
     * Protocol: HTTP POST to {@code http://domain:port/} (on failure, or with no domain,
     * {@code http://ip:port/}), body = data as UTF-8 (data is already a query string such as
     * {@code "a=1&b=2&sign=..."}), Content-Type {@code application/x-www-form-urlencoded}.
     * With DBT_SERVER_HOST set, the only target is {@code <DBT_SERVER_HOST>/}.
     *
     * @return true when a target answered with HTTP 2xx
     */
    public static boolean sendDataByDbtClient(String data, String domain, String ip, int port) {
        String host = getServerHost(UserAppHelper.curApp());
        // A set server host is the only target: domain and ip are not tried, even when this post
        // fails.
        if (!TextUtils.isEmpty(host)) {
            return postData(host + "/", data);
        }
        // The ip is tried only when domain is empty or its post failed, so a reachable domain
        // means a single request.
        if (!TextUtils.isEmpty(domain) && postData("http://" + domain + ":" + port + "/", data)) {
            return true;
        }
        return !TextUtils.isEmpty(ip) && postData("http://" + ip + ":" + port + "/", data);
    }

    private static boolean postData(String url, String data) {
        HttpURLConnection conn = null;
        try {
            // Null data is posted as an empty body. The length below counts UTF-8 bytes, not
            // chars.
            byte[] body = (data == null ? "" : data).getBytes(StandardCharsets.UTF_8);
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(REPORT_TIMEOUT);
            conn.setReadTimeout(REPORT_TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            // The fixed length must equal the bytes written, or the connection fails and this
            // reports false.
            conn.setFixedLengthStreamingMode(body.length);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream os = conn.getOutputStream();
            os.write(body);
            os.close();
            int code = conn.getResponseCode();
            UserAppHelper.LogD(TAG, "sendDataByDbtClient response code: " + code);
            // Any other code, including 3xx, counts as a failure and lets the caller try the ip.
            return code >= 200 && code < 300;
        } catch (Exception e) {
            UserAppHelper.LogD(TAG, "sendDataByDbtClient failed: " + e);
            return false;
        } finally {
            if (conn != null) {
                // Runs on every attempt, whether it succeeded, failed or threw.
                conn.disconnect();
            }
        }
    }
}
