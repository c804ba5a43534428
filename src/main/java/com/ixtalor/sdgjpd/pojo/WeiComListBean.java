package com.ixtalor.sdgjpd.pojo;

/*******************************************************
 * 微博评论Bean
 ******************************************************/
public class WeiComListBean {
	//评论内容
	private String text;
	//评论时间
	private String created_at;
	//评论用户
	private WeiboUserbean user;

	public void setText(String text) {
		this.text = text;
	}

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}

	public void setUser(WeiboUserbean user) {
		this.user = user;
	}

	public String getText() {
		return text;
	}

	public String getCreated_at() {
		return created_at;
	}

	public WeiboUserbean getUser() {
		return user;
	}

}
