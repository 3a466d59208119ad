package com.jh.configmanager;

import android.content.Context;
import android.text.TextUtils;

import com.jh.utils.DAULogger;
import com.weltaria.common.utils.AESCrypt;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * 广告配置文件：应用内打包的配置（assets，明文 JSON）与网络同步后保存的配置（应用 files 目录）。
 * 网络应答为 AES/CBC 加密后 Base64 的 JSON，密钥与在线参数应答相同。
 */
public class DAUConfigFileManger {
    public static final String ASSETS_CONFIG = "DAUAdzCfg.json";
    static final String NET_CONFIG_FILE = "dau_net_adz_cfg.json";
    private static final String KEY = "YOUR_AES_KEY_16B";
    private static final String IV = "0000000000000000";

    private static DAUConfigFileManger instance;

    public static synchronized DAUConfigFileManger getInstance() {
        if (instance == null) {
            instance = new DAUConfigFileManger();
        }
        return instance;
    }

    /**
     * 网络同步保存的配置，没有时为打包的配置
     */
    public String getConfigContant(Context context) {
        // The saved network config wins. The packaged one is read only when that file is missing,
        // unreadable or empty. The result is null when neither can be read.
        String config = readNetConfig(context);
        if (TextUtils.isEmpty(config)) {
            config = readAssetsConfig(context);
        }
        return config;
    }

    /**
     * 解密网络应答，失败时为 null
     */
    public String getDecryptConfig(String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        // Trimmed so leading or trailing whitespace in the response does not reach decryption.
        return AESCrypt.decrypt(data.trim(), KEY, IV);
    }

    /**
     * 保存网络配置，与已保存的不同时返回 true
     */
    public synchronized boolean modifyNetConfig(Context context, String config) {
        // Identical content is not rewritten, so true means the config really changed.
        // synchronized keeps two saves from interleaving between the compare and the write.
        if (context == null || TextUtils.isEmpty(config) || TextUtils.equals(config, readNetConfig(context))) {
            return false;
        }
        // FileOutputStream truncates an existing file, so the old config is fully replaced.
        try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), NET_CONFIG_FILE))) {
            out.write(config.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            DAULogger.LogDForConfig("modifyNetConfig " + e);
            return false;
        }
    }

    private String readNetConfig(Context context) {
        File file = new File(context.getFilesDir(), NET_CONFIG_FILE);
        if (!file.exists()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            return read(in);
        } catch (IOException e) {
            // A read error counts as no saved config, so getConfigContant falls back to the
            // packaged one.
            return null;
        }
    }

    private String readAssetsConfig(Context context) {
        try (InputStream in = context.getAssets().open(ASSETS_CONFIG)) {
            return read(in);
        } catch (IOException e) {
            DAULogger.LogDForConfig("没有打包的广告配置 " + ASSETS_CONFIG);
            return null;
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        // read returns -1 at end of stream, which ends the loop.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        // Bytes are decoded once at the end, so a UTF-8 character split across two buffer reads
        // stays intact.
        return out.toString("UTF-8");
    }
}
