package com.ixtalor.sdgjpd.pojo;

/*******************************************************
 * 微博用户Bean
 ******************************************************/
public class WeiboUserbean {
	//昵称
	private String name;
	//头像
	private String profile_image_url;

	public void setName(String name) {
		this.name = name;
	}

	public void setProfile_image_url(String profile_image_url) {
		this.profile_image_url = profile_image_url;
	}

	public String getName() {
		return name;
	}

	public String getProfile_image_url() {
		return profile_image_url;
	}

}
