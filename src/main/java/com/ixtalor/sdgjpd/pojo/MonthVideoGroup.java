package com.ixtalor.sdgjpd.pojo;

import java.util.ArrayList;
import java.util.List;

/*******************************************************
 * 月份分组点播列表
 ******************************************************/
public class MonthVideoGroup {
	//月份(yyyy-MM)
	private String month;
	//该月节目列表,按月加载后填入
	private List<VideoBean> groupChild = new ArrayList<VideoBean>();

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public List<VideoBean> getGroupChild() {
		return groupChild;
	}

	public void setGroupChild(List<VideoBean> groupChild) {
		this.groupChild = groupChild;
	}

	public VideoBean getVideoBean(int index) {
		return groupChild.get(index);
	}

	public int getChildSize() {
		return groupChild.size();
	}

}
