package com.ixtalor.sdgjpd.pojo;

import java.io.Serializable;

/*******************************************************
 * 点播节目Bean
 ******************************************************/
public class VideoBean implements Serializable{
	private static final long serialVersionUID = 1L;
	//终止标示符
	private String end="false";
	//节目ID
	private String videoID;
	//节目名称
	private String videoName;
	//播出时间
	private String playTime;
	//播放地址
	private String videoUrl;
	//栏目ID
	private String columnID;
	//栏目名称
	private String columnName;
	//节目图片
	private String videoImage;
	//栏目是否按月划分("1"为按月)
	private String isMonth="";

	public String getEnd() {
		return end;
	}

	public void setEnd(String end) {
		this.end = end;
	}

	public String getVideoID() {
		return videoID;
	}

	public void setVideoID(String videoID) {
		this.videoID = videoID;
	}

	public String getVideoName() {
		return videoName;
	}

	public void setVideoName(String videoName) {
		this.videoName = videoName;
	}

	public String getPlayTime() {
		return playTime;
	}

	public void setPlayTime(String playTime) {
		this.playTime = playTime;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public String getColumnID() {
		return columnID;
	}

	public void setColumnID(String columnID) {
		this.columnID = columnID;
	}

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public String getVideoImage() {
		return videoImage;
	}

	public void setVideoImage(String videoImage) {
		this.videoImage = videoImage;
	}

	public String getIsMonth() {
		return isMonth;
	}

	public void setIsMonth(String isMonth) {
		this.isMonth = isMonth;
	}

}
