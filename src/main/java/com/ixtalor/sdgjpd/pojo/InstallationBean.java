package com.ixtalor.sdgjpd.pojo;

import java.io.Serializable;

//安装记录返回对象(启动图,升级信息)
public class InstallationBean implements Serializable{
	private static final long serialVersionUID = 1L;
	private String advertisementID;
	private String advertisementUrl;
	private String appName;
	private String verCode;
	private String appDescription;
	private String appUrl;
	
	public String getAdvertisementID() {
		return advertisementID;
	}
	public void setAdvertisementID(String advertisementID) {
		this.advertisementID = advertisementID;
	}
	public String getAdvertisementUrl() {
		return advertisementUrl;
	}
	public void setAdvertisementUrl(String advertisementUrl) {
		this.advertisementUrl = advertisementUrl;
	}
	public String getAppName() {
		return appName;
	}
	public void setAppName(String appName) {
		this.appName = appName;
	}
	public String getVerCode() {
		return verCode;
	}
	public void setVerCode(String verCode) {
		this.verCode = verCode;
	}
	public String getAppDescription() {
		return appDescription;
	}
	public void setAppDescription(String appDescription) {
		this.appDescription = appDescription;
	}
	public String getAppUrl() {
		return appUrl;
	}
	public void setAppUrl(String appUrl) {
		this.appUrl = appUrl;
	}
	
}
