/*
 * Holds one announcement for display. Every field is a String with a matching getter and setter,
 * with no checks or conversion. No field has a default, so each stays null until its setter is
 * called.
 */
package com.ixtalor.sdgjpd.pojo;

/*******************************************************
 * 公告Bean
 ******************************************************/
public class AnnouncementBean {
	//公告ID
	private String announcementID;
	//标题
	private String title;
	//内容
	private String content;
	//发布时间
	private String beginTime;

	public String getAnnouncementID() {
		return announcementID;
	}

	public void setAnnouncementID(String announcementID) {
		this.announcementID = announcementID;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}

}
