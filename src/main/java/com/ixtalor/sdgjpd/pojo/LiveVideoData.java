/*
 * Records one saved live reservation: the video name and id, the broadcast id and name, a play
 * time range, a now-playing flag and an order status, all as strings.
 */
package com.ixtalor.sdgjpd.pojo;

//直播预约保存对象
public class LiveVideoData {

	private String LiveVideoName;//视屏名称
	private String LiveVideoID;   //视屏ID
	private String BroadcastID;
	private String playTime;      //播放时间段
	private String BroadcastName;
	private String isNowPlay;	   //是否正播
	private String orderStatus;   //预约状态
	
	
	public String getLiveVideoName() {
		return LiveVideoName;
	}
	/**
	 * The parameter starts lowercase while the field starts uppercase, so the plain assignment
	 * writes the field without needing this.
	 */
	public void setLiveVideoName(String liveVideoName) {
		LiveVideoName = liveVideoName;
	}
	public String getLiveVideoID() {
		return LiveVideoID;
	}
	public void setLiveVideoID(String liveVideoID) {
		LiveVideoID = liveVideoID;
	}
	public String getBroadcastID() {
		return BroadcastID;
	}
	public void setBroadcastID(String broadcastID) {
		BroadcastID = broadcastID;
	}
	public String getPlayTime() {
		return playTime;
	}
	public void setPlayTime(String playTime) {
		this.playTime = playTime;
	}
	public String getBroadcastName() {
		return BroadcastName;
	}
	public void setBroadcastName(String broadcastName) {
		BroadcastName = broadcastName;
	}
	/**
	 * isNowPlay and orderStatus are strings, not booleans or enums, and are not checked here.
	 */
	public String getIsNowPlay() {
		return isNowPlay;
	}
	public void setIsNowPlay(String isNowPlay) {
		this.isNowPlay = isNowPlay;
	}
	public String getOrderStatus() {
		return orderStatus;
	}
	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}
}
