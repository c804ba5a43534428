/*
 * Pairs a column id with its update count for the on-demand page.
 */
package com.ixtalor.sdgjpd.pojo;

/***************************************
 * 点播页左右图图片数Bean
 * 
 *
 ***************************************/

public class UpdateCountBean {
	
	private String columnID;
	/**
	 * Kept as a string, so comparing or adding counts needs parsing first.
	 */
	private String updateCounts;
	public String getColumnID() {
		return columnID;
	}
	public void setColumnID(String columnID) {
		this.columnID = columnID;
	}
	public String getUpdateCounts() {
		return updateCounts;
	}
	public void setUpdateCounts(String updateCounts) {
		this.updateCounts = updateCounts;
	}

}
