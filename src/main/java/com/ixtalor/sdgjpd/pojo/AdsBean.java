/*
 * Holds one on-demand carousel advertisement as plain strings: id, name, address, position, target
 * address, target type and a display limit. The getters and setters store and return the values
 * unchanged, with no checks. It is Serializable, so beans can be passed in serialized form.
 */
package com.ixtalor.sdgjpd.pojo;

import java.io.Serializable;

//点播轮播图
public class AdsBean implements Serializable{
	/**
	 * A fixed version of 1L keeps the serialized form matching while this class's fields stay the
	 * same.
	 */
	private static final long serialVersionUID = 1L;
	private String advertisementId;
	private String advName;
	private String adveUrl;
	private String positions;
	private String targetUrl;
	private String targetType;
	private String showTypeLimit;


	
	
	public String getTargetUrl() {
		return targetUrl;
	}
	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}
	public String getTargetType() {
		return targetType;
	}
	public void setTargetType(String targetType) {
		this.targetType = targetType;
	}
	public String getShowTypeLimit() {
		return showTypeLimit;
	}
	public void setShowTypeLimit(String showTypeLimit) {
		this.showTypeLimit = showTypeLimit;
	}
	public String getAdvertisementId() {
		return advertisementId;
	}
	public void setAdvertisementId(String advertisementId) {
		this.advertisementId = advertisementId;
	}
	public String getAdvName() {
		return advName;
	}
	public void setAdvName(String advName) {
		this.advName = advName;
	}
	public String getAdveUrl() {
		return adveUrl;
	}
	public void setAdveUrl(String adveUrl) {
		this.adveUrl = adveUrl;
	}
	public String getPositions() {
		return positions;
	}
	public void setPositions(String positions) {
		this.positions = positions;
	}
	
	
	
}
