/*
 * Shows a long toast and cancels it after duration milliseconds through a Handler on the calling
 * thread's Looper, so it must be called on a thread that has one; cancelling can only shorten the
 * toast.
 */
package com.ixtalor.sdgjpd.utils;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

public class ToaskShow {
	/**
	 * 显示一个持续 duration 毫秒的提示
	 */
	public static void showToast(Context context, String msg, int duration) {
		final Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
		toast.show();
		new Handler().postDelayed(new Runnable() {
			public void run() {
				toast.cancel();
			}
		}, duration);
	}
}
