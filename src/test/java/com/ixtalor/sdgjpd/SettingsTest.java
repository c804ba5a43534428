/*
 * Robolectric tests that drive the settings screen and the screens it opens, including
 * CommonWebViewActivity in several of its fromPage modes. Each test starts activities through
 * AppTestSupport.start, clicks views, then checks the intents started, toasts, view state, the
 * URLs a WebView loaded and the values kept in shared preferences. Answers that arrive on other
 * threads are awaited with waitUntil before anything is asserted. Several tests set the customer
 * ID on the shared ApplicationHelper customer, and the screens switch between their logged-in and
 * logged-out behaviour on that value.
 */
package com.ixtalor.sdgjpd;

import static com.ixtalor.sdgjpd.AccountTest.prefs;
import static com.ixtalor.sdgjpd.AccountTest.str;
import static com.ixtalor.sdgjpd.AccountTest.tap;
import static com.ixtalor.sdgjpd.AccountTest.tapExpecting;
import static com.ixtalor.sdgjpd.AccountTest.type;
import static com.ixtalor.sdgjpd.AppTestSupport.next;
import static com.ixtalor.sdgjpd.AppTestSupport.start;
import static com.ixtalor.sdgjpd.AppTestSupport.texts;
import static com.ixtalor.sdgjpd.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Scanner;
import java.util.TimeZone;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import com.ixtalor.sdgjpd.utils.ApplicationHelper;
import com.ixtalor.sdgjpd.utils.DownLoadingUrl;
import com.ixtalor.sdgjpd.utils.MessageService;
import com.ixtalor.sdgjpd.weibo.BindSinaWeiboActivity;

/** Settings, announcements, help, about, feedback, my account, my bookings and the web pages. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Casts the view to TextView, so an id that names another kind of view fails with a
	 * ClassCastException.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Returns the resource id that Robolectric recorded when the image's drawable was built, so a
	 * test can compare it with an R.drawable constant.
	 */
	private static int drawableOf(Activity a, int id) {
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Takes the next started intent off the shadow's queue, so each call consumes one start. If
	 * nothing was started, the intent is null and the lookup of its component throws.
	 */
	private static Intent started(Activity a, Class<?> type) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(type.getName(), i.getComponent().getClassName());
		return i;
	}

	/**
	 * The delimiter matches only the very start of the input, so next() returns the whole asset as
	 * one token. An empty asset would make next() throw.
	 */
	private static String asset(String name) throws Exception {
		try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("sdgjpd/" + name)) {
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
	}

	/**
	 * The shadow exposes what the page's WebView last loaded, the WebViewClient the activity
	 * installed, and its JavaScript interfaces.
	 */
	private static ShadowWebView web(CommonWebViewActivity page) {
		return shadowOf((WebView) page.findViewById(R.id.common_webview));
	}

	/**
	 * The fromPage extra selects what CommonWebViewActivity loads, as the tests below check for
	 * each of its values.
	 */
	private static CommonWebViewActivity webPage(String fromPage) {
		return start(CommonWebViewActivity.class, new Intent().putExtra("fromPage", fromPage));
	}

	/**
	 * Confirms the most recent alert dialog, then idles the main looper so that work posted by the
	 * click has run before the caller asserts.
	 */
	private static void yes() {
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void settingsShowsTheRowsTheCacheAndTheRecommendedApps() throws Exception {
		// A 2048-byte file in the external cache makes the screen report 2048 / 1024 = 2, shown
		// with two decimals as 2.00KB.
		File cache = RuntimeEnvironment.getApplication().getExternalCacheDir();
		java.nio.file.Files.write(new File(cache, "picture.png").toPath(), new byte[2048]);
		// No customer ID has been set yet, so the screen shows its logged-out block and hides the
		// logged-in one.
		PersonalSettingActivity settings = start(PersonalSettingActivity.class, new Intent());
		assertEquals(View.VISIBLE, settings.findViewById(R.id.notLogin).getVisibility());
		assertEquals(View.GONE, settings.findViewById(R.id.isLogin).getVisibility());
		assertEquals("2.00KB", text(settings, R.id.cachesize));

		ListView apps = (ListView) settings.findViewById(R.id.programslist);
		// The recommended-apps list fills asynchronously. The test waits for its three rows and
		// for a non-empty abbreviation file written to the cache.
		waitUntil(() -> apps.getAdapter() != null && apps.getAdapter().getCount() == 3);
		waitUntil(() -> new File(cache, "sdgjpdapplicationabbr").length() > 0);
		assertTrue(texts(apps.getAdapter().getView(0, null, apps)).contains("掌上农科"));
		// Clears DownLoadingUrl's static map so that state left by another test cannot change this
		// click. With storage reported as mounted, tapping row 0 must queue exactly one
		// DownloadManager request and show the downloading toast.
		DownLoadingUrl.downloadingmap.clear();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		apps.performItemClick(null, 0, 0);
		DownloadManager dm = (DownloadManager) settings.getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(1, shadowOf(dm).getRequestCount());
		assertEquals(str(R.string.downloading), ShadowToast.getTextOfLatestToast());
		// Row 2 does not download; it hands its address to a browser through an ACTION_VIEW
		// intent.
		apps.performItemClick(null, 2, 2);
		Intent browser = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://web.example/", browser.getDataString());

		// The rows and the activities are paired by index. While logged out, the my-account row
		// leads to LoginActivity.
		int[] rows = { R.id.more_wdws_layout_id, R.id.more_xtgg_layout_id, R.id.more_bzzx_layout_id, R.id.more_yhfk_layout_id,
				R.id.more_gywm_layout_id };
		Class<?>[] opens = { LoginActivity.class, AnnouncementListActivity.class, CommonWebViewActivity.class,
				FeedBackActivity.class, AboutUsActivity.class };
		for (int i = 0; i < rows.length; i++) {
			settings.findViewById(rows[i]).performClick();
			started(settings, opens[i]);
		}
		// Clearing the cache empties the external cache directory, including the file written
		// above and the abbreviation file.
		settings.findViewById(R.id.more_qchc_layout_id).performClick();
		assertEquals("缓存数据清除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(0, cache.listFiles().length);

		// Once the ID is set, a freshly started settings screen shows the logged-in block, and the
		// same account row now opens MywsActivity.
		ApplicationHelper.getApplicationHelper().getCustomer().setCustomerID("10001");
		PersonalSettingActivity loggedIn = start(PersonalSettingActivity.class, new Intent());
		assertEquals(View.VISIBLE, loggedIn.findViewById(R.id.isLogin).getVisibility());
		loggedIn.findViewById(R.id.more_wdws_layout_id).performClick();
		started(loggedIn, MywsActivity.class);
	}

	@Test
	public void announcementListOpensOneAnnouncementThatThePageScriptFills() throws Exception {
		AnnouncementListActivity list = start(AnnouncementListActivity.class, new Intent().putExtra("fromPage", "MoreAnnouncement"));
		ListView items = (ListView) list.findViewById(R.id.announcement_list);
		waitUntil(() -> items.getAdapter() != null);
		// Finds the position of the expected title while checking that one particular announcement
		// never appears in the list.
		int pos = -1;
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			String title = texts(items.getAdapter().getView(i, null, items)).get(0);
			assertTrue(!title.equals("明天发布的公告"));
			if (title.equals("春节晚会节目征集"))
				pos = i;
		}
		items.performItemClick(null, pos, pos);
		CommonWebViewActivity page = next(list, CommonWebViewActivity.class);
		// The clicked row passes its announcement id to the detail page as the annouonID extra.
		assertEquals("2", page.getIntent().getStringExtra("annouonID"));
		assertEquals("file:///android_asset/sdgjpd/annDetail.html", web(page).getLastLoadedUrl());

		// Robolectric does not fire onPageFinished by itself, so the test calls it. The activity
		// then fills the page by loading a javascript: URL that sets the content element's HTML.
		web(page).getWebViewClient().onPageFinished((WebView) page.findViewById(R.id.common_webview), web(page).getLastLoadedUrl());
		waitUntil(() -> web(page).getLastLoadedUrl().startsWith("javascript:$(\"#ann_content_id\").html("));
		assertTrue(web(page).getLastLoadedUrl().contains("<p>春节晚会节目征集开始"));
		// The detail asset must contain every element id the script targets, plus the jQuery
		// include that the $(...) calls need.
		for (String id : new String[] { "id=\"title\"", "id=\"time\"", "id=\"ann_content_id\"", "jquery.min.js" })
			assertTrue(id, asset("annDetail.html").contains(id));
		assertTrue(asset("jquery.min.js").contains("jQuery"));
	}

	@Test
	public void helpAndAboutUs() throws Exception {
		CommonWebViewActivity help = webPage("MoreHelpcenter");
		assertEquals("file:///android_asset/sdgjpd/help.html", web(help).getLastLoadedUrl());
		assertEquals(str(R.string.common_title_helpcenter), text(help, R.id.common_webview_title_text));
		assertTrue(asset("help.html").contains("帮助中心"));

		AboutUsActivity about = start(AboutUsActivity.class, new Intent());
		// The about screen shows its version number as fixed text after the label.
		assertEquals("版本号：1.6", text(about, R.id.about_us_banben));
		about.findViewById(R.id.about_us_jieshao_RL).performClick();
		assertEquals(str(R.string.more_pdjs_textlable), text(about, R.id.about_us_jieshao_title_text));
		// The back button on the intro panel returns to the main panel. Only the title's back
		// button finishes the activity.
		about.findViewById(R.id.about_us_jieshao_title_back).performClick();
		about.findViewById(R.id.about_us_title_back).performClick();
		assertTrue(about.isFinishing());
	}

	@Test
	public void feedbackFillsTheContactsCountsRefusesAndSends() {
		ApplicationHelper.getApplicationHelper().getCustomer().setCustomerID("10001");
		FeedBackActivity feedback = start(FeedBackActivity.class, new Intent());
		// The contact fields are filled asynchronously from customer 10001's profile.
		waitUntil(() -> text(feedback, R.id.feedback_phone_con).equals("13800000001"));
		assertEquals("tester@mail.example", text(feedback, R.id.feedback_emal_con));
		// Submitting with no content is refused with the first prompt.
		tapExpecting(feedback, R.id.feed_back_title_click, str(R.string.feedbackprompt1));
		type(feedback, R.id.feedback_con, "希望多播健康节目");
		// The counter shows typed characters over the 100 allowed; the eight-character text gives
		// 8/100.
		assertEquals("8/100", text(feedback, R.id.feedback_num));
		// Choosing type 3 gives its image the selected drawable, radiobtn2, and gives type 1 the
		// unselected one, radiobtn1.
		feedback.findViewById(R.id.ffeedbacktypetext3).performClick();
		assertEquals(R.drawable.radiobtn2, drawableOf(feedback, R.id.feedbacktypeimage3));
		assertEquals(R.drawable.radiobtn1, drawableOf(feedback, R.id.feedbacktypeimage1));

		// The checks run in order: no contact at all, then a bad email, then a short phone number.
		// Each step fixes the previous fault so that the next check is the one that fails.
		type(feedback, R.id.feedback_phone_con, "");
		type(feedback, R.id.feedback_emal_con, "");
		tapExpecting(feedback, R.id.feed_back_title_click, str(R.string.feedbackprompt2));
		type(feedback, R.id.feedback_emal_con, "tester@mail");
		tapExpecting(feedback, R.id.feed_back_title_click, str(R.string.feedbackprompt3));
		type(feedback, R.id.feedback_emal_con, "tester.one@mail.tv.example");
		type(feedback, R.id.feedback_phone_con, "1380000");
		tapExpecting(feedback, R.id.feed_back_title_click, str(R.string.feedbackprompt4));
		type(feedback, R.id.feedback_phone_con, "13800000001");
		// With valid content and contacts, sending shows the success toast and closes the form.
		tapExpecting(feedback, R.id.feed_back_title_click, "您的反馈已经成功提交");
		assertTrue(feedback.isFinishing());
	}

	@Test
	public void myAccountShowsTheProfileUnbindsAndBindsWeiboChangesPasswordAndLogsOut() throws Exception {
		ApplicationHelper.getApplicationHelper().getCustomer().setCustomerID("10002");
		MywsActivity myws = start(MywsActivity.class, new Intent());
		waitUntil(() -> text(myws, R.id.myws_yhnc_right).equals("老观众"));
		assertEquals("新手观众", text(myws, R.id.myws_jfdj_right));
		assertEquals("60", text(myws, R.id.myws_dqjf_right));
		// The first '-' in the registration time sits at the index equal to the length of the
		// current year string, so the text starts with a year field of that width.
		assertEquals(new SimpleDateFormat("yyyy").format(new Date()).length(), text(myws, R.id.myws_zcsj_right).indexOf('-'));
		assertEquals(R.drawable.weibo_on, drawableOf(myws, R.id.myws_bind_img));

		// Tapping the icon while bound asks for confirmation; yes() accepts, the unbinding runs,
		// and the icon switches to weibo_off.
		myws.findViewById(R.id.myws_bind_img).performClick();
		yes();
		waitUntil(() -> "解除绑定成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.drawable.weibo_off, drawableOf(myws, R.id.myws_bind_img));
		// Tapping while unbound opens the bind screen instead.
		myws.findViewById(R.id.myws_bind_img).performClick();
		BindSinaWeiboActivity bind = next(myws, BindSinaWeiboActivity.class);
		WebView oauth = (WebView) bind.findViewById(R.id.sina_bind_webview);
		// Feeds the OAuth redirect built from the screen's url extra to its WebViewClient, which
		// completes the binding and finishes the screen.
		shadowOf(oauth).getWebViewClient().shouldOverrideUrlLoading(oauth,
				AppTestSupport.signInRedirect(bind.getIntent().getStringExtra("url")));
		waitUntil(bind::isFinishing);
		// Robolectric does not deliver the finished screen's result, so the test hands it to the
		// account screen, which sets the icon back to weibo_on.
		shadowOf(myws).receiveResult(new Intent(myws, BindSinaWeiboActivity.class), shadowOf(bind).getResultCode(),
				shadowOf(bind).getResultIntent());
		assertEquals(R.drawable.weibo_on, drawableOf(myws, R.id.myws_bind_img));

		myws.findViewById(R.id.xgmm_layout_id).performClick();
		CommonWebViewActivity reset = next(myws, CommonWebViewActivity.class);
		// The password-reset page is opened with the current customer ID in its query.
		assertTrue(web(reset).getLastLoadedUrl().startsWith("http://s.videoportal.example/sdgjpd/jsp/login/resetPass.jsp?CustomerID=10002&"));
		// Starting to load the success page with a password parameter closes the reset page and
		// stores that password in CustomerLoginInfo.
		web(reset).getWebViewClient().onPageStarted((WebView) reset.findViewById(R.id.common_webview),
				"file:///android_asset/sdgjpd/feedbackok.html?password=abc123", null);
		assertTrue(reset.isFinishing());
		assertEquals("abc123", prefs("CustomerLoginInfo").getString("password", ""));

		// Logging out resets the customer ID to -1, records isloginout and closes the account
		// screen.
		myws.findViewById(R.id.tcdl_layout_id).performClick();
		assertEquals("-1", ApplicationHelper.getApplicationHelper().getCustomer().getCustomerID());
		assertTrue(prefs("CustomerLoginInfo").getBoolean("isloginout", false));
		assertTrue(myws.isFinishing());
	}

	@Test
	public void myAccountBindsWeiboWithoutItsProfile() {
		// the server knows no profile of this customer: the screen has none when the icon is tapped
		ApplicationHelper.getApplicationHelper().getCustomer().setCustomerID("10999");
		MywsActivity myws = start(MywsActivity.class, new Intent());
		myws.findViewById(R.id.myws_bind_img).performClick();
		// Without a loaded profile, the bind screen still receives the customer ID from the
		// customer record.
		assertEquals("10999", next(myws, BindSinaWeiboActivity.class).getIntent().getStringExtra("customerId"));
	}

	@Test
	public void myBookingsListsTheComingOnesInTimeOrderAndRemovesThem() {
		// bookings count for today only: the user is where it is now about midday, whatever the hour of the test
		TimeZone zone = TimeZone.getDefault();
		long now = System.currentTimeMillis();
		// The offset is 12 minus the current UTC hour, so local time is between 12:00 and 12:59.
		// For example, at 15:20 UTC the zone is GMT-3 and the local time is 12:20, which keeps now
		// + 50 minutes on the same day. The finally block restores the zone for the other tests.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 12 - (int) (now / 3600000 % 24))));
		try {
			bookings(now);
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	private void bookings(long now) {
		SimpleDateFormat hm = new SimpleDateFormat("HH:mm");
		// Each value is title_HH:mm_date. Two bookings fall 30 and 50 minutes ahead, one is at
		// 00:00 and is already past, and one is an empty string.
		prefs("CustomerOrderInfo").edit().putString("1217007", "晚间新闻_" + hm.format(new Date(now + 50 * 60000)) + "_11-17")
				.putString("1217003", "百姓调解_" + hm.format(new Date(now + 30 * 60000)) + "_11-17")
				.putString("1217001", "早间新闻_00:00_11-17").putString("1217002", "").commit();
		// Starting MessageService loads the stored bookings into its static table.
		Robolectric.buildService(MessageService.class).create().startCommand(0, 1);
		assertTrue(MessageService.table.containsKey("1217003"));
		ApplicationHelper.getApplicationHelper().getCustomer().setCustomerID("10001");
		MywsActivity myws = start(MywsActivity.class, new Intent());
		myws.findViewById(R.id.wdyy_layout_id).performClick();
		MyOrderActivity orders = next(myws, MyOrderActivity.class);
		ListView list = (ListView) orders.findViewById(R.id.myorder_list);
		// Only the two coming bookings are listed, the earlier one first.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("百姓调解", texts(list.getChildAt(0)).get(0));

		// The cancel button shows a remove button on each row.
		orders.findViewById(R.id.myorder_cancel).performClick();
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.close_order).getVisibility());
		list.getChildAt(0).findViewById(R.id.close_order).performClick();
		yes();
		// A removed booking is blanked to an empty string in preferences and dropped from the
		// service's table.
		assertEquals("", prefs("CustomerOrderInfo").getString("1217003", null));
		assertTrue(!MessageService.table.containsKey("1217003"));
		assertEquals(1, list.getAdapter().getCount());
		list.getChildAt(0).findViewById(R.id.close_order).performClick();
		yes();
		// Removing the last booking shows the empty-list view.
		assertEquals(View.VISIBLE, orders.findViewById(R.id.myorder_no_list).getVisibility());
	}

	@Test
	public void registerAndGetPasswordPagesEndAtTheWatchedAddresses() {
		// LoginActivity is started first so the test can check that a finished registration also
		// closes it.
		LoginActivity login = start(LoginActivity.class, new Intent());
		CommonWebViewActivity register = webPage("RegisterPage");
		assertTrue(web(register).getLastLoadedUrl().startsWith("http://s.videoportal.example/sdgjpd/jsp/login/registerImgCode.jsp?virtualID="));
		// When the register page reaches an address that carries a customerID, that ID becomes the
		// current customer and both activities finish.
		web(register).getWebViewClient().onPageStarted((WebView) register.findViewById(R.id.common_webview),
				"http://s.videoportal.example/sdgjpd/jsp/login/register.jsp?customerID=10009&virtualID=V1&platformRecordId=1", null);
		assertEquals("10009", ApplicationHelper.getApplicationHelper().getCustomer().getCustomerID());
		assertTrue(register.isFinishing());
		assertTrue(login.isFinishing());

		CommonWebViewActivity getPass = webPage("GetpassPage");
		assertTrue(web(getPass).getLastLoadedUrl().startsWith("http://s.videoportal.example/sdgjpd/jsp/login/getPass.jsp?virtualID="));
		// A get-password address without finish=true keeps the page open; one with finish=true
		// closes it.
		web(getPass).getWebViewClient().onPageStarted((WebView) getPass.findViewById(R.id.common_webview),
				"http://s.videoportal.example/sdgjpd/jsp/login/getPass.jsp?phone=13800000001", null);
		assertTrue(!getPass.isFinishing());
		web(getPass).getWebViewClient().onPageStarted((WebView) getPass.findViewById(R.id.common_webview),
				"http://s.videoportal.example/sdgjpd/jsp/login/getPass.jsp?finish=true&virtualID=V1", null);
		assertTrue(getPass.isFinishing());
	}

	@Test
	public void feedbackOutLinkAndAboutPages() throws Exception {
		ApplicationHelper.getApplicationHelper().getCustomer().setCustomerID("10001");
		CommonWebViewActivity feedback = webPage("MoreFeedback");
		WebView view = (WebView) feedback.findViewById(R.id.common_webview);
		assertEquals("file:///android_asset/sdgjpd/feedback.html", web(feedback).getLastLoadedUrl());
		// When the feedback page finishes loading, it is given the customer ID through
		// get_userInfo.
		web(feedback).getWebViewClient().onPageFinished(view, "file:///android_asset/sdgjpd/feedback.html");
		assertTrue(web(feedback).getLastLoadedUrl().startsWith("javascript: get_userInfo(\"10001\","));
		// The title button delegates to the page's own back function instead of finishing the
		// activity.
		feedback.findViewById(R.id.common_webview_title_click).performClick();
		assertEquals("javascript:more_backBk()", web(feedback).getLastLoadedUrl());
		String page = asset("feedback.html");
		for (String js : new String[] { "function get_userInfo(", "function more_backBk(", "FeedBack.finishBack()", "feedbackok.html" })
			assertTrue(js, page.contains(js));
		assertNotNull(asset("feedbackok.html"));
		// Reaching the feedbackok page closes the activity.
		web(feedback).getWebViewClient().onPageStarted(view, "file:///android_asset/sdgjpd/feedbackok.html", null);
		assertTrue(feedback.isFinishing());
		CommonWebViewActivity back = webPage("MoreFeedback");
		// The FeedBack JavaScript interface's finishBack also closes the page. setAccessible
		// allows the call even if the interface's class is not public.
		Object js = web(back).getJavascriptInterface("FeedBack");
		Method finishBack = js.getClass().getMethod("finishBack");
		finishBack.setAccessible(true);
		finishBack.invoke(js);
		assertTrue(back.isFinishing());

		// OutJumpUrl loads the url extra itself as the page.
		CommonWebViewActivity out = start(CommonWebViewActivity.class,
				new Intent().putExtra("fromPage", "OutJumpUrl").putExtra("url", "http://web.example/"));
		assertEquals("http://web.example/", web(out).getLastLoadedUrl());
		CommonWebViewActivity about = webPage("About");
		assertEquals("file:///android_asset/sdgjpd/about.html", web(about).getLastLoadedUrl());
		assertTrue(asset("about.html").contains("频道介绍"));
	}
}
