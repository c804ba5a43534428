package com.ixtalor.sdgjpd.pojo;

/*******************************************************
 * 微博转发Bean
 ******************************************************/
public class WeiRepListBean {
	//转发内容
	private String content;
	//转发时间
	private String created_at;
	//转发用户头像
	private String profile_image_url;
	//转发用户昵称
	private String screen_name;

	public void setContent(String content) {
		this.content = content;
	}

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}

	public void setProfile_image_url(String profile_image_url) {
		this.profile_image_url = profile_image_url;
	}

	public void setScreen_name(String screen_name) {
		this.screen_name = screen_name;
	}

	public String getContent() {
		return content;
	}

	public String getCreated_at() {
		return created_at;
	}

	public String getProfile_image_url() {
		return profile_image_url;
	}

	public String getScreen_name() {
		return screen_name;
	}

}
