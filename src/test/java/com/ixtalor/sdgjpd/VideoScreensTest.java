/*
 * Robolectric tests drive the app's video screens: two players, a column's episode list, the live
 * guide with its booked reminders, and sharing. Shared setup registers known durations with
 * ShadowMediaPlayer for a fixed set of URLs, so a player can prepare only those streams. Helpers
 * build VideoBeans, open a player through CommonDoBack, move the main looper's clock forward, and
 * count answered server calls by reading a log file. The app works on background threads and real
 * time, so tests poll with waitUntil rather than assert at once. The tests then check views,
 * shared preferences, toasts, registered receivers and posted notifications.
 */
package com.ixtalor.sdgjpd;

import static com.ixtalor.sdgjpd.AppTestSupport.next;
import static com.ixtalor.sdgjpd.AppTestSupport.start;
import static com.ixtalor.sdgjpd.AppTestSupport.texts;
import static com.ixtalor.sdgjpd.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Semaphore;
import java.util.regex.Pattern;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import com.ixtalor.sdgjpd.pojo.VideoBean;
import com.ixtalor.sdgjpd.utils.ApplicationHelper;
import com.ixtalor.sdgjpd.utils.CommonDoBack;
import com.ixtalor.sdgjpd.utils.MessageService;
import com.ixtalor.sdgjpd.utils.NetStateRecevier;
import com.ixtalor.sdgjpd.utils.SharedPreUtils;
import com.ixtalor.sdgjpd.utils.ThreadPoolUtils;
import com.ixtalor.sdgjpd.weibo.BindSinaWeiboActivity;
import com.ixtalor.sdgjpd.wxapi.WXEntryActivity;
import com.ixtalor.sdsjt.player.videoPlayer.LiveVideoListActivity;
import com.ixtalor.sdsjt.player.videoPlayer.VideoListActivity;
import com.ixtalor.sdsjt.player.videoPlayer.VideoPlayActivity;
import com.ixtalor.sdsjt.player.videoPlayer.VideoView;
import com.ixtalor.sdsjt.player.videoPlayer.VideoVitamioPlayerActivity;
import com.ixtalor.sdsjt.player.videoPlayer.VitamioVideoView;

/** The players, the episode list, the live guide with its reminders, and sharing. */
@RunWith(RobolectricTestRunner.class)
public class VideoScreensTest {

	/**
	 * Registered in setUp with one hour of length. The home screen's live tile opens this URL, and
	 * the failing-stream case registers an exception for it.
	 */
	private static final String LIVE_URL = "http://live.example/sdgjpd/android.m3u8";

	private Context app;

	@Before
	public void setUp() {
		// Each test reads preferences and system services from this application context.
		app = RuntimeEnvironment.getApplication();
		// the device decodes these streams (ten minutes each)
		for (String id : new String[] { "102", "103", "105", "201", "202", "203" })
			media("http://vod.example/video/" + id + ".mp4", 600_000);
		// The live stream gets an hour, so no test's clock steps reach its end.
		media(LIVE_URL, 3_600_000);
	}

	/**
	 * MediaInfo takes a duration and a preparation delay. A delay of zero lets a player prepare at
	 * once, and a URL with no info registered cannot be played, as 104 shows later.
	 */
	private static void media(String url, int ms) {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(ms, 0));
	}

	/**
	 * Adds the offset to today's date in the default time zone, and Calendar.add carries across
	 * months and years. For example, offset -8 on the 3rd of a month gives a date in the month
	 * before, which the month-column test depends on.
	 */
	private static String day(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, offset);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	/** A video as the recommended list or a column page hands it to the player. */
	private static VideoBean video(String id, String name, String playTime, String columnID, String columnName, String isMonth) {
		// The URL is built from the id with the same pattern as setUp, so only the ids registered
		// there, plus 101 later, have a playable file.
		VideoBean v = new VideoBean();
		v.setVideoID(id);
		v.setVideoName(name);
		v.setPlayTime(playTime);
		v.setVideoUrl("http://vod.example/video/" + id + ".mp4");
		v.setColumnID(columnID);
		v.setColumnName(columnName);
		v.setIsMonth(isMonth);
		return v;
	}

	/**
	 * The column is not split by months (isMonth "0"). Its play time is two days back, at 18:30.
	 */
	private static VideoBean news103() {
		return video("103", "公共新闻 前日要闻", day(-2) + " 18:30", "1", "公共新闻", "0");
	}

	/**
	 * The column is split by months (isMonth "1"). Its play time is eight days back, so it may
	 * fall in the month before the test's other video from yesterday.
	 */
	private static VideoBean mediation202() {
		return video("202", "百姓调解 老宅归谁", day(-8) + " 20:00", "2", "百姓调解", "1");
	}

	/** The screen that opens a player (a recommended video or a column's episode) plays it through CommonDoBack. */
	private static VideoPlayActivity play(VideoBean v) {
		// A plain, fully set-up activity stands in as the caller, so the player is reached by the
		// same call the app makes. The started VideoPlayActivity is then taken from it.
		Activity opener = Robolectric.buildActivity(Activity.class).setup().get();
		CommonDoBack.playVideo(opener, "video", v);
		return next(opener, VideoPlayActivity.class);
	}

	/** Lets the device's clock run (playback, polls, animations). */
	private static void tick(int ms) {
		// idleFor moves the main looper's clock forward and runs every task due in that span. This
		// is how playback positions, polls and end-of-video events advance here.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Steps the clock 200 ms at a time until the loading view is GONE, which the tests take as
	 * playback having started.
	 */
	private static void waitPlaying(Activity player) {
		waitUntil(() -> {
			tick(200);
			return player.findViewById(R.id.sdmtv_loading).getVisibility() == View.GONE;
		});
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Reads the whole log on each call, so counts always reflect every line written so far.
	 */
	private static String serverLog() throws IOException {
		return new String(Files.readAllBytes(Paths.get("target/stand-in-server.log")), "UTF-8");
	}

	/** Waits until the server has answered the call as often as expected, and the app has the answer. */
	private static void answered(String call, int times) {
		// Waiting for the count alone is not enough, because the log line is written before the
		// app has handled the answer. The 500 ms of wall-clock time after it gives the app room to
		// do so.
		waitUntil(() -> count(call) >= times);
		long end = System.currentTimeMillis() + 500;
		waitUntil(() -> System.currentTimeMillis() > end);
	}

	private static int count(String call) throws IOException {
		// Pattern.quote is needed because call names contain dots. A limit of -1 keeps trailing
		// empty parts, so the number of parts minus one equals the number of matches: a log
		// holding the marker twice splits into three parts and gives 2.
		return serverLog().split(Pattern.quote(call + " → 100"), -1).length - 1;
	}

	private static void drag(Activity a, float x1, float y1, float x2, float y2) {
		// All events share one down time, and each event time is later than the last, so the
		// gesture reads as one continuous drag.
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
		// Five moves at 20 ms steps, each an equal fifth of the way. For x 20 to 300 the moves
		// land at 76, 132, 188, 244 and 300.
		for (int i = 1; i <= 5; i++)
			a.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 5, y1 + (y2 - y1) * i / 5, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x2, y2, 0));
		// Runs what the gesture posted, such as a seek or a volume change, before the caller
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void playsAVideoWithItsControllerResumesWhereLeftAndSavesOnBack() throws Exception {
		// A resume point of 150 000 ms (2:30) for video 202. The key is "videoWatchTime" plus the
		// type "video" plus the id.
		SharedPreUtils.setIntToPre(app, "videoWatchTimevideo202", 150_000);
		// Taken before playing so the check further down waits for exactly one more visit call.
		int visits = count("Video.visit");
		VideoPlayActivity player = play(mediation202());
		// The loading message states whole minutes: 150 000 / 60 000 gives 2.
		assertEquals("上次观看至2分钟，将为您继续播放", text(player, R.id.sdmtv_loading_dialog_message));

		waitPlaying(player);
		answered("Video.visit", visits + 1);
		View guide = player.findViewById(R.id.videoplayer_guide_helper);
		assertEquals(View.VISIBLE, guide.getVisibility());
		((View) ((ViewGroup) guide).getChildAt(0)).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertEquals(View.GONE, guide.getVisibility());
		assertEquals(View.VISIBLE, player.findViewById(R.id.player_overlay).getVisibility());
		assertEquals("百姓调解 老宅归谁", text(player, R.id.big_controller_name));
		// Playback resumed near 2:30 rather than at 0, and has run for only a few hundred
		// milliseconds since.
		assertTrue(text(player, R.id.player_overlay_time).startsWith("02:3"));
		assertEquals("10:00", text(player, R.id.player_overlay_length));
		assertTrue(((SeekBar) player.findViewById(R.id.player_overlay_seekbar)).getProgress() >= 250);

		VideoView view = player.findViewById(R.id.tv_videoview);
		// The control toggles play and pause. Two seconds of clock later the position must not
		// have moved, then it must move again after resuming.
		player.findViewById(R.id.player_control).performClick();
		assertFalse(view.isPlaying());
		int paused = view.getCurrentPosition();
		tick(2000);
		assertEquals(paused, view.getCurrentPosition());
		player.findViewById(R.id.player_control).performClick();
		tick(1000);
		assertTrue(view.getCurrentPosition() > paused);

		int before = view.getCurrentPosition();
		// Mostly horizontal, 280 px to the right with 5 px of drift, so it reads as a seek rather
		// than a volume drag.
		drag(player, 20, 200, 300, 205);
		tick(200);
		assertTrue("a horizontal drag seeks forward", view.getCurrentPosition() > before + 5000);

		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// A known starting volume, so "turned up" can be checked against 5.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		// Mostly vertical, 300 px upward with 2 px of drift, so it reads as a volume change.
		drag(player, 150, 400, 152, 100);
		assertTrue("an upward drag turns the volume up", audio.getStreamVolume(AudioManager.STREAM_MUSIC) > 5);

		int at = view.getCurrentPosition();
		// Back stores the position at that moment under the same key read on entry, then finishes
		// the player.
		player.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(player.isFinishing());
		assertEquals(at, SharedPreUtils.getPreIntInfo(app, "videoWatchTimevideo202"));

		// The same video played again, to check the guide's first-play-only rule.
		VideoPlayActivity again = play(mediation202());
		waitPlaying(again);
		assertEquals("the guide shows on the first play only", View.GONE, again.findViewById(R.id.videoplayer_guide_helper).getVisibility());
	}

	@Test
	public void vitamioPlayerPlaysAVideoAndSavesItsPositionOnBack() {
		Bundle info = new Bundle();
		info.putString("meidatype", "video");
		// The VitamioVideoView player takes its media type from the "mediaInfo" bundle and the
		// VideoBean from "video", the same extras videoIntent builds.
		Intent intent = new Intent().putExtra("mediaInfo", info).putExtra("video", news103());
		VideoVitamioPlayerActivity player = start(VideoVitamioPlayerActivity.class, intent);
		assertEquals("正在加载:公共新闻 前日要闻", text(player, R.id.sdmtv_loading_dialog_message));
		waitPlaying(player);
		assertEquals("公共新闻 前日要闻", text(player, R.id.big_controller_name));
		tick(3000);
		player.findViewById(R.id.player_control).performClick();
		// The view returns a long here, unlike VideoView, so it is cast to match the stored int.
		int at = (int) ((VitamioVideoView) player.findViewById(R.id.tv_videoview)).getCurrentPosition();
		assertTrue(at >= 3000);
		player.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(player.isFinishing());
		assertEquals(at, SharedPreUtils.getPreIntInfo(app, "videoWatchTimevideo103"));
	}

	/** The intent with which a column's video opens a player. */
	private static Intent videoIntent(VideoBean v) {
		Bundle info = new Bundle();
		info.putString("meidatype", "video");
		return new Intent().putExtra("mediaInfo", info).putExtra("video", v);
	}

	private int receivers(String action) {
		// Counts receivers still registered for the action on the application, so any receiver a
		// destroyed player left behind would show here.
		return shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(action)).size();
	}

	private boolean lockScreenOn() {
		// Reads the enabled state the Robolectric shadow reports for a keyguard lock. The tests
		// compare it before and after a player is closed.
		return shadowOf(((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).newKeyguardLock("test")).isEnabled();
	}

	@Test
	public void playersLeaveNoListenerAndGiveTheLockScreenBackWhenClosed() {
		// a resume point (sought again on resume), a buffering end: the players listen once all the same
		SharedPreUtils.setIntToPre(app, "videoWatchTimevideo103", 150_000);
		// Both player classes must pass the same checks, one after the other, in one run.
		for (Class<? extends Activity> type : List.of(VideoVitamioPlayerActivity.class, VideoPlayActivity.class)) {
			ActivityController<? extends Activity> c = Robolectric.buildActivity(type, videoIntent(news103())).setup();
			waitPlaying(c.get());
			tick(1000);
			// Screen-on while the player is up must unlock the keyguard.
			app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse("the screen turned on over the player unlocks it", lockScreenOn());
			c.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			// The full lifecycle to destroy, after back, is what must re-lock and unregister every
			// receiver.
			c.pause().stop().destroy();
			assertTrue("leaving it locks it again", lockScreenOn());
			// NetPlayTip is the app's own broadcast action. Each of the three actions must have no
			// receiver once the player is gone.
			for (String action : new String[] { Intent.ACTION_SCREEN_ON, Intent.ACTION_CLOSE_SYSTEM_DIALOGS, NetStateRecevier.NetPlayTip })
				assertEquals(type.getSimpleName() + " " + action, 0, receivers(action));
		}
	}

	@Test
	public void aMonthsVideoThatEndsBeforeTheMonthsListIsInClosesThePlayer() throws Exception {
		// a slow network: the app's requests wait for a free worker, the test hands them out one by one
		Semaphore workers = new Semaphore(0);
		// Five tasks block on a semaphore with no permits and hold the pool's workers, so the
		// app's requests queue behind them.
		for (int i = 0; i < 5; i++)
			ThreadPoolUtils.execute(workers::acquireUninterruptibly);
		try {
			// Each player class gets the same blocked-network scene in turn.
			for (Class<? extends Activity> type : List.of(VideoVitamioPlayerActivity.class, VideoPlayActivity.class)) {
				// Taken per loop pass, so the wait below detects the next month-list answer only.
				int months = count("Video.getMonthList");
				Activity player = Robolectric.buildActivity(type, videoIntent(mediation202())).setup().get();
				waitPlaying(player);
				// the visit and the months go through, the month's own list waits: the video ends before it is in
				workers.release();
				// Wall-clock polling, because the request runs on a real pool thread outside the
				// looper.
				while (count("Video.getMonthList") == months)
					Thread.sleep(20);
				// Lets the app take in the months answer before the worker is blocked again.
				Thread.sleep(300);
				// A new blocker holds the freed worker, so the number of blocked tasks stays at
				// five and the request for the month's own list stays queued.
				ThreadPoolUtils.execute(workers::acquireUninterruptibly);
				// Jumps the system clock by the full ten-minute length, then idles, so the video
				// ends while that list is still queued.
				ShadowSystemClock.advanceBy(Duration.ofMillis(600_000));
				shadowOf(Looper.getMainLooper()).idle();
				assertTrue(type.getSimpleName(), player.isFinishing());
			}
		} finally {
			// A surplus of permits ends every blocker still waiting, so the pool is not left stuck
			// after this test, whether it passes or fails.
			workers.release(100);
		}
	}

	@Test
	public void playsOnInTheMonthThenTheNextMonthAndDownTheColumnAndClosesWithoutAList() throws Exception {
		// 201 plays on to 202, the last of its month (201's, or the older one early in a month), and on to 203 of an older month
		int months = count("Video.getVideoListByMonth");
		// Video 201 is yesterday's episode in the month column 2, and 202 follows it.
		VideoPlayActivity player = play(video("201", "百姓调解 一堵墙引发的纠纷", day(-1) + " 20:00", "2", "百姓调解", "1"));
		waitPlaying(player);
		// Two list answers come once the player opens a month video.
		answered("Video.getVideoListByMonth", months + 2);
		// One full length of clock ends 201, and the player moves on to 202.
		tick(600_000);
		waitUntil(() -> text(player, R.id.big_controller_name).equals("百姓调解 老宅归谁"));
		// the lists of 202's month and the next are in (asked again when 202 opened another month)
		answered("Video.getVideoListByMonth", months + (day(-1).startsWith(day(-8).substring(0, 7)) ? 2 : 4));
		tick(600_000);
		waitUntil(() -> text(player, R.id.big_controller_name).equals("百姓调解 养老的难题"));
		// 202 played to its end, so its resume key reads -1 rather than a position.
		assertEquals(-1, SharedPreUtils.getPreIntInfo(app, "videoWatchTimevideo202"));

		// a column without months plays on down its list (103 → 105, not back to its first video)
		int lists = count("Video.getColumnMediaList");
		VideoPlayActivity column = play(news103());
		waitPlaying(column);
		answered("Video.getColumnMediaList", lists + 1);
		// Counted before the switch to the next video, which must not add another screen receiver.
		int screens = receivers(Intent.ACTION_SCREEN_ON);
		tick(600_000);
		waitUntil(() -> text(column, R.id.big_controller_name).equals("公共新闻 三天前要闻"));
		waitPlaying(column);
		assertEquals("the players go on with the screen listener they have", screens, receivers(Intent.ACTION_SCREEN_ON));
		// the next one (104) has no file: the player closes and plays nothing more (not 101)
		media("http://vod.example/video/101.mp4", 600_000);
		tick(600_000);
		// 104 has no registered media, so preparing it fails and a toast is shown.
		assertEquals("下一条视频暂时无法播放", ShadowToast.getTextOfLatestToast());
		assertTrue(column.isFinishing());
		tick(1000);
		assertFalse(((VideoView) column.findViewById(R.id.tv_videoview)).isPlaying());

		// no list to play on from (the column is unknown): the player closes at the end
		VideoPlayActivity lone = play(video("102", "公共新闻 昨日要闻", day(-1) + " 18:30", "99", "", "0"));
		waitPlaying(lone);
		tick(600_000);
		assertTrue(lone.isFinishing());
	}

	@Test
	public void homesLiveTilePlaysTheChannelAndAStreamThatFailsShowsLoadFailed() {
		// Saved credentials let the splash screen lead on to MainActivity.
		app.getSharedPreferences("CustomerLoginInfo", Context.MODE_PRIVATE).edit()
				.putString("username", "tester").putString("password", "123456").commit();
		MainActivity home = next(start(SplashActivity.class, new Intent()), MainActivity.class);
		home.findViewById(R.id.main_home_live_video_relatvielayout).performClick();
		// The tile's click starts the player after a delay, so the clock is stepped until an
		// activity start is queued.
		waitUntil(() -> {
			tick(100);
			return shadowOf(home).peekNextStartedActivity() != null;
		});
		VideoPlayActivity live = next(home, VideoPlayActivity.class);
		assertEquals("正在加载:山东泰山频道", text(live, R.id.sdmtv_loading_dialog_message));
		waitPlaying(live);
		assertEquals("山东泰山频道", text(live, R.id.big_controller_name));
		// A live stream has no length, so the seek bar is hidden.
		assertEquals(View.GONE, live.findViewById(R.id.player_overlay_seekbar).getVisibility());

		// the Vitamio player (SDK 10 and below) on a device that cannot open the stream
		ShadowMediaPlayer.addException(DataSource.toDataSource(LIVE_URL), new IOException("no decoder"));
		Bundle info = new Bundle();
		info.putString("meidatype", "liveVideo");
		// No VideoBean extra is given, so the channel name in the message comes from the live
		// media type alone.
		VideoVitamioPlayerActivity vitamio = start(VideoVitamioPlayerActivity.class, new Intent().putExtra("mediaInfo", info));
		waitUntil(() -> text(vitamio, R.id.sdmtv_loading_dialog_message).equals("加载失败:山东泰山频道..."));
	}

	@Test
	public void episodeListOfAColumnPagesBothWaysMarksThePlayingVideoAndPlaysATappedOne() throws Exception {
		VideoPlayActivity player = play(news103());
		waitPlaying(player);
		player.findViewById(R.id.big_media_programlist).performClick();
		VideoListActivity list = next(player, VideoListActivity.class);
		assertEquals("公共新闻", text(list, R.id.title));
		ListView lv = (ListView) list.findViewById(R.id.video_list_listview);
		// The list loads in the background, so the test waits for more than two items before
		// reading rows.
		waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 2);
		// Builds the row views so texts can read them.
		shadowOf(lv).populateItems();
		List<String> rows = texts(lv);
		// The first page starts at the playing video (103) and runs to older ones such as 105. The
		// newer 102 is not loaded yet.
		assertTrue(rows.toString(), rows.indexOf("公共新闻 前日要闻") >= 0 && rows.indexOf("公共新闻 三天前要闻") > rows.indexOf("公共新闻 前日要闻"));
		assertFalse(rows.contains("公共新闻 昨日要闻"));
		// the last page is in: the footer stops asking for more
		waitUntil(() -> !list.findViewById(R.id.pulldown_footer_text).isShown());

		// pull down: the newer ones come before, newest first
		long t = SystemClock.uptimeMillis();
		// Down near the top, then moved 590 px down and up again: a pull-down gesture that loads
		// newer items.
		lv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		lv.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 600, 0));
		lv.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 600, 0));
		// Rows are rebuilt on each poll, since the newer page is added in the background.
		waitUntil(() -> {
			shadowOf(lv).populateItems();
			return texts(lv).contains("公共新闻 昨日要闻");
		});
		rows = texts(lv);
		// The newer ones are inserted above, newest first: today's, then 102, then 103.
		assertTrue(rows.toString(), rows.indexOf("公共新闻 昨日要闻") < rows.indexOf("公共新闻 前日要闻"));
		assertTrue(rows.toString(), rows.contains("公共新闻 今日要闻") && rows.indexOf("公共新闻 今日要闻") < rows.indexOf("公共新闻 昨日要闻"));

		// the playing video is marked and not tappable; another one plays
		int playing = -1, other = -1;
		// Items that are not VideoBeans, such as headers, are skipped by the instanceof checks.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			Object item = lv.getAdapter().getItem(i);
			if (item instanceof VideoBean && ((VideoBean) item).getVideoID().equals("103"))
				playing = i;
			if (item instanceof VideoBean && ((VideoBean) item).getVideoID().equals("105"))
				other = i;
		}
		assertTrue(playing >= 0 && other >= 0);
		// A fresh row for the playing video, to read the highlight colour its title gets.
		View row = lv.getAdapter().getView(playing, null, lv);
		assertEquals(app.getResources().getColor(R.color.video_player_nowplay_text),
				((TextView) row.findViewById(R.id.not_month_video_body)).getCurrentTextColor());
		// A click on a row built apart from the list still reaches the listener the adapter set on
		// it.
		lv.getAdapter().getView(other, null, lv).performClick();
		VideoPlayActivity next = next(list, VideoPlayActivity.class);
		// Opening another video closes both the list and the player that opened it.
		assertTrue(list.isFinishing());
		assertTrue("the playing one closes", player.isFinishing());
		assertEquals("公共新闻 三天前要闻", ((VideoBean) next.getIntent().getSerializableExtra("video")).getVideoName());
	}

	@Test
	public void episodeListOfAMonthColumnListsTheMonthOfThePlayingVideo() {
		VideoBean v = mediation202();
		// A month column list is opened with the playing video's play time as "month", so that
		// month's group is the one expanded.
		Intent intent = new Intent().putExtra("name", "百姓调解").putExtra("programId", "202").putExtra("customerId", "")
				.putExtra("type", "video").putExtra("month", v.getPlayTime()).putExtra(VideoPlayActivity.SER_KEY, v);
		VideoListActivity list = start(VideoListActivity.class, intent);
		ExpandableListView months = (ExpandableListView) list.findViewById(R.id.video_list_expandablelist);
		waitUntil(() -> months.getVisibility() == View.VISIBLE);
		ExpandableListAdapter adapter = months.getExpandableListAdapter();
		int group = -1;
		// If more than one group were expanded, the last one would be kept.
		for (int g = 0; g < adapter.getGroupCount(); g++)
			if (months.isGroupExpanded(g))
				group = g;
		assertTrue(group >= 0);
		View month = adapter.getGroupView(group, true, null, months);
		// playTime is "yyyy-MM-dd HH:mm", so substring(0, 7) is the "yyyy-MM" month heading.
		assertEquals(v.getPlayTime().substring(0, 7), ((TextView) month.findViewById(R.id.month)).getText().toString());
		boolean found = false;
		for (int c = 0; c < adapter.getChildrenCount(group); c++) {
			View cell = adapter.getChildView(group, c, false, null, months);
			if (((TextView) cell.findViewById(R.id.videoname)).getText().toString().equals("百姓调解 老宅归谁")) {
				found = true;
				// The cell shows the "MM-dd" part, substring(5, 10) of the play time.
				assertEquals(v.getPlayTime().substring(5, 10), ((TextView) cell.findViewById(R.id.playtime)).getText().toString());
			}
		}
		assertTrue(found);
		// an older month is fetched when it is opened
		int older = adapter.getGroupCount() - 1;
		assertTrue(older > group);
		// A group click is sent through performItemClick with the group's flat position, just as a
		// tap would be.
		months.performItemClick(adapter.getGroupView(older, false, null, months), months.getFlatListPosition(
				ExpandableListView.getPackedPositionForGroup(older)), 0);
		// off the UI thread: the tap returns at once, the month's programmes follow
		assertEquals(0, adapter.getChildrenCount(older));
		waitUntil(() -> adapter.getChildrenCount(older) > 0);
	}

	@Test
	public void episodeListOpenedForAnotherTypeThanVideoShowsItsEmptyState() {
		Intent intent = new Intent().putExtra("name", "山东泰山频道").putExtra("programId", "").putExtra("customerId", "")
				.putExtra("type", "liveVideo").putExtra("month", day(0));
		VideoListActivity list = start(VideoListActivity.class, intent);
		// Runs whatever the list posted before the empty-state view is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, list.findViewById(R.id.video_nocontent_img).getVisibility());
	}

	@Test
	public void liveGuideMarksTheProgrammeOnAirAndBooksAndUnbooksALaterOne() {
		Intent intent = new Intent().putExtra("name", "山东泰山频道").putExtra("type", "liveVideo");
		LiveVideoListActivity guide = start(LiveVideoListActivity.class, intent);
		assertEquals("山东泰山频道", text(guide, R.id.livevideo_title));
		ListView lv = (ListView) guide.findViewById(R.id.livevideo_list);
		// Rows are read straight from the adapter as soon as it is set.
		waitUntil(() -> lv.getAdapter() != null);
		View first = lv.getAdapter().getView(0, null, lv);
		assertEquals("正在播放", ((TextView) first.findViewById(R.id.videoStatus)).getText().toString());
		// The programme on air has no booking button.
		assertEquals(View.GONE, first.findViewById(R.id.livevideo_order).getVisibility());

		// The last row is taken as a programme still to come, which can be booked.
		View row = lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
		View order = row.findViewById(R.id.livevideo_order);
		assertEquals(View.VISIBLE, order.getVisibility());
		order.performClick();
		assertEquals("预约成功", ShadowToast.getTextOfLatestToast());
		SharedPreferences bookings = app.getSharedPreferences("CustomerOrderInfo", Context.MODE_PRIVATE);
		assertEquals(1, bookings.getAll().size());
		String id = bookings.getAll().keySet().iterator().next();
		// The stored value starts with the programme name. The row may shorten the name with
		// "...", so that is removed before comparing.
		assertTrue(bookings.getString(id, "").startsWith(((TextView) row.findViewById(R.id.videoBody)).getText().toString().replace("...", "")));
		// A booking starts MessageService, which issues the reminder itself.
		Intent service = shadowOf(guide).getNextStartedService();
		assertEquals(MessageService.class.getName(), service.getComponent().getClassName());
		assertTrue("a booking does not also set an alarm",
				shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());

		// A second click on the same button cancels the booking. The key stays, holding an empty
		// string.
		order.performClick();
		assertEquals("取消预约", ShadowToast.getTextOfLatestToast());
		assertEquals("", bookings.getString(id, null));
	}

	@Test
	public void liveGuideLateInTheEveningShowsTheDaysLastProgrammeOnAir() {
		// the user is where it is now 23:40; the guide (on the channel's clock) lists the day from 08:30 to 23:30
		TimeZone zone = TimeZone.getDefault();
		// Minutes to add to UTC so that local time is 23:40, kept in [-720, 719]. Example: at
		// 10:00 UTC (600) it gives (1420 - 600 + 720) mod 1440 - 720 = -620, which is GMT-10:20,
		// so local time is 23:40 of the day before.
		int offset = Math.floorMod(23 * 60 + 40 - (int) (System.currentTimeMillis() / 60000 % 1440) + 720, 1440) - 720;
		// Builds a custom zone id such as "GMT-10:20" from the offset's hours and minutes.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60)));
		try {
			LiveVideoListActivity guide = start(LiveVideoListActivity.class, new Intent().putExtra("name", "山东泰山频道").putExtra("type", "liveVideo"));
			ListView lv = (ListView) guide.findViewById(R.id.livevideo_list);
			waitUntil(() -> lv.getAdapter() != null);
			// At 23:40 only the last programme of the day is left in the list.
			assertEquals(1, lv.getAdapter().getCount());
			View row = lv.getAdapter().getView(0, null, lv);
			assertEquals("晚间新闻", ((TextView) row.findViewById(R.id.videoBody)).getText().toString());
			assertEquals("正在播放", ((TextView) row.findViewById(R.id.videoStatus)).getText().toString());
		} finally {
			// Restored even if an assertion fails, since the default zone is global to the JVM.
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void reminderComesForEachBookingAndNotForACancelledOne() throws Exception {
		// three programmes start in sixteen minutes; one booking is cancelled again
		Calendar start = Calendar.getInstance();
		start.add(Calendar.MINUTE, 16);
		// Sixteen minutes ahead, so a reminder due fifteen minutes before start is about a minute
		// away.
		String hhmm = new SimpleDateFormat("HH:mm").format(start.getTime());
		SharedPreferences bookings = app.getSharedPreferences("CustomerOrderInfo", Context.MODE_PRIVATE);
		// Calendar.MONTH counts from zero, so March gives "2-" here. The value follows that form.
		String date = start.get(Calendar.MONTH) + "-" + start.get(Calendar.DAY_OF_MONTH);
		// Each booking maps an id to "name_HH:mm_month-day".
		bookings.edit().putString("121701", "午间新闻_" + hhmm + "_" + date).putString("121702", "午后剧场_" + hhmm + "_" + date)
				.putString("121703", "公共新闻_" + hhmm + "_" + date).commit();
		// One start of the service picks up all three bookings.
		Robolectric.buildService(MessageService.class).create().startCommand(0, 1);
		// Cancelled both in the service and in the preferences, the way a cancel from the guide
		// leaves it.
		MessageService.cancelService(app, "121703");
		bookings.edit().putString("121703", "").commit();

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		long end = System.currentTimeMillis() + 75_000;
		// The service removes a booking's key once it has reminded. The 75 s budget covers the
		// one-minute lead plus some slack.
		while (bookings.contains("121701") || bookings.contains("121702")) {
			assertTrue("the reminders come 15 minutes before the start", System.currentTimeMillis() < end);
			Thread.sleep(200);
		}
		// Gives the notifications time to be posted after the keys disappear.
		Thread.sleep(300);
		List<String> shown = new ArrayList<String>();
		for (Notification n : shadowOf(nm).getAllNotifications())
			shown.add(String.valueOf(shadowOf(n).getContentText()));
		// Sorted so the check does not depend on which reminder fired first.
		Collections.sort(shown);
		assertEquals(List.of("午后剧场即将播放!", "午间新闻即将播放!"), shown);
		assertEquals("", bookings.getString("121703", null));
	}

	@Test
	public void sharesToWeChatAndSendsSinaWithoutATokenToTheBinding() throws Exception {
		// A logged-in customer id, which the share call sends to the server.
		ApplicationHelper.getApplicationHelper().getCustomer().setCustomerID("10001");
		int shares = count("Customer.share");
		VideoPlayActivity player = play(mediation202());
		waitPlaying(player);
		player.findViewById(R.id.big_media_share).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// The WeChat option opens WXEntryActivity. That screen finishes itself and reports the
		// share.
		dialog.findViewById(R.id.alert_wx).performClick();
		WXEntryActivity wx = next(player, WXEntryActivity.class);
		assertTrue(wx.isFinishing());
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		answered("Customer.share", shares + 1);
		// The shared controller's WeChat-share flag is reset once the share has been handled.
		assertFalse(VideoPlayActivity.controller.getIsWxFx());

		player.findViewById(R.id.big_media_share).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).findViewById(R.id.alert_sina).performClick();
		// Without an access token, the Sina option starts the binding screen instead of posting.
		Intent bind = shadowOf(player).getNextStartedActivity();
		assertEquals(BindSinaWeiboActivity.class.getName(), bind.getComponent().getClassName());
		assertEquals("百姓调解 老宅归谁", bind.getStringExtra("programName"));
		// The binding URL asks for a token response.
		assertTrue(bind.getStringExtra("url").contains("response_type=token"));

		// a customer bound to Weibo posts the status with the binding's token
		ApplicationHelper.getApplicationHelper().getCustomer().setCustomerID("10002");
		// With a token set, the same tap posts a status instead of starting the binding screen.
		ApplicationHelper.getApplicationHelper().getCustomer().setAccessToken("2.00standin-token-10002");
		player.findViewById(R.id.big_media_share).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).findViewById(R.id.alert_sina).performClick();
		// Both the toast and a second share call are required, since the status update and the
		// share report are separate requests.
		waitUntil(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()) && count("Customer.share") == shares + 2);
		assertTrue(serverLog().contains("/2/statuses/update.json 200"));
	}

	@Test
	public void networkLossPausesThePlayerWithANoticeAndItsReturnPlaysOn() {
		VideoPlayActivity player = play(news103());
		waitPlaying(player);
		VideoView view = player.findViewById(R.id.tv_videoview);
		assertTrue(view.isPlaying());
		// the device: the player's task on top, then the network goes and comes back
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		// The player's task is put on top so the app treats the player as the screen in front.
		top.topActivity = new ComponentName(player, VideoPlayActivity.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(top));
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network, so the broadcast reads as the connection gone.
		shadowOf(cm).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(view.isPlaying());
		// The notice is searched in every text under the window's decor view.
		assertTrue(texts(player.getWindow().getDecorView()).contains("网络连接不畅，请检查后重试"));

		// A connected Wi-Fi network makes the next broadcast read as the network back.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(view.isPlaying());
		assertFalse(texts(player.getWindow().getDecorView()).contains("网络连接不畅，请检查后重试"));
	}
}
