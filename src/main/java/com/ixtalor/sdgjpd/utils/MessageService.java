/*
 * Schedules in-process reminders for booked broadcasts. Each start reads the CustomerOrderInfo
 * preferences, whose entries map a booking ID to "name_HH:mm". For each ID not yet in table, it
 * starts a MessageThread that sleeps until 15 minutes before today's broadcast time, then posts
 * the reminder and deletes the booking entry. Per-booking values pass through instance fields that
 * the thread copies when it is constructed, so each thread must be created right after those
 * fields are set. cancelService disables a pending reminder by ID and cancels its matching alarm.
 */
package com.ixtalor.sdgjpd.utils;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.ixtalor.sdgjpd.R;
import com.ixtalor.sdgjpd.SplashActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class MessageService extends Service {
	private MessageThread messageThread = null;// 创建一个线程
	private Intent messageIntent = null;// 创建Intent对象
	private PendingIntent messagePendingIntent = null;// 创建PendingIntent对象
	private NotificationManager messageNotificatioManager = null;// 创建通知管理器
	/**
	 * Maps a booking ID to its pending thread. A key already present is skipped on later starts,
	 * so one booking never gets two threads; cancelService removes the key.
	 */
	public static Map<String, Thread> table = new HashMap<String, Thread>();// 创建一个table对象，并初始变量化；
	/**
	 * Next notification ID; each MessageThread takes the current value and increments it.
	 */
	private int messageNotificationID = 1000;
	private String operateType;
	private String time;
	private long sendTime;
	private String timeInterval;
	private String msg;
	private String broadcastID;
	private String name;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		/**
		 * 读取数据
		 */
		SharedPreferences sharedPreferences = getSharedPreferences(
				"CustomerOrderInfo", Activity.MODE_PRIVATE);
		CommonDoBack.print(3, "send", "准备开服务");
		HashMap<String, String> nowMap = (HashMap<String, String>) sharedPreferences
				.getAll();
        Set<Entry<String, String>> set=nowMap.entrySet();
        Iterator<Entry<String, String>> it=set.iterator();
        while(it.hasNext()){
            Entry entry=it.next();
            
            broadcastID = entry.getKey().toString();
			String broadcastContent = entry.getValue().toString();
			// Entries with an empty value are skipped. A value without an underscore makes
			// split(...)[1] throw.
			if (table.get(broadcastID) == null) {
				if((broadcastContent != null)&&(broadcastContent.length() > 0)){
					 name = entry.getValue().toString().split("_")[0].toString();
					time = entry.getValue().toString().split("_")[1].toString();
					 msg=name+"即将播放!";
					CommonDoBack.print(3, "time",time);
					CommonDoBack.print(3, "name", name);
					// For example, "20:30" becomes today's date followed by " 20:30:00".
					time = formatTime(time);
					timeInterval = "15";// 提前时间设为15分钟
					operateType = "send";
					if ("send".equals(operateType)) {// 判断是预约和取消预约；
						// ---------------Notification-------------------
						Notification messageNotification = null;
						try {
							// The notification's displayed time is the broadcast time minus
							// timeInterval minutes; for "20:30" that is 20:15 today.
							messageNotification = new Notification(
									R.drawable.notify,
									"泰山电视台预约提醒", sendTime(time));
						} catch (ParseException e1) {
							e1.printStackTrace();
						}// 创建Notification
						messageNotification.defaults = Notification.DEFAULT_SOUND;// 声音
						messageNotificatioManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
						messageIntent = new Intent(this, SplashActivity.class);
						messageIntent.putExtra("order", "yes");
						messageIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						messagePendingIntent = PendingIntent.getActivity(this,
								0, messageIntent, 0);// 设置PendingIntent,接收Activity的参数
						// flag设置通知的特性类型
						messageNotification.flags |= Notification.FLAG_AUTO_CANCEL;
						try {
							// Delay in milliseconds is broadcast time minus now minus 15 minutes.
							// With the broadcast at 20:30 and now 19:00, that is 90 − 15 = 75
							// minutes, or 4,500,000 ms. If the reminder time has already passed,
							// the value is zero or negative and no thread starts.
							sendTime = calcuTime();
						} catch (ParseException e) {
							e.printStackTrace();
						}
						if(sendTime >  0){
							messageThread = new MessageThread(broadcastID, messageNotification);// 将要处理的信息传递给线程
							messageThread.isRunning = true;
							table.put(broadcastID, messageThread);// 将处理过的信息放进table
							messageThread.start();
							CommonDoBack.print(3, "test", "启动了服务"+startId);
						}	
						
					}
					if ("cancle".equals(operateType)) {
					}
				}
			}
        }
        
		
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		CommonDoBack.print(3, "stop", "服务停止");
		super.onDestroy();
	}

	/**
	 * Disables the booking's thread so it posts nothing when its sleep ends, cancels the
	 * AlarmManager alarm whose request code is the ID parsed as an int, and frees the key. The ID
	 * must be numeric, or Integer.valueOf throws before the key is removed; unknown IDs do
	 * nothing.
	 */
	public static void cancelService(Context context, String broadCastID) {
		if (table.get(broadCastID) != null) {// table.get得到的是一个Thread
			((MessageThread) table.get(broadCastID)).destory();
			int orderID = Integer.valueOf(broadCastID);
			OrderAlarmReceiver.deleteAlarms(context, orderID);
			CommonDoBack.print(3, "cancel", "取消服务");
			table.remove(broadCastID);
			
		}
	}

	private String formatTime(String time) {
		Date utilDate = new Date();// util类型
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd");
		String getTime = formatter.format(utilDate) + " " + time
				+ ":00";
		return getTime;
	}

	/**
	 * Returns the absolute epoch time of the reminder: the parsed "yyyy-MM-dd HH:mm:ss" time minus
	 * timeInterval minutes. timeInterval must already be set.
	 */
	public long sendTime(String time) throws ParseException {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = df.parse(time);
		long l = date.getTime() - (Integer.parseInt(timeInterval)*60*1000);
		return l;
	}

	/**
	 * Gives the reminder text of the booking currently being processed, or null before any booking
	 * has set broadcastID.
	 */
	public String getServerMessage() {
		if (broadcastID != null) {
			return msg;
		} else {
			return null;
		}
	}

	/**
	 * One thread runs per booking. Its field initializers run during construction on the service
	 * thread, capturing the current sendTime, message and next notification ID.
	 */
	class MessageThread extends Thread {// 内部类
		Notification messageNotification = null;// 创建通知
		SharedPreferences sharedPreferences = getSharedPreferences(
				"CustomerOrderInfo", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		public boolean isRunning = true;// 是否执行标志
		public String videoID;
		public Boolean enable = true;
		// 本预约的等待时间和提醒内容（服务的字段会被下一条预约改写）
		private long delay = sendTime;
		private String serverMessage = getServerMessage();
		private int notificationID = messageNotificationID++;

		public MessageThread(String videoID, Notification messageNotification) {
			this.videoID = videoID;
			this.messageNotification = messageNotification;
		}

		@Override
		public void run() {
			try {
				// An interrupt ends the sleep early, and the reminder is then posted at once
				// unless the thread was disabled.
				Thread.sleep(delay);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			// destory() (a cancelled booking) clears enable. The flag is checked only after the sleep ends.
			if (enable) {
				if (serverMessage != null && !"".equals(serverMessage)) {
					messageNotification.setLatestEventInfo(
							MessageService.this, "预约提醒", serverMessage,
							messagePendingIntent);
					// Starts at 1000 and grows with each booking, so reminders do not replace one
					// another.
					messageNotificatioManager.notify(notificationID,
							messageNotification);
					// Removes the booking from the stored preferences once its reminder has been
					// shown.
					editor.remove(videoID);
					editor.commit();
					MessageService.this.onDestroy();
				}
			}
		}

		public void destory() {
			enable = false;
		}
	}

	/**
	 * Reads the current time and timeInterval fields; time must already be in the full date-time
	 * form produced by formatTime, or parsing fails.
	 */
	public long calcuTime() throws ParseException {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date now = new Date();
		Date date = df.parse(time);
		long l = date.getTime() - now.getTime()
				- (Integer.parseInt(timeInterval)*60*1000);
		return l;
	}
}
