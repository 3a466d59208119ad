package com.valdarix.api.config.bean;

import java.util.List;

/**
 * 自家广告配置（DbtAdsCfg.json 及配置接口的返回）：结果状态、配置版本和各广告类型的资源与平台列表
 */
public class ConfigRootBean {
	private String			status;
	private double			adsVer;
	private List<AdsList>	adsList;

	public String getStatus() {
		return status;
	}

	public double getAdsVer() {
		return adsVer;
	}

	/**
	 * Returned as held, not copied; null until set.
	 */
	public List<AdsList> getAdsList() {
		return adsList;
	}
}
