/*
 * Encodes text as UTF-8 Base64 and then reverses the string, and decodes by reversing first and
 * then Base64-decoding. Both methods return null on any exception, including null input.
 */
package com.valdarix.api.utils;

import com.weltaria.common.utils.AESCrypt;
import com.weltaria.common.utils.CommonUtil;

// base64编码后反转字符串，失败时返回null
public class EncodeUtil {

    public static String getBase64Encode(String strSrc) {

        try {
            String s = AESCrypt.base64Encode(strSrc.getBytes("UTF-8"));
            return CommonUtil.getReverseString(s);

        } catch (Exception e) {
            return null;
        }
    }

    public static String getBase64Decode(String strSrc) {
        try {
            String s = CommonUtil.getReverseString(strSrc);
            byte[] bytes = AESCrypt.base64Decode(s);
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            return null;
        }

    }

}
