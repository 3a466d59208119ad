/*
 * Downloads a video ad and its cover images into a local directory, then works out the end frame,
 * the duration and the progress tracking points for a player. setVideoData must come first: it
 * stores the ResponseData, switches the log tag to the position type, and fixes the local .mp4
 * name and the event map. load() starts LoadVideoTask, which may purge old cache files and then
 * downloads the video off the main thread. On success, onPostExecute calls loadVideoEndImage,
 * which saves the last frame, builds mPgtMap and reports to the listener. At the same time,
 * loadImage queues Volley requests for the cover and the icon, and saveCadImg writes their bitmaps
 * to disk.
 */
package com.valdarix.api.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.ImageRequest;
import com.valdarix.api.utils.ClassUtil;
import com.valdarix.api.utils.FileUtils;
import com.valdarix.api.utils.Logger;
import com.valdarix.api.utils.ResponseData;
import com.valdarix.api.utils.SDKCommonFunc;
import com.weltaria.common.UserApp;
import com.weltaria.common.utils.TypeUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.URL;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class VideoController {

	/**
	 * Shared-preferences key that stores the day of the year on which the cache was last purged.
	 */
	private static final String KEY_VIDEO_FILE_LOAD_TIME = "key_video_file_load_time";
	/**
	 * Number of days that must pass, by day-of-year difference, before removeVideoFile purges
	 * again.
	 */
	private static final int VIDEO_FILE_REMOVE_DAY = 7;
	/**
	 * Log tag; setVideoData replaces it with the position type.
	 */
	private String ADAPTERTYPE = "video";

	private ResponseData mData;

	/**
	 * Maps seconds remaining to the tracking value stored for a percent checkpoint; setPgtMap
	 * fills it.
	 */
	private Map<String, Object> mPgtMap = new HashMap<>();
	/**
	 * Replaced by the map that mData returns, not copied.
	 */
	private Map<String, Object> mEvtMap = new HashMap<>();

	private String mVurlFileName;
	private String mCadStartFileName;
	private String mCadEndFileName;
	/**
	 * Name of the saved last-frame image; stays null until loadVideoEndImage runs.
	 */
	private String mVideoEndFileName;
	private String mIconFileName;

	/**
	 * Playback length in whole seconds, set by setVideoDura.
	 */
	private int mVideoDura;

	private VideoStateListener mVideoStateListener;

	public void setVideoStateListener(VideoStateListener mVideoStateListener) {
		this.mVideoStateListener = mVideoStateListener;
	}

	protected VolleySingleton volleySingleton;

	public VideoController(Context mContext) {
		this.volleySingleton = VolleySingleton.getInstance(mContext.getApplicationContext());
	}

	/**
	 * Must be called before load(), because the file name, the maps and the log tag all come from
	 * mData.
	 */
	public void setVideoData(ResponseData mData) {
		this.mData = mData;
		ADAPTERTYPE = mData.getPositionType();
		setVideoFileName();
		setEvtMap();
	}

	private void setVideoFileName() {
		// LoadVideoTask checks for a file under this name and reuses it instead of downloading
		// again.
		this.mVurlFileName = SDKCommonFunc.getUrlFileName(mData.getVideoVurl(), ".mp4");
	}

	private void setEvtMap() {
		this.mEvtMap = mData.getVideoEvt();
	}

	/**
	 * The image requests are queued at once and do not wait for the video download.
	 */
	public void load() {
		new LoadVideoTask().execute();
		loadImage();
	}

	private void loadVideoEndImage() {
		try {
			MediaMetadataRetriever mMetadataRetriever = new MediaMetadataRetriever();
			mMetadataRetriever.setDataSource(FileUtils.getLocatDirPath() + File.separator + mVurlFileName);
			// The duration metadata is in milliseconds, so 15500 gives timeSec 15 by integer
			// division. A missing value makes valueOf throw, which ends in the catch below.
			int time = Integer.valueOf(mMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
			int timeSec = time / 1000;
			Logger.LogD(ADAPTERTYPE, "loadVideoEndImage time :" + timeSec);
			setVideoDura(timeSec);

			// mVideoDura is set for this video above, so the frame is taken from its end.
			long durationUs = mVideoDura * 1000L * 1000L;// 微秒
			/** 按当前视频时长取一帧作为结束图 */
			Bitmap mBitmap = mMetadataRetriever.getFrameAtTime(durationUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);

			// The name is cut at its first dot, so "abc.mp4" becomes "abc.jpg". A name without a
			// dot makes substring throw, which is caught below.
			int endIndex = mVurlFileName.indexOf(".");
			mVideoEndFileName = mVurlFileName.substring(0, endIndex) + ".jpg";
			Logger.LogD(ADAPTERTYPE, "loadVideoEndImage mVideoEndFileName :" + mVideoEndFileName);

			// An existing end image is kept, so each file name gets its frame written only once.
			if (!new File(FileUtils.getLocatDirPath() + File.separator + mVideoEndFileName).exists()) {
				saveCadImg(mBitmap, mVideoEndFileName);
			}

			// 设置进度百分比map
			setPgtMap();

			// Success is reported only after the end image and the progress map exist, so the
			// listener can read both.
			if (mVideoStateListener != null) {
				mVideoStateListener.LoadSuccess(true);
			}

		} catch (Exception e) {
			// Any failure deletes the video file, so the next load downloads it again instead of
			// reusing a file that could not be read.
			Logger.LogD(ADAPTERTYPE, "loadVideoEndImage e :" + e.getMessage());
			String filePath = FileUtils.getLocatDirPath() + File.separator + mVurlFileName;
			File file = new File(filePath);
			if (file.exists()) {
				file.delete();
			}
			if (mVideoStateListener != null) {
				mVideoStateListener.LoadSuccess(false);
			}
		}
	}

	/**
	 * The server duration in milliseconds wins, for example 30000 gives 30. Only when it comes out
	 * below 1, as with 0 or 999, is the file's own duration used.
	 */
	private void setVideoDura(int time) {
		mVideoDura = (mData.getVideoVdura()) / 1000;
		Logger.LogD(ADAPTERTYPE, "setVideoDura mVideoDura :" + mVideoDura);
		if (mVideoDura < 1) {
			mVideoDura = time;
		}
	}

	private void setPgtMap() {
		// Only the "percent" type fills the map; any other type leaves mPgtMap empty.
		if (TextUtils.equals("percent", mData.getVideoPgty())) {
			Set<Map.Entry<String, Object>> mVideoPgtdEntry = mData.getVideoPgtd().entrySet();
			for (Map.Entry<String, Object> entry : mVideoPgtdEntry) {
				// Keys must be integer strings; a bad key makes parseInt throw, and
				// loadVideoEndImage treats that as a failed load.
				int percent = Integer.parseInt(entry.getKey());
				// With 30 s and key "25": 30*25/100 = 7, so the value is stored under "23", the
				// seconds left once 25% has played. Two percents that land on the same second
				// overwrite each other.
				int time = mVideoDura * percent / 100;
				mPgtMap.put(String.valueOf(mVideoDura - time), entry.getValue());
			}
		}
	}

	private void loadImage() {
		List<Map<String, Object>> mCadTypeList = mData.getVideoCadType();
		// Without a cover list, the method returns before the icon is requested as well.
		if (mCadTypeList == null || mCadTypeList.size() < 1) {
			return;
		}

		// Only the first entry's "cAdRes" is used.
		Map<String, Object> mCadTypeMap = mCadTypeList.get(0);
		String cadRes = (String) mCadTypeMap.get("cAdRes");
		Logger.LogD(ADAPTERTYPE, "loadImage cadRes : " + cadRes);
		if (!TextUtils.isEmpty(cadRes)) {
			// The cover becomes mCadEndFileName, which getCadEndFile prefers over the video's last
			// frame.
			this.mCadEndFileName = SDKCommonFunc.getUrlFileName(cadRes, ".jpg");
			downImg(cadRes, mCadEndFileName);
		}

		String iconRes = mData.getIconUrl();
		Logger.LogD(ADAPTERTYPE, "loadImage iconRes : " + iconRes);
		if (!TextUtils.isEmpty(iconRes)) {
			this.mIconFileName = SDKCommonFunc.getUrlFileName(iconRes, ".jpg");
			downImg(iconRes, mIconFileName);
		}

	}

	private void downImg(String cadRes, String cadFileName) {
		// No request is made if the file is already on disk. Each request gets its own listener,
		// so its bitmap is saved under its own name.
		if (!new File(FileUtils.getLocatDirPath() + File.separator + cadFileName).exists()) {
			doImageSuccess mDoImageSuccess = new doImageSuccess();
			mDoImageSuccess.setPathName(cadFileName);
			// A max width and height of 0 let Volley decode the image at its full size.
			ImageRequest imageRequest = new ImageRequest(cadRes, mDoImageSuccess, 0, 0, ImageView.ScaleType.FIT_XY, Bitmap.Config.RGB_565, doCadFail);
			volleySingleton.addToRequestQueue(imageRequest);
		}
	}

	private class doImageSuccess implements Response.Listener<Bitmap> {
		private String filename;

		private void setPathName(String filename) {
			this.filename = filename;
		}

		@Override
		public void onResponse(Bitmap bitmap) {
			Logger.LogD(ADAPTERTYPE, "网络请求视频覆盖页成功 filename : " + filename);
			saveCadImg(bitmap, filename);
		}

	}

	/**
	 * Failures are only logged; the end image then falls back to the video frame in getCadEndFile.
	 */
	private Response.ErrorListener doCadFail = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError e) {
			Logger.LogD(ADAPTERTYPE, "网络请求视频覆盖页失败");
		}
	};

	private class LoadVideoTask extends AsyncTask {
		@Override
		protected Boolean doInBackground(Object... parameter) {
			// The purge runs before the existence check, so right after a purge the video is
			// downloaded again.
			removeVideoFile();
			Logger.LogD(ADAPTERTYPE, "开始处理视频广告 file : " + mVurlFileName);

			String filePath = FileUtils.getLocatDirPath() + File.separator + mVurlFileName;

			File file = new File(filePath);
			try {
				// An existing file is taken as a complete download.
				if (file.exists()) {
					Logger.LogD(ADAPTERTYPE, "file.exists() true ");
					return true;
				} else {
					file.createNewFile();
					URL url = new URL(mData.getVideoVurl());
					InputStream inputStream = url.openConnection().getInputStream();
					// Copies in 1 KB chunks until read returns -1 at end of stream.
					byte[] buf = new byte[1024];
					int temp = -1;
					OutputStream outputStream = new FileOutputStream(file);
					while ((temp = inputStream.read(buf)) != -1) {
						outputStream.write(buf, 0, temp);
					}
					outputStream.close();
					inputStream.close();
				}
				Logger.LogD(ADAPTERTYPE, "开始处理视频广告end : ");
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				// Removes a partial file, so the existence check above will not later take it for
				// a complete download.
				if (file.exists()) {
					file.delete();
				}
				Logger.LogD(ADAPTERTYPE, "开始处理视频广告 e : " + e.getMessage());
				return false;
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			// onPostExecute runs on the main thread, so loadVideoEndImage and the listener
			// callback run there too.
			boolean isSuccess = (Boolean) result;
			if (isSuccess) {
				loadVideoEndImage();
			} else {
				if (mVideoStateListener != null) {
					mVideoStateListener.LoadSuccess(false);
				}
			}
		}
	}

	/**
	 * 保存视频覆盖页
	 */
	private void saveCadImg(Bitmap bitmap, String fileName) {
		// A null bitmap, for example a frame that could not be extracted, writes nothing.
		if (bitmap == null) {
			Logger.LogD(ADAPTERTYPE, "获取视频覆盖页为空");
			return;
		}
		Logger.LogD(ADAPTERTYPE, "获取视频覆盖页成功");
		FileOutputStream fos;
		String dirPath = FileUtils.getLocatDirPath();
		if (dirPath != null) {
			File file = new File(dirPath + File.separator + fileName);
			try {
				fos = new FileOutputStream(file);
				// PNG is lossless, so the quality argument of 90 has no effect.
				bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
				fos.flush();
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	public void removeVideoFile() {
		// Defaults to 0 when no purge has been recorded.
		int lastTime = ClassUtil.getSharePrefParamIntValue(UserApp.curApp(), KEY_VIDEO_FILE_LOAD_TIME, 0);
		int currDay = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
		// With a stored 360 and a current 5 the difference is 355, so the cache is purged. With
		// the default 0, the first purge happens once the day of year passes 7.
		if (Math.abs(currDay - lastTime) > VIDEO_FILE_REMOVE_DAY) {
			String dirPath = FileUtils.getLocatDirPath();
			if (dirPath != null) {
				File dFile = new File(dirPath);
				// Deletes the files in both the local and the external download directories; the
				// directories themselves stay.
				deleteFile(dFile);
			}

			String exDirPath = FileUtils.getExternalDownload();
			if (exDirPath != null) {
				File dFile = new File(exDirPath);
				deleteFile(dFile);
			}

			Logger.LogD(ADAPTERTYPE, "DAY_OF_YEAR :" + currDay);
			// The day is recorded only after a purge, so the next purge comes more than 7 days
			// later.
			ClassUtil.setSharePrefParamIntValue(UserApp.curApp(), KEY_VIDEO_FILE_LOAD_TIME, currDay);
		}
	}

	/**
	 * 递归删除文件夹内的文件
	 */
	public static void deleteFile(File file) {
		// Recurses into subdirectories but deletes only files, so every directory, even an empty
		// one, remains. An empty or unreadable listing returns at once.
		if (file.isDirectory()) {
			File[] dFiles = file.listFiles();
			if (dFiles == null || dFiles.length < 1) {
				return;
			}
			for (int i = 0; i < dFiles.length; i++) {
				deleteFile(dFiles[i]);
			}
		} else {
			if (file.exists()) {
				file.delete();
			}
		}
	}

	public interface VideoStateListener {
		/**
		 * Called with true after the end image step, and with false on any download or frame
		 * failure.
		 */
		public void LoadSuccess(Boolean success);
	}

	public String getFilePath() {
		return FileUtils.getLocatDirPath() + File.separator + mVurlFileName;
	}

	public String getCadStartFile() {
		return mCadStartFileName;
	}

	/**
	 * Prefers the downloaded cover if it is on disk. Otherwise it returns the end-frame name,
	 * which is null before loadVideoEndImage has run.
	 */
	public String getCadEndFile() {
		if (TextUtils.isEmpty(mCadEndFileName)) {
			return mVideoEndFileName;
		} else {
			File endFile = new File(FileUtils.getLocatDirPath() + File.separator + mCadEndFileName);
			if (endFile.exists()) {
				return mCadEndFileName;
			} else {
				return mVideoEndFileName;
			}
		}
	}

	public String getIconFile() {
		return mIconFileName;
	}

	public String getTitle() {
		return mData.getTitle();
	}

	public String getSubhead() {
		return mData.getSubhead();
	}

	public String getText() {
		return mData.getText();
	}

	public int getVideoDura() {
		return mVideoDura;
	}

	/**
	 * Wrapped in SerializableMap so the map can travel inside a Bundle.
	 */
	public Serializable getPgtMap() {
		return getSerializableMap(mPgtMap);
	}

	public Serializable getEvtMap() {
		return getSerializableMap(mEvtMap);
	}

	public static Serializable getSerializableMap(Map<String, Object> map) {
		SerializableMap mSerializable = new SerializableMap();
		mSerializable.setMap(map);
		return mSerializable;
	}

	public String getDeepLink() {
		// All spaces are removed from the link.
		String deepurl = mData.getAdDeepLink();
		if (deepurl != null) {
			deepurl = deepurl.replaceAll(" ", "");
		}
		return deepurl;
	}

	public String getUrlAtu() {
		// A missing "atu" entry gives null.
		String atu = TypeUtil.ObjectToStringDef(mData.getUrlAction().get("atu"), null);
		if (atu != null) {
			atu = atu.replaceAll(" ", "");
		}
		return atu;
	}

	public int getUrlAtt() {
		String attS = mData.getActionType();
		// A null or non-numeric action type makes parseInt throw.
		return Integer.parseInt(attS);
	}

	public int getClickPosType() {
		return mData.getClickPositionType();
	}

	public Serializable getTrackMap() {
		return getSerializableMap(mData.getTracking());
	}

	public String getDlPkg() {
		return mData.getDownloadPackageName();
	}
	
	public int getKeepTime() {
		return mData.getVideoKeep();
	}
}
