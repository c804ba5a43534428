/*
 * Holds a presenter's profile. The text fields have getters and setters, and the two lists, for
 * columns and photos, start empty. The lists have no setters: getColum and getImage return the
 * field lists themselves. A parser or caller therefore fills them by calling add on the returned
 * list, and the added entries stay in this bean.
 */
package com.ixtalor.sdgjpd.pojo;

import java.util.ArrayList;
import java.util.List;

/*******************************************************
 * 主持人详情Bean
 ******************************************************/
public class HostDetailBean {
	//主持人姓名
	private String presenterName;
	//主持人介绍
	private String introduction;
	//主持人头像
	private String presenterImage;
	//微博账号
	private String weiboAccount;
	//粉丝数
	private String followersCount;
	//所属栏目("栏目ID:栏目名称"),每个<colum>标签一项
	private List<String> colum = new ArrayList<String>();
	//主持人照片,每个<image>标签一项
	private List<String> image = new ArrayList<String>();

	public String getPresenterName() {
		return presenterName;
	}

	public void setPresenterName(String presenterName) {
		this.presenterName = presenterName;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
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

	public String getFollowersCount() {
		return followersCount;
	}

	public void setFollowersCount(String followersCount) {
		this.followersCount = followersCount;
	}

	/**
	 * Never null, since the list is created with the bean and cannot be replaced. A bean nobody
	 * added to returns an empty list.
	 */
	public List<String> getColum() {
		return colum;
	}

	/**
	 * Same as getColum: the live, never-null list, empty until entries are added.
	 */
	public List<String> getImage() {
		return image;
	}

}
