package com.weltaria.common.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding；key 与 iv 取 UTF-8 字节（key 16/24/32 字节，iv 16 字节），
 * 密文为标准 Base64（NO_WRAP）。失败时返回 null 并打印日志，不抛受检异常。
 */
public class AESCrypt {
    private static final String TAG = "DBT-AESCrypt";
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    /**
     * 明文 UTF-8 加密后 Base64
     */
    public static String encrypt(String data, String key, String iv) {
        // Every failure returns null, including a null argument, a key that is not 16, 24 or 32
        // bytes, or an iv that is not 16 bytes.
        try {
            Cipher cipher = getCipher(Cipher.ENCRYPT_MODE, key, iv);
            return base64Encode(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            DBTLogger.LogE(TAG, "encrypt failed: " + e);
            return null;
        }
    }

    /**
     * Base64 密文解密为 UTF-8 明文
     */
    public static String decrypt(String base64, String key, String iv) {
        // Malformed Base64, a wrong key or iv, and bad padding all end up here as a null result.
        try {
            Cipher cipher = getCipher(Cipher.DECRYPT_MODE, key, iv);
            return new String(cipher.doFinal(base64Decode(base64)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            DBTLogger.LogE(TAG, "decrypt failed: " + e);
            return null;
        }
    }

    public static String base64Encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] base64Decode(String str) {
        return Base64.decode(str, Base64.NO_WRAP);
    }

    /**
     * Lengths are counted in UTF-8 bytes, not chars; a non-ASCII character takes several bytes, so
     * a 16-char iv can still be rejected.
     */
    private static Cipher getCipher(int mode, String key, String iv) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
        cipher.init(mode, keySpec, new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        return cipher;
    }
}
