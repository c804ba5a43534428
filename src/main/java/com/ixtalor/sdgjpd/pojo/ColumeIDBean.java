/*
 * Holds one column's detail: its hosts as a list of names, its id, name, play time, weibo account,
 * image address, description and a string flag for month grouping. It can be filled through the
 * all-fields constructor or field by field through setters.
 */
package com.ixtalor.sdgjpd.pojo;

import java.util.ArrayList;
import java.util.List;

/*******************************************************
 * 栏目详情bean
 ******************************************************/
public class ColumeIDBean {

	// 主持人姓名
	private List<String> host = new ArrayList<String>();
	// 栏目id
	private String columnID;
	// 栏目名称
	private String columnName;
	// 播放时间
	private String playTime;
	// 微博账号
	private String weiboAccount;
	// 图片路径
	private String imgURL;
	// 栏目是否按月划分
	private String isMonth;
	// 栏目描述
	private String description;

	/**
	 * host starts as an empty ArrayList and every other field starts null.
	 */
	public ColumeIDBean() {

	}

	/**
	 * Assigns the given host list directly, replacing the empty default, so passing null leaves
	 * host null.
	 */
	public ColumeIDBean(String columnID, String columnName, String playTime,
			String weiboAccount, String imgURL, String isMonth,
			String description, List<String> host) {
		this.columnID = columnID;
		this.columnName = columnName;
		this.playTime = playTime;
		this.weiboAccount = weiboAccount;
		this.imgURL = imgURL;
		this.isMonth = isMonth;
		this.description = description;
		this.host = host;
	}

	/**
	 * Returns the live list, so a caller that adds to it changes this bean.
	 */
	public List<String> getHost() {
		return host;
	}

	public void setHost(List<String> host) {
		this.host = host;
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

	public String getPlayTime() {
		return playTime;
	}

	public void setPlayTime(String playTime) {
		this.playTime = playTime;
	}

	public String getWeiboAccount() {
		return weiboAccount;
	}

	public void setWeiboAccount(String weiboAccount) {
		this.weiboAccount = weiboAccount;
	}

	public String getImgURL() {
		return imgURL;
	}

	public void setImgURL(String imgURL) {
		this.imgURL = imgURL;
	}

	/**
	 * isMonth is kept as a string and is never interpreted here, so callers must compare its text
	 * themselves.
	 */
	public String getIsMonth() {
		return isMonth;
	}

	public void setIsMonth(String isMonth) {
		this.isMonth = isMonth;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
