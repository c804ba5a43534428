/*
 * Records whether an official weibo is followed.
 */
package com.ixtalor.sdgjpd.pojo;

/*****
 *  官方微博是否关注判断bean
 *
 ***********************************/

public class SinaGuanzhu {
		/**
		 * Public, so it can be set directly or through the setter, and it is false until set.
		 */
		public boolean followed_by;

		public boolean isFollowed_by() {
			return followed_by;
		}

		public void setFollowed_by(boolean followed_by) {
			this.followed_by = followed_by;
		}

}
