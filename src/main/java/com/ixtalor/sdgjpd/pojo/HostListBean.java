/*
 * Holds one presenter list entry: an end marker, the presenter's id, name and image, a weibo
 * account, a follower count, a column name string and the latest weibo text, all stored as
 * strings.
 */
package com.ixtalor.sdgjpd.pojo;

/*******************************************************
 * 主持人列表Bean
 ******************************************************/
public class HostListBean {
	//终止标示符
	private String end="false";
	//主持人ID
	private String presenterID;
	//主持人姓名
	private String presenterName;
	//主持人头像
	private String presenterImage;
	//微博账号
	private String weiboAccount;
	//粉丝数
	private String followersCount;
	//栏目列表
	private String columNameList;
	//微博内容
	private String lastWeibo;
	
	/**
	 * Returns the text "false" until setEnd replaces it, so callers compare the string with equals
	 * rather than testing a boolean.
	 */
	public String getEnd() {
		return end;
	}

	public void setEnd(String end) {
		this.end = end;
	}

	public String getPresenterID() {
		return presenterID;
	}

	public void setPresenterID(String presenterID) {
		this.presenterID = presenterID;
	}

	public String getPresenterName() {
		return presenterName;
	}

	public void setPresenterName(String presenterName) {
		this.presenterName = presenterName;
	}

	public String getPresenterImage() {
		return presenterImage;
	}

	public void setPresenterImage(String presenterImage) {
		this.presenterImage = presenterImage;
	}

	public String getWeiboAccount() {
		return weiboAccount;
	}

	public void setWeiboAccount(String weiboAccount) {
		this.weiboAccount = weiboAccount;
	}
	
	/**
	 * The follower count is kept as text and never parsed here.
	 */
	public String getFollowersCount() {
		return followersCount;
	}

	public void setFollowersCount(String followersCount) {
		this.followersCount = followersCount;
	}
	
	/**
	 * Holds a single string, not a list, despite the name.
	 */
	public String getColumNameList() {
		return columNameList;
	}

	public void setColumNameList(String columNameList) {
		this.columNameList = columNameList;
	}

	public String getLastWeibo() {
		return lastWeibo;
	}

	public void setLastWeibo(String lastWeibo) {
		this.lastWeibo = lastWeibo;
	}

}
