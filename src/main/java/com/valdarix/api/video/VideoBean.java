/*
 * Holds one video ad's settings as private fields with paired getters and setters, and no method
 * checks, converts or copies a value. Several fields have no accessors in this class, so a caller
 * can only write and read those that do. Fields start as null, or 0 for the int fields, until
 * their setter runs.
 */
package com.valdarix.api.video;

import java.util.Map;

public class VideoBean {
	private String mVideoOccasion;// 固定值：video

	private String mVideoCadRes; // 视频覆盖页视频url

	private String mVideoCadType; // 视频覆盖页素材类型

	private String mVideoCadh; // 视频覆盖页视频高

	private String mVideoCadw; // 视频覆盖页视频宽

	private String mVideoDelivery; // 视频投放形式，2为webview，3 native

	private int mVideoKeep; // 视频可关闭时间

	private int mVideoFormat; // 视频格式：2为mp4视频现象、1为其他格式视频

	private int mVideoVdura; // 视频时长，单位毫秒

	private String mVideoHs; // 视频大小

	private Long mVideoVaildTime; // 视频链接有效期(分钟)

	private String mVideoVurl; // 视频链接

	private String mVideoPbktk; // 打包下跟踪

	private String mVideoPetk;// 详见基本属性跟踪事件

	private String mVideoPbtk;// 点击跟踪

	private String mVideoCvtk;// 版权监控

	private String mVideoMtk;// 视频监测

	private String mVideoPgt;// 视频进度监测

	private String mVideoPgty;// 视频播放进度跟踪

	/**
	 * Typed as a generic map, so callers must cast the values they read from it.
	 */
	private Map<String, Object> mVideoPgtd;// 视频播放进度跟踪参数

	private String mVideoPtk;// 展示跟踪

	private String mVideoDstk;// 下载开始上报

	private String mVideoEfstk;// 下载完成上报

	private String mVideoFstk;// 安装完成跟踪

	private String mVideoStk;// 开始安装跟踪

	private String mVideoUpctk;// 跳过跟踪

	private String mVideoRptk;// 附加跟踪

	private String mVideoLpcstk;// 素材加载开始跟踪

	private String mVideoLpcltk;// 素材加载完成跟踪

	private String mVideoUmtk;// 素材静音点击跟踪

	private String mVideoRstk;// 再来一份跟踪

	private String mVideoEvt; // 视频进度上报

	/**
	 * Sets nothing; every value arrives later through a setter.
	 */
	public VideoBean() {
	}

	public void setVideoOccasion(String videoOccasion) {
		this.mVideoOccasion = videoOccasion;
	}

	public String getVideoOccasion() {
		return mVideoOccasion;
	}

	public void setVideoCadRes(String videoCadRes) {
		this.mVideoCadRes = videoCadRes;
	}

	public String getVideoCadRes() {
		return mVideoCadRes;
	}

	public void setVideoCadType(String videoCadType) {
		this.mVideoCadType = videoCadType;
	}

	public String getVideoCadType() {
		return mVideoCadType;
	}

	public void setVideoCadh(String videoCadh) {
		this.mVideoCadh = videoCadh;
	}

	public String getVideoCadh() {
		return mVideoCadh;
	}

	public void setVideoCadw(String videoCadw) {
		this.mVideoCadw = videoCadw;
	}

	public String getVideoCadw() {
		return mVideoCadw;
	}

	public void setVideoDelivery(String videoDelivery) {
		this.mVideoDelivery = videoDelivery;
	}

	public String getVideoDelivery() {
		return mVideoDelivery;
	}

	public void setVideoKeep(int videoKeep) {
		this.mVideoKeep = videoKeep;
	}

	public int getVideoKeep() {
		return mVideoKeep;
	}

	public void setVideoFormat(int videoFormat) {
		this.mVideoFormat = videoFormat;
	}

	public int getVideoFormat() {
		return mVideoFormat;
	}

	public void setVideoVdura(int videoVdura) {
		this.mVideoVdura = videoVdura;
	}

	public int getVideoVdura() {
		return mVideoVdura;
	}

	public void setVideoHs(String videoHs) {
		this.mVideoHs = videoHs;
	}

	public String getVideoHs() {
		return mVideoHs;
	}

	/**
	 * Takes a boxed Long, while the getter below returns a primitive long, so the stored value is
	 * unboxed on each read.
	 */
	public void setVideoVaildTime(Long videoVaildTime) {
		this.mVideoVaildTime = videoVaildTime;
	}

	public long getVideoVaildTiem() {
		return mVideoVaildTime;
	}

	public void setVideoVurl(String videoVurl) {
		this.mVideoVurl = videoVurl;
	}

	public String getVideoVurl() {
		return mVideoVurl;
	}

	public void setVideoPgty(String videoPgty) {
		this.mVideoPgty = videoPgty;
	}

	public String getVideoPgty() {
		return mVideoPgty;
	}

	/**
	 * Stores the caller's map reference, so later changes to that map are visible through
	 * getVideoPgtd.
	 */
	public void setVideoPgtd(Map<String, Object> videoPgtd) {
		this.mVideoPgtd = videoPgtd;
	}

	public Map<String, Object> getVideoPgtd() {
		return mVideoPgtd;
	}

}
