/*
 * Validates phone numbers and email addresses by matching the whole string against a regular
 * expression.
 */
package com.ixtalor.sdgjpd.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Verification {
	// 手机规则验证通过返回true   否则返回false
	public boolean Verification_phone(String phoneNum){
		// Exactly eleven digits, the first being 1.
		Pattern p = Pattern.compile("1[0-9]{10}");
		Matcher m = p.matcher(phoneNum);
		return  m.matches();
	}
	
	// 邮箱验证
	public boolean Verification_emal(String emal){
		return emal.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+")?true:false; //返回结果
	}
}
