/*
 * Holds one post of a microblog list for a presenter or channel, with every value kept as a
 * String. end starts as the text "false", not null, while every other field is null until its
 * setter runs. thumbnailPic may hold the text "null" for a post without a picture, so code that
 * tests it must compare the string, not only check for null.
 */
package com.ixtalor.sdgjpd.pojo;

/*******************************************************
 * 微博列表Bean(主持人微博,频道微博)
 ******************************************************/
public class HostWeiboAccountBean {
	//终止标示符
	private String end="false";
	//微博ID
	private String weiboID;
	//微博数据ID
	private String weiboDataID;
	//所属名称
	private String belongName;
	//微博内容
	private String weiboText;
	//发送日期
	private String createdTime;
	//来源
	private String source;
	//缩略图("null"为无图)
	private String thumbnailPic;
	//头像
	private String profileImageURL;
	//粉丝数
	private String followersCount;
	//官方ID
	private String offcialID;

	/**
	 * Returns "false" unless setEnd stored something else. The value is a String, so compare it
	 * with equals.
	 */
	public String getEnd() {
		return end;
	}

	public void setEnd(String end) {
		this.end = end;
	}

	public String getWeiboID() {
		return weiboID;
	}

	public void setWeiboID(String weiboID) {
		this.weiboID = weiboID;
	}

	public String getWeiboDataID() {
		return weiboDataID;
	}

	public void setWeiboDataID(String weiboDataID) {
		this.weiboDataID = weiboDataID;
	}

	public String getBelongName() {
		return belongName;
	}

	public void setBelongName(String belongName) {
		this.belongName = belongName;
	}

	public String getWeiboText() {
		return weiboText;
	}

	public void setWeiboText(String weiboText) {
		this.weiboText = weiboText;
	}

	public String getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(String createdTime) {
		this.createdTime = createdTime;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getThumbnailPic() {
		return thumbnailPic;
	}

	/**
	 * Stores the value as given, including the text "null" for a post with no picture.
	 */
	public void setThumbnailPic(String thumbnailPic) {
		this.thumbnailPic = thumbnailPic;
	}

	public String getProfileImageURL() {
		return profileImageURL;
	}

	public void setProfileImageURL(String profileImageURL) {
		this.profileImageURL = profileImageURL;
	}

	/**
	 * The follower count is text; a caller doing arithmetic must parse it.
	 */
	public String getFollowersCount() {
		return followersCount;
	}

	public void setFollowersCount(String followersCount) {
		this.followersCount = followersCount;
	}

	public String getOffcialID() {
		return offcialID;
	}

	public void setOffcialID(String offcialID) {
		this.offcialID = offcialID;
	}

}
