/*
 * Mutable data holder for one platform entry. It has string fields id, atu, dl, pkg, img, subImg
 * and icon, and int fields gameId, att and ratio, each with a plain getter and setter.
 */
package com.valdarix.api.config.bean;

public class Platform {
	private String			id;
	private int				gameId;
	private String			atu;
	private int				att;
	private String			dl;
	private String			pkg;
	private int				ratio;

	private String			img;
	private String			subImg;

	private String			icon;

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return this.id;
	}

	public void setGameId(int gameId) {
		this.gameId = gameId;
	}

	public int getGameId() {
		return this.gameId;
	}

	public void setPkg(String pkg) {
		this.pkg = pkg;
	}

	public String getPkg() {
		return this.pkg;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getImg() {
		return this.img;
	}

	/**
	 * These accessors keep the lowercase spelling setsubImg and getsubImg, unlike the capitalized
	 * names of the other accessors, so callers and any name-based property mapping must use them
	 * exactly as written.
	 */
	public void setsubImg(String subImg) {
		this.subImg = subImg;
	}

	public String getsubImg() {
		return this.subImg;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getIcon() {
		return this.icon;
	}

	public void setAtu(String atu) {
		this.atu = atu;
	}

	public String getAtu() {
		return atu;
	}

	public void setDl(String dl) {
		this.dl = dl;
	}

	public String getDl() {
		return dl;
	}

	public void setAtt(int att) {
		this.att = att;
	}

	public int getAtt() {
		return att;
	}
	
	public void setRatio(int ratio) {
		this.ratio = ratio;
	}

	public int getRatio() {
		return ratio;
	}

}
