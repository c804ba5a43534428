package com.ixtalor.sdgjpd.pojo;

/*******************************************************
 * 非月份点播节目Bean
 ******************************************************/
public class VideoNotMonthBean {
	//终止标示符
	private String end="false";
	//节目ID
	private String videoId;
	//节目名称
	private String videoName;
	//播出时间
	private String playTime;
	//所属栏目ID
	private String program;
	//播放地址
	private String videoUrl;
	//栏目是否按月划分
	private String isMonth="";

	public String getEnd() {
		return end;
	}

	public void setEnd(String end) {
		this.end = end;
	}

	public String getVideoId() {
		return videoId;
	}

	public void setVideoId(String videoId) {
		this.videoId = videoId;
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

	public String getProgram() {
		return program;
	}

	public void setProgram(String program) {
		this.program = program;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public String getIsMonth() {
		return isMonth;
	}

	public void setIsMonth(String isMonth) {
		this.isMonth = isMonth;
	}

}
