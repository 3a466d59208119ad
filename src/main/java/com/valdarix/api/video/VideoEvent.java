/*
 * Fires a video ad's tracking URLs and carries out its click on the player side. setBundle must
 * run first: it unpacks the video path, the duration, the progress, event and tracking maps, and
 * the click settings from a Bundle. During playback, the player calls doVideoTimeTrack with
 * seconds-remaining keys, doVideoEvtTrack with event keys, and doVideoShowTrack. Each of these
 * sends URLs through TrackUtils. onClickAction ignores rapid taps, tries the deep link, and then
 * opens the click URL in one of three ways; the click itself is reported at most once per
 * instance.
 */
package com.valdarix.api.video;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.VolleySingleton;
import com.valdarix.api.act.InAppWebViewAct;
import com.valdarix.api.utils.Constant;
import com.valdarix.api.utils.DownLoadUtils;
import com.valdarix.api.utils.Logger;
import com.valdarix.api.utils.Position;
import com.valdarix.api.utils.RequestUtil;
import com.valdarix.api.utils.SDKCommonFunc;
import com.valdarix.api.utils.TrackUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoEvent {
	/**
	 * Log tag; setBundle replaces it with the position type.
	 */
	private String ADAPTERTYPE = "video";

	private int mVideoDura;

	/**
	 * Time of the last accepted click, used to drop rapid repeat taps.
	 */
	private long mClickTime;

	private Map<String, Object> mVideoPgtMap = new HashMap<>();
	private Map<String, Object> mVideoEvtMap = new HashMap<>();
	private Map<String, Object> mTrackMap = new HashMap<>();

	private VolleySingleton volleySingleton;

	private RequestUtil dbtRequestUtil;

	private TrackUtils trackUtils;

	private DownLoadUtils mDownLoadUtils;

	private String mVideoPath;

	/**
	 * Cleared by the first click report, so Track_Click is sent only once.
	 */
	private boolean canReportClick = true;

	private int mUrlAtt;

	private String mUrlAtu;

	private String mDeepLink;

	private int mClickPosType;

	private String mPositionType;

	private String mDlPkg;

	
	public VideoEvent(Context mContext) {
		this.volleySingleton = VolleySingleton.getInstance(mContext.getApplicationContext());
		if (trackUtils == null) {
			trackUtils = new TrackUtils(mContext, volleySingleton, -1, ADAPTERTYPE);
		}
		dbtRequestUtil = new RequestUtil();
		dbtRequestUtil.initParams(mContext);
	}

	public void setBundle(Bundle mBundle) {
		mVideoPath = mBundle.getString("videoPath");
		mVideoDura = mBundle.getInt("videoDura");
		mVideoPgtMap = getSerializableMap(mBundle, "videoPgtMap");
		mVideoEvtMap = getSerializableMap(mBundle, "videoEvtMap");
		mUrlAtt = mBundle.getInt("urlAtt");
		mUrlAtu = mBundle.getString("urlAtu");
		mDeepLink = mBundle.getString("dpUrl");
		mClickPosType = mBundle.getInt("clickPosType");
		mTrackMap = getSerializableMap(mBundle, "trackMap");
		mPositionType = mBundle.getString("positionType");
		ADAPTERTYPE = mPositionType;
		mDlPkg = mBundle.getString("dlpkg");
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> getSerializableMap(Bundle mBundle, String key) {
		// Each key read in setBundle must hold a SerializableMap; a missing key yields null here,
		// and getMap then throws.
		SerializableMap mSerializable = (SerializableMap) mBundle.getSerializable(key);
		return mSerializable.getMap();
	}

	private void doVideoPgtTrack(String key) {
		// Each value is cast to a list of URL strings; an empty or missing list sends nothing.
		List<String> list = (List<String>) mVideoPgtMap.get(key);
		if (list != null && list.size() > 0) {
			for (String url : list) {
				trackUtils.doTrack(url);
			}
		}
	}

	public void doVideoEvtTrack(String key) {
		doVideoEvtTrack(key, -1);
	}

	/**
	 * duration fills {DBT_PLAY_SEC} in the URLs; -1, the default, leaves it in place.
	 */
	public void doVideoEvtTrack(String key, int duration) {
		// A null event map disables event tracking altogether.
		if (mVideoEvtMap == null) {
			return;
		}
		ArrayList<String> list = (ArrayList<String>) mVideoEvtMap.get(key);
		if (list != null && list.size() > 0) {
			for (String url : list) {
				String realUrl = TrackUtils.replaceUrl(url, duration);
				trackUtils.doTrack(realUrl);
			}
		}
	}

	public void doVideoTimeTrack(String key) {
		// Called with the seconds remaining, such as "23"; a second without a checkpoint does
		// nothing.
		if (mVideoPgtMap.containsKey(key)) {
			doVideoPgtTrack(key);
		}
	}

	private void doVideoClickTrack(String key, Position mPosition) {
		if (canReportClick == false) {
			return;
		}
		canReportClick = false;
		trackUtils.doTrack(mTrackMap, key, mPosition);
	}

	public void doVideoShowTrack(String key, Position mPosition) {
		trackUtils.doTrack(mTrackMap, key, mPosition);
	}

	public void onClickAction(final Context mContext, Position mPosition) {
		long currTime = System.currentTimeMillis();
		// Taps under 1000 ms after the last accepted one are dropped. With taps at 0, 600 and 1200
		// ms, the second is dropped and the third is accepted, because 1200 - 0 >= 1000.
		if (currTime - mClickTime < 1000) {
			return;
		}
		mClickTime = currTime;
		Logger.LogW(ADAPTERTYPE, "onClickAction");

		// When deepLink returns 1 for mDeepLink, the click URL is never used; deeplink and click
		// tracking are sent instead.
		if (SDKCommonFunc.deepLink(mContext, mDeepLink) == 1) {
			if (canReportClick) {
				trackUtils.doTrack(mTrackMap, "Track_deeplink", null);
			}
			doVideoClickTrack("Track_Click", mPosition);
			return;
		}

		// The file name comes from the raw URL, before its placeholders are replaced.
		String filename = SDKCommonFunc.getUrlFileName(mUrlAtu, ".apk");
		// mUrlAtu is overwritten, so a later click starts from the already replaced URL.
		mUrlAtu = TrackUtils.replaceUrl(mUrlAtu, mPosition);
		if (TextUtils.isEmpty(mUrlAtu)) {
			Logger.LogW(mPositionType, "点击广告URL为空");
			return;
		}

		Intent mIntent;
		if (!mUrlAtu.startsWith("http")) {
			int code = SDKCommonFunc.deepLink(mContext, mUrlAtu);
			if (code == 1) {
				doVideoClickTrack("Track_Click", mPosition);
				return;
			} else if (code == 2) {
				String[] arr = mUrlAtu.split("://");
				if (arr.length > 1) {
					mUrlAtu = mUrlAtu.replace(arr[0], "http");
				}
			}
		}

		if (Constant.DBTActionType.WEBVIEWINAPP == mUrlAtt) {
			mIntent = new Intent(mContext, InAppWebViewAct.class);
			mIntent.putExtra("url", mUrlAtu);
			mContext.startActivity(mIntent);
		} else if (Constant.DBTActionType.DOWNLOAD == mUrlAtt) {
			downloadAppAction(mContext, mUrlAtu, filename);
		} else {
			Uri uri = Uri.parse(mUrlAtu);
			mIntent = new Intent(Intent.ACTION_VIEW, uri);
			mContext.startActivity(mIntent);
		}
		// The click is reported after launching, on all three paths.
		doVideoClickTrack("Track_Click", mPosition);
	}

	private void downloadAppAction(Context mContext, String url, String filename) {
		// Created with the first URL only; later calls reuse it and update only the package, the
		// tracking map and the file name.
		if (mDownLoadUtils == null) {
			mDownLoadUtils = new DownLoadUtils(mContext.getApplicationContext(), url, null, trackUtils);
		}
		mDownLoadUtils.setValue(mDlPkg, mTrackMap, filename);
		mDownLoadUtils.downloadAPK();
	}

	public boolean hasClicked() {
		// True once a click has been reported.
		return !canReportClick;
	}
}
