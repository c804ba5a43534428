/*
 * Holds one reservation's broadcast id, name and time as plain strings.
 */
package com.ixtalor.sdgjpd.pojo;

public class OrderBean {


private String broadcastID;//播出ID
	
	private String broadcastName;
	
	private String broadcastTime;

	public String getBroadcastID() {
		return broadcastID;
	}

	public void setBroadcastID(String broadcastID) {
		this.broadcastID = broadcastID;
	}

	public String getBroadcastName() {
		return broadcastName;
	}

	public void setBroadcastName(String broadcastName) {
		this.broadcastName = broadcastName;
	}

	/**
	 * The time is returned unparsed and in the form its setter was given.
	 */
	public String getBroadcastTime() {
		return broadcastTime;
	}

	public void setBroadcastTime(String broadcastTime) {
		this.broadcastTime = broadcastTime;
	}

	
	
	
}
