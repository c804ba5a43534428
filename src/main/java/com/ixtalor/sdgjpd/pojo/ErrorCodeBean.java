/*
 * Holds the error text and error code of a Weibo API error reply, both as Strings. Callers read
 * the code through getError_code.
 */
package com.ixtalor.sdgjpd.pojo;

/*******************************************************
 * 微博接口错误信息Bean
 ******************************************************/
public class ErrorCodeBean {
	//错误信息
	private String error;
	//错误码
	private String error_code;

	public void setError(String error) {
		this.error = error;
	}

	public String getError_code() {
		return error_code;
	}

	public void setError_code(String error_code) {
		this.error_code = error_code;
	}

}
