/*
 * Static helpers for the ad code, covering URL file names, bitmap scaling, foreground checks,
 * banner sizing, URL encoding, view lookup, file writing, deep links, MD5 digests and
 * installed-package checks. The methods are independent of each other and keep no state. Scaling
 * goes through RequestUtil.changeDensity, and the foreground check reads the top activity from
 * UserApp.
 */
package com.valdarix.api.utils;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.weltaria.common.UserApp;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.utils.EncryptUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SDKCommonFunc {


    public static String getUrlFileName(String url, String suffix) {

        if (url == null) {
            Logger.LogD("", "getUrlFileName url is null");
            return null;
        }

        String regexs;

        // The pattern matches a run of word characters, dots and hyphens ending in one of the
        // listed extensions. The match is case-sensitive, so ".APK" is not recognised.
        regexs = "[\\w\\.\\-]+[\\.](" + "avi|mpeg|3gp|mp3|mp4|wav|jpeg|gif|jpg|png|apk|exe|pdf|rar|zip|docx|doc"
                + ")";

        Pattern regex = Pattern.compile(regexs);

        Matcher regexMatcher = regex.matcher(url);

        String result = null;

        // The loop keeps the last match. For example, ".../v2/game-setup.apk" yields
        // "game-setup.apk".
        while (regexMatcher.find()) {

            result = regexMatcher.group();

        }

        // 无可识别的文件名时用url的MD5加后缀
        if (TextUtils.isEmpty(result)) {

            // A URL with no recognised name, such as one ending in "download?id=7", becomes its
            // MD5 string plus the suffix. If hashing throws, the result stays null.
            try {
                result = EncryptUtil.getMD5String(url) + suffix;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return result;
    }


    public static Bitmap resizeImage(Context context, Bitmap bitmap, int desHeight) {

        int rawWidth = bitmap.getWidth(); //原图片宽度
        int rawHeight = bitmap.getHeight(); //原图片高度
        desHeight = RequestUtil.changeDensity(context, desHeight); //目标图片高度
        // The float cast keeps the ratio fractional. For example, a 300x600 bitmap with a
        // converted target of 150 scales by 0.25 to 75x150.
        float scale = ((float) desHeight) / rawHeight;  //缩放比例

        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);

        // Both axes use the same factor, so the aspect ratio is kept; the final true argument
        // turns on filtering.
        return Bitmap.createBitmap(bitmap, 0, 0, rawWidth, rawHeight, matrix, true);

    }

    /**
     * 程序是否在前台运行
     */
    public static boolean isForeground(Context context) {
        if (context == null)
            return false;
        // The check compares class names only. Any instance of the same class as the top activity
        // counts as being in the foreground.
        String activity = context.getClass().getName();
        if (TextUtils.isEmpty(activity))
            return false;
        if (UserAppHelper.isBackground())
            return false;

        Activity topAct = UserApp.getTopAct();
        if (topAct == null){
            return false;
        }

        if (TextUtils.equals(activity, topAct.getClass().getName()))
        {
            return true;
        }
        else{
            return false;
        }
    }

    private static boolean screenIsBlack(Context context) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // This is true while the keyguard is showing or restricting input.
        return keyguardManager.inKeyguardRestrictedInputMode();
    }

    /**
     * Scales so the height becomes RequestUtil.changeDensity(100) pixels, capped so the width fits
     * the screen. For example, 640x100 at density 4 gives a factor of 2, which makes 1280 wide; on
     * a 1080-wide screen the factor becomes 1.6875, giving 1080x168.
     */
    public static AdSize getBannerSize(Context context, int width, int height) {
        AdSize adSize = new AdSize();


        int screenWidth = RequestUtil.getDeviceSceenWidth(context);
        RequestUtil.getDeviceSceenHeight(context);

        float maxWidthRatio = RequestUtil.changeDensity(context, 100) / (float) height;

        if (width * maxWidthRatio > screenWidth) {
            maxWidthRatio = screenWidth / (float) width;
        }

        adSize.width = (int) (width * maxWidthRatio);
        adSize.height = (int) (height * maxWidthRatio);
        return adSize;
    }


    public static boolean isUrl(String str) {
        if (str == null || str.length() == 0)
            return false;
        // Only the "http" prefix is checked, so "https" links pass, and so does any other text
        // starting with "http".
        return str.startsWith("http") && !str.equals("(null)");
    }

    /***
     * 显示吐丝
     */
    public static void showToast(Context context, String str) {
        Toast.makeText(context, str, Toast.LENGTH_LONG).show();
    }


    /**
     * 对传输的字符串进行URLEncode
     */
    public static String urlEncode(String key) {
        return urlEncodeEx(key, "UTF-8");
    }

    /**
     * A null key gives an empty string. With UTF-8, "a b&c" becomes "a+b%26c". An unsupported
     * charset returns the key unencoded.
     */
    public static String urlEncodeEx(String key, String charset) {
        try {
            if (key == null) {
                return "";
            }
            key = URLEncoder.encode(key, charset);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return key;
    }

    /**
     * 对传送的字符串进行URLDecode
     */
    public static String urlDecode(String key) {
        return urlDecodeEx(key, "UTF-8");
    }

    /**
     * The decoding is form-style, so "+" becomes a space. An unsupported charset returns the key
     * undecoded.
     */
    public static String urlDecodeEx(String key, String charset) {
        try {
            key = URLDecoder.decode(key, charset);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return key;
    }

    /**
     * Only direct children are searched, and the tag is compared with each child's id. The result
     * is null for a tag of -1, an empty or null group, or no match.
     */
    public static View getChildViewByTag(ViewGroup vg, int tag) {
        View result = null;

        if (tag == -1 || vg == null || vg.getChildCount() == 0)
            return result;

        for (int i = 0; i < vg.getChildCount(); i++) {
            result = vg.getChildAt(i);
            if (result.getId() == tag)
                return result;
        }

        return null;
    }


    public static String writeHtml2File(Context context, String name, String data) {
        if (data == null) {
            return null;
        }

        try {
            File rootPath;
            // The html folder sits under the app's files directory. An existing file of the same
            // name is overwritten.
            rootPath = new File(context.getFilesDir(), "/html/");
            if (!rootPath.exists()) {
                rootPath.mkdir();
            }

            File newFile = new File(rootPath.getAbsolutePath() + "/" + name);
            if (!newFile.exists()) {
                newFile.createNewFile();
            }
            FileOutputStream outputStream = new FileOutputStream(newFile);
            outputStream.write(data.getBytes());
            outputStream.close();
            return "file://" + newFile.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();

            return null;
        }
    }


    /**
     * 将数据写到文件里
     */
    public static void writeDataFile(String file, String data) {
        try {

            // The file is created under FileUtils.getLocatDirPath and its content replaced. Every
            // failure, including null data, is only printed.
            File newFile = new File(FileUtils.getLocatDirPath() + File.separator + file);
            if (!newFile.exists()) {
                newFile.createNewFile();
            }

            FileOutputStream outputStream = new FileOutputStream(newFile);

            outputStream.write(data.getBytes());
            outputStream.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int deepLink(Context context, String DeeplinkURI) {
        // Return codes: 0 means nothing was attempted, for empty values or links starting with
        // http or ftp; 1 means the activity was started; 2 means parsing or starting failed.
        if (DeeplinkURI == null || DeeplinkURI.length() == 0 || DeeplinkURI.startsWith("http") || DeeplinkURI.startsWith("ftp"))
            return 0;
        try {
            Logger.LogD("API", "使用Deeplink:" + DeeplinkURI);

            Intent intent = Intent.parseUri(DeeplinkURI,
                    Intent.URI_INTENT_SCHEME);
            // Adding the BROWSABLE category and clearing the component and selector limit the
            // intent to activities that accept browsable links. NEW_TASK lets a non-Activity
            // context start it.
            intent.addCategory("android.intent.category.BROWSABLE");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(null);
            intent.setSelector(null);

            context.startActivity(intent);
            return 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 2;
    }

    public static String MD5(String md5) {
        try {
            MessageDigest md = MessageDigest
                    .getInstance("MD5");
            md.update(md5.getBytes());
            byte[] b = md.digest();
            int i;
            StringBuffer buf = new StringBuffer("");
            for (int offset = 0; offset < b.length; offset++) {
                // Negative bytes are shifted into 0 to 255, and values below 16 get a leading
                // zero. For example, byte -1 gives "ff" and byte 10 gives "0a", so the result is
                // always 32 uppercase hex characters.
                i = b[offset];
                if (i < 0)
                    i += 256;
                if (i < 16)
                    buf.append("0");
                buf.append(Integer.toHexString(i));
            }
            return buf.toString().toUpperCase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean checkInstallPkg(Context context,String packageName){
        if (context == null || packageName == null )
            return false;

        PackageManager pm = context.getPackageManager();
        try {
            // A missing package throws NameNotFoundException, which is turned into false.
            pm.getPackageInfo(packageName,0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Logger.LogD("API",packageName+"未安装.");
            return false;
        }
    }

}
