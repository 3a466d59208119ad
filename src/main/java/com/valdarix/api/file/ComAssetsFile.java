/*
 * Keeps local copies of ad resources in the directory returned by FileUtils.getLocatDirPath.
 * readFileContent and writeFileContent handle text files there, and a missing file is first copied
 * from the asset of the same name. initZipFile unpacks the bundled banner, insert, splash and feed
 * zip assets through ComZipFile. Two shared-preference keys carry state between runs: one
 * remembers the last directory, and the other marks that the zips were unpacked, which makes
 * initZipFile skip its work. A change of directory clears that mark.
 */
package com.valdarix.api.file;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.valdarix.api.utils.ClassUtil;
import com.valdarix.api.utils.FileUtils;
import com.valdarix.api.utils.Logger;
import com.weltaria.common.UserApp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

public class ComAssetsFile {

	private static final String	TAG					= "ComAssetsFile";
	private static final String	KEY_ROOT_PATH		= "key_root_path";
	private static final String	KEY_ASSETS_ZIP		= "key_assets_zip";
	private static int			loadZipCount;
	private static String		BANNER				= "banner";
	private static String		INSERT				= "insert";
	private static String		SPLASH				= "splash";
	private static String		FEED				= "feed";

	public static String		_EN					= "_en";
	public static String		_ZH					= "_zh";
	public static String		_ZIP					= ".zip";

	/** 记录保存的跟路径 */
	private static void setRootPath(String rootPath) {
		ClassUtil.setSharePrefParamValue(UserApp.curApp(), KEY_ROOT_PATH, rootPath);
	}

	/** 获取保存的跟路径 */
	private static String getRootPath() {
		return ClassUtil.getSharePrefParamValue(UserApp.curApp(), KEY_ROOT_PATH, null);
	}

	// 删除以前的资源
	public static void deleteOldSource() {
		try {
			String savePath = FileUtils.getLocatDirPath();
			ComZipFile.deleteFile(new File(savePath));
		} catch (Exception e) {
			e.printStackTrace();
			Logger.LogD(TAG, "deleteOldSource e : " + e);
		}
	}

	public static String readFileContent(Context context, String fileName) throws IOException {
		String saveRootPath = FileUtils.getLocatDirPath();
		String rootPath = getRootPath();
		// When the current directory differs from the stored one, the unpacked-zip mark is cleared
		// so that the next initZipFile unpacks into the new location.
		if (!TextUtils.equals(saveRootPath, rootPath)) {
			setZipFileExists(null);
			// 赋值新的存储路径
			setRootPath(saveRootPath);
		}
		File file = new File(saveRootPath + File.separator + fileName);
		Logger.LogD(TAG, "readFileContent file: " + file);
		Logger.LogD(TAG, "readFileContent file.exists(): " + file.exists());
		// The result of copyAssets is ignored. If the asset cannot be opened, no file is created
		// and the FileInputStream below throws FileNotFoundException to the caller.
		if (!file.exists()) {
			// 文件不存在则从assets中拷贝一份出来
			copyAssets(context, fileName, file);
		}
		BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
		StringBuffer strBuffer = new StringBuffer();
		String line = "";
		try {
			// Lines are appended without their line breaks, so a file holding "a\nb" is returned
			// as "ab".
			while ((line = br.readLine()) != null) {
				strBuffer.append(line);
			}
		} finally {
			br.close();
		}
		Logger.LogD(TAG, "readFileContent strBuffer: " + strBuffer);
		return strBuffer.toString();
	}

	/**
	 * Copies the asset into the file in 1024-byte chunks and returns true. An IOException is
	 * logged and gives false.
	 */
	private static boolean copyAssets(Context context, String fileName, File file) {
		AssetManager assetManager = context.getAssets();
		InputStream in = null;
		OutputStream out = null;
		try {
			in = assetManager.open(fileName);
			out = new FileOutputStream(file);
			byte[] buffer = new byte[1024];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			in.close();
			out.flush();
			out.close();
			return true;
		} catch (IOException e) {
			Logger.LogD(TAG, "copyAssets e: " + e.getMessage());
		}
		return false;
	}

	/**
	 * Truncates and rewrites the file with appInfo as UTF-8, creating the file first if it is
	 * absent. It returns true whenever no IOException is thrown; failures surface as exceptions,
	 * not as false.
	 */
	public static boolean writeFileContent(String fileName, String appInfo) throws IOException {
		boolean isSuccess = false;
		File file = new File(FileUtils.getLocatDirPath() + File.separator + fileName);
		Logger.LogD(TAG, "writeFileContent file.exists(): " + file.exists());
		// 如果文件不存在，就动态创建文件
		if (!file.exists()) {
			file.createNewFile();
		}
		FileOutputStream out = new FileOutputStream(file);
		OutputStreamWriter opsw = new OutputStreamWriter(out, "UTF-8");
		opsw.write(appInfo);
		opsw.flush();
		opsw.close();
		out.close();
		isSuccess = true;
		return isSuccess;
	}

	// 加载本地locat图片
	public static void initZipFile(Context context) {
		String loadNum = ClassUtil.getSharePrefParamValue(UserApp.curApp(), KEY_ASSETS_ZIP, null);
		Logger.LogD(TAG, "initLocalImg loadNum : " + loadNum);
		// Any non-empty stored mark means the zips were already unpacked, so nothing is redone.
		if (!TextUtils.isEmpty(loadNum))
			return;

		// Each asset name is type + language + ".zip", and each is unpacked into its own folder.
		// For example, "banner_en.zip" is extracted into the folder "ban_en".
		loadLocalImg(context, BANNER + _EN + _ZIP, "ban" + _EN);
		loadLocalImg(context, BANNER + _ZH + _ZIP, "ban" + _ZH);
		loadLocalImg(context, INSERT + _EN + _ZIP, "itst" + _EN);
		loadLocalImg(context, INSERT + _ZH + _ZIP, "itst" + _ZH);
		loadLocalImg(context, SPLASH + _EN + _ZIP, "splash" + _EN);
		loadLocalImg(context, SPLASH + _ZH + _ZIP, "splash" + _ZH);
		loadLocalImg(context, FEED + _EN + _ZIP, "feeds" + _EN);
		loadLocalImg(context, FEED + _ZH + _ZIP, "feeds" + _ZH);
		Logger.LogD(TAG, "initLocalImg loadZipCount : " + loadZipCount);
		// The mark stores the success count as text, for example "8" when every zip unpacked. Even
		// "0" is non-empty, so a run in which nothing unpacked still makes later runs skip.
		setZipFileExists(String.valueOf(loadZipCount));
	}

	public static void setZipFileExists(String parm) {
		ClassUtil.setSharePrefParamValue(UserApp.curApp(), KEY_ASSETS_ZIP, parm);
	}

	/**
	 * If the requested language's asset cannot be opened, it retries with "_en" and "_zh" swapped,
	 * so "splash_zh.zip" falls back to "splash_en.zip". The zip is unpacked into the non-backup
	 * folders, and only a successful unpack increments loadZipCount.
	 */
	private static void loadLocalImg(Context context, String assetsFile, String zipFile) {
		InputStream in = null;
		try {
			in = context.getAssets().open(assetsFile);
		} catch (IOException e) {
			Logger.LogD(TAG, "loadLocalImg error 1 : " + e.getMessage());
		}
		if (in == null) {
			if (assetsFile.contains(_EN)) {
				assetsFile = assetsFile.replaceAll(_EN, _ZH);
			} else if (assetsFile.contains(_ZH)) {
				assetsFile = assetsFile.replaceAll(_ZH, _EN);
			}
			try {
				in = context.getAssets().open(assetsFile);
			} catch (Exception e) {
				Logger.LogD(TAG, "loadLocalImg error 2 : " + e.getMessage());
			}
		}

		if (in == null)
			return;

		boolean isLoad = ComZipFile.unPackZipFile(zipFile, false, in);
		if (isLoad) {
			loadZipCount++;
		}
	}
}
