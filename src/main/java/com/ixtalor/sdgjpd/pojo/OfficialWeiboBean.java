/*
 * Holds one official weibo entry: the end marker, id, owning name, two picture addresses, follower
 * count, latest text, creation time and profile image address, all as strings with plain
 * accessors.
 */
package com.ixtalor.sdgjpd.pojo;

/*******************************************************
 * 官方微博Bean
 ******************************************************/
public class OfficialWeiboBean {
	
	//官方微博数据对象
	//终止标示符
		private String end="false";
		//栏目ID
		private String offcialID;
		//栏目名称
		private String belongName;
		//缩略图
		private String thumbnailPic;
		//原文图片
		private String bmiddlePic;
		//栏目粉丝数
		private String followersCount;
		//最后更新内容
		private String lastWeibo;
		//发送日期
		private String createdTime;
		//头像
		private String profileImageURL;

		/**
		 * Returns the text "false" unless setEnd has replaced it, so the end marker must be
		 * compared as a string.
		 */
		public String getEnd() {
			return end;
		}

		public void setEnd(String end) {
			this.end = end;
		}

		public String getBelongName() {
			return belongName;
		}

		public void setBelongName(String belongName) {
			this.belongName = belongName;
		}

		/**
		 * The field name is spelled offcialID, and the accessors keep that spelling.
		 */
		public String getOffcialID() {
			return offcialID;
		}

		public void setOffcialID(String offcialID) {
			this.offcialID = offcialID;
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
		 * The follower count is kept as text, so any sorting or arithmetic needs parsing first.
		 */
		public String getFollowersCount() {
			return followersCount;
		}

		public void setFollowersCount(String followersCount) {
			this.followersCount = followersCount;
		}
		
		public String getLastWeibo() {
			return lastWeibo;
		}

		public void setLastWeibo(String lastWeibo) {
			this.lastWeibo = lastWeibo;
		}
		
		/**
		 * The creation time is stored exactly as given, with no parsing or format check.
		 */
		public String getCreatedTime() {
			return createdTime;
		}

		public void setCreatedTime(String createdTime) {
			this.createdTime = createdTime;
		}

		public String getProfileImageURL() {
			return profileImageURL;
		}

		public void setProfileImageURL(String profileImageURL) {
			this.profileImageURL = profileImageURL;
		}

}
