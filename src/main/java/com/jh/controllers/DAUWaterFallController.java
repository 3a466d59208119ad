/*
 * Runs a waterfall ad request: it repeatedly picks one ad platform from the zone config, builds
 * its adapter and starts a request, falling through to the next candidate whenever one is
 * throttled, over its count limit, skipped or fails. startRequestAd sets up a single-thread
 * scheduled executor and one ReqAdTask; the task drains a copy of the platform list through
 * getAdpaterRotate, which removes each candidate as it is chosen. The adapter listener either
 * re-executes the same task to try the next platform or, for banners, schedules a refresh that
 * resets the task. Counters in NumUtil are bumped on start, success, show and click; mReqTime
 * throttles per-platform request rate.
 */
package com.jh.controllers;

import android.content.Context;
import android.text.TextUtils;

import com.jh.adapters.DAUAdsAdapter;
import com.jh.adapters.DAUBannerAdapter;
import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUBannerConfig;
import com.jh.configmanager.DAULocalConfig;
import com.jh.utils.DAULogger;
import com.jh.utils.NumUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 瀑布流广告控制器
 */
public abstract class DAUWaterFallController extends DAUBaseController {

	/**
	 * Last allowed request time in milliseconds per platform id, read and updated only by
	 * canReqInter; blocked attempts do not update it.
	 */
	private HashMap<Integer, Long> mReqTime = new HashMap<Integer, Long>();
	/**
	 * When true, banner adapters that report isHighMemoryBanner are skipped during rotation.
	 */
	private boolean isHighMemorySDK = false;

	@Override
	public void init(Context ctx) {
		super.init(ctx);
	}

	public void setHighMemorySDK(boolean isHighMemory) {
		this.isHighMemorySDK = isHighMemory;
	}

	/**
	 * 轮转获取适配器
	 */
	private DAUAdPlatAdpaterConfig getAdpaterRotate(
			List<DAUAdPlatDistribConfig> adPlatDistribConfigs) {
		// Picks one config from the remaining list and resolves it to an adapter class; the chosen
		// config is removed from the list, so repeated calls walk down the waterfall until the
		// list is empty.
		DAULogger.LogDByDebug("getAdpaterRotate adPlatDistribConfigs.size() : "
				+ adPlatDistribConfigs.size());
		DAUAdPlatDistribConfig adPlatDistribConfig = getRotaPlatConfig(adPlatDistribConfigs);
		return getPlatAdapterConfig(adPlatDistribConfigs, adPlatDistribConfig);
	}

	/**
	 * 根据广告配置,获取相应的广告配置适配器信息类
	 * 
	 * @param adPlatDistribConfigs
	 *            广告配置
	 * @return 广告配置适配器信息类
	 */
	private DAUAdPlatAdpaterConfig getPlatAdapterConfig(
			List<DAUAdPlatDistribConfig> adPlatDistribConfigs,
			DAUAdPlatDistribConfig adPlatDistribConfig) {
		DAUAdPlatAdpaterConfig adPlatAdpaterConfig = null;
		// A null pick (empty list) yields null, which run() treats as the end of the rotation.
		if (adPlatDistribConfig != null) {
			Class<?> adpaterClass = this
					.getClassByAdPlatId(adPlatDistribConfig.platId);
			DAULogger.LogDByDebug("getPlatAdapterConfig adPlatDistribConfig.platId : "
					+ adPlatDistribConfig.platId);
			if (adpaterClass != null) {
				adPlatAdpaterConfig = new DAUAdPlatAdpaterConfig(adpaterClass,
						adPlatDistribConfig);
				// Removed even on success so the next rotation step cannot choose the same
				// platform again in this round.
				adPlatDistribConfigs.remove(adPlatDistribConfig);
			} else {
				adPlatDistribConfigs.remove(adPlatDistribConfig);
				// 获取剩余其他平台
				if (adPlatDistribConfigs.size() > 0) {
					DAULogger.LogDByDebug("getPlatAdapterConfig \u9ad8\u4f18\u5148\u7ea7\u9002\u914d\u5668\u65e0\u6cd5\u521b\u5efa, \u5faa\u73af\u5230\u6b21\u4f18\u5148\u7ea7");
					// Recursion shrinks the list by one each time, so it stops once no platform id
					// maps to an adapter class.
					adPlatAdpaterConfig = getAdpaterRotate(adPlatDistribConfigs);
				}
			}
		}
		return adPlatAdpaterConfig;
	}

	/**
	 * 轮转获取广告配置
	 */
	private DAUAdPlatDistribConfig getRotaPlatConfig(
			List<DAUAdPlatDistribConfig> adPlatDistribConfigs) {
		// Selection keeps only the configs sharing the smallest priority value, then draws among
		// them weighted by percent times 100.
		if (adPlatDistribConfigs == null || adPlatDistribConfigs.size() == 0) {
			return null;
		}
		DAUAdPlatDistribConfig adPlatDistribConfig = null;
		if (adPlatDistribConfigs.size() == 1) {
			return adPlatDistribConfigs.get(0);
		} else if (adPlatDistribConfigs.size() > 1) {
			int currentPri = adPlatDistribConfigs.get(0).priority;
			int currentRandom = 0;
			List<DAUAdPlatDistribConfig> lists = new ArrayList<DAUAdPlatDistribConfig>();
			lists.add(adPlatDistribConfigs.get(0));
			// Weights are whole numbers: percent 0.35 becomes 35, and any fraction below 0.01 is
			// truncated away.
			currentRandom = new Double(
					adPlatDistribConfigs.get(0).percent * 100).intValue();
			;
			for (int iIndex = 1; iIndex < adPlatDistribConfigs.size(); iIndex++) {
				int temPriority = adPlatDistribConfigs.get(iIndex).priority;
				// A smaller priority number wins, so this resets the candidate group and its
				// weight total.
				if (temPriority < currentPri) {
					lists.clear();
					lists.add(adPlatDistribConfigs.get(iIndex));
					currentPri = temPriority;
					currentRandom = new Double(
							adPlatDistribConfigs.get(iIndex).percent * 100)
							.intValue();
					;
				} else if (temPriority == currentPri) {
					lists.add(adPlatDistribConfigs.get(iIndex));
					currentRandom += new Double(
							adPlatDistribConfigs.get(iIndex).percent * 100)
							.intValue();
				}
			}

			if (lists.size() == 1) {
				adPlatDistribConfig = lists.get(0);
			} else if (lists.size() > 1) {
				Random r = new Random();
				// Example: A (priority 1, percent 0.3), B (priority 1, percent 0.7), C (priority
				// 2) gives lists [A, B] and total 100; a draw of 0 to 29 picks A, 30 to 99 picks
				// B, and C is never chosen while A or B remain.
				int icurrent = r.nextInt(currentRandom);
				currentRandom = 0;
				for (int iIndex = 0; iIndex < lists.size(); iIndex++) {
					DAUAdPlatDistribConfig tempConfig = lists.get(iIndex);
					currentRandom += new Double(tempConfig.percent * 100)
							.intValue();
					if (icurrent < currentRandom) {
						adPlatDistribConfig = tempConfig;
						break;
					}
				}
			}
			lists.clear();
		}
		return adPlatDistribConfig;
	}

	/**
	 * Request count handed to every adapter's handle call for this waterfall.
	 */
	private int nativeReqCount;
	/**
	 * Single-thread executor that runs the task for immediate retries and delayed refreshes;
	 * replaced on each startRequestAd.
	 */
	ScheduledExecutorService reqTimer;
	ReqAdTask task;

	/**
	 * 开始轮转请求广告
	 */
	public void startRequestAd(int reqCount) {
		this.nativeReqCount = reqCount;
		if (adapters == null || adapters.size() == 0) {
			DAULogger.LogDByDebug("\u65e0\u9002\u914d\u5668");
			this.notifyReceiveAdFailed("\u65e0\u9002\u914d\u5668");
			return;
		}
		if (config == null) {
			return;
		}

		// shutdownNow drops any refresh still scheduled from an earlier round before a fresh
		// executor is made.
		if (reqTimer != null) {
			reqTimer.shutdownNow();
			reqTimer = null;
		}
		reqTimer = Executors.newScheduledThreadPool(1);

		if (task != null) {
			task = null;
		}

		// The listener callbacks re-execute this same task instance, so its remaining list and
		// counters carry across attempts within a round.
		task = new ReqAdTask();
		task.setReqCount(reqCount);

		reqTimer.execute(task);
	}

	/**
	 * One waterfall round: remaining candidates, the overall deadline and the per-adapter skip
	 * timeout, all rebuilt by setDefault.
	 */
	class ReqAdTask implements Runnable {
		List<DAUAdPlatDistribConfig> adPlatDistribConfigs;
		int iReqOutTime;
		int skipOutTime;
		int reqTime = 0;
		long timeStart = -1;
		private int reqCount;

		public ReqAdTask() {
			setDefault();
		}

		/**
		 * Copies the configured list so removals during rotation never touch config; setDefault is
		 * also called before each banner refresh to restart a full round.
		 */
		private void setDefault() {
			adPlatDistribConfigs = Collections
					.synchronizedList(new ArrayList<DAUAdPlatDistribConfig>(
							config.adPlatDistribConfigs));
			// Config times are seconds: reqOutTime 9.0 becomes 9000 ms and skipOutTime 3.0 becomes
			// 3000 ms.
			iReqOutTime = new Double(config.reqOutTime * 1000).intValue();
			skipOutTime = new Double(config.skipOutTime * 1000).intValue();
			// A skip timeout longer than the overall deadline is treated as bad config and
			// replaced by the fixed 9000/3000 ms pair.
			if (skipOutTime > iReqOutTime) {
				DAULogger.LogDByDebug("\u670d\u52a1\u5668\u914d\u7f6e\u5f02\u5e38");
				iReqOutTime = 9000;
				skipOutTime = 3000;
			}
			reqTime = 0;
		}

		public void setReqCount(int reqCount) {
			this.reqCount = reqCount;
		}

		@Override
		public void run() {

			// Until the first adapter is created in a round, reqTime stays 0 and each run restarts
			// the clock.
			if (reqTime == 0) {
				timeStart = System.currentTimeMillis();
			}

			DAUAdPlatAdpaterConfig adPlatAdpaterConfig = getAdpaterRotate(adPlatDistribConfigs);

			long currentTime = System.currentTimeMillis();
			// The overall deadline counts from the round start, across all retries; once past it
			// the round ends even if candidates remain.
			boolean isReqOutTime = (currentTime - timeStart) > iReqOutTime;
			if (isReqOutTime) {
				reportReqOutAdFail();
				adPlatAdpaterConfig = null;
			}

			if (adPlatAdpaterConfig == null) {
				DAULogger.LogDByDebug("\u65e0\u9002\u914d\u5668, \u8df3\u51fa\u5faa\u73af");
				// Interstitial zones are excluded from rotation request and failure reporting.
				if (config.adzType != DAULocalConfig.ADS_TYPE_INTERS) {
					reportRotaRequestAd();// 无适配器就结束的时候也算一次请求
					reportRotaRequestAdFail();// 无适配器就结束的时候也算一次请求失败
				}
				notifyReceiveAdFailed("No Ad Loaded \u8bf7\u6c42\u8d85\u65f6");
				DAULogger
						.LogDByDebug("\u65e0\u9002\u914d\u5668, \u8df3\u51fa\u5faa\u73af config.adzType : "
								+ config.adzType);
				// Only banner zones schedule another round after failing; other zone types stop
				// here.
				int refreshTime = 0;
				// adzType 0 为横幅广告
				if (config.adzType == DAULocalConfig.ADS_TYPE_BANNER) {
					refreshTime = new Double(
							((DAUBannerConfig) config).banRefreshTime * 1000)
							.intValue();
					DAULogger.LogDByDebug("run refreshTime : " + refreshTime);
					setRequestFailAd(refreshTime);
				}
				return;
			}
			// The candidate is already removed from the list, so calling run() again directly
			// moves to the next one on the same thread.
			if (!canReqInter(adPlatAdpaterConfig.adPlatConfig)) {
				DAULogger.LogDByDebug("\u8bf7\u6c42\u95f4\u9694\u4e0d\u8db3\uff0c\u8f6e\u8f6c\u5230\u6b21\u4f18\u5148\u7ea7\u5e7f\u544a");
				run();
				return;
			}
			boolean bMax = NumUtil.getInstance().canReqMaxNum(adPlatAdpaterConfig.adPlatConfig, config.adzType);

			if (!bMax) {
				DAULogger.LogDByDebug("\u8bf7\u6c42or\u8fd4\u56deor\u5c55\u793aor\u70b9\u51fb\uff0c\u8d85\u8fc7\u4e0a\u7ebf\uff0c\u8f6e\u8f6c\u5230\u6b21\u4f18\u5148\u7ea7\u5e7f\u544a");
				run();
				return;
			}

			final DAUAdsAdapter adsdapter = newDAUAdsdapter(
					adPlatAdpaterConfig.adpaterClass,
					adPlatAdpaterConfig.adPlatConfig);
			// Each adapter gets at least skipOutTime: an adapter value of 2000 with skipOutTime
			// 3000 becomes 3000.
			int rotaTimeOut = adsdapter.getRotaTimeOut();
			rotaTimeOut = rotaTimeOut > skipOutTime ? rotaTimeOut : skipOutTime;
			adsdapter.setReqOutTime(rotaTimeOut);

			// Incremented before the high-memory check, so a skipped high-memory adapter still
			// counts and the round clock is no longer reset.
			reqTime += 1;
			DAULogger.LogDByDebug(String.format("\u5f00\u59cb\u67e5\u8be2\u7b2c%s\u6b21", reqTime));
			boolean isHighMemory = isHighMemory(adsdapter);
			if (isHighMemory) {
				DAULogger.LogDByDebug("\u8be5\u5e73\u53f0\u8bf7\u6c42\u6d88\u8017cpu\u5bfc\u81f4\u6e38\u620f\u5361\u987f\uff0c\u8df3\u8fc7\u6b64\u5e73\u53f0\uff0c\u8f6e\u8f6c\u5230\u6b21\u4f18\u5148\u7ea7\u5e7f\u544a");
				run();
				return;
			}
			setReqListener(adPlatAdpaterConfig, adsdapter);

			// A true result means the request started and its outcome arrives later through the
			// listener; false falls through to the next candidate at once.
			boolean isStarted = adsdapter.handle(reqCount);
			if (isStarted) {
				// Counting happens only when a limit string is set and is not all zeros; start
				// events use suffix 0, for example zone type 0 and platform 101 give "0_101_0".
				if (adPlatAdpaterConfig.adPlatConfig.timesLimit != null
						&& !TextUtils.equals(
								adPlatAdpaterConfig.adPlatConfig.timesLimit,
								"0,0,0,0")) {
					NumUtil.getInstance()
							.setNumCount(
									config.adzType + "_"
											+ adPlatAdpaterConfig.adPlatConfig.platId
											+ "_0");
				}
				// Zone-wide counters use the adzId with an "all" segment, for example "0_5_all_0".
				if (config.timesLimit != null
						&& !TextUtils.equals(config.timesLimit, "0,0,0,0")) {
					NumUtil.getInstance().setNumCount(
							config.adzType + "_" + config.adzId + "_all_0");
				}
			} else {
				DAULogger.LogDByDebug("\u9ad8\u4f18\u5148\u7ea7\u542f\u52a8\u5931\u8d25\uff0c\u8f6e\u8f6c\u5230\u6b21\u4f18\u5148\u7ea7\u5e7f\u544a");
				run();
				return;
			}
		}

		private void setReqListener(
				final DAUAdPlatAdpaterConfig adPlatAdpaterConfig,
				final DAUAdsAdapter adsdapter) {
			adsdapter
					.setReaAdListener(new DAUAdsAdapter.ReaAdListener() {
					@Override
					public void ReqCallBack(Boolean isSuccss) {
						// Success is counted with suffix 1 and, for banner adapters, schedules the
						// next refresh round.
						if (isSuccss) {
							if (config.adzType != DAULocalConfig.ADS_TYPE_INTERS) {
								reportRotaRequestAd();// 广告请求成功后算一次请求
							}

							if (adPlatAdpaterConfig.adPlatConfig.timesLimit != null && !TextUtils.equals(adPlatAdpaterConfig.adPlatConfig.timesLimit, "0,0,0,0")) {
							   NumUtil.getInstance().setNumCount(config.adzType + "_" + adPlatAdpaterConfig.adPlatConfig.platId + "_1");
							}
							
							if (config.timesLimit != null && !TextUtils.equals(config.timesLimit, "0,0,0,0")) {
								NumUtil.getInstance().setNumCount(config.adzType + "_" + config.adzId + "_all_1");
							}
							
							setRequestRefreshAd(adsdapter);
						} else {
							// Records the banner failure delay first so setRequestFailAd can use
							// it if this failure ends the round.
							setRequestFailAdTime(adsdapter);
							// 高优先级请求广告失败
							if (adPlatDistribConfigs.size() == 0) {
								if (adPlatDistribConfigs.size() == 0) {
									DAULogger.LogDByDebug("\u9002\u914d\u5668\u5168\u90e8\u8f6e\u8f6c\u5b8c\uff0c\u9000\u51fa\u8f6e\u8f6c");
								} else {
									DAULogger.LogDByDebug("\u603b\u65f6\u957f\u8d85\u65f6\uff0c\u9000\u51fa\u8f6e\u8f6c");
								}
								if (config.adzType != DAULocalConfig.ADS_TYPE_INTERS) {
									reportRotaRequestAd();// 轮转结束的时候也算一次请求
									reportRotaRequestAdFail();// 轮转结束的时候也算一次请求失败
								}

								notifyReceiveAdFailed("No Ad Loaded \u8bf7\u6c42\u8d85\u65f6");
								if (config.adzType == DAULocalConfig.ADS_TYPE_BANNER) {
									int refreshTime = new Double(
											((DAUBannerConfig) config).banRefreshTime * 1000)
											.intValue();
									DAULogger.LogDByDebug("else refreshTime : "
											+ refreshTime);
									setRequestFailAd(refreshTime);
								}
							} else {
								DAULogger.LogDByDebug("\u9ad8\u4f18\u5148\u7ea7\u8bf7\u6c42\u5931\u8d25\u6216\u8005\u8d85\u65f6\uff0c\u8f6e\u8f6c\u5230\u6b21\u4f18\u5148\u7ea7\u5e7f\u544a");
								// Re-executing the task on the timer thread continues the
								// waterfall with the next remaining candidate; nothing runs if the
								// executor was shut down by a newer startRequestAd.
								if (reqTimer != null && !reqTimer.isShutdown()
										&& task != null) {
									reqTimer.execute(task);
								}

							}
						}
					}

					@Override
					public void ShowCallBack() {
						
						// Shows count with suffix 2 under the same limit checks used for start and
						// success.
						if (adPlatAdpaterConfig.adPlatConfig.timesLimit != null
								&& !TextUtils.equals(
										adPlatAdpaterConfig.adPlatConfig.timesLimit,
										"0,0,0,0")) {
							NumUtil.getInstance()
									.setNumCount(
											config.adzType
													+ "_"
													+ adPlatAdpaterConfig.adPlatConfig.platId
													+ "_" + 2);
						}
						
						if (config.timesLimit != null
								&& !TextUtils.equals(config.timesLimit,
										"0,0,0,0")) {
							NumUtil.getInstance().setNumCount(
									config.adzType + "_" + config.adzId
											+ "_all_" + 2);
						}

					}

					@Override
					public void ClickCallBack() {
						
						// Clicks count with suffix 3, per platform and per zone.
						if (adPlatAdpaterConfig.adPlatConfig.timesLimit != null
								&& !TextUtils.equals(
										adPlatAdpaterConfig.adPlatConfig.timesLimit,
										"0,0,0,0")) {
							NumUtil.getInstance()
									.setNumCount(
											config.adzType
													+ "_"
													+ adPlatAdpaterConfig.adPlatConfig.platId
													+ "_" + 3);
						}
						
						if (config.timesLimit != null
								&& !TextUtils.equals(config.timesLimit,
										"0,0,0,0")) {
							NumUtil.getInstance().setNumCount(
									config.adzType + "_" + config.adzId
											+ "_all_" + 3);
						}

					}
				});
		}
	}

	/**
	 * 判断当前平台是否高内存消耗
	 */
	private boolean isHighMemory(DAUAdsAdapter adsdapter) {
		// Only banner adapters can be flagged; any other adapter type is never skipped here.
		if (!isHighMemorySDK) {
			return false;
		}
		if (adsdapter != null && adsdapter instanceof DAUBannerAdapter) {
			return ((DAUBannerAdapter) adsdapter).isHighMemoryBanner();
		}
		return false;
	}

	/**
	 * Returns true and stamps the time when the platform has no interval (reqInter below 1.0) or
	 * has never been requested; otherwise allows it only after reqInter seconds, for example
	 * reqInter 5 needs more than 5000 ms since the last allowed request.
	 */
	public boolean canReqInter(DAUAdPlatDistribConfig config) {
		boolean canReq = false;
		int platId = config.platId;
		double reqInter = config.reqInter;
		// 不限制请求
		if (reqInter < 1.0) {
			mReqTime.put(platId, System.currentTimeMillis());
			canReq = true;
			return canReq;
		}
		boolean isContainID = mReqTime.containsKey(platId);
		if (isContainID) {
			long lastReqTime = mReqTime.get(platId);
			long currenttime = System.currentTimeMillis();
			DAULogger.LogDByDebug("canReqInter reqInter : " + reqInter);
			if ((currenttime - lastReqTime) > (reqInter * 1000)) {
				mReqTime.put(platId, currenttime);
				canReq = true;
			} else {
				canReq = false;
			}
		} else {
			mReqTime.put(platId, System.currentTimeMillis());
			return true;
		}
		return canReq;
	}

	/**
	 * 设置可以刷新的广告定时器
	 */
	private void setRequestRefreshAd(DAUAdsAdapter adsdapter) {
		// Refresh delays of 600000 ms or more schedule nothing, so the banner stays until another
		// startRequestAd.
		if (adsdapter != null && adsdapter instanceof DAUBannerAdapter) {
			int refreshtime = getRefreshTime(adsdapter);
			DAULogger.LogDByDebug("setRequestRefreshAd refreshtime \uff1a "
					+ refreshtime);
			if (refreshtime < 600000) {
				requestRefreshAd(refreshtime);
			}
		}
	}

	/**
	 * Resets the task to a full round before scheduling, so the refresh starts again from the
	 * top-priority platforms with a new deadline.
	 */
	private void requestRefreshAd(int refreshTime) {
		if (reqTimer == null || reqTimer.isShutdown() || task == null) {
			return;
		}
		task.setDefault();
		reqTimer.schedule(task, refreshTime, TimeUnit.MILLISECONDS);
	}

	/**
	 * Non-banner adapters give 0; setRequestRefreshAd only calls this for banners.
	 */
	private int getRefreshTime(DAUAdsAdapter adsdapter) {
		if (adsdapter instanceof DAUBannerAdapter) {
			return ((DAUBannerAdapter) adsdapter).getBannerRefreshTime();
		} else {
			return 0;
		}
	}

	/**
	 * Last failure delay reported by a banner adapter, in ms; it persists across rounds until
	 * another banner failure overwrites it.
	 */
	private int bannerFailRefreshTime;

	/**
	 * 设置广告加载失败时间
	 */
	private void setRequestFailAdTime(DAUAdsAdapter adsdapter) {
		if (adsdapter != null && adsdapter instanceof DAUBannerAdapter) {
			bannerFailRefreshTime = ((DAUBannerAdapter) adsdapter)
					.getBannerFailTime();

			DAULogger.LogDByDebug("setRequestFailAdTime bannerFailRefreshTime \uff1a "
					+ bannerFailRefreshTime);
		}
	}

	/**
	 * 设置加载失败后的广告刷新定时器
	 * 
	 * @param needTime
	 *            config 配置的广告时间
	 */
	private void setRequestFailAd(int needTime) {
		// Uses the longer of the two delays: a stored 15000 ms failure time with a 30000 ms
		// configured refresh gives 30000 ms.
		int refreshtime = (bannerFailRefreshTime > needTime) ? bannerFailRefreshTime
				: needTime;

		requestRefreshAd(refreshtime);
	}

	/**
	 * Subclasses build the concrete adapter for the chosen class and platform config; the result
	 * must not be null, since run() uses it directly.
	 */
	protected abstract DAUAdsAdapter newDAUAdsdapter(
			Class<?> adpaterClass, DAUAdPlatDistribConfig adPlatConfig);

	/**
	 * Called on every round that ends without an ad, whether from an empty list, the overall
	 * deadline or no adapters.
	 */
	protected abstract void notifyReceiveAdFailed(String msg);

	/**
	 * Pairs a resolved adapter class with the platform config it was chosen from, so run() can
	 * build the adapter and apply that platform's limits.
	 */
	class DAUAdPlatAdpaterConfig {
		Class<?> adpaterClass;
		DAUAdPlatDistribConfig adPlatConfig;

		public Class<?> getAdpaterClass() {
			return adpaterClass;
		}

		public void setAdpaterClass(Class<?> adpaterClass) {
			this.adpaterClass = adpaterClass;
		}

		public DAUAdPlatDistribConfig getAdPlatConfig() {
			return adPlatConfig;
		}

		public void setAdPlatConfig(DAUAdPlatDistribConfig adPlatConfig) {
			this.adPlatConfig = adPlatConfig;
		}

		public DAUAdPlatAdpaterConfig(Class<?> adpaterClass,
				DAUAdPlatDistribConfig adPlatDistribConfig) {
			super();
			this.adpaterClass = adpaterClass;
			this.adPlatConfig = adPlatDistribConfig;
		}
	}

}
