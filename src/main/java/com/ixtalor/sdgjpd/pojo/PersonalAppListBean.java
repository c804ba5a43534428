package com.ixtalor.sdgjpd.pojo;

/*******************************************************
 * 应用推荐列表Bean
 ******************************************************/
public class PersonalAppListBean {
	//应用名称
	private String programName;
	//应用简介
	private String programContent;
	//应用图标
	private String programImage;
	//下载地址
	private String androidUrl;

	public String getProgramName() {
		return programName;
	}

	public void setProgramName(String programName) {
		this.programName = programName;
	}

	public String getProgramContent() {
		return programContent;
	}

	public void setProgramContent(String programContent) {
		this.programContent = programContent;
	}

	public String getProgramImage() {
		return programImage;
	}

	public void setProgramImage(String programImage) {
		this.programImage = programImage;
	}

	public String getAndroidUrl() {
		return androidUrl;
	}

	public void setAndroidUrl(String androidUrl) {
		this.androidUrl = androidUrl;
	}

}
