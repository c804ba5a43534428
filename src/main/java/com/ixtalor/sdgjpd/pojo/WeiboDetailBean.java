/*
 * Holds one weibo post in detail: data and weibo ids, owning name, text, three picture addresses,
 * official id, follower count, profile image address, creation time and a source name, all as
 * strings. Every field starts null and is written only through its setter.
 */
package com.ixtalor.sdgjpd.pojo;

public class WeiboDetailBean {
	
		private String weiboDataID;

		/**
		 * weiboID is separate from weiboDataID, and each has its own getter and setter.
		 */
		private String weiboID;

		private String belongName;

		private String weiboText;// 微博内容

		private String thumbnailPic;// 缩略图

		private String bmiddlePic;// 原文图片

		private String originalPic;// 原始图片

		private String offcialID;// 官方ID
		private String followersCount;// 关注数

		private String profileImageURL;// 头像

		private String createdTime;// 创建时间

		private String source;

		public String getWeiboDataID() {
			return weiboDataID;
		}

		public void setWeiboDataID(String weiboDataID) {
			this.weiboDataID = weiboDataID;
		}

		public String getWeiboID() {
			return weiboID;
		}

		public void setWeiboID(String weiboID) {
			this.weiboID = weiboID;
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

		/**
		 * Stores the text exactly as given, with no trimming or escaping.
		 */
		public void setWeiboText(String weiboText) {

			this.weiboText = weiboText;
		}

		/**
		 * getSourceName and getSource both read sourceName, which only setSourceName writes.
		 */
		public String getSourceName()
		{
			return sourceName;
		}
		
		public void setSourceName(String sourceName)
		{
			this.sourceName=sourceName;
		}
		/**
		 * Declared after the methods that use it. In Java that still works, and like the other
		 * fields it starts null.
		 */
		private String sourceName;
		
		/**
		 * Returns sourceName, so it always matches getSourceName.
		 */
		public String getSource() {
			
			return sourceName;
		}

		public String getThumbnailPic() {
			return thumbnailPic;
		}

		public void setThumbnailPic(String thumbnailPic) {
			this.thumbnailPic = thumbnailPic;
		}

		public String getBmiddlePic() {
			return bmiddlePic;
		}

		public void setBmiddlePic(String bmiddlePic) {
			this.bmiddlePic = bmiddlePic;
		}

		/**
		 * Only originalPic is kept here in addition to the thumbnail and middle pictures that
		 * OfficialWeiboBean also has.
		 */
		public String getOriginalPic() {
			return originalPic;
		}

		public void setOriginalPic(String originalPic) {
			this.originalPic = originalPic;
		}

		public String getOffcialID() {
			return offcialID;
		}

		/**
		 * The parameter is spelled officalID but it is assigned to the field offcialID, which
		 * getOffcialID returns.
		 */
		public void setOffcialID(String officalID) {
			this.offcialID = officalID;
		}

		public String getFollowersCount() {
			return followersCount;
		}

		public void setFollowersCount(String followersCount) {
			this.followersCount = followersCount;
		}
		
		public String getProfileImageURL() {
			return profileImageURL;
		}

		public void setProfileImageURL(String profileImageURL) {
			this.profileImageURL = profileImageURL;
		}

		/**
		 * The creation time is stored as text and returned unchanged.
		 */
		public String getCreatedTime() {
			return createdTime;
		}

		public void setCreatedTime(String createdTime) {
			this.createdTime = createdTime;
		}
}
