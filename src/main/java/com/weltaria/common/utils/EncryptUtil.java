package com.weltaria.common.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

/**
 * 请求参数编码与 MD5 签名。
 * <p>
 * Encodings (a server decodes them as follows):
 * <ul>
 * <li>{@link #DBT_EasyEncrypt}: URL-safe Base64 (RFC 4648 "base64url", alphabet {@code -_}),
 * no padding, no line breaks, of the UTF-8 bytes of the text. Decode: base64url-decode
 * (add {@code =} padding back if the decoder needs it), read as UTF-8.</li>
 * <li>{@link #DBT_DynamicEncrypt}: {@code prefix + payload}. {@code prefix} is
 * {@value #DYNAMIC_PREFIX_LEN} random characters from {@code [0-9A-Za-z]}, new on every call.
 * {@code payload} is base64url (no padding) of the UTF-8 bytes of the text, each byte
 * XOR-ed with the ASCII code of {@code prefix.charAt(i % 4)}. Decode: split off the first
 * 4 characters, base64url-decode the rest, XOR byte i with prefix char (i % 4), read as UTF-8.</li>
 * </ul>
 * Both outputs use only {@code [0-9A-Za-z_-]}, so they can go into a URL query unescaped.
 */
public class EncryptUtil {

    static final int DYNAMIC_PREFIX_LEN = 4;

    private static final int BASE64_FLAGS = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;

    /**
     * 62 ASCII characters, so each prefix char fits in the byte it is XOR-ed with.
     */
    private static final String PREFIX_CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * 固定编码：base64url(UTF-8)，null 视为 ""
     */
    public static String DBT_EasyEncrypt(String str) {
        if (str == null) {
            str = "";
        }
        // The output has no padding; for example, 5 bytes encode to 7 characters instead of 8.
        return Base64.encodeToString(str.getBytes(StandardCharsets.UTF_8), BASE64_FLAGS);
    }

    /**
     * 每次调用结果不同：4 位随机前缀 + 以前缀异或后的 base64url，null 视为 ""
     */
    public static String DBT_DynamicEncrypt(String str) {
        if (str == null) {
            str = "";
        }
        StringBuilder prefix = new StringBuilder(DYNAMIC_PREFIX_LEN);
        for (int i = 0; i < DYNAMIC_PREFIX_LEN; i++) {
            prefix.append(PREFIX_CHARS.charAt(RANDOM.nextInt(PREFIX_CHARS.length())));
        }
        byte[] bytes = str.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < bytes.length; i++) {
            // Cycles through the prefix; 5 bytes use prefix chars 0, 1, 2, 3, 0.
            bytes[i] = (byte) (bytes[i] ^ prefix.charAt(i % DYNAMIC_PREFIX_LEN));
        }
        // Length is 4 + ceil(4n / 3) for n UTF-8 bytes; n = 5 gives 11 characters.
        return prefix + Base64.encodeToString(bytes, BASE64_FLAGS);
    }

    /**
     * UTF-8 字节的 MD5，32 位小写十六进制；null 视为 ""
     */
    public static String getMD5String(String str) {
        if (str == null) {
            str = "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Masking with 0xf removes sign extension from the signed byte; b = -1 gives 'f',
                // 'f'. 16 digest bytes give 32 characters.
                sb.append(Character.forDigit((b >> 4) & 0xf, 16));
                sb.append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            // MD5 is always present on Android; keep callers free of checked exceptions
            throw new IllegalStateException(e);
        }
    }
}
