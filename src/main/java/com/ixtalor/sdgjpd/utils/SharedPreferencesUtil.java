/*
 * Reads and writes string values in named private SharedPreferences files, and formats millisecond
 * timestamps. get returns "0" for a missing key. delete stores "" instead of removing the key, so
 * a deleted key reads back as "", not "0".
 */
package com.ixtalor.sdgjpd.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.sql.Date;
import java.text.SimpleDateFormat;

public class SharedPreferencesUtil {
	public static void save(Context mContext,String sharedPreferencesName,String key,String value){
		SharedPreferences sharedPreferences= mContext.getSharedPreferences(sharedPreferencesName,
		        Context.MODE_PRIVATE); //私有数据
		SharedPreferences.Editor editor=sharedPreferences.edit();//获取编辑器
		editor.putString(key, value);
		// commit writes synchronously, so the caller waits until the file is written.
		editor.commit();//提交修改
	}
	
	public static void delete(Context mContext,String sharedPreferencesName,String key){
		SharedPreferences sharedPreferences= mContext.getSharedPreferences(sharedPreferencesName,
		        Context.MODE_PRIVATE); //私有数据
		SharedPreferences.Editor editor=sharedPreferences.edit();//获取编辑器
		editor.putString(key, "");
		editor.commit();//提交修改
	}
	
	public static String get(Context mContext,String sharedPreferencesName,String key){
		SharedPreferences sharedPreferences= mContext.getSharedPreferences(sharedPreferencesName,
		        Context.MODE_PRIVATE); //私有数据
		String result = sharedPreferences.getString(key, "0");
		return result;
	}
	
	/** 
     * 格式化时间 
     * @param longTime 毫秒时间戳
     */  
    public static String getFormatedTime(String longTime) {  
     // longTime must be decimal milliseconds, or parseLong throws NumberFormatException. Example:
     // "0" gives 1970-01-01 00:00 on a device set to UTC.
     Date date = new Date(Long.parseLong(longTime));  
     // HH is the 24-hour clock, so 13:05 prints as 13:05. The device's default time zone is used.
     SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
     return df.format(date);  
    }  
}
