package com.ixtalor.sdgjpd.pojo;

/*******************************************************
 * 用户手机号,邮箱Bean
 ******************************************************/
public class PhoneBean {
	//手机号
	private String phone;
	//邮箱
	private String email;

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

}
