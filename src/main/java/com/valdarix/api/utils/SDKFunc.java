/*
 * Static helpers: a file name from a URL, bitmap and banner sizing through
 * RequestUtil.changeDensity, a check that a given activity is on screen, toasts, and URL encoding
 * and decoding. The methods share no state. Only isForeground calls the private screenIsBlack.
 */
package com.valdarix.api.utils;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;

public class SDKFunc {

	/**
	 * 根据url获取文件名称
	 */
	public static String getUrlFileName(String url) {
		if (url == null) {
			Logger.LogD("", "getFileName url 为空");
			return null;
		}

		String fileName;
		String[] arr_str = url.split("/");
		fileName = arr_str[arr_str.length - 1];
		int index = fileName.indexOf(".");
		if (index < 0) {
			Logger.LogD("", "getFileName url不是文件");
			return null;
		}
		return fileName;
	}

	/**
	 * 重新生成图片尺寸
	 */
	public static Bitmap resizeImage(Context ctx, Bitmap bm, int newHeight) {
		// 获得图片的宽高
		int width = bm.getWidth();
		int height = bm.getHeight();
		// One factor scales both sides so the height becomes changeDensity's result and the aspect
		// ratio is kept; a 200-high bitmap with a result of 400 gets factor 2.
		int density = RequestUtil.changeDensity(ctx, newHeight);
		// 计算缩放比例
		float scaleHeight = ((float) density) / height;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleHeight, scaleHeight);
		// 得到新的图片
		return Bitmap.createBitmap(bm, 0, 0, width, height, matrix,
				true);
	}

	public static boolean isForeground(Context context) {
		if (context == null) {
			return false;
		}
		// This is compared with the top activity's class name, so only a context whose own class
		// is that activity can give true.
		String className = context.getClass().getName();
		if (TextUtils.isEmpty(className)) {
			return false;
		}

		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcessInfoList = activityManager
				.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo appProcessInfo : appProcessInfoList) {
			if (appProcessInfo.processName.equals(context.getPackageName())) {
				// The top task is only looked at when the process has foreground importance and
				// the keyguard is not in restricted input mode; once this package's process is
				// found the loop ends.
				if (appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
						&& !screenIsBlack(context)) {

					List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager
							.getRunningTasks(1);
					if (runningTaskInfos == null || runningTaskInfos.size() <= 0) {
						return false;
					}

					if (className.equals(runningTaskInfos.get(0).topActivity
							.getClassName())) {
						return true;
					}
				}

				return false;
			}
		}
		return false;
	}

	/**
	 * 判断屏幕是否已经黑屏
	 */
	private static boolean screenIsBlack(Context ctx) {
		KeyguardManager manager = (KeyguardManager) ctx
				.getSystemService(Context.KEYGUARD_SERVICE);
		return manager.inKeyguardRestrictedInputMode();
	}

	/**
	 * 计算banner尺寸
	 */
	public static AdSize getBannerSize(Context ctx, int width, int height) {
		AdSize size = new AdSize();
		int screenWidth = RequestUtil.getDeviceSceenWidth(ctx);
		RequestUtil.getDeviceSceenHeight(ctx);

		int newHeight = 100;
		int density = RequestUtil.changeDensity(ctx, newHeight);
		float scaleHeight = ((float) density) / height;

		// Height aims at changeDensity(100) first, and width wins if it would overflow the screen:
		// 320x50 with density 300 gives factor 6 and width 1920, and on a 1080-wide screen the
		// factor drops to 3.375, giving 1080x168.
		if (scaleHeight * width > screenWidth) {
			scaleHeight = screenWidth / ((float) width);
		}

		size.width = (int)(width * scaleHeight);
		size.height = (int)(height * scaleHeight);

		return size;
	}

	/**
	 * 判断是否是网址
	 */
	public static boolean isUrl(String url) {
		// Any non-empty string counts; its form is not checked.
		if (url == null || url.length() == 0) {
			return false;
		} else {
			return true;
		}
	}

	/*
	 * context : 上下文
	 * msg : 提示消息
	 */
	public static void showToast(Context ctx, String msg){
		Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
	}

	public static String urlEncode(String str) {
		return urlEncodeEx(str, "UTF-8");
	}

	public static String urlEncodeEx(String str, String charset) {
		try {
			// Null becomes an empty string; an unsupported charset returns the input unchanged.
			if (str == null) return "";
			return URLEncoder.encode(str, charset);
		}catch (java.io.UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return str;
	}

	public static String urlDecode(String str) {
		return urlDecodeEx(str, "UTF-8");
	}

	public static String urlDecodeEx(String str, String charset) {
		try {
			// An unsupported charset returns the input unchanged and logs nothing.
			return URLDecoder.decode(str, charset);
		}catch (UnsupportedEncodingException e) {
		}

		return str;
	}

}
