package com.valdarix.api.utils;

import android.app.Activity;
import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends an ad's tracking URLs for one position type and api id, with the device User-Agent header.
 */
public class TrackUtils
{
	protected boolean canReportClick = false;

	private Context ctx;
	protected VolleySingleton volleySingleton;
	private int apiID;
	private String positionType;

	RequestUtil dbtRequestUtil;

	public TrackUtils(Context ctx, VolleySingleton volleySingleton, int apiID,
			String positionType)
	{
		this.ctx = ctx;
		this.volleySingleton = volleySingleton;
		this.apiID = apiID;
		this.positionType = positionType;

		this.dbtRequestUtil = new RequestUtil();
		dbtRequestUtil.initParams(ctx);
	}

	public void doTrack(ResponseData data, String type)
	{
		doTrack(data, type, null);
	}

	public void doTrack(ResponseData data, String type, Position position)
	{

		if (data == null) {
			return;
		}
		// ctx is cast to Activity, so it must be one. After clear() nothing is tracked.
		if (ctx != null && !((Activity) ctx).isFinishing()) {
			switch (type) {
				// At most one click report per show: a show arms the flag, a click disarms it, and
				// a request resets it.
				case "Track_Show":
					canReportClick = true;
					break;
				case "Track_Click":
					Logger.LogD(positionType, "TrackType.CLICK canReportClick : " + canReportClick);
					if(!canReportClick){
						return;
					}
					canReportClick = false;
					break;
				case "Track_request":
					canReportClick = false;
					break;
			}
			doTrack(data.getTracking(), type, position);
		}
	}

	//上报网址
	@SuppressWarnings("unchecked")
	public void doTrack(Map<String, Object> obj, String type, Position position)
	{
		Logger.LogD(positionType, type + ":开始上报");
		if (obj == null) { return; }

		ArrayList<String> trackingUrls = new ArrayList<>();

		// The SDK's own URL is appended to a copy, so the list held in the map stays the ad's own
		// URLs when the same data is tracked again.
		if (obj.containsKey(type)) {
			trackingUrls = (ArrayList<String>) obj.get(type);
			String onlyMAdUrl = RequestUtil.getDobestTrackURL(this.ctx, positionType, type, apiID);
			// null when the SDK's hidden track base could not be decoded: only the ad's own URLs
			// are sent then.
			if (onlyMAdUrl != null) {
				trackingUrls = new ArrayList<>(trackingUrls);
				trackingUrls.add(onlyMAdUrl);
			}
		}

		if (trackingUrls != null && trackingUrls.size() > 0)
		{
			String url;
			Logger.LogD(positionType, type+":开始上报");
			for (String aTrackingUrl : trackingUrls) {
				url = aTrackingUrl;

				// Coordinate placeholders are filled only for clicks.
				if ("Track_Click".equals(type)) {
					url = replaceUrl(url, position);
				}

				Logger.LogD(positionType, type + ":开始上报:"+url);
				doTrack(url);
			}
		}
	}

	//上报网址
	public void doTrack(String url) {
		// A null URL is the SDK's own track URL whose hidden base could not be decoded
		// (RequestUtil.getDobestTrackURL): there is nothing to send.
		if (url == null) {
			return;
		}
		String prefix = EncodeUtil.getBase64Decode("==wbk5yajFmc09iclZnclNVawF0ckF0LuNmL55WYtJXZoR3bn9GdukGchNHZh9yL6MHc0RHa");

		// URLs starting with the decoded prefix are not sent over the network. They only reach
		// trackData below. Without a decoded prefix every URL is sent.
		if (prefix == null || !url.startsWith(prefix))
		{
			StringRequest myReq = new StringRequest(url,
					null,
					null) {

				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					Map<String, String> headers = new HashMap<String, String>();
					headers.put("User-Agent", dbtRequestUtil.getDeviceUA(ctx));
					return headers;
				}
			};
			volleySingleton.addToRequestQueue(myReq);
		}
		trackData(url, prefix);
	}

	private void trackData(String url, String prefix){
		// Local counting happens only in debug mode and only for prefixed URLs, keyed by the
		// tcktype parameter.
		if (Logger.isDebug && prefix != null && url.startsWith(prefix)){
			String track_type = (String) dbtRequestUtil.getUrlParams(url).get("tcktype");
			SqliteHelper.getInstance(ctx.getApplicationContext()).insertTrackData(apiID, positionType, track_type);
		}
	}

	public static String replaceUrl(String url, Position pos) {
		if (url.contains("{DBT_DOWN_X}") || url.contains("{DBT_DOWN_Y}")
				|| url.contains("{DBT_UP_X}") || url.contains("{DBT_UP_Y}")) {
			// Without a position the placeholders stay in the URL. The R_ placeholders are only
			// replaced when one of the four plain placeholders is also present.
			if (pos == null) {
				return url;
			}

			if (url.contains("{DBT_DOWN_X}"))
				url = url.replace("{DBT_DOWN_X}", Float.toString(pos.down_x));
			if (url.contains("{DBT_DOWN_Y}"))
				url = url.replace("{DBT_DOWN_Y}", Float.toString(pos.down_y));
			if (url.contains("{DBT_UP_X}"))
				url = url.replace("{DBT_UP_X}", Float.toString(pos.up_x));
			if (url.contains("{DBT_UP_Y}"))
				url = url.replace("{DBT_UP_Y}", Float.toString(pos.up_y));
			if (url.contains("{DBT_R_DOWN_X}"))
				url = url.replace("{DBT_R_DOWN_X}", Integer.toString(pos.down_r_x));
			if (url.contains("{DBT_R_DOWN_Y}"))
				url = url.replace("{DBT_R_DOWN_Y}", Integer.toString(pos.down_r_y));
			if (url.contains("{DBT_R_UP_X}"))
				url = url.replace("{DBT_R_UP_X}", Integer.toString(pos.up_r_x));
			if (url.contains("{DBT_R_UP_Y}"))
				url = url.replace("{DBT_R_UP_Y}", Integer.toString(pos.up_r_y));
		}
		return url;
	}

	public static String replaceUrl(String url, int duration) {
		if (url.contains("{DBT_PLAY_SEC}")) {

			// -1 leaves {DBT_PLAY_SEC} in the URL unchanged.
			if (duration != -1) {
				url = url.replace("{DBT_PLAY_SEC}", Integer.toString(duration));
			}
		}
		return url;
	}

	public void clear() {
		ctx = null;
	}

}
