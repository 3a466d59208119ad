/*
 * Downloads zip archives on a pool of 8 threads and unpacks each into the backup folders with
 * ComZipFile.unPackZipFile. Finished tasks are counted through a synchronized increment. The task
 * whose increment returns 8 stores 8 in shared preferences and copies the backup document tree
 * over the save tree. If that copy succeeds, the same task calls the CompleteListener on its pool
 * thread, so the listener must be set before that point to be notified.
 */
package com.valdarix.api.file;

import android.content.Context;

import com.valdarix.api.utils.ClassUtil;
import com.valdarix.api.utils.Logger;
import com.weltaria.common.UserApp;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 下载文件并存放
 */
public class DownLoaderUtil {
	DownLoadTask						mTask;
	ExecutorService						fixedThreadPool	= null;
	public static final String			KEY_LOAD_ZIP	= "key_load_zip";
	/**
	 * Counts tasks for this instance. setDownLoadValue overwrites it and also writes the value to
	 * preferences, where getDownLoadValue reads it back as a string.
	 */
	private int							loadZipCount	= 0;
	private static String				TAG				= "DownLoaderTask";
	private DownLoaderUtil.CompleteListener	mCompleteListener;

	public DownLoaderUtil(Context context) {
		fixedThreadPool = Executors.newFixedThreadPool(8);
	}

	public String getDownLoadValue() {
		return ClassUtil.getSharePrefParamValue(UserApp.curApp(), KEY_LOAD_ZIP, null);
	}

	public void setDownLoadValue(int value) {
		loadZipCount = value;
		ClassUtil.setSharePrefParamValue(UserApp.curApp(), KEY_LOAD_ZIP, String.valueOf(value));
	}

	private synchronized int incrementLoadZipCount() {
		return ++loadZipCount;
	}

	public void unPackLoadZip(Context con, String url, String locat) {
		if (fixedThreadPool != null) {
			// Each call queues an independent task; mTask keeps only the most recently created
			// one.
			mTask = new DownLoadTask(url, locat);
			fixedThreadPool.execute(mTask);
		}
	}

	public void setCompleteListener(DownLoaderUtil.CompleteListener listener) {
		mCompleteListener = listener;
	}

	public interface CompleteListener {
		public void onComplete();
	}

	/**
	 * 异步获取服务器文件
	 */
	class DownLoadTask implements Runnable {

		private String	mUrl	= null;
		private String	mType	= "";

		public DownLoadTask(String url, String type) {
			mUrl = url;
			mType = type;
		}

		@Override
		public void run() {
			InputStream in = null;
			int count = -1;
			try {
				Logger.LogD(TAG, "download mUrl=" + mUrl);
				// A null or empty URL still counts as finished, so the count can reach 8 without
				// downloading that item.
				if (mUrl == null || mUrl.length() == 0) {
					count = incrementLoadZipCount();
				} else {
					// set up the connection and get the input stream
					in = new URL(mUrl).openConnection().getInputStream();
					// 从in中解析一个文件流 并写到该文件流对应的路径中
					boolean loadSuccess = ComZipFile.unPackZipFile(mType, true, in);
					Logger.LogD(TAG, "download loadSuccess=" + loadSuccess);
					if (loadSuccess) {
						count = incrementLoadZipCount();
					}
				}

				// Only exactly 8 triggers the copy. A failed download does not increment the
				// count, so the count then stays below 8 and nothing is copied.
				if (count == 8) {
					setDownLoadValue(8); // 将内存中的 设为8
					// An empty name makes getDocumentPath return the document roots, so the whole
					// backup document tree replaces the save tree.
					boolean copyImgSuccess = ComZipFile.CopyFilePath(ComZipFile.getDocumentPath("", true), ComZipFile.getDocumentPath("", false)); // 将备份文件夹复制到保存文件夹下
					Logger.LogD(TAG, "download copyImgSuccess=" + copyImgSuccess);
					if (copyImgSuccess) {
						if (mCompleteListener != null) {
							mCompleteListener.onComplete();
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				Logger.LogD(TAG, "download e=" + e.getMessage());
			}
		}
	}
}
