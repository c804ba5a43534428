/*
 * Reads and writes int and boolean values in one private preferences file shared by all callers;
 * each call looks the file up again by name.
 */
package com.ixtalor.sdgjpd.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 播放器用到的本地配置（观看位置、是否播放过）
 */
public class SharedPreUtils {
	private static final String PRE_NAME = "sdgjpdPreInfo";

	public static int getPreIntInfo(Context context, String key) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(PRE_NAME, Context.MODE_PRIVATE);
		// A missing key reads as 0, and a missing boolean as false, so absence looks the same as a
		// stored zero or false.
		return sharedPreferences.getInt(key, 0);
	}

	public static void setIntToPre(Context context, String key, int value) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(PRE_NAME, Context.MODE_PRIVATE);
		sharedPreferences.edit().putInt(key, value).commit();
	}

	public static boolean getPreBooleanInfo(Context context, String key) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(PRE_NAME, Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean(key, false);
	}

	public static void setBooleanToPre(Context context, String key, boolean value) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(PRE_NAME, Context.MODE_PRIVATE);
		sharedPreferences.edit().putBoolean(key, value).commit();
	}
}
