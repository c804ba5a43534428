/*
 * Handles alarm broadcasts according to the "work" extra: "TimeToGetPush" asks the running
 * GetPushService instance to fetch pushes, and "ResetPushService" starts that service again.
 */
package com.ixtalor.sdgjpd.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 定时器相关广播接收器
 */
public class AlarmReceiver extends BroadcastReceiver {
	private String Tag = "AlarmReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		String dealWork = intent.getExtras().getString("work");
		if (dealWork.equals("TimeToGetPush")) {
			// The static instance is null until the service has been created, and in that case no
			// fetch is made.
			if (GetPushService.getPushServiceInstance != null) {
				CommonDoBack.print(1, Tag,"定时器 - 获取推送");
				GetPushService.getPushServiceInstance.startGetPush();
			}
		} else if (dealWork.equals("ResetPushService")) {
			CommonDoBack.print(1, Tag,"定时器 - 重启服务");
			Intent pushService = new Intent(context,GetPushService.class);
			context.startService(pushService);
		}
	}

}
