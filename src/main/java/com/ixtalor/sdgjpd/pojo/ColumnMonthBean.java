/*
 * Holds a single month value as a String, with a getter and setter and no parsing.
 */
package com.ixtalor.sdgjpd.pojo;

/*******************************************************
 * 栏目月份Bean
 ******************************************************/
public class ColumnMonthBean {
	//月份
	private String month;

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

}
