/*
 * Carries one featured column's image address, broadcast time, id, name and presenter name as
 * strings, with plain accessors.
 */
package com.ixtalor.sdgjpd.pojo;

/***************************************
 * 精选栏目
 *
 ***************************************/
public class ChoiceCulumnBean {

	private String imgURL;//栏目图片

	private String broadcastTime;//播出时间

	private String columnID;//栏目ID

	private String columnName;//栏目名称

	private String presenterName;//主持人名
	
	

	/**
	 * The getters return the stored reference unchanged. Each field stays null until its setter
	 * runs.
	 */
	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public String getPresenterName() {
		return presenterName;
	}

	public void setPresenterName(String presenterName) {
		this.presenterName = presenterName;
	}

	public String getBroadcastTime() {
		return broadcastTime;
	}

	public void setBroadcastTime(String broadcastTime) {
		this.broadcastTime = broadcastTime;
	}

	public String getColumnID() {
		return columnID;
	}

	public void setColumnID(String columnID) {
		this.columnID = columnID;
	}

	public String getImgURL() {
		return imgURL;
	}

	public void setImgURL(String imgURL) {
		this.imgURL = imgURL;
	}


}
