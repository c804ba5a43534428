package com.ixtalor.sdgjpd;

import static com.ixtalor.sdgjpd.AppTestSupport.next;
import static com.ixtalor.sdgjpd.AppTestSupport.start;
import static com.ixtalor.sdgjpd.AppTestSupport.texts;
import static com.ixtalor.sdgjpd.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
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
		MainActivity home = next(start(SplashActivity.class, new Intent()), MainActivity.class);
		waitUntil(() -> home.findViewById(R.id.vedionumberrl).getVisibility() == View.VISIBLE);
		return home;
	}

	/** Lets the screen lay itself out (a frame of the main looper's clock). */
	private static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/** Scrolls the list to its bottom and waits until it holds that many items. */
	private static void bottom(ListView list, int expected) {
		list.setSelection(list.getCount() - 2);
		waitUntil(() -> {
			settle();
			return items(list).getCount() == expected;
		});
	}

	/** Taps a tile of Home and lets its animation end, which starts the screen. */
	private static <T extends Activity> T tap(MainActivity home, int tile, Class<T> type) {
		home.findViewById(tile).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return next(home, type);
	}

	private static Adapter items(ListView list) {
		Adapter a = list.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	private static View row(ListView list, int i) {
		return items(list).getView(i, null, list);
	}

	private static Intent started(Activity from, Class<?> type) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), i.getComponent().getClassName());
		return i;
	}

	private static VideoBean played(Activity from) {
		Intent i = started(from, VideoPlayActivity.class);
		assertEquals("video", i.getBundleExtra("mediaInfo").getString("meidatype"));
		return (VideoBean) i.getSerializableExtra("video");
	}

	private static SharedPreferences prefs(Activity a, String name) {
		return a.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/** The content screens' calls fail as if the network were down (every connection goes to a closed port). */
	private static void networkDown(boolean down) {
		ProxySelector.setDefault(down ? new ProxySelector() {
			public List<Proxy> select(URI uri) {
				return List.of(new Proxy(Proxy.Type.SOCKS, new InetSocketAddress("127.0.0.1", 9)));
			}

			public void connectFailed(URI uri, SocketAddress sa, IOException e) {
			}
		} : null);
	}

	@Test
	public void recommendListsHotAndNewPageByPageFromCacheAndPlays() throws Exception {
		MainActivity home = home();
		RecommendActivity rec = tap(home, R.id.main_home_recommend_relatvielayout, RecommendActivity.class);
		ListView hot = (ListView) rec.findViewById(R.id.Recommend_Hot_lv);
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
		String cached = new String(Base64.getMimeDecoder().decode(Files.readAllBytes(cache.toPath())), StandardCharsets.UTF_8);
		assertTrue(cached.contains("百姓调解 养老的难题") && !cached.contains("特别报道"));
		long time = Long.parseLong(prefs(rec, "sdgjpdrecommendhot").getString("time", "0"));

		row(hot, 0).performClick();
		VideoBean v = played(rec);
		assertEquals("203", v.getVideoID());
		assertEquals("http://vod.example/video/203.mp4", v.getVideoUrl());
		row(hot, 20).performClick();
		assertEquals("该视频暂时不能播放", ShadowToast.getTextOfLatestToast());

		// pull down at the top: page 1 again, which replaces the list and the cache
		for (int i = 0; i < 30 && hot.getFirstVisiblePosition() > 0; i++) {
			hot.scrollListBy(-hot.getHeight());
			settle();
		}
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
		for (int i = 1; i < 20; i++)
			assertTrue(texts(row(fresh, i - 1)).get(2).compareTo(texts(row(fresh, i)).get(2)) >= 0);

		// within 20 minutes the next visit shows the cached page at once
		RecommendActivity again = start(RecommendActivity.class, new Intent());
		assertEquals(10, items((ListView) again.findViewById(R.id.Recommend_Hot_lv)).getCount());
		assertEquals(View.GONE, again.findViewById(R.id.Recommend_Hot_load_header).getVisibility());
	}

	@Test
	public void columnListShowsUpdateCountsAndOpensAColumn() {
		MainActivity home = home();
		ChoiceColumnActivity cols = tap(home, R.id.main_home_video_relatvielayout, ChoiceColumnActivity.class);
		ListView list = (ListView) cols.findViewById(R.id.column_list_listView);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
		SharedPreferences update = prefs(cols, "update_info");
		int columns = update.getInt("lanmunumber", 0), all = update.getInt("allcount", 0);
		String count2 = update.getString("2", null);
		View second = row(list, 1);
		assertEquals(List.of("百姓调解", "主持人：李建国", "播出时间：每天 20:00", count2), texts(second));
		assertEquals(View.INVISIBLE, row(list, 2).findViewById(R.id.vedionumbertv).getVisibility());

		second.performClick();
		Intent i = started(cols, ColumnIDActivity.class);
		assertEquals("2", i.getStringExtra("columnID"));
		assertFalse(update.contains("2"));
		assertEquals(columns - 1, update.getInt("lanmunumber", 0));
		assertEquals(all - Integer.parseInt(count2), update.getInt("allcount", 0));
		assertEquals(View.INVISIBLE, second.findViewById(R.id.vedionumbertv).getVisibility());

		// the cached list is shown before the server answers
		ChoiceColumnActivity again = start(ChoiceColumnActivity.class, new Intent());
		assertEquals(4, ((ListView) again.findViewById(R.id.column_list_listView)).getAdapter().getCount());
	}

	@Test
	public void monthColumnShowsHostsWeiboAndMonthsAndPlaysWithinAMonth() {
		ColumnIDActivity col = start(ColumnIDActivity.class, new Intent().putExtra("columnID", "2"));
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
		int last = a.getGroupCount() - 1, newest = a.getChildrenCount(0);
		assertTrue(last >= 1 && months.isGroupExpanded(0));
		assertEquals("百姓调解 一堵墙引发的纠纷", ((VideoBean) a.getChild(0, 0)).getVideoName());
		assertEquals(0, a.getChildrenCount(last));
		months.performItemClick(null, newest + last, 0);
		assertEquals(1, a.getChildrenCount(last));
		assertEquals("百姓调解 养老的难题", ((VideoBean) a.getChild(last, 0)).getVideoName());

		// a video of one month, then one of another: the play list is the latter month's
		months.performItemClick(null, 1, 0);
		assertEquals("201", played(col).getVideoID());
		months.performItemClick(null, newest + last + 1, 0);
		VideoBean v = played(col);
		assertEquals("203", v.getVideoID());
		assertEquals("1", v.getIsMonth());
		assertEquals("2", v.getColumnID());
		ColumnIDActivity.columnDetailInstance.playnext();
		assertEquals("203", played(col).getVideoID());
		assertEquals(newest, a.getChildrenCount(0));
	}

	@Test
	public void flatColumnListsPageByPageAndPlaysNext() {
		ColumnIDActivity col = start(ColumnIDActivity.class, new Intent().putExtra("columnID", "4"));
		ListView list = ((PullDownView) col.findViewById(R.id.column_id_lay3)).getListView();
		waitUntil(() -> list.getAdapter() != null && items(list).getCount() == 11);
		assertEquals(View.GONE, col.findViewById(R.id.Column_ID_lanmuweibo).getVisibility());
		assertEquals(View.GONE, col.findViewById(R.id.Column_ID_PresenterBtn1).getVisibility());
		assertEquals("周末剧场 第1集", texts(row(list, 0)).get(0));
		assertEquals("周末剧场 第11集", texts(row(list, 10)).get(0));

		row(list, 9).performClick();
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
		bottom(list, 12);
		assertEquals("百姓调解", ((TextView) weibo.findViewById(R.id.Column_Weibo_column)).getText().toString());
		assertEquals("粉丝：1.2万", ((TextView) weibo.findViewById(R.id.Column_Weibo_fensi)).getText().toString());
		View first = row(list, 0);
		assertEquals("上期节目的调解结果，双方握手言和。", ((TextView) first.findViewById(R.id.weibo_content)).getText().toString());
		assertEquals("来自：新浪微博", ((TextView) first.findViewById(R.id.weibo_comefrom)).getText().toString());
		assertEquals(View.GONE, row(list, 2).findViewById(R.id.weibo_pic).getVisibility());

		list.performItemClick(first, 0, 0);
		assertEquals("9003", started(weibo, HostWeiboDetailActivity.class).getStringExtra("weiboID"));
	}

	@Test
	public void failedFirstLoadsGoToErrorActivityAndOverACacheSaySo() {
		ColumnIDActivity unknown = start(ColumnIDActivity.class, new Intent().putExtra("columnID", "99"));
		waitUntil(unknown::isFinishing);
		started(unknown, ErrorActivity.class);
		assertEquals("服务错误", ShadowToast.getTextOfLatestToast());
		ColumnWeiboActivity noAccount = start(ColumnWeiboActivity.class, new Intent().putExtra("WeiboAccount", "nobody"));
		waitUntil(() -> shadowOf(noAccount).peekNextStartedActivity() != null);
		started(noAccount, ErrorActivity.class);

		try {
			networkDown(true);
			ChoiceColumnActivity cols = start(ChoiceColumnActivity.class, new Intent());
			waitUntil(cols::isFinishing);
			started(cols, ErrorActivity.class);
			RecommendActivity rec = start(RecommendActivity.class, new Intent());
			waitUntil(rec::isFinishing);
			started(rec, ErrorActivity.class);

			networkDown(false);
			ListView firstList = (ListView) start(ChoiceColumnActivity.class, new Intent()).findViewById(R.id.column_list_listView);
			waitUntil(() -> firstList.getAdapter() != null);
			RecommendActivity firstRec = start(RecommendActivity.class, new Intent());
			waitUntil(() -> !prefs(firstRec, "sdgjpdrecommendhot").getString("time", "0").equals("0"));
			// the cache is older than 20 minutes, so the network answer counts (the app's clock is Date's)
			prefs(firstRec, "sdgjpdrecommendhot").edit().putString("time", String.valueOf(new Date().getTime() - 1260000L)).commit();

			networkDown(true);
			ChoiceColumnActivity cached = start(ChoiceColumnActivity.class, new Intent());
			waitUntil(() -> "网络异常，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(cached.isFinishing());
			assertEquals(4, ((ListView) cached.findViewById(R.id.column_list_listView)).getAdapter().getCount());
			ShadowToast.reset();
			RecommendActivity cachedRec = start(RecommendActivity.class, new Intent());
			waitUntil(() -> ShadowToast.showedToast("网络异常，请稍后再试"));
			assertFalse(cachedRec.isFinishing());
			assertEquals(10, items((ListView) cachedRec.findViewById(R.id.Recommend_Hot_lv)).getCount());
		} finally {
			networkDown(false);
		}
	}
}
