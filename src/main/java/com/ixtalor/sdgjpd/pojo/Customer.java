/*
 * Holds a user's account data and linked Sina Weibo details. All of it is kept as Strings,
 * including the level, score and counts. Each field has a plain getter and setter and no default,
 * so a new instance returns null for everything until it is set.
 */
package com.ixtalor.sdgjpd.pojo;

/*******************************************************
 * 用户Bean
 ******************************************************/
public class Customer {
	//用户ID
	private String customerID;
	//微博分享ID
	private String weiboShareId;
	//微博授权
	private String accessToken;
	//微博用户ID
	private String uid;
	//用户昵称
	private String customerName;
	//注册时间
	private String registerDate;
	//等级
	private String level;
	//积分
	private String score;
	//绑定新浪微博数
	private String sinaWeiboNum;
	//等级图片
	private String gradeImg;

	public String getCustomerID() {
		return customerID;
	}

	public void setCustomerID(String customerID) {
		this.customerID = customerID;
	}

	public String getWeiboShareId() {
		return weiboShareId;
	}

	public void setWeiboShareId(String weiboShareId) {
		this.weiboShareId = weiboShareId;
	}

	/**
	 * Null until setAccessToken is called. The detail screen tests the current customer's token
	 * for null to decide whether Weibo binding is needed first.
	 */
	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getRegisterDate() {
		return registerDate;
	}

	public void setRegisterDate(String registerDate) {
		this.registerDate = registerDate;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	/**
	 * The score is text, so a caller doing arithmetic must parse it.
	 */
	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	/**
	 * Also text rather than a number.
	 */
	public String getSinaWeiboNum() {
		return sinaWeiboNum;
	}

	public void setSinaWeiboNum(String sinaWeiboNum) {
		this.sinaWeiboNum = sinaWeiboNum;
	}

	public String getGradeImg() {
		return gradeImg;
	}

	public void setGradeImg(String gradeImg) {
		this.gradeImg = gradeImg;
	}

}
