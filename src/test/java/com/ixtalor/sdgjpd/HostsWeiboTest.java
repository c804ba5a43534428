/*
 * Robolectric tests for the app's presenter list, presenter detail, micro-live feed, official
 * Weibo tab, account detail, post detail and comment/repost composer screens, all talking to a
 * live server. Each test starts an activity, polls with waitUntil until background loads land in
 * its views, then checks the shown texts, the next started intent or a view's background resource.
 * The helpers share process-wide state: login edits the one Customer held by ApplicationHelper,
 * and offline swaps the JVM's default ProxySelector, so callers restore the returned selector in a
 * finally block. Some tests first write a cache file and save the current time under the same
 * preferences name, so the activity finds a fresh cached first page when it starts.
 */
package com.ixtalor.sdgjpd;

import static com.ixtalor.sdgjpd.AppTestSupport.start;
import static com.ixtalor.sdgjpd.AppTestSupport.texts;
import static com.ixtalor.sdgjpd.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import com.ixtalor.sdgjpd.pojo.Customer;
import com.ixtalor.sdgjpd.pull.PullDownView;
import com.ixtalor.sdgjpd.utils.ApplicationHelper;
import com.ixtalor.sdgjpd.utils.Dom4jResolveXML;
import com.ixtalor.sdgjpd.utils.SharedPreferencesUtil;
import com.ixtalor.sdgjpd.utils.ThreadPoolUtils;
import com.ixtalor.sdgjpd.weibo.BindSinaWeiboActivity;

/**
 * Tests that reroute connections put the previous default ProxySelector back in finally, so later
 * tests connect normally even after a failed assertion.
 */
@RunWith(RobolectricTestRunner.class)
public class HostsWeiboTest {
	/** The Weibo binding of customer 10002 in the stand-in's starting state. */
	private static final String TOKEN = "2.00standin-token-10002";

	/**
	 * Changes the shared Customer in place instead of making a new one, so every activity started
	 * afterwards reads these fields. Null arguments stand for a logged-out user, and a null token
	 * for a user with no Weibo binding. The returned object is that same Customer, so fields the
	 * app sets later, such as the token stored by the binding screen, show through it.
	 */
	private static Customer login(String id, String token, String uid) {
		Customer c = ApplicationHelper.getApplicationHelper().getCustomer();
		c.setCustomerID(id);
		c.setAccessToken(token);
		c.setUid(uid);
		return c;
	}

	/** The texts of the list's rows (items only, without header and footer rows). */
	private static List<List<String>> rows(ListView list) {
		List<List<String>> out = new ArrayList<List<String>>();
		// Skips the header positions at the start and the footer positions at the end. With one
		// header, five items and one footer the count is 7, so i runs from 1 to 5 and yields five
		// rows. getView with a null convertView builds a fresh row from the adapter's current
		// data, not from whatever is on screen.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++)
			out.add(texts(list.getAdapter().getView(i, null, list)));
		return out;
	}

	private static int items(ListView list) {
		// A missing adapter counts as zero items, so waitUntil can poll this before the activity
		// has attached one.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static Intent tap(Activity a, ListView list, int item) {
		// Item indexes skip the header rows: item 3 under one header is position 4. The same
		// number is passed as position and as id.
		int position = item + list.getHeaderViewsCount();
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		// Returns null when the click started no activity.
		return shadowOf(a).getNextStartedActivity();
	}

	private static int background(View v) {
		// Gives the drawable resource the view's background was built from, so tests compare it
		// with R.drawable constants instead of bitmaps.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	/** Pulls the list's refresh header out and lets go, as a finger does. */
	private static void pull(ListView list) {
		// All three events share the down time t, so they read as one gesture: press at y=10, drag
		// 990 pixels down in 50 ms, release there. Sending them straight to onTouchEvent skips
		// parent dispatch, so the list's own pull-to-refresh handling sees them.
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 1000, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 1000, 0));
	}

	/** Connections to host (to every host when null) fail as if the network were down; failed is told which. */
	private static ProxySelector offline(String host, List<URI> failed) {
		// The previous default is kept both to delegate hosts that are not cut off and to be
		// returned, so the caller can put it back.
		ProxySelector normal = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				// A null host matches every URI. Otherwise the match is exact: another host name,
				// even a subdomain, still goes out normally. A matched request goes to a SOCKS
				// proxy on the loopback address, so the connection attempt fails.
				if (host == null || host.equals(uri.getHost()))
					return List.of(new Proxy(Proxy.Type.SOCKS, new InetSocketAddress("127.0.0.1", 9)));
				// With no previous selector installed, unmatched hosts connect directly.
				return normal == null ? List.of(Proxy.NO_PROXY) : normal.select(uri);
			}

			public void connectFailed(URI uri, SocketAddress sa, IOException e) {
				// Runs on whatever thread made the failed connection, which is why callers pass a
				// CopyOnWriteArrayList.
				failed.add(uri);
			}
		});
		return normal;
	}

	private static boolean serverLogged(String line) throws Exception {
		// Rereads and decodes the whole log on every call, so a waitUntil loop around it sees
		// lines the server appends later. It throws if the file does not exist yet.
		return new String(Files.readAllBytes(new File("target/stand-in-server.log").toPath()), "UTF-8").contains(line);
	}

	/**
	 * Covers paging by onMore, the row texts, opening a host, refresh and the 30-minute cache.
	 * Only the fifth row's count of texts shows that rows without fans or a latest post leave
	 * those lines out.
	 */
	@Test
	public void starHostsListPagesCachesAndOpensAHost() {
		StarHostsActivity hosts = start(StarHostsActivity.class, new Intent());
		ListView list = (ListView) hosts.findViewById(R.id.Star_Presenter_listView);
		// The first page holds 5 hosts and onMore appends 1, so the list grows to 6.
		waitUntil(() -> items(list) == 5);
		hosts.onMore();
		waitUntil(() -> items(list) == 6);
		List<List<String>> rows = rows(list);
		assertEquals(List.of("王晓梅", "粉丝：1.5万", "主持：公共新闻", "最新动态：今天的新闻稿有点长，大家猜猜播了多久？"), rows.get(0));
		assertTrue(rows.get(2).contains("粉丝：8930"));
		assertEquals(List.of("孙丽", "粉丝：12万", "主持：公共新闻、百姓调解、健康大讲堂", "最新动态：今晚八点，百姓调解见！"), rows.get(3));
		assertEquals(List.of("周涛", "主持：周末剧场"), rows.get(4));
		assertEquals("陈静", rows.get(5).get(0));
		// Item 3 is the fourth host, whose id in the extra is "4".
		Intent open = tap(hosts, list, 3);
		assertEquals(StarHostDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("4", open.getStringExtra("PresenterID"));
		hosts.onRefresh();
		// After a refresh the count drops from 6 back to 5, so refresh replaces the loaded pages
		// instead of appending to them.
		waitUntil(() -> items(list) == 5);

		// Within 30 minutes the cached first page shows at once, without the loading header. On a screen
		// that its 5 rows fit, the list pages on by itself: page 2 comes once, page 1's answer is no "more".
		RuntimeEnvironment.setQualifiers("w360dp-h640dp-xhdpi");
		StarHostsActivity again = start(StarHostsActivity.class, new Intent());
		ListView cached = (ListView) again.findViewById(R.id.Star_Presenter_listView);
		// Checked right after start with no wait, so the rows must have come from the cache, not
		// from the network.
		assertEquals(View.GONE, again.findViewById(R.id.Star_Presenter_load_header).getVisibility());
		assertEquals("孙丽", rows(cached).get(3).get(0));
		waitUntil(() -> items(cached) > 5);
		// Waiting for more than 5 and then requiring exactly 6 catches a second automatic fetch,
		// which would append again.
		assertEquals(6, items(cached));
		assertEquals("陈静", rows(cached).get(5).get(0));
	}

	/**
	 * A cached reply with code 100 but no host entries must open the error screen exactly once and
	 * close the list.
	 */
	@Test
	public void aCachedPageWithoutHostsOpensTheErrorPageOnce() {
		// The last visit, under 30 minutes ago, got and cached a first page without any host.
		File cache = RuntimeEnvironment.getApplication().getExternalCacheDir() != null
				? RuntimeEnvironment.getApplication().getExternalCacheDir() : RuntimeEnvironment.getApplication().getCacheDir();
		// Uses the external cache directory when one exists and the internal one otherwise. The
		// file name is also the preferences name that holds the time below.
		new Dom4jResolveXML().createXML(cache + "/sdgjpdstarhost", "<root><rtn><code>100</code></rtn></root>");
		// Saving the current time makes the cache count as fresh, so the activity reads it instead
		// of fetching.
		SharedPreferencesUtil.save(RuntimeEnvironment.getApplication(), "sdgjpdstarhost", "time", String.valueOf(System.currentTimeMillis()));
		StarHostsActivity hosts = start(StarHostsActivity.class, new Intent());
		assertEquals(ErrorActivity.class.getName(), shadowOf(hosts).getNextStartedActivity().getComponent().getClassName());
		// The second call returns null, proving no second error screen was started.
		assertNull(shadowOf(hosts).getNextStartedActivity());
		assertTrue(hosts.isFinishing());
	}

	/**
	 * Runs logged out, so the follow button at the end must send the user to the login screen.
	 */
	@Test
	public void hostPageFillsItsColumnsPhotosAndPosts() {
		login(null, null, null);
		StarHostDetailActivity host = start(StarHostDetailActivity.class, new Intent().putExtra("PresenterID", "4"));
		waitUntil(() -> ((TextView) host.findViewById(R.id.star_presenter_detail_title)).getText().toString().equals("孙丽"));
		// The fan count here comes from the detail reply, not from the list row's shortened
		// figure.
		assertEquals("12.8万", ((TextView) host.findViewById(R.id.star_presenter_detail_fensi)).getText().toString());
		TextView third = (TextView) host.findViewById(R.id.star_presenter_detail_column_btn3);
		assertEquals(View.VISIBLE, third.getVisibility());
		assertEquals("健康大讲堂", third.getText().toString());
		// The third column button starts the column screen with that column's id, "003".
		third.performClick();
		Intent column = shadowOf(host).getNextStartedActivity();
		assertEquals(ColumnIDActivity.class.getName(), column.getComponent().getClassName());
		assertEquals("003", column.getStringExtra("columnID"));

		// The posts list sits inside a PullDownView, so the ListView is taken from it.
		ListView posts = ((PullDownView) host.findViewById(R.id.star_presenter_detail_donttai_lv)).getListView();
		waitUntil(() -> items(posts) == 10);
		List<String> newest = rows(posts).get(0);
		// Column 1 of the row is left unchecked; only the name, the text and the source line are
		// compared.
		assertEquals(List.of("孙丽", "今晚八点，百姓调解见！", "来自：iPhone客户端"), List.of(newest.get(0), newest.get(2), newest.get(3)));
		host.onMore();
		// onMore appends one older post after the first ten, at index 10.
		waitUntil(() -> items(posts) == 11);
		assertEquals("第一次主持《健康大讲堂》，有点紧张。", rows(posts).get(10).get(2));
		Intent post = tap(host, posts, 10);
		assertEquals(HostWeiboDetailActivity.class.getName(), post.getComponent().getClassName());
		assertEquals("9101", post.getStringExtra("weiboID"));

		// The introduction first, then back to the photos, which load on the way.
		host.findViewById(R.id.star_presenter_detail_zhubojieshao_Btn).performClick();
		assertEquals("多栏目主持人，周末也在《百姓调解》现场。",
				((TextView) host.findViewById(R.id.star_presenter_detail_lay3_tv)).getText().toString());
		host.findViewById(R.id.star_presenter_detail_zhubofengcai_Btn).performClick();
		LinearLayout photos = (LinearLayout) host.findViewById(R.id.star_presenter_detail_lay2_Layout);
		// Switching back to the photos tab leaves three photo views in the layout.
		assertEquals(3, photos.getChildCount());

		// Logged out, the follow button asks for a login.
		host.findViewById(R.id.star_presenter_detail_guanzhu).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Presenter "5" has no Weibo account: the follow button and the posts tab are hidden and the
	 * pager keeps only two pages.
	 */
	@Test
	public void hostWithoutWeiboHidesTheWeiboParts() {
		StarHostDetailActivity host = start(StarHostDetailActivity.class, new Intent().putExtra("PresenterID", "5"));
		waitUntil(() -> ((TextView) host.findViewById(R.id.star_presenter_detail_title)).getText().toString().equals("周涛"));
		assertEquals(View.GONE, host.findViewById(R.id.star_presenter_detail_guanzhu).getVisibility());
		assertEquals(View.GONE, host.findViewById(R.id.star_presenter_detail_weidongtai_Btn).getVisibility());
		assertEquals(2, ((ViewPager) host.findViewById(R.id.star_presenter_detail_vPager)).getAdapter().getCount());
		LinearLayout photos = (LinearLayout) host.findViewById(R.id.star_presenter_detail_lay2_Layout);
		assertEquals(1, photos.getChildCount());
		host.findViewById(R.id.star_presenter_detail_zhubojieshao_Btn).performClick();
		// The count is still 1 after a tab switch, so switching tabs does not add the photo views
		// again.
		assertEquals(1, photos.getChildCount());
	}

	/**
	 * A logged-in customer without a token is sent through the OAuth binding first, then follows
	 * and unfollows the same presenter.
	 */
	@Test
	public void bindingSinaWeiboThenFollowingAHost() throws Exception {
		Customer me = login("10001", null, null);
		StarHostDetailActivity host = start(StarHostDetailActivity.class, new Intent().putExtra("PresenterID", "4"));
		waitUntil(() -> host.findViewById(R.id.star_presenter_detail_guanzhu).getVisibility() == View.VISIBLE
				&& ((TextView) host.findViewById(R.id.star_presenter_detail_title)).length() > 0);
		host.findViewById(R.id.star_presenter_detail_guanzhu).performClick();
		// The binding screen is started for a result with request code 1, carrying the customer id
		// and the authorize URL.
		IntentForResult bind = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(BindSinaWeiboActivity.class.getName(), bind.intent.getComponent().getClassName());
		assertEquals(1, bind.requestCode);
		assertEquals("10001", bind.intent.getStringExtra("customerId"));
		String url = bind.intent.getStringExtra("url");
		assertTrue(url.startsWith("https://api.weibo.com/oauth2/authorize?client_id="));

		// The sign-in page redirects to redirect_uri; the test hands that redirect to the WebView's client.
		BindSinaWeiboActivity binding = start(BindSinaWeiboActivity.class, bind.intent);
		String redirect = AppTestSupport.signInRedirect(url);
		assertTrue(redirect.startsWith("http://s.tvportal.example/sdgjpd/jsp/weixin/liveVideo.jsp#access_token="));
		WebView web = (WebView) binding.findViewById(R.id.sina_bind_webview);
		// Calling the WebView client directly with the redirect is enough for the activity to read
		// the token and finish.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect);
		waitUntil(binding::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(binding).getResultCode());
		assertTrue(shadowOf(binding).getResultIntent().getBooleanExtra("isBind", false));
		// The shared Customer now holds the token and uid from the redirect fragment: the token is
		// followed by "&" and the uid ends the string.
		assertTrue(redirect.contains("access_token=" + me.getAccessToken() + "&") && redirect.endsWith("uid=" + me.getUid()));

		// With the token, the button follows and unfollows; the state shown first comes from Weibo.
		for (int round = 0; round < 2; round++) {
			StarHostDetailActivity page2 = start(StarHostDetailActivity.class, new Intent().putExtra("PresenterID", "4"));
			View follow = page2.findViewById(R.id.star_presenter_detail_guanzhu);
			// Waits for a resource-backed background and a filled title, which show that the
			// initial follow state has arrived.
			waitUntil(() -> follow.getBackground() != null && background(follow) != 0
					&& ((TextView) page2.findViewById(R.id.star_presenter_detail_title)).length() > 0);
			int before = round == 0 ? R.drawable.weibo_attention : R.drawable.weibo_attentioned;
			assertEquals(before, background(follow));
			// The tap returns at once, and Weibo's answer shows when it comes.
			follow.performClick();
			// The background is unchanged right after the click, so the request runs off the main
			// thread.
			assertEquals(before, background(follow));
			waitUntil(() -> background(follow) != before);
			assertEquals(round == 0 ? R.drawable.weibo_attentioned : R.drawable.weibo_attention, background(follow));
			assertEquals(round == 0 ? "关注成功" : "取消关注成功", ShadowToast.getTextOfLatestToast());
		}
		// The server must also have logged a follow call that returned code 100.
		waitUntil(() -> serverLogged("Weibo.attention → 100"));
	}

	@Test
	public void microLiveRefreshesFromItsCachePagesAndOpensPosts() throws Exception {
		// An earlier visit, under 5 minutes ago, cached two older posts.
		File cache = RuntimeEnvironment.getApplication().getExternalCacheDir() != null
				? RuntimeEnvironment.getApplication().getExternalCacheDir() : RuntimeEnvironment.getApplication().getCacheDir();
		// The cached reply carries two older posts in the same element layout the feed parses.
		new Dom4jResolveXML().createXML(cache + "/sdgjpdmicroprocessor", "<root><rtn><code>100</code></rtn>"
				+ "<obj><weiboID>9111</weiboID><weiboDataID>9111</weiboDataID><belongName>主持人孙丽</belongName><weiboText>今晚八点，百姓调解见！</weiboText><createdTime>昨天 19:00</createdTime><source>iPhone客户端</source><thumbnailPic>null</thumbnailPic></obj>"
				+ "<obj><weiboID>9002</weiboID><weiboDataID>9002</weiboDataID><belongName>公共频道官方微博</belongName><weiboText>春节晚会节目报名开始了，详情见公告。</weiboText><createdTime>昨天 16:40</createdTime><source>新浪微博</source><thumbnailPic>null</thumbnailPic></obj></root>");
		SharedPreferencesUtil.save(RuntimeEnvironment.getApplication(), "sdgjpdmicroprocessor", "time", String.valueOf(System.currentTimeMillis()));
		MicroprocessorActivity micro = start(MicroprocessorActivity.class, new Intent());
		ListView live = (ListView) micro.findViewById(R.id.micro_page_pulldown_list);
		// The first row already shows cached text before any network reply.
		assertEquals("今晚八点，百姓调解见！", rows(live).get(0).get(2));
		assertEquals(View.GONE, micro.findViewById(R.id.microprocessor_tag_one_load_header).getVisibility());
		// The short list reaches the bottom, which fetches page 2; the footer fetches page 3, and then the end.
		waitUntil(() -> items(live) == 12);
		assertEquals("彩排中，晚上见。", rows(live).get(10).get(2));
		// The footer's clickable view is the parent of its text view.
		View footer = (View) live.findViewById(R.id.pulldown_footer_text).getParent();
		footer.performClick();
		waitUntil(() -> items(live) == 22);
		footer.performClick();
		// The last click ends the list: the footer hides and the count stays 22.
		waitUntil(() -> footer.getVisibility() == View.GONE);
		assertEquals(22, items(live));

		micro.onRefresh();
		// A refresh here adds 4 newer posts above the 22 already loaded, making 26, instead of
		// replacing them.
		waitUntil(() -> items(live) == 26);
		List<String> texts = new ArrayList<String>();
		for (List<String> row : rows(live).subList(0, 7))
			texts.add(row.get(2));
		// The four new posts lead, followed by the two cached posts, then the first post of page
		// 2.
		assertEquals(List.of("今天的新闻稿有点长，大家猜猜播了多久？", "今晚《公共新闻》：全市供暖今日起全面开启。",
				"今晚八点《百姓调解》：一堵墙引发的纠纷，欢迎收看！", "调解现场，老李又当了一回“和事佬”。", "今晚八点，百姓调解见！",
				"春节晚会节目报名开始了，详情见公告。", "答案明晚节目里揭晓。"), texts);
		assertEquals(List.of("主持人王晓梅", "来自：iPhone客户端"), List.of(rows(live).get(0).get(0), rows(live).get(0).get(3)));
		Intent post = tap(micro, live, 0);
		assertEquals(HostWeiboDetailActivity.class.getName(), post.getComponent().getClassName());
		// The top row opens post "9004".
		assertEquals("9004", post.getStringExtra("weiboID"));
	}

	@Test
	public void microLiveRefreshThatBringsNothingSaysSoAndClosesItsHeader() throws Exception {
		// A pull before the first page is in (the pool is busy meanwhile) finds no new data.
		CountDownLatch busy = new CountDownLatch(1);
		for (int i = 0; i < 5; i++)
			ThreadPoolUtils.execute(() -> {
				try {
					busy.await();
				} catch (InterruptedException e) {
				}
			});
		MicroprocessorActivity micro;
		try {
			micro = start(MicroprocessorActivity.class, new Intent());
			pull((ListView) micro.findViewById(R.id.micro_page_pulldown_list));
			// Idling the main looper runs the posted refresh result, which shows the no-new-data
			// toast.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(micro.getString(R.string.no_newdate), ShadowToast.getTextOfLatestToast());
		} finally {
			// Released in finally so the parked tasks never hold the pool for later tests, even
			// when an assertion fails.
			busy.countDown();
		}
		ListView live = (ListView) micro.findViewById(R.id.micro_page_pulldown_list);
		waitUntil(() -> items(live) >= 10);
		// Lets any pending header-close timer from the first pull run before the next one.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		// Offline, the pull gets no answer: it says so, and the header closes a second later.
		View spinner = live.findViewById(R.id.head_progressBar);
		// Remembering the toast count lets the wait below ignore the earlier toast with the same
		// text.
		int toasts = ShadowToast.shownToastCount();
		// Every host is cut off, so the refresh request fails.
		ProxySelector normal = offline(null, new CopyOnWriteArrayList<URI>());
		try {
			pull(live);
			assertEquals(View.VISIBLE, spinner.getVisibility());
			waitUntil(() -> ShadowToast.shownToastCount() > toasts
					&& micro.getString(R.string.no_newdate).equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			ProxySelector.setDefault(normal);
		}
		// The spinner is still shown after the toast; it hides only after the main looper's clock
		// moves one second on, so the close is posted with a delay.
		assertEquals(View.VISIBLE, spinner.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, spinner.getVisibility());
	}

	/**
	 * Runs logged in with a Weibo binding, so the account screen's follow button acts directly.
	 */
	@Test
	public void officialWeiboTabPagesAndOpensAnAccountThatCanBeFollowed() {
		login("10002", TOKEN, "5200000002");
		MicroprocessorActivity micro = start(MicroprocessorActivity.class, new Intent());
		// The second header tab switches the screen to the official accounts list.
		micro.findViewById(R.id.micro_page_content_header_text_two).performClick();
		ListView official = (ListView) micro.findViewById(R.id.weibo_page_pulldown_list);
		// Its first page (3) fits on screen, so reaching the bottom fetches the second.
		waitUntil(() -> items(official) == 4);
		assertEquals(List.of("公共频道官方微博", "粉丝：5.6万", "最新动态：今晚八点《百姓调解》：一堵墙引发的纠纷，欢迎收看！"), rows(official).get(0));
		assertEquals("健康大讲堂", rows(official).get(3).get(0));

		Intent open = tap(micro, official, 0);
		assertEquals("5100000001", open.getStringExtra("WeiboID"));
		assertEquals("公共频道官方微博", open.getStringExtra("WeiboName"));
		// The intent the list built is passed on unchanged, so the account screen gets the id and
		// name extras.
		WeiboDetailActivity account = start(WeiboDetailActivity.class, open);
		ListView posts = (ListView) account.findViewById(R.id.weibo_detail_list);
		waitUntil(() -> items(posts) == 2);
		assertEquals("公共频道官方微博", ((TextView) account.findViewById(R.id.weibo_detail_page_detail_name)).getText().toString());
		assertEquals("5.6万", ((TextView) account.findViewById(R.id.weibo_detail_page_detail_fensi)).getText().toString());
		assertEquals("春节晚会节目报名开始了，详情见公告。", rows(posts).get(1).get(2));
		Intent post = tap(account, posts, 1);
		assertEquals("9002", post.getStringExtra("weiboID"));

		View follow = account.findViewById(R.id.weibo_detail_page_detail_attention);
		// The start state is whatever Weibo reports, so the test only checks that one click flips
		// it and a second click flips it back.
		int first = background(follow);
		follow.performClick();
		// Unchanged at once: the follow request answers off the main thread.
		assertEquals(first, background(follow));
		waitUntil(() -> background(follow) != first);
		assertEquals(first == R.drawable.weibo_attention ? R.drawable.weibo_attentioned : R.drawable.weibo_attention, background(follow));
		follow.performClick();
		waitUntil(() -> background(follow) == first);
	}

	@Test
	public void anAccountPictureThatCannotLoadKeepsThePlaceholder() {
		List<URI> failed = new CopyOnWriteArrayList<URI>();
		// Only this one host is cut off, so other requests still work while the account picture
		// fails.
		ProxySelector normal = offline("s.tvportal.example", failed);
		try {
			WeiboDetailActivity account = start(WeiboDetailActivity.class,
					new Intent().putExtra("WeiboID", "5100000001").putExtra("WeiboName", "公共频道官方微博"));
			ImageView photo = (ImageView) account.findViewById(R.id.weibo_detail_page_detail_photo);
			// Waits until the picture's URL has actually failed to connect.
			waitUntil(() -> failed.stream().anyMatch(u -> u.getPath().equals("/upload/weibo/w1.png")));
			// Half a second of wall time gives any late image callback a chance to replace the
			// placeholder before the check.
			long settled = System.nanoTime() + 500_000_000L;
			waitUntil(() -> System.nanoTime() > settled);
			assertEquals(R.drawable.avatar_weiboliebiao72, shadowOf(photo.getDrawable()).getCreatedFromResId());
		} finally {
			ProxySelector.setDefault(normal);
		}
	}

	@Test
	public void aPostShowsItsCommentsAndRepostsAndOpensTheComposer() {
		login("10002", TOKEN, "5200000002");
		HostWeiboDetailActivity post = start(HostWeiboDetailActivity.class, new Intent().putExtra("weiboID", "9001"));
		ListView comments = (ListView) post.findViewById(R.id.host_weibodetail_pinglun_lv);
		ListView reposts = (ListView) post.findViewById(R.id.host_weibodetail_zhuanfa_lv);
		waitUntil(() -> items(comments) >= 2 && items(reposts) >= 1
				&& ((TextView) post.findViewById(R.id.host_weibo_detail_lay1_host_name)).length() > 0);
		// Position 0 of the comments adapter is the post header that holds the buttons and the
		// counts.
		View header = comments.getAdapter().getView(0, null, comments);
		List<String> shown = texts(header);
		assertEquals("公共频道官方微博", shown.get(0));
		assertTrue(shown.contains("今晚八点《百姓调解》：一堵墙引发的纠纷，欢迎收看！"));
		// The counts in the header equal the loaded comment and repost rows.
		assertTrue(shown.contains("评论 " + items(comments)) && shown.contains("转发 " + items(reposts)));
		assertTrue(rows(comments).stream().anyMatch(r -> r.get(0).equals("老观众") && r.contains("一定准时收看！")));
		// The repost button in the header switches the visible list to reposts.
		header.findViewById(R.id.host_weibo_detail_lay2_weibo_zhuanfa).performClick();
		assertEquals(View.VISIBLE, reposts.getVisibility());
		assertTrue(rows(reposts).stream().anyMatch(r -> r.contains("转给家里人看看")));

		header.findViewById(R.id.host_weibo_detail_lay1_host_pinglun).performClick();
		Intent compose = shadowOf(post).getNextStartedActivity();
		assertEquals(CommendRepostsActivity.class.getName(), compose.getComponent().getClassName());
		// Both composer buttons pass the post id and the mode name in the "selected" extra.
		assertEquals("9001", compose.getStringExtra("ID"));
		assertEquals("评论", compose.getStringExtra("selected"));
		header.findViewById(R.id.host_weibo_detail_lay1_host_zhuanfa).performClick();
		assertEquals("转发", shadowOf(post).getNextStartedActivity().getStringExtra("selected"));

		// Without a Weibo binding the comments can't be read, so none are claimed missing; commenting
		// asks for a login, and once logged in for the binding.
		login(null, null, null);
		HostWeiboDetailActivity out = start(HostWeiboDetailActivity.class, new Intent().putExtra("weiboID", "9001"));
		// A null parent is passed here; the row is read only for its child views.
		View outHeader = ((ListView) out.findViewById(R.id.host_weibodetail_pinglun_lv)).getAdapter().getView(0, null, null);
		waitUntil(() -> ((TextView) outHeader.findViewById(R.id.host_weibo_detail_lay1_host_name)).length() > 0);
		// Without a binding the no-data view stays hidden, even though no comments can load.
		assertEquals(View.GONE, out.findViewById(R.id.host_weibodetail_NoData).getVisibility());
		outHeader.findViewById(R.id.host_weibo_detail_lay1_host_pinglun).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(out).getNextStartedActivity().getComponent().getClassName());
		// Logged in without a token, the same button now asks for a Weibo binding instead of a
		// login.
		login("10001", null, null);
		outHeader.findViewById(R.id.host_weibo_detail_lay1_host_pinglun).performClick();
		IntentForResult bind = shadowOf(out).getNextStartedActivityForResult();
		assertEquals(BindSinaWeiboActivity.class.getName(), bind.intent.getComponent().getClassName());
		assertEquals("10001", bind.intent.getStringExtra("customerId"));
	}

	@Test
	public void commentAndRepostGoToWeiboAndTellTheServer() throws Exception {
		login("10002", TOKEN, "5200000002");
		CommendRepostsActivity comment = start(CommendRepostsActivity.class,
				new Intent().putExtra("ID", "9003").putExtra("selected", "评论"));
		EditText edit = (EditText) comment.findViewById(R.id.commendRepost_edit);
		TextView left = (TextView) comment.findViewById(R.id.commendRepost_zishu);
		// In comment mode the repost-only option row is invisible.
		assertEquals(View.INVISIBLE, comment.findViewById(R.id.commendRepost_layout).getVisibility());
		comment.findViewById(R.id.commendRepost_sure).performClick();
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
		// The field keeps at most 140 characters, so 150 inserted characters leave 140 and a
		// counter of 0.
		edit.getText().insert(0, "好".repeat(150));
		assertEquals(140, edit.length());
		assertEquals("0", left.getText().toString());
		edit.getText().clear();
		edit.getText().insert(0, "调解得好 ok");
		// The counter does not simply subtract the character count: these seven characters leave
		// 134, not 133.
		assertEquals("134", left.getText().toString());
		comment.findViewById(R.id.commendRepost_sure).performClick();
		waitUntil(comment::isFinishing);
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());

		CommendRepostsActivity repost = start(CommendRepostsActivity.class,
				new Intent().putExtra("ID", "9003").putExtra("selected", "转发"));
		assertEquals(View.VISIBLE, repost.findViewById(R.id.commendRepost_layout).getVisibility());
		repost.findViewById(R.id.commendRepost_select).performClick();
		// Selecting the option switches its background to the checked image.
		assertEquals(R.drawable.icon_zhuanfaweibo_check1, background(repost.findViewById(R.id.commendRepost_select)));
		((EditText) repost.findViewById(R.id.commendRepost_edit)).setText("转给邻居");
		repost.findViewById(R.id.commendRepost_sure).performClick();
		waitUntil(repost::isFinishing);
		assertEquals("转发成功", ShadowToast.getTextOfLatestToast());

		HostWeiboDetailActivity post = start(HostWeiboDetailActivity.class, new Intent().putExtra("weiboID", "9003"));
		ListView comments = (ListView) post.findViewById(R.id.host_weibodetail_pinglun_lv);
		ListView reposts = (ListView) post.findViewById(R.id.host_weibodetail_zhuanfa_lv);
		waitUntil(() -> items(reposts) > 0 && items(comments) > 0);
		assertTrue(rows(comments).stream().anyMatch(r -> r.contains("调解得好 ok")));
		// The comment shows only under comments and the repost only under reposts.
		assertFalse(rows(comments).stream().anyMatch(r -> r.contains("转给邻居")));
		assertTrue(rows(reposts).stream().anyMatch(r -> r.contains("转给邻居")));
		// The server must log both calls with code 100.
		waitUntil(() -> serverLogged("Weibo.comment → 100") && serverLogged("Weibo.transmit → 100"));

		// A token that Weibo did not hand out is refused: nothing is sent on.
		login("10002", "2.00not-a-token", "5200000002");
		CommendRepostsActivity refused = start(CommendRepostsActivity.class,
				new Intent().putExtra("ID", "9003").putExtra("selected", "评论"));
		((EditText) refused.findViewById(R.id.commendRepost_edit)).setText("再评一次");
		refused.findViewById(R.id.commendRepost_sure).performClick();
		waitUntil(() -> "获取评论列表失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(refused.isFinishing());
	}
}
