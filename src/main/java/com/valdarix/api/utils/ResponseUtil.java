/*
 * Turns server ad data into stored rows and ResponseData objects. saveResponseData checks the
 * response status and writes each element of its adsinfo array to SqliteHelper as JSON text.
 * getDBTResponseData maps one ad JSON object onto a ResponseData key by key, leaving the field for
 * any absent key unset. getApiResponseData builds ResponseData from an AdsList's platforms
 * instead: for feeds it builds one per eligible platform, otherwise it picks one by weighted
 * random choice. getPlatformData fills the fields and loads bitmaps from a locale-dependent
 * folder.
 */
package com.valdarix.api.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.valdarix.api.config.bean.AdsList;
import com.valdarix.api.config.bean.Platform;
import com.valdarix.api.file.ComAssetsFile;
import com.valdarix.api.file.ComZipFile;
import com.weltaria.common.utils.TypeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseUtil {

	/**
	 * 保存服务器数据到数据库中
	 */
	public static void saveResponseData(String responseData, Context context) throws JSONException, SDKException {
		// A null or empty response returns quietly without touching the database. Any other text
		// must parse as a JSON object, or JSONException propagates.
		if (responseData != null) {
			if (responseData.length() > 0) {
				JSONObject jsondata = new JSONObject(responseData);

				// These defaults apply when the keys are missing. Without a status key the status
				// stays "error", so the call ends in the SDKException below.
				String status = "error";
				String msg = "没有获取到正确的服务器返回的信息"; // 获取提醒
				String type = "error";
				int adid = 0;

				if (jsondata.has("status"))
					status = jsondata.getString("status");

				if (jsondata.has("msg"))
					msg = jsondata.getString("msg");

				if (jsondata.has("count"))
					jsondata.getInt("count");

				if (jsondata.has("type"))
					type = jsondata.getString("type");

				if (jsondata.has("DBTChange"))
					jsondata.getInt("DBTChange");

				if (jsondata.has("adid"))
					adid = jsondata.getInt("adid");

				if (jsondata.has("adsReleaseTiem"))
					jsondata.getLong("adsReleaseTiem");

				if (jsondata.has("adsTimeRange"))
					jsondata.getLong("adsTimeRange");

				// Rows are stored only when the status is exactly "success" and adsinfo exists. A
				// success with an empty adsinfo array inserts nothing and does not throw.
				if (jsondata.has("adsinfo") && "success".equals(status)) {

					JSONArray adsInfoList = jsondata.getJSONArray("adsinfo");

					Logger.LogD(type,
							"请求广告数量为:" + adsInfoList.length());

					for (int i = 0; i < adsInfoList.length(); i++) {

						JSONObject jsonAdsInfo = adsInfoList
								.getJSONObject(i);

						Logger.LogD(type, "第" + (i + 1) + "条存储到数据库");

                        // Each ad object is stored as its JSON string under the same adid and
                        // type. Rows are inserted one at a time, so a failure partway through
                        // leaves the earlier rows stored.
                        SqliteHelper.getInstance(context.getApplicationContext())
                                .insertAdData(adid, type, jsonAdsInfo.toString());
					}
				} else {
					// The message is the server's msg when present, otherwise the default set
					// above.
					throw new SDKException(msg);
				}
			}
		}

	}


	/**
	 * Each setter runs only when its key exists, so absent keys leave the ResponseData defaults in
	 * place. A present key of the wrong JSON type makes the matching getter throw JSONException,
	 * which aborts the whole mapping.
	 */
	public static ResponseData getDBTResponseData(JSONObject jsonData) throws JSONException {

		ResponseData adData = new ResponseData();
		Map<String, Object> actionTracking = new HashMap<>();

		if (jsonData.has("adtype"))
			adData.setAdType(jsonData.getString("adtype"));

		if (jsonData.has("url"))
			adData.setUrl(jsonData.getString("url"));

		if (jsonData.has("cbw"))
			adData.setCloseBtnWdith(jsonData.getInt("cbw"));


		if (jsonData.has("cbh"))
			adData.setCloseBtnHeight(jsonData.getInt("cbh"));


		// The width and height arrive as strings and are converted with -1 as the fallback
		// argument.
		if (jsonData.has("w"))
			adData.setWidth(TypeUtil.ObjectToIntDef(jsonData.getString("w"),
					-1));


		if (jsonData.has("h"))
			adData.setHeight(TypeUtil.ObjectToIntDef(jsonData.getString("h"),
					-1));


		if (jsonData.has("LogoUrl"))
			adData.setLogoUrl(jsonData.getString("LogoUrl"));


		if (jsonData.has("title"))
			adData.setTitle(jsonData.getString("title"));


		if (jsonData.has("subhead"))
			adData.setSubhead(jsonData.getString("subhead"));


		if (jsonData.has("text"))
			adData.setText(jsonData.getString("text"));


		if (jsonData.has("bgcolor"))
			adData.setBgcolor(jsonData.getString("bgcolor"));


		if (jsonData.has("Iconurl"))
			adData.setIconUrl(jsonData.getString("Iconurl"));


		if (jsonData.has("h5data"))
			adData.setHtmlUrl(H5Utils.getHtmlData(jsonData.getString("h5data")));

		// The literal "-1" hides the countdown. Any other value is converted with 5000 as the
		// fallback, and a converted 0 is replaced by 5000. For example, "0" gives a 5000
		// countdown.
		if (jsonData.has("countdown")) {
			String cd = jsonData.getString("countdown");
			if (cd.equals("-1")) {
				adData.setHiddenCountDown(true);
			} else {
				adData.setHiddenCountDown(false);
				int countDown = TypeUtil.ObjectToIntDef(cd, 5000);
				if (countDown == 0)
					countDown = 5000;
				adData.setCountDown(countDown);
			}


		}

		if (jsonData.has("isCc"))
			adData.setIsClickClose(jsonData.getBoolean("isCc"));


		if (jsonData.has("isCst"))
			adData.setIsShowCloseButton(jsonData.getBoolean("isCst"));


		if (jsonData.has("isSW"))
			adData.setIsShowWebView(jsonData.getBoolean("isSW"));

		// debug广告标记
		if (jsonData.has("dbug"))
			adData.setIsDeBug(jsonData.getBoolean("dbug"));


		if (jsonData.has("adsCloseType"))
			adData.setCloseType(jsonData.getInt("adsCloseType"));


		if (jsonData.has("dl"))
			adData.setAdDeepLink(jsonData.getString("dl"));


		if (jsonData.has("dwconfrim")) {


			// Only a real JSON boolean is applied; a string such as "true" is ignored here.
			Object downloadConfirm = jsonData.get("dwconfrim");
			if (downloadConfirm instanceof Boolean)
				adData.setShowDownloadConfirm((Boolean) downloadConfirm);
		}

		if (jsonData.has("clickReqNext")) {
			// Boolean.parseBoolean gives true only for "true" in any letter case; every other
			// string gives false.
			String isClickRquestNext = jsonData.getString("clickReqNext");
			if (isClickRquestNext != null)
				adData.setClickRquestNext(Boolean.parseBoolean(isClickRquestNext));
		}
		if (jsonData.has("click_pos_type")) {
			String clickPositionType = jsonData.getString("click_pos_type");
			if (clickPositionType != null)
				adData.setClickPositionType(TypeUtil.ObjectToIntDef(clickPositionType, 0));
		}

		if (jsonData.has("action")) {

			JSONObject actionData = jsonData.getJSONObject("action");

			Map<String, Object> urlAction = new HashMap<>();


			if (actionData.has("att"))
				adData.setActionType(actionData.getString("att"));


			// The URL action map is set only when atu exists. The file name comes from the URL,
			// falling back to an MD5-based name ending in .apk.
			if (actionData.has("atu")) {
				String atu = actionData.getString("atu");
				urlAction.put("atu", atu);
				adData.setUrlAction(urlAction);
				adData.setAtuFileName(SDKCommonFunc.getUrlFileName(atu, ".apk"));
			}


			if (actionData.has("dlpkg")) {
				adData.setDownloadPackageName(actionData.getString("dlpkg"));

			}


			if (actionData.has("download_track")) {
				JSONArray tracking = actionData
						.getJSONArray("download_track");
				for (int i = 0; i < tracking.length(); i++) {
					JSONObject trackData = tracking.getJSONObject(i);
					List<String> trackUrl = new ArrayList<>();

					// Entries without tkt are skipped. An entry with tkt but no tku still maps to
					// an empty list.
					if (trackData.has("tkt")) {

						if (trackData.has("tku")) {
							JSONArray tku = trackData.getJSONArray("tku");

							if (tku != null) {
								if (tku.length() > 0) {
									for (int k = 0; k < tku.length(); k++) {
										trackUrl.add(tku.getString(k));

									}
								}
							}
						}

						actionTracking.put(
								trackData.getString("tkt"),
								trackUrl);

					}

				}
			}
		}

		// 监测地址，与下载监测合并在同一个表中
		if (jsonData.has("tracking")) {
			// These entries go into the same map as the download tracks and run after them. A tkt
			// appearing in both places keeps the list from this array.
			JSONArray track = jsonData.getJSONArray("tracking");
			for (int i = 0; i < track.length(); i++) {
				JSONObject trackData = (track.getJSONObject(i));
				List<String> trackUrl = new ArrayList<>();

				if (trackData.has("tkt")) {

					if (trackData.has("tku")) {
						JSONArray tku = trackData.getJSONArray("tku");

						if (tku != null) {
							if (tku.length() > 0) {
								for (int k = 0; k < tku.length(); k++) {
									trackUrl.add(tku.getString(k));

								}
							}
						}
					}

					actionTracking.put(
							trackData.getString("tkt"),
							trackUrl);

				}

			}
		}
		// Tracking is always set, as an empty map when neither array is present.
		adData.setTracking(actionTracking);


		if (jsonData.has("cAd")) {
			JSONArray cAds = jsonData.getJSONArray("cAd");
			List<Map<String, Object>>  videoCad = new ArrayList<>();

			// Each cAd entry becomes a map holding only its present keys and is added even when
			// that map is empty.
			for (int i = 0; i < cAds.length(); i++){
				Map<String, Object> cadInfo = new HashMap<>();
				JSONObject cadFieId = cAds.getJSONObject(i);
				if (cadFieId.has("occasion"))
					cadInfo.put("occasion", cadFieId.getString("occasion"));
				if (cadFieId.has("cAdRes"))
					cadInfo.put("cAdRes", cadFieId.getString("cAdRes"));
				if (cadFieId.has("cAdType"))
					cadInfo.put("cAdType", cadFieId.getString("cAdType"));
				if (cadFieId.has("cAdh"))
					cadInfo.put("cAdh", cadFieId.getString("cAdh"));
				if (cadFieId.has("cAdw"))
					cadInfo.put("cAdw", cadFieId.getString("cAdw"));

				videoCad.add(cadInfo);
			}
			adData.setVideoCad(videoCad);
		}

		if (jsonData.has("vDtl")) {
			JSONObject vDtl = jsonData.getJSONObject("vDtl");

			if (vDtl.has("delivery"))
				adData.setVideoDelivery(vDtl.getString("delivery"));

			if (vDtl.has("keep"))
				adData.setVideoKeep(vDtl.getInt("keep"));

			if (vDtl.has("format"))
				adData.setVideoFormat(vDtl.getInt("format"));

			if (vDtl.has("vDura"))
				adData.setVideoVdura(vDtl.getInt("vDura"));

			if (vDtl.has("hs"))
				adData.setVideoHs(vDtl.getString("hs"));

			if (vDtl.has("vaildTime"))
				adData.setVideoVaildTime(vDtl.getLong("vaildTime"));

			// This runs after adsCloseType is read, so a non-empty vUrl overrides any close type
			// from the server with 3 and marks the ad as video.
			if (vDtl.has("vUrl")){
				String vUrl = vDtl.getString("vUrl");
				adData.setVideoVurl(vUrl);

				if (!TextUtils.isEmpty(vUrl)){
					adData.setCloseType(3);
					adData.setIsVideoAd(true);
				}
			}

			if (vDtl.has("pgt")) {
				JSONObject pgt = vDtl.getJSONObject("pgt");
				if (pgt.has("pgty"))
					adData.setVideoPgty(pgt.getString("pgty"));

				if (pgt.has("pgtd")) {
					JSONObject trackData = pgt.getJSONObject("pgtd");
					Map<String, Object> progress = new HashMap<>();

					// Each key of pgtd maps to its list of URLs. A value that is not an array
					// throws JSONException out of the whole method, unlike the evt handling below.
					Iterator<String> keys = trackData.keys();
					while (keys.hasNext()){
						String percent = keys.next();
						JSONArray urlArray = trackData.getJSONArray(percent);
						if (urlArray != null) {
							List<String> urls = new ArrayList<>();
							for (int k = 0; k < urlArray.length(); k++){
								urls.add(urlArray.getString(k));
							}
							progress.put(percent, urls);
						}
					}
					adData.setVideoPgtd(progress);
				}
			}

			if (vDtl.has("evt")) {
				JSONObject trackData = vDtl.getJSONObject("evt");
				Map<String, Object> event = new HashMap<>();

				Iterator<String> keys = trackData.keys();
				while (keys.hasNext()){
					String eventName = keys.next();
					List<String> urls = new ArrayList<>();
					// Here a non-array value is caught, and the event still maps to an empty list.
					try {
						JSONArray urlArray = trackData.getJSONArray(eventName);
						if (urlArray != null) {
							for (int k = 0; k < urlArray.length(); k++) {
								urls.add(urlArray.getString(k));
							}
						}
					} catch (Exception e){
						// 非数组时保留空列表
					}
					event.put(eventName, urls);
				}
				adData.setVideoEvt(event);
			}
		}

		return adData;
	}

	/**
	 * Returns null, not an empty list, when there are no platforms. Platforms whose gameId is 0
	 * are skipped in both branches.
	 */
	public static List<ResponseData> getApiResponseData(Context context, AdsList httpAdsList){

		String adType = httpAdsList.getAdType();
        List<ResponseData> apiAdsList = new ArrayList<>();
		List<Platform> platforms = httpAdsList.getPlatform();

		if (null == platforms || platforms.size() < 1) {
            Logger.LogD(adType, "list null");
			return  null;
		}

		if (TextUtils.equals("feeds", adType)){
			for (int i = 0; i < platforms.size(); i++){
				Platform platform = platforms.get(i);
				if (platform.getGameId() == 0)
					continue;
				ResponseData adsItem = getPlatformData(adType, platform);

				apiAdsList.add(adsItem);
			}
			return apiAdsList;
		} else{

			// nextInt needs a positive bound, so at least one platform with a nonzero gameId must
			// have a positive ratio.
			int totalRatio = 0;
			for (int i = 0; i < platforms.size(); i++){
				Platform platform = platforms.get(i);
				if (platform.getGameId() == 0)
					continue;
				totalRatio += platform.getRatio();
			}

            Logger.LogD(adType, " sum : " + totalRatio);

			Random r = new Random();
			int d = r.nextInt(totalRatio);

            Logger.LogD(adType, " d : " + d);

			// 按权重随机选取一个平台
			Platform platform = null;
			// a is a running sum of ratios, and the first platform whose sum exceeds d wins. With
			// ratios 2, 3 and 5 the total is 10; for d = 4 the sums go 2, then 5, so the second
			// platform is chosen.
			int a = 0;
			for (int i = 0; i < platforms.size(); i++){
				platform = platforms.get(i);
				if (platform.getGameId() == 0)
					continue;
				a += platform.getRatio();
				if (d < a)
					break;
			}

			apiAdsList.add(getPlatformData(adType, platform));

			return apiAdsList;
		}

	}

	private static ResponseData getPlatformData(String adType, Platform platform){
		if (null == platform) {
            Logger.LogD(adType, "platform null");
			return null;
		}


		ResponseData ad = new ResponseData();
		// Fields are copied before addImageViewData runs, because it reads img, subImg and icon
		// back from this object.
		ad.setDbtApiResponse(true);
		ad.setAdType(adType);
		ad.setId(platform.getId());
		ad.setGameId(platform.getGameId());
		ad.setPkg(platform.getPkg());
		ad.setImg(platform.getImg());
		ad.setsubImg(platform.getsubImg());
		ad.setIcon(platform.getIcon());
		addImageViewData(ad, adType);
        Logger.LogD(adType, "adtype : " + adType);

		// The close type depends only on adType: "ban" gives 0, "splash" gives 1, and every other
		// type gives 3.
		if (TextUtils.equals("ban", adType)) {
			ad.setCloseType(0);
		}else if (TextUtils.equals("splash", adType)) {
			ad.setCloseType(1);
		}else {
			ad.setCloseType(3);
		}

		// The action type is stored as the string form of getAtt.
		ad.setActionType(platform.getAtt() + "");
		Logger.LogD(adType, "platform.getAtu() : " + platform.getAtu());

		Map<String, Object> action = new HashMap<>();
		action.put("atu", platform.getAtu());
		ad.setUrlAction(action);

		ad.setDownloadPackageName(platform.getPkg());

		ad.setAdDeepLink(platform.getDl());

		return ad;
	}


	/**
	 * The bitmaps are looked up from the paths already set on des; each one is null when its path
	 * is empty or unusable.
	 */
	private static void addImageViewData(ResponseData des, String adType){
		des.setImgView(getApiImage(des.getImg(), adType));
		des.setsubImgView(getApiImage(des.getsubImg(), adType));
		des.setIconView(getApiImage(des.getIcon(), adType));
	}

	private static Bitmap getApiImage(String sorces, String adType){

        Logger.LogD(adType, "doDbtApiImage name : " + sorces);
		if (TextUtils.isEmpty(sorces))
			return null;

		// Only the last path segment is used; for example, "res/ban/logo.png" becomes "logo.png".
		String name = sorces;
		if (sorces.contains("/"))
		{
			String[] arr = sorces.split("/");
			name = arr[arr.length - 1];
		}

		// The suffix test is case-sensitive, so ".PNG" or ".jpeg" names return null.
		if (!name.endsWith(".png") && !name.endsWith(".jpg")) {
            Logger.LogD(adType, "doDbtApiImage name is not png jpg: " + name);
			return null;
		}


		boolean useCh = getAppLanguage();
		// The folder is adType plus the Chinese or English suffix, chosen by the device locale.
		String fileFold = (useCh ? (adType + ComAssetsFile._ZH) : (adType + ComAssetsFile._EN));
		return ComZipFile.getImageFromFilePath(name, ComZipFile
				.getDocumentPath(fileFold, false));
	}

	private static boolean getAppLanguage() {
		String systemLanguage = Locale.getDefault().toString();
		if (TextUtils.isEmpty(systemLanguage))
			return false;

		// Locale strings such as "zh", "zh_CN_#Hans" or "zh_TW" count as Chinese. "zh_SG" and
		// "en_US" do not.
		return "zh".equals(systemLanguage)
				|| systemLanguage.startsWith("zh_CN")
				|| systemLanguage.startsWith("zh_TW")
				|| systemLanguage.startsWith("zh_HK");
	}

}
