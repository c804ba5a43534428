/*
 * Rejects a click coming under one second after the last accepted one, app-wide, through a single
 * shared static timestamp.
 */
package com.ixtalor.sdgjpd.utils;

/**
 * 防止按钮被连续点击
 */
public class PreventContinuousClick {
	private static long lastClickTime;

	/** 距上次点击不到1秒时返回 true（第一次点击不算） */
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		if (lastClickTime > 0 && 0 < timeD && timeD < 1000) {
			return true;
		}
		lastClickTime = time;
		return false;
	}
}
