/*
 * Drives the app's push service, network receiver, splash picture and update dialog, triggering
 * each the way the system would. Each test starts from the static state that freshProcess clears
 * and sets the device time with clock(). A USER_PRESENT broadcast or a fired alarm starts
 * GetPushService, connectivity broadcasts reach NetStateRecevier, and AppTestSupport.next starts
 * activities one after another. The field now keeps the last time set, which assertAlarms uses as
 * its lower bound. Results are read back from Robolectric shadows: notifications, scheduled
 * alarms, started intents, toasts, download requests and files on external storage.
 */
package com.ixtalor.sdgjpd;

import static com.ixtalor.sdgjpd.AppTestSupport.next;
import static com.ixtalor.sdgjpd.AppTestSupport.start;
import static com.ixtalor.sdgjpd.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import com.ixtalor.sdgjpd.pojo.MainObjBean;
import com.ixtalor.sdgjpd.pojo.PushBean;
import com.ixtalor.sdgjpd.utils.DownLoadingUrl;
import com.ixtalor.sdgjpd.utils.GetPushService;
import com.ixtalor.sdgjpd.utils.NetStateRecevier;

/** Push messages, network state, the splash picture and the app update, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
// GetPushService reads the time with System.currentTimeMillis(); instrumented, that follows SystemClock.
@Config(instrumentedPackages = "com.ixtalor.sdgjpd.utils.GetPushService")
public class BackgroundTest {

	/**
	 * Alert text of the push the server has for today; ticker and content text are compared with
	 * it.
	 */
	private static final String ALERT = "今晚八点《百姓调解》不要错过";
	/**
	 * JUnit makes a new instance per test, so service starts out null in each test while app is
	 * the one Robolectric application.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private ServiceController<GetPushService> service;
	/**
	 * Static because the static clock() writes it; assertAlarms reads it as the earliest moment
	 * the service can have started.
	 */
	private static long now;

	@Before
	public void freshProcess() {
		// The home instance, the push service instance and the download map are static, so without
		// this a test could see what the previous test left there.
		MainActivity.sdgjMainInstance = null;
		GetPushService.getPushServiceInstance = null;
		DownLoadingUrl.downloadingmap.clear();
		// Marks external storage as mounted; the splash picture directory and the download
		// destination sit under it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Sets the device's clock to today plus some days at the given time. */
	private static void clock(int days, int hour, int minute, int second) {
		// Example: clock(0, 19, 31, 0) gives today at 19:31:00.000, and clock(-1, 12, 0, 0) gives
		// yesterday at noon.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, second);
		c.set(Calendar.MILLISECOND, 0);
		now = c.getTimeInMillis();
		// The assertion makes the test stop at once if the shadow clock refuses the new time,
		// rather than running on the old one.
		assertTrue(SystemClock.setCurrentTimeMillis(now));
	}

	/** Runs the push service that the app asked to start (the start of a service, as Android does it). */
	private void runStartedService() {
		// Runs the queued broadcast so its receiver records the start request before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		// Consumes the recorded start; if nothing asked for a service, this is null and the next
		// line throws.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(GetPushService.class.getName(), started.getComponent().getClassName());
		// The controller is built, and onCreate run, only on the first start; later starts reuse
		// it, as the system reuses a running service.
		if (service == null)
			service = Robolectric.buildService(GetPushService.class, started).create();
		// Start flags 0 and start id 1, the values of a first plain start.
		service.withIntent(started).startCommand(0, 1);
	}

	/** The phone is unlocked: PushNeedReceiver (from the manifest) starts the push service. */
	private void unlockPhone() {
		app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		runStartedService();
	}

	private ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/** Waits for the push server's answer: the service notes the day it fetched. */
	private void waitForFetch() {
		// The day is read from SystemClock.uptimeMillis in MM-dd form, the same form the service
		// writes under getDate.
		String today = new SimpleDateFormat("MM-dd").format(new Date(SystemClock.uptimeMillis()));
		// The default "" never equals a date, so the wait lasts until the service has written the
		// key.
		waitUntil(() -> today.equals(app.getSharedPreferences("PushFile", Context.MODE_PRIVATE).getString("getDate", "")));
	}

	@Test
	public void aPushDueTodayIsNotifiedAndItsTapOpensTheLinkThroughHome() {
		// 19:31 today, a time at which the push is already due.
		clock(0, 19, 31, 0);
		unlockPhone();
		// Notification id 1 is the id the app posts pushes under; the wait covers the fetch on
		// another thread.
		waitUntil(() -> notifications().getNotification(1) != null);
		Notification n = notifications().getNotification(1);
		assertEquals(R.drawable.ic_launcher, n.icon);
		assertEquals(ALERT, n.tickerText.toString());
		assertEquals(ALERT, shadowOf(n).getContentText().toString());
		// The saved intent is what the PendingIntent would launch when the notification is tapped.
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(PushJumpActivity.class.getName(), tap.getComponent().getClassName());

		// the app does not run: it starts with the link, and Home follows it
		PushJumpActivity jump = start(PushJumpActivity.class, tap);
		// When the app does not run, PushJumpActivity forwards the link to SplashActivity in the
		// pushInfor extra and finishes.
		SplashActivity splash = next(jump, SplashActivity.class);
		assertTrue(jump.isFinishing());
		assertEquals("sdgjpd://Column?ColumnID=2", splash.getIntent().getStringExtra("pushInfor"));
		MainActivity home = next(splash, MainActivity.class);
		// Home reads the link and opens the column; ColumnID=2 in the link arrives as the columnID
		// extra "2".
		Intent column = shadowOf(home).getNextStartedActivity();
		assertEquals(ColumnIDActivity.class.getName(), column.getComponent().getClassName());
		assertEquals("2", column.getStringExtra("columnID"));

		// the app runs in front: Home comes to the front and follows the link
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(process));
		jump = start(PushJumpActivity.class, tap);
		// Every intent the jump screen started is drained into the map by class name, so the count
		// below catches any extra screen.
		Map<String, Intent> started = new HashMap<String, Intent>();
		for (Intent i; (i = shadowOf(jump).getNextStartedActivity()) != null;)
			started.put(i.getComponent().getClassName(), i);
		assertEquals(2, started.size());
		// CLEAR_TOP brings the running Home forward instead of stacking a second copy.
		assertTrue((started.get(MainActivity.class.getName()).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertEquals("2", started.get(ColumnIDActivity.class.getName()).getStringExtra("columnID"));
		assertTrue(jump.isFinishing());
	}

	@Test
	public void eachPushShowsItsWholeTextAndItsTapOpensItsOwnLink() throws Exception {
		// The service is created but never started, so no fetch runs and the bean below is the
		// only source of the notification.
		GetPushService push = Robolectric.buildService(GetPushService.class).create().get();
		// pushBean is private, so reflection puts each message into it.
		java.lang.reflect.Field bean = GetPushService.class.getDeclaredField("pushBean");
		bean.setAccessible(true);
		// The first alert holds a comma and colons and its link a port and a query; both must come
		// back whole.
		String[][] pushes = { { "今晚8:00, 不见不散", "http://web.example:8080/show?day=1" }, { "明天见", "sdgjpd://Column?ColumnID=3" } };
		for (String[] p : pushes) {
			PushBean b = new PushBean();
			b.setPushinforContent("{\"aps\":{\"badge\":1,\"alert\":\"" + p[0] + "\",\"url\":\"" + p[1] + "\"}}");
			bean.set(push, b);
			// Each call posts under id 1 and replaces the previous notification, so reading id 1
			// sees the latest message.
			push.createPushNotification();
			Notification n = notifications().getNotification(1);
			assertEquals(p[0], n.tickerText.toString());
			assertEquals(p[1], shadowOf(n.contentIntent).getSavedIntent().getStringExtra("pushInfor"));
		}
	}

	@Test
	public void aLaterPushIsNotifiedWhenItIsDue() {
		// Three seconds before 19:30; with the first test showing the push at 19:31, the due time
		// lies between the two.
		clock(0, 19, 29, 57);
		unlockPhone();
		waitForFetch();
		// Right after the fetch the push is not yet due, so nothing may be shown.
		assertNull(notifications().getNotification(1));
		// No new fetch is needed: the service itself shows the notification once the clock passes
		// the due time.
		waitUntil(() -> notifications().getNotification(1) != null);
		assertEquals(ALERT, notifications().getNotification(1).tickerText.toString());
	}

	@Test
	public void theNextDaysFetchAsksOnlyForNewerPushes() {
		// Yesterday at noon, so the first fetch is made on the day before the one checked.
		clock(-1, 12, 0, 0);
		unlockPhone();
		waitForFetch();
		// a day later the alarm restarts the service, which fetches again: the message it has is not shown again
		clock(0, 19, 31, 0);
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		for (ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms())
			if ("ResetPushService".equals(shadowOf(alarm.operation).getSavedIntent().getStringExtra("work")))
				shadowOf(am).fireAlarm(alarm);
		// service is already built here, so only a new start command runs on the existing
		// instance.
		runStartedService();
		waitForFetch();
		assertNull(notifications().getNotification(1));
	}

	@Test
	public void outsideTheDayHoursTheServiceSetsItsTwoAlarms() {
		// At 5:00 the service sets a fetch at +7 hours (12:00) and a reset at +19 hours
		// (midnight).
		clock(0, 5, 0, 0);
		unlockPhone();
		assertAlarms(7, 19);
		clock(0, 21, 0, 0);
		// Start id 2 on the same instance; at 21:00 the alarms are +12 hours (9:00 next day) and
		// +24 hours (21:00 next day).
		service.startCommand(0, 2);
		assertAlarms(12, 24);
	}

	/** A TimeToGetPush alarm and a ResetPushService alarm, so many hours from the service's start (between the clock set and now). */
	private void assertAlarms(int fetchIn, int resetIn) {
		List<ScheduledAlarm> alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
		// Exactly two alarms after the second start shows that the earlier pair was replaced, not
		// added to.
		assertEquals(2, alarms.size());
		for (ScheduledAlarm alarm : alarms) {
			String work = shadowOf(alarm.operation).getSavedIntent().getStringExtra("work");
			long hours = "TimeToGetPush".equals(work) ? fetchIn : "ResetPushService".equals(work) ? resetIn : -1;
			// Subtracting the expected delay gives the moment the service computed from; it must
			// fall between the time set and the current clock.
			long at = alarm.triggerAtTime - hours * 3600_000L;
			assertTrue(work + " at " + at, at >= now && at <= SystemClock.uptimeMillis());
		}
	}

	@Test
	public void theNetworkStateIsKeptBroadcastAndItsLossShowsTheErrorScreen() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected mobile network; the active network decides what the receiver reports.
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true,
				NetworkInfo.State.CONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		shadowOf(cm).setActiveNetworkInfo(mobile);
		final String[] status = new String[1];
		// Catches the receiver's own NetPlayTip broadcast and keeps its netStatus extra.
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				status[0] = intent.getStringExtra("netStatus");
			}
		}, new IntentFilter(NetStateRecevier.NetPlayTip));
		// Puts Home on top of the running task; the error screen is started only while one of the
		// app's screens is in front.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, MainActivity.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));

		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Broadcasts are delivered on the main looper, so it is idled before anything is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("亲，您正在用2G/3G网络奥", ShadowToast.getTextOfLatestToast());
		assertTrue(NetStateRecevier.netCanUse);
		assertEquals("netCanUse", status[0]);

		NetworkInfo lost = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0,
				false, NetworkInfo.State.DISCONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, lost);
		// No active network is what the receiver reads as the network being lost.
		shadowOf(cm).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(NetStateRecevier.netCanUse);
		assertEquals("netNOUse", status[0]);
		Intent error = shadowOf(app).getNextStartedActivity();
		assertEquals(ErrorActivity.class.getName(), error.getComponent().getClassName());
		// The start comes from the application context, which needs NEW_TASK because no activity
		// task exists there.
		assertTrue((error.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		// with another app in front the error screen stays away
		task.topActivity = new ComponentName("com.example.other", "com.example.other.Main");
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	private static File[] splashPictures() {
		// listFiles returns null when the directory does not exist yet, and that case counts as no
		// picture.
		File[] files = new File(Environment.getExternalStorageDirectory(), "sdgjpdLoad").listFiles();
		return files == null ? new File[0] : files;
	}

	@Test
	public void theSplashPictureIsFetchedShownAndWaitedForAndGoesWithoutAPicture() throws Exception {
		// The first launch fetches the picture in the background while Home is already up.
		MainActivity home = next(start(SplashActivity.class, new Intent()), MainActivity.class);
		// The file name must be fourteen digits followed by 31, the pattern the app is expected to
		// write.
		waitUntil(() -> splashPictures().length == 1 && splashPictures()[0].getName().matches("\\d{14}31"));

		SplashActivity splash = start(SplashActivity.class, new Intent());
		// The downloaded file is shown as a bitmap background on the next launch.
		assertTrue(splash.findViewById(R.id.splash_image).getBackground() instanceof BitmapDrawable);
		// Real time passes while the looper is idled: after 1.5 seconds the splash still has not
		// moved on, so a shown picture keeps the splash up longer.
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(splash).getNextStartedActivity());
		next(splash, MainActivity.class);

		// an install record without a picture path removes the picture
		Intent intent = new Intent(home.getIntent());
		// The install record travels serialised in the mObje extra; it is changed and put back so
		// Home reads the edited copy.
		MainObjBean obj = (MainObjBean) intent.getSerializableExtra("mObje");
		obj.getInstallationList().get(0).setAdvertisementUrl("");
		intent.putExtra("mObje", obj);
		start(MainActivity.class, intent);
		waitUntil(() -> splashPictures().length == 0);
	}

	@Test
	public void theUpdateDialogDownloadsTheNewVersionOrCloses() {
		MainActivity home = next(start(SplashActivity.class, new Intent()), MainActivity.class);
		// Home shows the update dialog on launch; the negative button closes it.
		AlertDialog later = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		later.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(later.isShowing());
		ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
		// Closing must not queue any download.
		assertEquals(0, downloads.getRequestCount());

		// Home started again with the same data shows the dialog once more.
		start(MainActivity.class, home.getIntent());
		AlertDialog update = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("掌上公共频道", shadowOf(update).getTitle().toString());
		update.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, downloads.getRequestCount());
		// The download id is the value the app stored in DownLoadingUrl.downloadingmap under key
		// 0, and the map was cleared before the test.
		DownloadManager.Request request = downloads.getRequest(DownLoadingUrl.downloadingmap.get(0));
		assertEquals("http://app.example/download/sdgjpdmobile-1.7.apk", shadowOf(request).getUri().toString());
		// The file goes to the public Downloads directory under a name of sdgjpdmobile, digits and
		// .apk.
		assertTrue(shadowOf(request).getDestination().getPath().matches(".*/" + Environment.DIRECTORY_DOWNLOADS + "/sdgjpdmobile\\d+\\.apk"));
		assertEquals("正在下载中，请稍后！", ShadowToast.getTextOfLatestToast());
	}
}
