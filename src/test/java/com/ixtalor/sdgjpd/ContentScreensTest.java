/*
 * Exercises the content screens, recommend, column list, column detail and column Weibo, through
 * their lists, caches and error paths. Networking is steered through the JVM-wide default
 * ProxySelector: null lets connections go direct, networkDown sends every connection to port 9 on
 * loopback, and answering() runs a local SOCKS 5 proxy that can replace answers to
 * /ajax/DealRequest.do. That selector is shared by every test in the JVM, so each test restores it
 * in a finally block or by closing the AutoCloseable. Helpers read rows through the wrapped
 * adapter, scroll to trigger paging and check the intents that screens start. Tests that need a
 * stale cache write a time 1260000 ms (21 minutes) in the past into the screen's preferences.
 */
package com.ixtalor.sdgjpd;

import static com.ixtalor.sdgjpd.AppTestSupport.next;
import static com.ixtalor.sdgjpd.AppTestSupport.start;
import static com.ixtalor.sdgjpd.AppTestSupport.texts;
import static com.ixtalor.sdgjpd.AppTestSupport.waitUntil;
import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.ixtalor.sdgjpd.pojo.VideoBean;
import com.ixtalor.sdgjpd.pull.PullDownView;
import com.ixtalor.sdsjt.player.videoPlayer.VideoPlayActivity;

@RunWith(RobolectricTestRunner.class)
public class ContentScreensTest {

	private static MainActivity home() {
		// Waits for that view to become visible before returning, so the tests start from a Home
		// that has finished loading.
		MainActivity home = next(start(SplashActivity.class, new Intent()), MainActivity.class);
		waitUntil(() -> home.findViewById(R.id.vedionumberrl).getVisibility() == View.VISIBLE);
		return home;
	}

	/** Lets the screen lay itself out (a frame of the main looper's clock). */
	private static void settle() {
		// Unlike idle(), idleFor also moves the looper clock forward, so delayed layout and scroll
		// callbacks within 50 ms run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/** Scrolls the list to its bottom and waits until it holds that many items. */
	private static void bottom(ListView list, int expected) {
		// ListView.getCount includes header and footer views, unlike items(list); selecting the
		// second-last position brings the list's end into view.
		list.setSelection(list.getCount() - 2);
		waitUntil(() -> {
			// The looper is advanced on each poll so the scroll listener and the arriving page are
			// both handled.
			settle();
			return items(list).getCount() == expected;
		});
	}

	/** Taps a tile of Home and lets its animation end, which starts the screen. */
	private static <T extends Activity> T tap(MainActivity home, int tile, Class<T> type) {
		home.findViewById(tile).performClick();
		// One second of looper time covers the tile animation whose end starts the screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return next(home, type);
	}

	private static Adapter items(ListView list) {
		Adapter a = list.getAdapter();
		// Unwrapping strips header and footer views, so index 0 is the first data item and counts
		// are data items only.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	private static View row(ListView list, int i) {
		// A freshly built row; its performClick reaches only listeners the adapter sets on the
		// view, not the ListView's item click listener.
		return items(list).getView(i, null, list);
	}

	private static Intent started(Activity from, Class<?> type) {
		// Consumes the intent, so a later call sees the next one; if nothing was started the next
		// line throws.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), i.getComponent().getClassName());
		return i;
	}

	private static VideoBean played(Activity from) {
		Intent i = started(from, VideoPlayActivity.class);
		// The key is spelled meidatype, as the app writes it.
		assertEquals("video", i.getBundleExtra("mediaInfo").getString("meidatype"));
		return (VideoBean) i.getSerializableExtra("video");
	}

	private static SharedPreferences prefs(Activity a, String name) {
		return a.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/** The content screens' calls fail as if the network were down (every connection goes to a closed port). */
	private static void networkDown(boolean down) {
		// Nothing is expected to listen on port 9 of loopback, so each connection fails; null
		// removes the selector and connections go direct again.
		ProxySelector.setDefault(down ? new ProxySelector() {
			public List<Proxy> select(URI uri) {
				return List.of(new Proxy(Proxy.Type.SOCKS, new InetSocketAddress("127.0.0.1", 9)));
			}

			public void connectFailed(URI uri, SocketAddress sa, IOException e) {
			}
		} : null);
	}

	/** An answer with code 100 and no item, as for a page past the end. */
	private static final String EMPTY_PAGE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root><rtn><code>100</code><message>成功</message></rtn></root>";

	/**
	 * Until the result is closed, the app's connections go through a SOCKS proxy that answers a call of
	 * /ajax/DealRequest.do itself when answers gives a text for its (decoded) form, and hands on the rest.
	 */
	private static AutoCloseable answering(Function<String, String> answers) throws IOException {
		// Port 0 takes any free port on loopback; 50 is the backlog of waiting connections.
		ServerSocket proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread accept = new Thread(() -> {
			try {
				while (true) {
					Socket c = proxy.accept();
					// One thread per connection, so a slow forwarded call does not hold up the
					// others.
					new Thread(() -> relay(c, answers)).start();
				}
			} catch (IOException closed) {
			}
		});
		// A daemon thread does not keep the JVM alive after the tests.
		accept.setDaemon(true);
		accept.start();
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				// Every URI goes to this proxy, so the app's calls and any other connections pass
				// through relay.
				return List.of(new Proxy(Proxy.Type.SOCKS, proxy.getLocalSocketAddress()));
			}

			public void connectFailed(URI uri, SocketAddress sa, IOException e) {
			}
		});
		return () -> {
			// The selector is reset before the socket closes, so no new connection is sent to a
			// closed proxy; closing makes accept throw and ends the loop.
			ProxySelector.setDefault(null);
			proxy.close();
		};
	}

	private static void relay(Socket client, Function<String, String> answers) {
		try (Socket c = client) {
			DataInputStream in = new DataInputStream(c.getInputStream());
			OutputStream out = c.getOutputStream();
			// SOCKS 5: the methods offered (no authentication taken), then the address to connect to
			in.readUnsignedByte();
			in.skipNBytes(in.readUnsignedByte());
			out.write(new byte[] { 5, 0 });
			// Skips version, command and reserved byte of the request; the address type follows.
			in.skipNBytes(3);
			int type = in.readUnsignedByte();
			// Type 1 is an IPv4 address of 4 bytes, type 4 IPv6 of 16 bytes, type 3 a host name
			// whose length byte comes first, as 11 for "web.example".
			byte[] host = new byte[type == 1 ? 4 : type == 4 ? 16 : in.readUnsignedByte()];
			in.readFully(host);
			// The port follows the address as a two-byte big-endian number.
			InetSocketAddress to = type == 3 ? new InetSocketAddress(new String(host, ISO_8859_1), in.readUnsignedShort())
					: new InetSocketAddress(InetAddress.getByAddress(host), in.readUnsignedShort());
			// Success with an all-zero IPv4 bound address and port, which the client does not
			// need.
			out.write(new byte[] { 5, 0, 0, 1, 0, 0, 0, 0, 0, 0 });
			ByteArrayOutputStream head = new ByteArrayOutputStream();
			// Reads the HTTP head byte by byte up to the blank line, so none of the body is read
			// along with it.
			while (!head.toString(ISO_8859_1).endsWith("\r\n\r\n"))
				head.write(in.readUnsignedByte());
			Matcher length = Pattern.compile("(?i)\r\ncontent-length: *(\\d+)").matcher(head.toString(ISO_8859_1));
			// Without a Content-Length header no body is read.
			byte[] body = in.readNBytes(length.find() ? Integer.parseInt(length.group(1)) : 0);
			String answer = head.toString(ISO_8859_1).startsWith("POST /ajax/DealRequest.do ")
					? answers.apply(URLDecoder.decode(new String(body, ISO_8859_1), StandardCharsets.UTF_8)) : null;
			if (answer != null) {
				byte[] xml = answer.getBytes(StandardCharsets.UTF_8);
				// Connection: close tells the client that the reply ends when the socket closes.
				out.write(("HTTP/1.1 200 OK\r\nContent-Type: text/xml; charset=UTF-8\r\nContent-Length: " + xml.length
						+ "\r\nConnection: close\r\n\r\n").getBytes(ISO_8859_1));
				out.write(xml);
			} else {
				// NO_PROXY keeps the forwarded connection from going back through this proxy.
				try (Socket server = new Socket(Proxy.NO_PROXY)) {
					server.connect(to);
					server.getOutputStream().write(head.toByteArray());
					server.getOutputStream().write(body);
					// Closing the write side marks the request as complete, so the server answers
					// and the reply can be copied until it closes.
					server.shutdownOutput();
					server.getInputStream().transferTo(out);
				}
			}
		} catch (IOException e) {
		}
	}

	@Test
	public void recommendListsHotAndNewPageByPageFromCacheAndPlays() throws Exception {
		MainActivity home = home();
		RecommendActivity rec = tap(home, R.id.main_home_recommend_relatvielayout, RecommendActivity.class);
		ListView hot = (ListView) rec.findViewById(R.id.Recommend_Hot_lv);
		// The first page holds ten items, and each further page is asked for at the bottom; 20
		// after page 2 and 21 after page 3, which has one item.
		waitUntil(() -> items(hot).getCount() == 10);
		bottom(hot, 20);
		bottom(hot, 21);
		assertEquals(List.of("百姓调解 养老的难题", "所属栏目：百姓调解"), texts(row(hot, 0)).subList(0, 2));
		assertEquals("公共新闻 特别报道", texts(row(hot, 20)).get(0));
		// the last page stops the loading
		bottom(hot, 21);
		Thread.sleep(500);
		settle();
		assertEquals(21, items(hot).getCount());
		assertFalse(rec.isFinishing());
		// page 1 was cached as Base64, with its time
		File cache = new File(rec.getExternalCacheDir() != null ? rec.getExternalCacheDir() : rec.getCacheDir(), "sdgjpdrecommendhot");
		// The MIME decoder accepts Base64 with line breaks; only page 1 is cached, so the page-3
		// item must be missing.
		String cached = new String(Base64.getMimeDecoder().decode(Files.readAllBytes(cache.toPath())), StandardCharsets.UTF_8);
		assertTrue(cached.contains("百姓调解 养老的难题") && !cached.contains("特别报道"));
		long time = Long.parseLong(prefs(rec, "sdgjpdrecommendhot").getString("time", "0"));

		row(hot, 0).performClick();
		VideoBean v = played(rec);
		assertEquals("203", v.getVideoID());
		assertEquals("http://vod.example/video/203.mp4", v.getVideoUrl());
		row(hot, 20).performClick();
		// The item on page 3 cannot be played, and the screen says so with a toast instead of
		// starting the player.
		assertEquals("该视频暂时不能播放", ShadowToast.getTextOfLatestToast());

		// pull down at the top: page 1 again, which replaces the list and the cache
		for (int i = 0; i < 30 && hot.getFirstVisiblePosition() > 0; i++) {
			hot.scrollListBy(-hot.getHeight());
			settle();
		}
		// A 600-pixel drag downwards from the top is the pull gesture; the refresh is seen by the
		// cache time growing past its earlier value.
		hot.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 0, 0));
		hot.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 600, 0));
		hot.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 600, 0));
		waitUntil(() -> Long.parseLong(prefs(rec, "sdgjpdrecommendhot").getString("time", "0")) > time);
		assertEquals("百姓调解 养老的难题", texts(row(hot, 0)).get(0));
		assertFalse(rec.isFinishing());

		// the new tab: newest first, and it clears Home's update badges
		assertTrue(prefs(rec, "update_info").getInt("lanmunumber", 0) > 0);
		rec.findViewById(R.id.Recommend_New_Button).performClick();
		ListView fresh = (ListView) rec.findViewById(R.id.Recommend_New_lv);
		waitUntil(() -> items(fresh).getCount() == 10);
		bottom(fresh, 20);
		assertEquals(0, prefs(rec, "update_info").getInt("lanmunumber", -1));
		assertEquals(0, prefs(rec, "update_info").getInt("allcount", -1));
		// The third text of each row must not increase down the list, so the newest items come
		// first.
		for (int i = 1; i < 20; i++)
			assertTrue(texts(row(fresh, i - 1)).get(2).compareTo(texts(row(fresh, i)).get(2)) >= 0);

		// within 20 minutes the next visit shows the cached page at once
		RecommendActivity again = start(RecommendActivity.class, new Intent());
		// No wait: the cached page is in the list as soon as the screen is set up, and the loading
		// header is hidden.
		assertEquals(10, items((ListView) again.findViewById(R.id.Recommend_Hot_lv)).getCount());
		assertEquals(View.GONE, again.findViewById(R.id.Recommend_Hot_load_header).getVisibility());
	}

	@Test
	public void columnListShowsUpdateCountsAndOpensAColumn() {
		MainActivity home = home();
		ChoiceColumnActivity cols = tap(home, R.id.main_home_video_relatvielayout, ChoiceColumnActivity.class);
		ListView list = (ListView) cols.findViewById(R.id.column_list_listView);
		// The four columns come from the server; the adapter is null until then.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
		SharedPreferences update = prefs(cols, "update_info");
		int columns = update.getInt("lanmunumber", 0), all = update.getInt("allcount", 0);
		String count2 = update.getString("2", null);
		View second = row(list, 1);
		// The badge shows the update count that the column list stored in update_info under the
		// column id "2".
		assertEquals(List.of("百姓调解", "主持人：李建国", "播出时间：每天 20:00", count2), texts(second));
		// The third column has no stored count, so its badge is hidden.
		assertEquals(View.INVISIBLE, row(list, 2).findViewById(R.id.vedionumbertv).getVisibility());

		second.performClick();
		Intent i = started(cols, ColumnIDActivity.class);
		assertEquals("2", i.getStringExtra("columnID"));
		// Opening a column clears its count; example: allcount 7 and count "3" leave 4, and
		// lanmunumber drops by one.
		assertFalse(update.contains("2"));
		assertEquals(columns - 1, update.getInt("lanmunumber", 0));
		assertEquals(all - Integer.parseInt(count2), update.getInt("allcount", 0));
		// The same row view is checked, so the badge is hidden on the shown row as well as in the
		// preferences.
		assertEquals(View.INVISIBLE, second.findViewById(R.id.vedionumbertv).getVisibility());

		// the cached list is shown before the server answers
		ChoiceColumnActivity again = start(ChoiceColumnActivity.class, new Intent());
		// No wait: the list comes from the cache written by the first screen.
		assertEquals(4, ((ListView) again.findViewById(R.id.column_list_listView)).getAdapter().getCount());
	}

	@Test
	public void monthColumnShowsHostsWeiboAndMonthsAndPlaysWithinAMonth() {
		ColumnIDActivity col = start(ColumnIDActivity.class, new Intent().putExtra("columnID", "2"));
		// The expandable list exists only once the column detail has arrived.
		waitUntil(() -> col.findViewById(R.id.column_id_lay1_eplv) != null);
		ExpandableListView months = (ExpandableListView) col.findViewById(R.id.column_id_lay1_eplv);
		waitUntil(() -> months.getExpandableListAdapter() != null);
		assertEquals("百姓调解", ((TextView) col.findViewById(R.id.Column_ID_Title)).getText().toString());
		assertEquals("播出时间：每天 20:00", ((TextView) col.findViewById(R.id.Column_ID_PlayTime)).getText().toString());
		assertEquals("李建国", ((TextView) col.findViewById(R.id.Column_ID_PresenterBtn1)).getText().toString());
		assertEquals(View.GONE, col.findViewById(R.id.Column_ID_PresenterBtn2).getVisibility());
		assertEquals("邻里纠纷、家庭矛盾，调解员现场化解。", ((TextView) col.findViewById(R.id.column_id_lay2_tv)).getText().toString());

		col.findViewById(R.id.Column_ID_PresenterBtn1).performClick();
		assertEquals("2", started(col, StarHostDetailActivity.class).getStringExtra("PresenterID"));
		col.findViewById(R.id.Column_ID_lanmuweibo).performClick();
		Intent weibo = started(col, WeiboDetailActivity.class);
		assertEquals("baixingtiaojie", weibo.getStringExtra("WeiboID"));
		assertEquals("百姓调解", weibo.getStringExtra("WeiboName"));

		// the newest month is loaded and open; the oldest loads when it is opened
		android.widget.ExpandableListAdapter a = months.getExpandableListAdapter();
		// Flat positions: header of group 0 at 0, its newest children at 1 to newest, then one
		// header per collapsed group; with newest 3 and last 2, the last header is at 5.
		int last = a.getGroupCount() - 1, newest = a.getChildrenCount(0);
		assertTrue(last >= 1 && months.isGroupExpanded(0));
		assertEquals("百姓调解 一堵墙引发的纠纷", ((VideoBean) a.getChild(0, 0)).getVideoName());
		assertEquals(0, a.getChildrenCount(last));
		// (asked for off the main thread, where Android refuses the network)
		AtomicBoolean onMain = new AtomicBoolean();
		// Records whether any connection is chosen on the main thread; compareAndSet keeps true
		// once it was seen.
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				onMain.compareAndSet(false, Looper.getMainLooper().isCurrentThread());
				return List.of(Proxy.NO_PROXY);
			}

			public void connectFailed(URI uri, SocketAddress sa, IOException e) {
			}
		});
		try {
			months.performItemClick(null, newest + last, 0);
			// The oldest month is loaded on another thread and holds one video.
			waitUntil(() -> a.getChildrenCount(last) == 1);
		} finally {
			ProxySelector.setDefault(null);
		}
		assertFalse(onMain.get());
		assertEquals("百姓调解 养老的难题", ((VideoBean) a.getChild(last, 0)).getVideoName());

		// a video of one month, then one of another: the play list is the latter month's
		months.performItemClick(null, 1, 0);
		assertEquals("201", played(col).getVideoID());
		// One past the last header is the first video of the now expanded last month.
		months.performItemClick(null, newest + last + 1, 0);
		VideoBean v = played(col);
		assertEquals("203", v.getVideoID());
		assertEquals("1", v.getIsMonth());
		assertEquals("2", v.getColumnID());
		ColumnIDActivity.columnDetailInstance.playnext();
		// The last month holds one video, so playing the next one gives the same video again.
		assertEquals("203", played(col).getVideoID());
		// Loading and playing another month must not change what the newest month holds.
		assertEquals(newest, a.getChildrenCount(0));
	}

	@Test
	public void flatColumnListsPageByPageAndPlaysNext() {
		ColumnIDActivity col = start(ColumnIDActivity.class, new Intent().putExtra("columnID", "4"));
		waitUntil(() -> col.findViewById(R.id.column_id_lay3) != null);
		ListView list = ((PullDownView) col.findViewById(R.id.column_id_lay3)).getListView();
		// This column has no months: its eleven videos are a plain list.
		waitUntil(() -> list.getAdapter() != null && items(list).getCount() == 11);
		assertEquals(View.GONE, col.findViewById(R.id.Column_ID_lanmuweibo).getVisibility());
		assertEquals(View.GONE, col.findViewById(R.id.Column_ID_PresenterBtn1).getVisibility());
		assertEquals("周末剧场 第1集", texts(row(list, 0)).get(0));
		assertEquals("周末剧场 第11集", texts(row(list, 10)).get(0));

		row(list, 9).performClick();
		// Row 9 is the tenth video; the next ones are the eleventh and then, wrapping round, the
		// first.
		assertEquals("410", played(col).getVideoID());
		ColumnIDActivity.columnDetailInstance.playnext();
		assertEquals("411", played(col).getVideoID());
		ColumnIDActivity.columnDetailInstance.playnext();
		assertEquals("401", played(col).getVideoID());
	}

	@Test
	public void columnWeiboListsPostsPageByPageAndOpensOne() {
		ColumnWeiboActivity weibo = start(ColumnWeiboActivity.class, new Intent().putExtra("WeiboAccount", "baixingtiaojie"));
		ListView list = ((PullDownView) weibo.findViewById(R.id.Column_Weibo_lv)).getListView();
		waitUntil(() -> items(list).getCount() == 10);
		// Ten posts on page 1 and two on page 2 give twelve.
		bottom(list, 12);
		assertEquals("百姓调解", ((TextView) weibo.findViewById(R.id.Column_Weibo_column)).getText().toString());
		assertEquals("粉丝：1.2万", ((TextView) weibo.findViewById(R.id.Column_Weibo_fensi)).getText().toString());
		View first = row(list, 0);
		assertEquals("上期节目的调解结果，双方握手言和。", ((TextView) first.findViewById(R.id.weibo_content)).getText().toString());
		assertEquals("来自：新浪微博", ((TextView) first.findViewById(R.id.weibo_comefrom)).getText().toString());
		// The third post has no picture, so its picture view is hidden.
		assertEquals(View.GONE, row(list, 2).findViewById(R.id.weibo_pic).getVisibility());

		// Goes through the list's item click listener, which opens the post by its weiboID.
		list.performItemClick(first, 0, 0);
		assertEquals("9003", started(weibo, HostWeiboDetailActivity.class).getStringExtra("weiboID"));
	}

	@Test
	public void failedFirstLoadsGoToErrorActivityAndOverACacheSaySo() {
		ColumnIDActivity unknown = start(ColumnIDActivity.class, new Intent().putExtra("columnID", "99"));
		// An unknown column makes the screen finish, start ErrorActivity and show a toast.
		waitUntil(unknown::isFinishing);
		started(unknown, ErrorActivity.class);
		assertEquals("服务错误", ShadowToast.getTextOfLatestToast());
		ColumnWeiboActivity noAccount = start(ColumnWeiboActivity.class, new Intent().putExtra("WeiboAccount", "nobody"));
		// peekNextStartedActivity does not consume the intent, so started() below still finds it.
		waitUntil(() -> shadowOf(noAccount).peekNextStartedActivity() != null);
		started(noAccount, ErrorActivity.class);

		try {
			networkDown(true);
			// No cache has been written in this test, so a failed first load has nothing to show
			// and ends in the error screen.
			ChoiceColumnActivity cols = start(ChoiceColumnActivity.class, new Intent());
			waitUntil(cols::isFinishing);
			started(cols, ErrorActivity.class);
			RecommendActivity rec = start(RecommendActivity.class, new Intent());
			waitUntil(rec::isFinishing);
			started(rec, ErrorActivity.class);

			networkDown(false);
			// With the network back, these loads write the caches the rest of the test relies on.
			ListView firstList = (ListView) start(ChoiceColumnActivity.class, new Intent()).findViewById(R.id.column_list_listView);
			waitUntil(() -> firstList.getAdapter() != null);
			RecommendActivity firstRec = start(RecommendActivity.class, new Intent());
			waitUntil(() -> !prefs(firstRec, "sdgjpdrecommendhot").getString("time", "0").equals("0"));
			// the cache is older than 20 minutes, so the network answer counts (the app's clock is Date's)
			prefs(firstRec, "sdgjpdrecommendhot").edit().putString("time", String.valueOf(new Date().getTime() - 1260000L)).commit();

			networkDown(true);
			// Over a cache the screen keeps its list and shows a toast instead of finishing.
			ChoiceColumnActivity cached = start(ChoiceColumnActivity.class, new Intent());
			waitUntil(() -> "网络异常，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(cached.isFinishing());
			assertEquals(4, ((ListView) cached.findViewById(R.id.column_list_listView)).getAdapter().getCount());
			// Reset so showedToast below finds only a toast shown by this screen.
			ShadowToast.reset();
			RecommendActivity cachedRec = start(RecommendActivity.class, new Intent());
			waitUntil(() -> ShadowToast.showedToast("网络异常，请稍后再试"));
			assertFalse(cachedRec.isFinishing());
			assertEquals(10, items((ListView) cachedRec.findViewById(R.id.Recommend_Hot_lv)).getCount());
		} finally {
			networkDown(false);
		}
	}

	@Test
	public void recommendKeepsWhatItShowsWhenAPageComesBackEmpty() throws Exception {
		// a second page that comes back empty: the first page stays on both tabs
		RecommendActivity rec;
		// Only the second page of either tab comes back empty; the first page comes from the
		// server.
		try (AutoCloseable proxy = answering(form -> form.contains("&page=2&") ? EMPTY_PAGE : null)) {
			rec = start(RecommendActivity.class, new Intent());
			for (int tab : new int[] { R.id.Recommend_Hot_lv, R.id.Recommend_New_lv }) {
				ShadowToast.reset();
				if (tab == R.id.Recommend_New_lv)
					rec.findViewById(R.id.Recommend_New_Button).performClick();
				ListView list = (ListView) rec.findViewById(tab);
				waitUntil(() -> items(list).getCount() == 10);
				list.setSelection(list.getCount() - 2);
				// Waits for either outcome, finishing or the toast, so the assertions below decide
				// and the wait does not run to its time limit.
				waitUntil(() -> {
					settle();
					return rec.isFinishing() || ShadowToast.showedToast("网络异常，请稍后再试");
				});
				assertFalse(rec.isFinishing());
				assertEquals(10, items(list).getCount());
			}
		}

		// over a cache older than 20 minutes an empty first page leaves the cached list, on screen and on disk
		prefs(rec, "sdgjpdrecommendhot").edit().putString("time", String.valueOf(new Date().getTime() - 1260000L)).commit();
		ShadowToast.reset();
		// Here every page, the first included, comes back empty.
		try (AutoCloseable proxy = answering(form -> EMPTY_PAGE)) {
			RecommendActivity cached = start(RecommendActivity.class, new Intent());
			waitUntil(() -> cached.isFinishing() || ShadowToast.showedToast("网络异常，请稍后再试"));
			assertFalse(cached.isFinishing());
			assertEquals(10, items((ListView) cached.findViewById(R.id.Recommend_Hot_lv)).getCount());
		}
		try {
			networkDown(true);
			// With the network down and no wait, the ten cached items show that the empty answer
			// did not overwrite the cache on disk.
			RecommendActivity again = start(RecommendActivity.class, new Intent());
			assertFalse(again.isFinishing());
			assertEquals(10, items((ListView) again.findViewById(R.id.Recommend_Hot_lv)).getCount());
		} finally {
			networkDown(false);
		}
	}

	@Test
	public void columnScreensKeepWhatTheyShowOnErrorAndEmptyAnswers() throws Exception {
		// the column list: an error answer leaves the cached list, on screen and for the next launch
		ListView first = (ListView) start(ChoiceColumnActivity.class, new Intent()).findViewById(R.id.column_list_listView);
		waitUntil(() -> first.getAdapter() != null);
		try (AutoCloseable proxy = answering(form -> form.contains("cls=Column&method=list&")
				? "<root><rtn><code>500</code><message>服务器错误</message></rtn></root>" : null)) {
			ChoiceColumnActivity cols = start(ChoiceColumnActivity.class, new Intent());
			// An error code over a cache gives the network error toast and leaves the cached list.
			waitUntil(() -> ShadowToast.showedToast("网络异常，请稍后再试"));
			assertEquals(4, ((ListView) cols.findViewById(R.id.column_list_listView)).getAdapter().getCount());
		}
		try {
			networkDown(true);
			// With the network down, the next launch still shows four columns, so the error answer
			// did not replace the cache on disk.
			ChoiceColumnActivity again = start(ChoiceColumnActivity.class, new Intent());
			assertFalse(again.isFinishing());
			assertEquals(4, ((ListView) again.findViewById(R.id.column_list_listView)).getAdapter().getCount());
		} finally {
			networkDown(false);
		}

		// a column's detail with an error code and an item: no screen is built from it
		try (AutoCloseable proxy = answering(form -> form.contains("method=detail&")
				? "<root><rtn><code>101</code><message>没有这个栏目</message></rtn><obj><columnID>2</columnID></obj></root>" : null)) {
			ColumnIDActivity col = start(ColumnIDActivity.class, new Intent().putExtra("columnID", "2"));
			// the Weibo button before the detail has come
			col.findViewById(R.id.Column_ID_lanmuweibo).performClick();
			waitUntil(col::isFinishing);
			assertEquals("服务错误", ShadowToast.getTextOfLatestToast());
		}

		// a second page that comes back empty keeps the first
		try (AutoCloseable proxy = answering(form -> form.contains("getColumnVideoList") && form.contains("&page=2&") ? EMPTY_PAGE : null)) {
			ColumnIDActivity col = start(ColumnIDActivity.class, new Intent().putExtra("columnID", "4"));
			waitUntil(() -> col.findViewById(R.id.column_id_lay3) != null);
			PullDownView pull = (PullDownView) col.findViewById(R.id.column_id_lay3);
			ListView list = pull.getListView();
			waitUntil(() -> list.getAdapter() != null && items(list).getCount() == 10);
			// The last view of the header adapter is the list footer; its first child is the
			// loading indicator.
			View footer = ((ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(0);
			// Waits until either the pull view or the footer's loading indicator is hidden, then
			// checks that only the indicator went and the first page stayed.
			waitUntil(() -> pull.getVisibility() == View.GONE || footer.getVisibility() == View.GONE);
			assertEquals(View.VISIBLE, pull.getVisibility());
			assertEquals(10, items(list).getCount());
		}
	}
}
