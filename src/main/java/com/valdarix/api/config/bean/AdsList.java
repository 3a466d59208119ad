/*
 * Plain data holder for one ad type's settings: a type string, a resource version, two resource
 * URL strings and a list of Platform entries.
 */
package com.valdarix.api.config.bean;

import java.util.ArrayList;
import java.util.List;

public class AdsList {
	/**
	 * Starts as an empty ArrayList, so getPlatform returns a list until setPlatform stores another
	 * reference. The list itself is handed out and stored, not copied, so callers' changes affect
	 * this object.
	 */
	private List<Platform>			list	= new ArrayList<Platform>();
	private String					type;
	private double					resVer;
	private String					resUrlCn;
	private String					resUrlEn;

	
	public void setAdType(String type) {
		this.type = type;
	}

	public String getAdType() {
		return this.type;
	}
	
	public void setResVer(double resVer) {
		this.resVer = resVer;
	}

	public double getResVer() {
		return this.resVer;
	}
	
	public void setResUrlCn(String resUrlCn) {
		this.resUrlCn = resUrlCn;
	}

	public String getResUrlCn() {
		return this.resUrlCn;
	}

	public void setResUrlEn(String resUrlEn) {
		this.resUrlEn = resUrlEn;
	}

	public String getResUrlEn() {
		return this.resUrlEn;
	}

	public void setPlatform(List<Platform> list) {
		this.list = list;
	}

	public List<Platform> getPlatform() {
		return list;
	}
}
