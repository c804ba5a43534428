/*
 * Robolectric tests of start-up and the home screen. They cover the splash screen's auto-login and
 * its hand-over to MainActivity or ErrorActivity, the home tiles, the ad carousel, back-to-exit,
 * stopping timers once home is destroyed, and the parsing and escaping of announcement XML. Tests
 * share state through the CustomerLoginInfo preferences and the ApplicationHelper customer.
 * Network answers arrive on pool threads, so waitUntil and waitForRequests synchronise before
 * assertions. Tests that change JVM-wide settings, the security manager or the default proxy
 * selector, restore them in finally.
 */
package com.ixtalor.sdgjpd;

import static com.ixtalor.sdgjpd.AppTestSupport.next;
import static com.ixtalor.sdgjpd.AppTestSupport.start;
import static com.ixtalor.sdgjpd.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.ixtalor.sdgjpd.pojo.AdsBean;
import com.ixtalor.sdgjpd.pojo.AnnouncementBean;
import com.ixtalor.sdgjpd.utils.ApplicationHelper;
import com.ixtalor.sdgjpd.utils.NetStateRecevier;
import com.ixtalor.sdgjpd.utils.ParseXMLTools;
import com.ixtalor.sdgjpd.utils.ThreadPoolUtils;
import com.ixtalor.sdsjt.player.videoPlayer.VideoPlayActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * Saves the credentials the splash screen reads for auto-login. commit() writes synchronously,
	 * so they are in place before the splash starts.
	 */
	private static void saveLogin(String username, String password) {
		RuntimeEnvironment.getApplication().getSharedPreferences("CustomerLoginInfo", Context.MODE_PRIVATE).edit()
				.putString("username", username).putString("password", password).commit();
	}

	@Test
	public void splashLogsInAndHomeShowsTheServersContent() {
		saveLogin("tester", "123456");
		SplashActivity splash = start(SplashActivity.class, new Intent());
		MainActivity home = next(splash, MainActivity.class);
		// A successful auto-login marks the home intent with autologin "true" and sets the
		// customer ID from the server's reply.
		assertEquals("true", home.getIntent().getStringExtra("autologin"));
		assertEquals("10001", ApplicationHelper.getApplicationHelper().getCustomer().getCustomerID());

		// The home screen fills asynchronously: the test waits for the next-programme text, the
		// announcement block and the video counter.
		waitUntil(() -> ((TextView) home.findViewById(R.id.main_home_live_video_nextplay)).getText().length() > 0);
		ViewPager ads = (ViewPager) home.findViewById(R.id.adv_pager);
		assertEquals(View.VISIBLE, ads.getVisibility());
		// Six indicator dots are expected, the same count as the six carousel targets checked in
		// adsOpenTheirTargets.
		assertEquals(6, ((LinearLayout) home.findViewById(R.id.gallery_point_linear)).getChildCount());
		waitUntil(() -> home.findViewById(R.id.main_home_announcement_layout).getVisibility() == View.VISIBLE);
		waitUntil(() -> home.findViewById(R.id.vedionumberrl).getVisibility() == View.VISIBLE);
		assertEquals("3", ((TextView) home.findViewById(R.id.vedionumbertv)).getText().toString());

		// After home has loaded, the latest alert dialog must be showing.
		AlertDialog update = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(update.isShowing());
	}

	/** Home as Splash opens it, with no saved login. */
	private static MainActivity home() {
		// Without a saved login, the splash screen still opens home.
		return next(start(SplashActivity.class, new Intent()), MainActivity.class);
	}

	private static String startedClass(Intent started) {
		return started.getComponent().getClassName();
	}

	@Test
	public void tilesStartTheirScreensWhenTheirAnimationEnds() {
		NetStateRecevier.netCanUse = true; // the network is up (another test may have left it down)
		MainActivity home = home();
		home.findViewById(R.id.main_home_settings_button).performClick();
		assertEquals(PersonalSettingActivity.class.getName(), startedClass(shadowOf(home).getNextStartedActivity()));

		int[] tiles = { R.id.main_home_live_video_relatvielayout, R.id.main_home_recommend_relatvielayout,
				R.id.main_home_hosts_relatvielayout, R.id.main_home_video_relatvielayout, R.id.main_home_micro_relatvielayout };
		Class<?>[] screens = { VideoPlayActivity.class, RecommendActivity.class, StarHostsActivity.class,
				ChoiceColumnActivity.class, MicroprocessorActivity.class };
		for (int i = 0; i < tiles.length; i++) {
			home.findViewById(tiles[i]).performClick();
			// A tile tap starts nothing at once. Its screen starts when the zoom animation ends,
			// so the test advances the main looper's clock past the animation before looking
			// again.
			assertNull(shadowOf(home).getNextStartedActivity());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400)); // zoom_in lasts 200 ms
			Intent started = shadowOf(home).getNextStartedActivity();
			assertEquals(screens[i].getName(), startedClass(started));
			// The live tile passes a mediaInfo bundle whose meidatype is liveVideo.
			if (i == 0)
				assertEquals("liveVideo", started.getBundleExtra("mediaInfo").getString("meidatype"));
		}
	}

	@Test
	public void adsOpenTheirTargets() {
		MainActivity home = home();
		ViewPager ads = (ViewPager) home.findViewById(R.id.adv_pager);
		// the carousel's ads in their order (channel-data.txt): what each opens, and with which extra
		String[][] targets = { { ColumnIDActivity.class.getName(), "columnID", "2" },
				{ StarHostDetailActivity.class.getName(), "PresenterID", "1" },
				{ CommonWebViewActivity.class.getName(), "annouonID", "2" }, { null, null, "http://web.example/" },
				{ HostWeiboDetailActivity.class.getName(), "weiboID", "9001" },
				{ WeiboDetailActivity.class.getName(), "WeiboID", "5100000002" } };
		// instantiateItem builds the page view for position i, and clicking it starts that ad's
		// target. A null class marks an ad that opens its address through an ACTION_VIEW intent.
		for (int i = 0; i < targets.length; i++) {
			((View) ads.getAdapter().instantiateItem(ads, i)).performClick();
			Intent started = shadowOf(home).getNextStartedActivity();
			if (targets[i][0] == null) {
				assertEquals(Intent.ACTION_VIEW, started.getAction());
				assertEquals(targets[i][2], started.getDataString());
			} else {
				assertEquals(targets[i][0], startedClass(started));
				assertEquals(targets[i][2], started.getStringExtra(targets[i][1]));
				// The announcement ad also tells CommonWebViewActivity which page to load, through
				// fromPage.
				if (i == 2)
					assertEquals("Announcement", started.getStringExtra("fromPage"));
			}
		}
	}

	/**
	 * Sends both the key-down and the key-up, as a real Back press would.
	 */
	private static void pressBack(MainActivity home) {
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void backTwiceLeavesTheApp() {
		MainActivity home = home();
		// The first Back only shows the exit toast and leaves the activity running.
		pressBack(home);
		assertEquals(home.getString(R.string.exit), ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		// the app leaves with System.exit(0); this test's JVM must go on, so the exit is refused and reported
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			pressBack(home);
			fail("the second Back did not exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(null);
		}
		// Before exiting, the app started the launcher's home screen through an ACTION_MAIN intent
		// with CATEGORY_HOME.
		Intent started = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, started.getAction());
		assertTrue(started.hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void withNoServerSplashOpensTheErrorScreen() {
		// no server: every connection of the app is refused (sent to a port where nothing listens)
		ProxySelector normal = ProxySelector.getDefault();
		// Routes every connection through a SOCKS proxy on local port 9; connectFailed ignores the
		// failures. The previous selector is restored in finally.
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				return List.of(new Proxy(Proxy.Type.SOCKS, new InetSocketAddress("127.0.0.1", 9)));
			}

			@Override
			public void connectFailed(URI uri, SocketAddress sa, java.io.IOException ioe) {
			}
		});
		try {
			SplashActivity splash = start(SplashActivity.class, new Intent());
			next(splash, ErrorActivity.class);
			assertTrue(splash.isFinishing());
		} finally {
			ProxySelector.setDefault(normal);
		}
	}

	/** Waits until the requests that the app has handed to its pool so far are answered: five markers must hold its five threads. */
	private static void waitForRequests() {
		// Each marker counts down and then blocks until all five have run. The count reaches zero
		// only when the pool's five threads hold markers at the same time, which means every task
		// queued before them has finished. The final idle runs the callbacks those tasks posted to
		// the main thread.
		CountDownLatch markers = new CountDownLatch(5);
		for (int i = 0; i < 5; i++)
			ThreadPoolUtils.execute(() -> {
				markers.countDown();
				try {
					markers.await();
				} catch (InterruptedException e) {
				}
			});
		waitUntil(() -> markers.getCount() == 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aRefusedSavedPasswordLeavesTheUserLoggedOut() {
		saveLogin("tester", "wrong");
		MainActivity home = home();
		// With a refused password, home gets autologin "false", and its own retry also leaves no
		// customer ID.
		assertEquals("false", home.getIntent().getStringExtra("autologin"));
		waitForRequests(); // Home tries the saved login again
		assertNull(ApplicationHelper.getApplicationHelper().getCustomer().getCustomerID());
	}

	@Test
	public void leavingTheSplashEarlyOpensNoHome() throws Exception {
		// setup() creates, starts and resumes the splash screen; it is torn down at once, before
		// its jobs and timer have finished.
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, new Intent()).setup();
		splash.pause().stop().destroy();
		waitForRequests(); // the splash's three jobs end as they would have
		Thread.sleep(700); // its timer first looks after 500 ms, then every 100 ms
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
	}

	@Test
	public void aDestroyedHomeStopsTurningItsAdsAndAnnouncements() throws Exception {
		// Builds a second home with the intent the splash screen produced, so the test holds a
		// controller with which to destroy it.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, home().getIntent()).setup();
		MainActivity home = controller.get();
		waitUntil(() -> home.findViewById(R.id.main_home_announcement_layout).getVisibility() == View.VISIBLE);
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		ViewPager ads = (ViewPager) home.findViewById(R.id.adv_pager);
		// Reads the private announWhat counter by reflection to see whether the ticker still runs.
		Field turns = MainActivity.class.getDeclaredField("announWhat"); // the announcement ticker's count of turns
		turns.setAccessible(true);
		int ad = ads.getCurrentItem(), announcement = ((AtomicInteger) turns.get(home)).get();
		// 3.5 s is longer than both periods, so each ticker would have moved at least once had it
		// kept running after destroy.
		Thread.sleep(3500); // the ads turn every 2 s, the announcements every 3 s
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ad, ads.getCurrentItem());
		assertEquals(announcement, ((AtomicInteger) turns.get(home)).get());
	}

	@Test
	public void eachAnnouncementKeepsItsContentAndItemsAreReadWithoutAHeader() throws Exception {
		// Two announcements in one document must each keep their own content.
		List<AnnouncementBean> announcements = ParseXMLTools.getAnnounLists("<root><rtn><code>100</code></rtn>"
				+ "<obj><announcementId>1</announcementId><title>a</title><content>first</content></obj>"
				+ "<obj><announcementId>2</announcementId><title>b</title><content>second</content></obj></root>");
		assertEquals("first", announcements.get(0).getContent());
		assertEquals("second", announcements.get(1).getContent());

		// Items are read even though the document has no rtn header and no first argument is
		// passed.
		List<?> ads = ParseXMLTools.TNTResolveXML(null, AdsBean.class, "<root><obj><advName>x</advName></obj><obj><advName>y</advName></obj></root>");
		assertEquals(2, ads.size());
		assertEquals("y", ((AdsBean) ads.get(1)).getAdvName());
	}

	@Test
	public void anAnnouncementsTitleWithQuotesAndMarkupReachesItsPageAsText() throws Exception {
		CommonWebViewActivity page = start(CommonWebViewActivity.class,
				new Intent().putExtra("fromPage", "Announcement").putExtra("annouonID", "5"));
		List<String> scripts = new ArrayList<String>();
		// Replaces the private commonWebview field with a WebView that records each URL instead of
		// loading it, so the scripts the activity sends can be read.
		Field web = CommonWebViewActivity.class.getDeclaredField("commonWebview");
		web.setAccessible(true);
		web.set(page, new WebView(page) {
			@Override
			public void loadUrl(String url) {
				scripts.add(url);
			}
		});
		String title = "\"春晚\"节目单 <b>新</b>";
		// Calls the detail callback directly. The title arrives entity-escaped in the XML, and the
		// parser turns it back into quotes and angle brackets.
		page.new AnnounDetailCallBackListener().callBack("<root><rtn><code>100</code><platformRecordId>1</platformRecordId></rtn><obj>"
				+ "<announcementId>5</announcementId><title>&quot;春晚&quot;节目单 &lt;b&gt;新&lt;/b&gt;</title>"
				+ "<content>&lt;p&gt;节目单&lt;/p&gt;</content><createTime>2026-01-01 08:00</createTime></obj></root>");
		String set = "javascript:$(\"#title\").text(";
		assertTrue(scripts.get(0), scripts.get(0).startsWith(set));
		// Wraps the script's argument in brackets and parses it as a JSON array. Getting the exact
		// title back shows that the quotes are escaped inside the literal, and that the markup is
		// set with text() rather than parsed as HTML.
		assertEquals(title, new JSONArray("[" + scripts.get(0).substring(set.length(), scripts.get(0).length() - 1) + "]").getString(0));
	}
}
