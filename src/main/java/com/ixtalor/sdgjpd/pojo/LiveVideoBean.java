/*
 * Holds one live or reservation entry: the real name, program name, flag image, two stream
 * addresses, the current and next broadcast, a live video id and a customer collection id. Every
 * field is a string that starts null, with plain accessors.
 */
package com.ixtalor.sdgjpd.pojo;

//直播,预约对象
public class LiveVideoBean {

	/**
	 * The class does not implement Serializable, so this constant does not affect serialization of
	 * LiveVideoBean.
	 */
	private static final long serialVersionUID = 1L;
	private String realName;
	private String programName;
	private String flagImg;
	private String m3u8;
	private String rtsp;
	private String nowBroadcast;
	private String nextBroadcast;
	private String liveVideoId;
	private String customerCollectionId;
	
	
	public String getProgramName() {
		return programName;
	}
	public void setProgramName(String programName) {
		this.programName = programName;
	}
	public String getFlagImg() {
		return flagImg;
	}
	public void setFlagImg(String flagImg) {
		this.flagImg = flagImg;
	}
	/**
	 * m3u8 and rtsp are separate fields. Nothing here chooses between them; each returns exactly
	 * what its setter stored.
	 */
	public String getM3u8() {
		return m3u8;
	}
	public void setM3u8(String m3u8) {
		this.m3u8 = m3u8;
	}
	public String getRtsp() {
		return rtsp;
	}
	public void setRtsp(String rtsp) {
		this.rtsp = rtsp;
	}
	public String getNowBroadcast() {
		return nowBroadcast;
	}
	public void setNowBroadcast(String nowBroadcast) {
		this.nowBroadcast = nowBroadcast;
	}
	public String getNextBroadcast() {
		return nextBroadcast;
	}
	public void setNextBroadcast(String nextBroadcast) {
		this.nextBroadcast = nextBroadcast;
	}
	public String getRealName() {
		return realName;
	}
	public void setRealName(String realName) {
		this.realName = realName;
	}
	public String getLiveVideoId() {
		return liveVideoId;
	}
	public void setLiveVideoId(String liveVideoId) {
		this.liveVideoId = liveVideoId;
	}
	/**
	 * Stays null until set, so callers must handle a missing collection id.
	 */
	public String getCustomerCollectionId() {
		return customerCollectionId;
	}
	public void setCustomerCollectionId(String customerCollectionId) {
		this.customerCollectionId = customerCollectionId;
	}
	
}
