/*
 * Schedules and delivers booking reminders through AlarmManager. addOrderAlarm registers a wake-up
 * alarm whose broadcast returns to this receiver tagged "live_order", and onReceive turns that
 * broadcast into a notification. deleteAlarms cancels an alarm by the request code it was added
 * with. Showing a reminder also removes the booking from the CustomerOrderInfo preferences shared
 * with MessageService.
 */
package com.ixtalor.sdgjpd.utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.ixtalor.sdgjpd.R;
import com.ixtalor.sdgjpd.SplashActivity;

public class OrderAlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The intent must carry extras with a work string; only "live_order" produces a
		// notification.
		if (intent.getExtras().getString("work").equals("live_order")) {
				makeNotification(context,intent.getExtras().getString("msg"),intent.getExtras().getString("broadcastID"));
		}

	}

	/**
	 * pushTime is wall-clock epoch milliseconds, and RTC_WAKEUP wakes the device at that time.
	 * With FLAG_UPDATE_CURRENT, a second call using the same requestCode replaces the earlier
	 * pending intent's extras and alarm, so each booking needs its own requestCode.
	 */
	public static void addOrderAlarm(Context context, String broadcastID,  String msg, String title, long pushTime,  int requestCode) {
        AlarmManager am = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, OrderAlarmReceiver.class);
        intent.putExtra("work", "live_order");
        intent.putExtra("broadcastID", broadcastID);
        intent.putExtra("title", title);
        intent.putExtra("msg", msg);
        PendingIntent sender = PendingIntent
                .getBroadcast(context, requestCode, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
        am.set(AlarmManager.RTC_WAKEUP, pushTime, sender);
	}

	/**
	 * 删除闹钟
	 * 
	 * @param context
	 * @param requestCode
	 */
	public static void deleteAlarms(Context context, int requestCode) {
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Intent i = new Intent(context, OrderAlarmReceiver.class);
		// The intent carries no extras, yet it still matches the one built by addOrderAlarm,
		// because pending-intent matching ignores extras and compares the target and request code.
		PendingIntent pi = PendingIntent.getBroadcast(context, requestCode, i,
				PendingIntent.FLAG_UPDATE_CURRENT);
		am.cancel(pi);
	}

	/**
	 * 发送通知
	 * 
	 * @param msg
	 */
	public static void makeNotification(Context context, String msg, String broadcastID) {
		/**
		 * 读取数据
		 */
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"CustomerOrderInfo", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		Notification messageNotification = new Notification(R.drawable.notify,
				"掌上农科预约提醒", System.currentTimeMillis());// 创建Notification
		messageNotification.defaults = Notification.DEFAULT_SOUND;// 声音
		NotificationManager messageNotificatioManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent messageIntent = new Intent(context, SplashActivity.class);
		messageIntent.putExtra("order", "yes");
		messageIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent messagePendingIntent = PendingIntent.getActivity(
				context, 0, messageIntent, 0);// 设置PendingIntent,接收Activity的参数
		messageNotification.flags |= Notification.FLAG_AUTO_CANCEL;// flag设置通知的特性类型
		messageNotification.setLatestEventInfo(context, "山东乡村频道",
				msg, messagePendingIntent);
		// The notification ID is the constant R.string.app_name, so each new reminder replaces any
		// one still showing.
		messageNotificatioManager.notify(R.string.app_name,
				messageNotification);
		// Deletes the booking entry so it is no longer found among the stored bookings.
		editor.remove(broadcastID);
		 editor.commit();// 相当于调用了flush,推荐使用commit()
	}

}
