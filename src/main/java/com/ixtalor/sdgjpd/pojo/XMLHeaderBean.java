package com.ixtalor.sdgjpd.pojo;

/*******************************************************
 * XML返回头部信息Bean
 ******************************************************/
public class XMLHeaderBean {
	//返回码
	private String code;
	//返回信息
	private String message;
	//记录ID
	private String platformRecordId;
	//虚拟ID
	private String virtualId;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setPlatformRecordId(String platformRecordId) {
		this.platformRecordId = platformRecordId;
	}

	public void setVirtualId(String virtualId) {
		this.virtualId = virtualId;
	}

}
