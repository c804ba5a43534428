/*
 * Background service that fetches at most one push message per day and shows it as a notification.
 * onStart checks the clock: between 06:00 and 20:00 it fetches at once. Otherwise it sets an
 * AlarmManager broadcast to AlarmReceiver with work "TimeToGetPush", and it always sets a
 * "ResetPushService" alarm as well. startGetPush posts to the push endpoint through DoHttpRequest,
 * unless the "PushFile" preferences already record today's date. GetPushCallBackListener parses
 * the reply, records the date and push id, and calls startDealNotification to show the
 * notification now or later. A "fail" reply starts a 15-minute retry timer, which stops once a
 * code 100 reply is handled or the time window closes.
 */
package com.ixtalor.sdgjpd.utils;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import com.ixtalor.sdgjpd.PushJumpActivity;
import com.ixtalor.sdgjpd.R;
import com.ixtalor.sdgjpd.pojo.PushBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.message.BasicNameValuePair;

/**
 * 推送服务
 */
public class GetPushService extends Service {

	private static String Tag = "GetPushService";
	/**
	 * Set in onCreate and cleared in onDestroy, so it is non-null only while the service exists.
	 */
	public static GetPushService getPushServiceInstance;
	/**
	 * Written only by the HTTP callback, then read by startDealNotification and
	 * createPushNotification, including from the delayed thread.
	 */
	private PushBean pushBean;
	private static NotificationManager pushNotification;
	private SharedPreferences sharedPreferences = null;
	/**
	 * sharedPreferences and editor are set in onCreate, which must run before startGetPush or the
	 * callback use them.
	 */
	private SharedPreferences.Editor editor = null;

	private SimpleDateFormat formatterAll = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	/**
	 * The "MM-dd" key has no year; it drives both the once-per-day check and the same-day test for
	 * past pushes.
	 */
	private SimpleDateFormat formatterDate = new SimpleDateFormat("MM-dd");
	private SimpleDateFormat formatterTime = new SimpleDateFormat("HH:mm");

	private Timer timer = null;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	/**
	 * 创建服务
	 */
	@Override
	public void onCreate() {
		CommonDoBack.print(2, Tag, "推送抓取服务 - 创建");
		getPushServiceInstance = this;
		sharedPreferences = this.getSharedPreferences("PushFile",
				Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		super.onCreate();
	}

	/**
	 * 服务开始,运行startService()的服务会运行此回调
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The default implementation forwards to onStart, which holds all of the scheduling.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Date curDate = new Date(System.currentTimeMillis());
		String curTime = formatterTime.format(curDate);
		Calendar cal = Calendar.getInstance();
		cal.setTime(curDate);
		// Zero-padded "HH:mm" strings compare in time order, so "07:30" is inside the window.
		// Exactly 06:00 and 20:00 fail both tests and fall to the last branch.
		if ("06:00".compareTo(curTime) < 0 && "20:00".compareTo(curTime) > 0) {
			CommonDoBack.print(1, Tag, "抓服务前 - 抓取时间内");
			startGetPush();
		} else if ("06:00".compareTo(curTime) > 0) {
			CommonDoBack.print(1, Tag, "抓服务前 - 时间较早 可以抓");
			// Before 06:00 the alarm fires 7 hours later; for example, 01:15 fetches at 08:15.
			cal.add(Calendar.HOUR, 7);
			AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			Intent i = new Intent(GetPushService.this, AlarmReceiver.class);
			i.putExtra("work", "TimeToGetPush");
			PendingIntent pendingIntent = PendingIntent.getBroadcast(
					GetPushService.this, 0, i, 0);
			am.set(AlarmManager.RTC, cal.getTimeInMillis(),
					pendingIntent);
		} else {
			CommonDoBack.print(1, Tag,
					"抓服务前 - 时间已过 今天不抓 明天抓");
			// For any time after 20:00 this test holds, so 21:00 gives an alarm at 09:00 the next
			// day.
			if ("12:00".compareTo(curTime) < 0) {
				cal.add(Calendar.HOUR, 12);
			}
			AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			Intent i = new Intent(GetPushService.this, AlarmReceiver.class);
			i.putExtra("work", "TimeToGetPush");
			PendingIntent pendingIntent = PendingIntent.getBroadcast(
					GetPushService.this, 0, i, 0);
			am.set(AlarmManager.RTC, cal.getTimeInMillis(),
					pendingIntent);
		}
		
		// cal already carries any shift from the branch above, so the reset fires 12 hours after
		// the fetch alarm, or at 22:00 for a 10:00 in-window start. Request code 1 keeps this
		// PendingIntent separate from the code 0 fetch alarm, since extras alone do not tell
		// PendingIntents apart.
		cal.add(Calendar.HOUR, 12);
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		Intent i = new Intent(GetPushService.this, AlarmReceiver.class);
		i.putExtra("work", "ResetPushService");
		PendingIntent pendingIntent = PendingIntent.getBroadcast(
				GetPushService.this, 1, i, 0);
		am.set(AlarmManager.RTC, cal.getTimeInMillis(),
				pendingIntent);
		super.onStart(intent, startId);
	}

	@Override
	public void onDestroy() {
		getPushServiceInstance = null;
		super.onDestroy();
	}

	/**
	 * 服务开始
	 */
	public void startGetPush() {
		Date curDate = new Date(System.currentTimeMillis());
		String dateKey = formatterDate.format(curDate);
		// Defaults to "0" when no push has been stored; the last stored id is sent as pushInforID.
		String pushId = sharedPreferences.getString("pushId", "0");
		String getDate = sharedPreferences.getString("getDate", "");
		// 判断日期是否匹配
		if (!dateKey.equals(getDate)) {
			CommonDoBack.print(1, Tag, "今天未抓服务 - 开始处理");

			List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
			postData.add(new BasicNameValuePair("cls",
					"SendNotifi_searchMessage"));
			postData.add(new BasicNameValuePair("pushInforID", pushId));
			DoHttpRequest pushRequest = new DoHttpRequest(DoHttpRequest.POST,
					"http://push.example/ajax/DealRequest.do", postData,
					new GetPushCallBackListener());
			// The request runs on a pool thread, and its result comes back through DoHttpRequest's
			// Handler to GetPushCallBackListener.
			ThreadPoolUtils.execute(pushRequest);
		} else {
			CommonDoBack.print(1, Tag, "今天已抓起服务不做处理");
		}
	}

	/**
	 * 重新获取推送的定时任务
	 */
	class RegetPushTask extends TimerTask {
		/**
		 * Runs on the Timer's thread; outside the 06:00–20:00 window it cancels its own timer
		 * instead of fetching.
		 */
		public void run() {

			Date curDate = new Date(System.currentTimeMillis());
			String curTime = formatterTime.format(curDate);

			// 取日期...
			Calendar cal = Calendar.getInstance();
			cal.setTime(curDate);
			if ("06:00".compareTo(curTime) < 0
					&& "20:00".compareTo(curTime) > 0) {
				CommonDoBack.print(1, Tag, "抓服务前 - 抓取时间内");
				startGetPush();
			} else {
				stopGetPushTimer();
			}
		}
	}

	/**
	 * 开启重新获取推送定时器
	 */
	private void startGetPushTiemr() {
		try {
			// Cancelling first keeps at most one retry timer; the new one first runs after 5 s,
			// then every 15 minutes.
			stopGetPushTimer();
			timer = new Timer();
			timer.schedule(new RegetPushTask(), 1000 * 5, 1000 * 60 * 15); // 5s， 15m
		} catch (Exception e) {
			Log.e(Tag, e.getMessage());
		}
	}

	/**
	 * 关闭重新获取推送
	 */
	private void stopGetPushTimer() {
		try {
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
		} catch (Exception e) {
			timer = null;
		}
	}

	/**
	 * 处理推送
	 */
	private void startDealNotification() {
		try {
			// Appending ":00" supplies the seconds formatterAll needs. A time that still fails to
			// parse is only logged, and nothing is shown.
			String pushTime = pushBean.getPushTime() + ":00";
			Date pushDate = formatterAll.parse(pushTime);
			Date curDate = new Date(System.currentTimeMillis());
			String pushDay = formatterDate.format(pushDate);
			String curDay = formatterDate.format(curDate);
			// 时间范围3天
			long timeSpace = 1000 * 60 * 60 * 24 * 3;
			if (pushDate.getTime() - curDate.getTime() < timeSpace) {
				// A push whose time has passed is shown only if it falls on today's MM-dd; pushes
				// more than 3 days ahead are ignored.
				if (pushDate.getTime() - curDate.getTime() < 0) { // 立即执行
					if (pushDay.equals(curDay)) {
						// 立即推送创建推送图标
						CommonDoBack.print(1, Tag,
								"即时推送 - 开启");
						createPushNotification();
					} else {
						// 非当日推送不处理
						CommonDoBack.print(3, Tag,
								"非今天推送 - 不处理");
					}
				} else { // 定时执行
					// For example, a push 2 hours ahead makes this thread sleep 7,200,000 ms. The
					// wait lives only in memory, so it ends if the process dies.
					final long difference = pushDate.getTime()
							- curDate.getTime();
					new Thread(new Runnable() {
						@Override
						public void run() {
							CommonDoBack.print(1, Tag,
									"定时推送 - 开始");
							try {
								Thread.sleep(difference);
								createPushNotification();
							} catch (Exception e) {
								CommonDoBack.print(3, Tag, "定时推送 - 异常");
							}
						}
					}).start();
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 到推送时间 创建推送图标
	 */
	public void createPushNotification() {
		pushNotification = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification();
		notification.icon = R.drawable.ic_launcher;// 如果想使用自定义的icon，就是在这里设
		notification.tickerText = pushBean.getPushinforContent();// 点开后在notif的抬头显示的内容，滚过去就没了的那个。
		notification.flags = Notification.FLAG_AUTO_CANCEL;// 点过后通知会自动被清除
		Intent liveNotificationIntent = new Intent(this,PushJumpActivity.class);
		liveNotificationIntent.putExtra("pushInfor", pushBean.getJumpContent());
		PendingIntent contentIntent = PendingIntent.getActivity(
				this, 0, liveNotificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(this, "示例电视台",
				pushBean.getPushinforContent(), contentIntent);
		// The fixed id 1 makes each new push replace the previous notification.
		pushNotification.notify(1, notification);
	}

	/**
	 * 抓服务返回处理
	 *
	 */
	class GetPushCallBackListener implements DoHttpRequest.CallbackListener {

		@Override
		public void callBack(String resultInfo) {
			// Only the exact "fail" marker starts the retry timer; "timeout" goes to parsing like
			// any body.
			if (!resultInfo.equals("fail")) {
				try {
					// 取数据
					String code = ParseXMLTools.getResultCode(resultInfo.trim())
							.get("code").toString();
					String platformId = ParseXMLTools.getResultCode(resultInfo)
							.get("platformRecordId").toString();
					// Stored before the code check, so later DoHttpRequest POSTs carry this
					// platformRecordId even if the code is not 100.
					ApplicationHelper.getApplicationHelper().setPlatformRecordId(
							platformId);
					// Any code other than 100 records nothing, so a later start or timer tick
					// fetches again.
					if (code != null && Integer.parseInt(code) == 100) {
						pushBean = (PushBean) ParseXMLTools.TNTOBJResolveXML(
								PushBean.class, resultInfo).get(0);
						// 保存(ID CONTENT,pushTime)，判断ID相同不处理，
						String pushId = sharedPreferences.getString("pushId", "0");
						// 判断推送ID是否相同
						if (pushBean != null) {
							// A push whose id equals the stored one has already been handled and
							// is not shown again.
							if (!pushBean.getPushinforID().equals(pushId)) {
								startDealNotification();

							}
						}

						// Today's date is saved even when pushBean is null, which blocks further
						// fetches until the MM-dd key changes.
						editor.putString("getDate",
								formatterDate.format(new Date(System
										.currentTimeMillis())));
						if (pushBean != null) {
							editor.putString("pushId",
									pushBean.getPushinforID());
							editor.putString("pushinforContent",
									pushBean.getPushinforContent());
							editor.putString("pushTime", pushBean.getPushTime());
						} else {
							CommonDoBack.print(1, Tag,
									"推送内容为null,今天已捕捉");
						}
						editor.commit();
						// A handled reply ends retries for the day.
						stopGetPushTimer();
					}
				} catch (Exception e) {
					// 解析XML捕获异常
					CommonDoBack.print(3, Tag,
							"推送解析XML异常" + e.getMessage());
				}
			} else {
				// fail 开启获取推送定时器
				startGetPushTiemr();
			}
		}

	}
}
