/*
 * Shows a paged list of hosts fetched by POST request. It first fills the list from an XML copy of
 * page one kept in the cache directory, then replaces or extends it from the network. onCreate
 * shows the cache and starts the first request; CallBackListener uses the saved timestamp, PAGE
 * and CHOICE_DATA to decide whether to apply or skip each reply. creatConStarHost parses XML into
 * list, formats follower counts and merges them into list_Obj, which StarHostAdapter draws with
 * images loaded asynchronously. PAGE grows with every request, so its value after a reply tells
 * which page came in, and 2 means page one.
 */
package com.ixtalor.sdgjpd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtalor.sdgjpd.pojo.HostListBean;
import com.ixtalor.sdgjpd.pojo.XMLHeaderBean;
import com.ixtalor.sdgjpd.pull.PullToRefreshListView;
import com.ixtalor.sdgjpd.utils.AsyncImageLoader;
import com.ixtalor.sdgjpd.utils.DoHttpRequest;
import com.ixtalor.sdgjpd.utils.Dom4jResolveXML;
import com.ixtalor.sdgjpd.utils.MobileAnimation;
import com.ixtalor.sdgjpd.utils.ParseXMLTools;
import com.ixtalor.sdgjpd.utils.SharedPreferencesUtil;
import com.ixtalor.sdgjpd.utils.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.message.BasicNameValuePair;

public class StarHostsActivity extends Activity implements PullToRefreshListView.OnPullDownListener,
		AdapterView.OnItemClickListener {
	private static String Tag = "StarHostActivity";
	private PullToRefreshListView mPullDownView;
	private ListView mListView;
	private StarHostAdapter adapter;
	/**
	 * Backing list of the adapter; it is replaced on refresh and on the first network page, and
	 * appended to for cached data and later pages.
	 */
	private List<HostListBean> list_Obj;
	/**
	 * Items of the most recently parsed reply, or null once that reply has been rejected.
	 */
	private List<HostListBean> list;
	private List<String> fensicount;
	private ImageButton StarHost_back;
	private AsyncImageLoader ImageLoader;
	private RelativeLayout starLoadHeader;
	/**
	 * Number of the next page to request; PostData sends it and then increments it.
	 */
	private int PAGE;
	private final int WHAT_DID_LOAD_DATA = 0;
	private final int WHAT_DID_REFRESH = 1;
	private final int WHAT_DID_MORE = 2;

	private int CHOICE_DATA; // 0是加载数据 1是下拉刷新 2是上拉更多
	/**
	 * Turns false once a reply ends with the end-marker item, after which the footer stays hidden
	 * and auto-fetch stays off.
	 */
	private boolean Last = true;
	/**
	 * Path of the cached XML of page one, chosen in onCreate.
	 */
	private String fileURL = null;
	/**
	 * True once the cached list is on screen, so an empty network reply keeps it instead of
	 * opening ErrorActivity.
	 */
	private boolean isshowlocal = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.star_presenter_list);

		// getExternalCacheDir returns null when external storage is unavailable, so the internal
		// cache dir is the fallback.
		if(this.getExternalCacheDir() != null){
			fileURL = this.getExternalCacheDir().toString()+"/"+"sdgjpdstarhost";
		}else{
			fileURL = this.getCacheDir().toString()+"/"+"sdgjpdstarhost";
		}
		

		mPullDownView = (PullToRefreshListView) findViewById(R.id.Star_Presenter_listView);
		starLoadHeader = (RelativeLayout) findViewById(R.id.Star_Presenter_load_header);

		String res = SharedPreferencesUtil.get(StarHostsActivity.this, "sdgjpdstarhost","time");
		Date now = new Date();
		// The loading header is hidden when the cache was saved under 1800000 ms (30 minutes) ago;
		// the stored value is a millisecond time written by callBack.
		if((now.getTime()-Long.parseLong(res)) < 1800000L){
			starLoadHeader.setVisibility(View.GONE);
		}
		mPullDownView.setOnPullDownListener(this);
		mPullDownView.setHideFooter();
		mListView = mPullDownView.getListView();
		mListView.setDivider(new ColorDrawable(getResources().getColor(
				R.color.divider)));
		mListView.setDividerHeight(1);
		list_Obj = new ArrayList<HostListBean>();
		adapter = new StarHostAdapter(this);
		fensicount = new ArrayList<String>();
		ImageLoader = new AsyncImageLoader();
		mListView.setOnItemClickListener(this);
		mListView.setAdapter(adapter);
		CHOICE_DATA = WHAT_DID_LOAD_DATA;
		// init sets PAGE to 1 before the first request.
		init();

		Dom4jResolveXML d4jXML = new Dom4jResolveXML();

		// A non-empty cache file is shown before the request returns; because CHOICE_DATA is the
		// load mode, its items are appended to the empty list_Obj.
		if (d4jXML.readFileByChars(fileURL).length() > 0) {
			creatConStarHost(d4jXML.readFileByChars(fileURL), true);
			isshowlocal = true;
		} else {
			starLoadHeader.setVisibility(View.VISIBLE);
		}

		LoadData();
	}

	private void init() {
		PAGE = 1;
		StarHost_back = (ImageButton) findViewById(R.id.Star_Presenter_back);
		StarHost_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void LoadData() {
		DoHttpRequest do_getStarHost = new DoHttpRequest(DoHttpRequest.POST,
				"http://mbp.media.example/ajax/DealRequest.do", PostData(), new CallBackListener());
		ThreadPoolUtils.execute(do_getStarHost);
	}

	private List<BasicNameValuePair> PostData() {
		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		postData.add(new BasicNameValuePair("cls", "Host"));
		postData.add(new BasicNameValuePair("method", "list"));
		postData.add(new BasicNameValuePair("channelName", "sdgjpd"));
		// Post-increment: the first call sends page 1 and leaves PAGE at 2.
		postData.add(new BasicNameValuePair("page", "" + PAGE++));
		return postData;
	}

	private class CallBackListener implements DoHttpRequest.CallbackListener {
		@Override
		public void callBack(String result) {
			String res = SharedPreferencesUtil.get(StarHostsActivity.this, "sdgjpdstarhost","time");
			Date now = new Date();
			long Difference =now.getTime()-Long.parseLong(res);
			Dom4jResolveXML d4jXML = new Dom4jResolveXML();
			// A saved time of "0" counts as no cache. For the first page with a cache under 30
			// minutes old, the network reply is ignored and the cached list stays; only a
			// pull-down refresh still applies the reply and rewrites the cache and its time.
			if (!res.equals("0") && Difference < 1800000L
					&& (PAGE <= 2)&&d4jXML.readFileByChars(fileURL).length() > 0) {
				if(CHOICE_DATA == WHAT_DID_REFRESH){
				creatConStarHost(result, false);
				d4jXML.createXML(fileURL, result);
				Date date = new Date();
				SharedPreferencesUtil.save(StarHostsActivity.this,
						"sdgjpdstarhost","time", String.valueOf(date.getTime()));
				}else{
					CHOICE_DATA=WHAT_DID_LOAD_DATA;
					// Only now does the cached page page on, so page 2 is never asked before page 1 is in.
					if (Last) {
						mPullDownView.setShowFooter();
						mPullDownView.enableAutoFetchMore(true, list_Obj.size());
					}
				}
			} else {
				// The Timer thread only sends a message after 500 ms, so the header animation runs
				// on the main thread, where the Handler was created.
				Timer timer = new Timer(true);
				timer.schedule(new TimerTask() {
					public void run() {
						loadingNetDataHeader.sendEmptyMessage(WHAT_DID_REFRESH);
					}

				}, 500);
				creatConStarHost(result, false);
				// PAGE is 2 only right after page one, so only the first page is saved as the
				// cache, together with the save time.
				if (PAGE == 2) {
					d4jXML.createXML(fileURL, result);
					Date date = new Date();
					SharedPreferencesUtil.save(StarHostsActivity.this,
							"sdgjpdstarhost","time", String.valueOf(date.getTime()));
				}

			}
		}
	}

	Handler loadingNetDataHeader = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case WHAT_DID_REFRESH:
				// A header already hidden by the fresh-cache check in onCreate is not animated.
				if (starLoadHeader.getVisibility() != View.GONE) {
					MobileAnimation.mobileAnimation(0.0f, 0.0f, 0.0f, -50.0f,
							1, 300, starLoadHeader, mPullDownView);
				}
				break;
			}
		}
	};

	public void creatConStarHost(String result, boolean islocal) {
		list = new ArrayList<HostListBean>();
		XMLHeaderBean xmlHeaderBean = new XMLHeaderBean();
		if (islocal) {
			// Cached XML is parsed without a header bean, so no result code exists for it.
			list = (List<HostListBean>) ParseXMLTools.TNTOBJResolveXML(
					HostListBean.class, result);
		} else {
			list = (List<HostListBean>) ParseXMLTools.TNTResolveXML(
					xmlHeaderBean, HostListBean.class, result);
			if (ParseXMLTools.resultSet.equals("no_code")) {
				Toast.makeText(StarHostsActivity.this, R.string.connection_error,
						Toast.LENGTH_SHORT).show();
			}
		}
		// With nothing cached on screen, an empty result leaves for ErrorActivity. With the cached
		// list showing, the result only raises a toast, ends a refresh and keeps that list. Either
		// way the result is then dropped.
		if (list == null || list.size() <= 0) {
			if (!isshowlocal) {
				Intent intent = new Intent();
				intent.setClass(StarHostsActivity.this, ErrorActivity.class);
				startActivity(intent);
				finish();
			}else
			{
				Toast.makeText(StarHostsActivity.this,"网络异常，请稍后再试",
						Toast.LENGTH_SHORT).show();
				mPullDownView.RefreshComplete();
			}
			list = null;
		} else {
			String resultCode;
			if (islocal) {
				// Local data gets code 100 so it passes the null-code check below.
				resultCode = "100";
			} else {
				resultCode = xmlHeaderBean.getCode();
			}
			if (resultCode == null) {
				try {
					Toast.makeText(StarHostsActivity.this, "服务器连接异常，请稍后再试",
							Toast.LENGTH_SHORT).show();
					list = null;
				} catch (Exception e) {
					list = null;
				}
			}
		}

		if (list != null) {
			if (list.size() >= 1) {
				// A last item whose end flag is "true" is a marker for the final page: it is
				// removed, and paging turns off for the rest of the session.
				if ("true".equals(list.get(list.size() - 1).getEnd())) {
					list.remove(list.size() - 1);
					mPullDownView.enableAutoFetchMore(false, 1);
					Last = false;
					mPullDownView.setHideFooter();
					mPullDownView.enableAutoFetchMore(false, list.size());
				} else if (!islocal) {
					mPullDownView.setShowFooter();
					mPullDownView.enableAutoFetchMore(true, list.size());
				}
			} else {
				Intent intent = new Intent();
				intent.setClass(StarHostsActivity.this, ErrorActivity.class);
				startActivity(intent);
				finish();
			}

			List<String> fensi = new ArrayList<String>();
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getFollowersCount() != null
						&& !list.get(i).getFollowersCount().equals("")) {
					// Above 100000 only whole ten-thousands are shown: 254321 becomes 25 plus the
					// wan text. From 10001 to 100000 one decimal is kept: 23456 gives 23
					// thousands, so 2.3 plus wan. Smaller counts stay as they are.
					int fen = Integer.parseInt(list.get(i).getFollowersCount());
					if (fen > 100000) // 判断当前粉丝是否大于十万
					{
						fen = fen / 10000;
						list.get(i)
								.setFollowersCount(
										fen
												+ StarHostsActivity.this.getText(
														R.string.wan)
														.toString());
					} else if (fen > 10000) {
						fen = fen / 1000;
						int xiaoshu = fen % 10;
						int wan = fen / 10;
						list.get(i).setFollowersCount(
								wan
										+ "."
										+ xiaoshu
										+ StarHostsActivity.this.getText(
												R.string.wan).toString());
					} else {
						list.get(i)
								.setFollowersCount(
										fen
												+ "");
					}
				} else {
					// The string "null" marks a missing count; getView hides the icon, fans and
					// dynamic views for it.
					list.get(i).setFollowersCount("null");
				}
			}

			if (islocal == false) {
				// PAGE 2 means the first page's reply. Outside a refresh it starts list_Obj
				// afresh, so cached items are replaced rather than duplicated; later pages switch
				// to the more mode.
				if (PAGE == 2 && CHOICE_DATA != WHAT_DID_REFRESH) {
					list_Obj = new ArrayList<HostListBean>();
					CHOICE_DATA = WHAT_DID_LOAD_DATA;
				} else if (PAGE > 2) {
					CHOICE_DATA = WHAT_DID_MORE;
				}
			}

			if (CHOICE_DATA == WHAT_DID_LOAD_DATA) {
				list_Obj.addAll(list);
				mPullDownView.notifyDidMore();
				mPullDownView.setShowHeader();
				adapter.notifyDataSetChanged();
			}

			else if (CHOICE_DATA == WHAT_DID_MORE) {
				list_Obj.addAll(list);
				mPullDownView.notifyDidMore();
			} else if (CHOICE_DATA == WHAT_DID_REFRESH) {
				// A refresh builds a new list, so earlier pages are dropped and paging starts
				// again from page two.
				list_Obj = new ArrayList<HostListBean>();
				list_Obj.addAll(list);
				adapter.notifyDataSetChanged();
				mPullDownView.RefreshComplete();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		// Row positions run one ahead of list_Obj indexes, so row 1 opens item 0.
		String PresenterID = list_Obj.get(position - 1).getPresenterID();
		intent.putExtra("PresenterID", PresenterID);
		intent.setClass(StarHostsActivity.this, StarHostDetailActivity.class);
		startActivity(intent);
	}

	@SuppressWarnings("static-access")
	@Override
	public void onRefresh() {
		// init resets PAGE to 1, so the refresh asks for page one again.
		init();
		CHOICE_DATA = WHAT_DID_REFRESH;
		LoadData();
	}

	@SuppressWarnings("static-access")
	@Override
	public void onMore() {
		// The task calls LoadData on the Timer thread at its first run and cancels itself in both
		// branches, so it runs once per onMore.
		Timer mTimer = new Timer();
		MoreTimerTask timerTask = new MoreTimerTask();
		mTimer.schedule(timerTask, 0, 100);

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	class MoreTimerTask extends TimerTask {

		@Override
		public void run() {

			if (Last == true
					|| CHOICE_DATA == WHAT_DID_LOAD_DATA
					|| CHOICE_DATA == WHAT_DID_MORE
					|| CHOICE_DATA == WHAT_DID_REFRESH) {
				LoadData();
				this.cancel();
			} else {
				this.cancel();
			}

		}
	}

	public class StarHostAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public StarHostAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return list_Obj.size();
		}

		@Override
		public Object getItem(int position) {
			return list_Obj.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.star_presenter_list_item,
						parent, false);
				holder = new ViewHolder();
				holder.iv = (ImageView) convertView
						.findViewById(R.id.star_Presenter_List_Item_iv);
				holder.iv_photo = (ImageView) convertView
						.findViewById(R.id.star_Presenter_List_Item_photo);
				holder.presenterName = (TextView) convertView
						.findViewById(R.id.star_Presenter_List_Item_Presenter);
				holder.fensi = (TextView) convertView
						.findViewById(R.id.star_Presenter_List_Item_fensi);
				holder.column = (TextView) convertView
						.findViewById(R.id.star_Presenter_List_Item_column);
				holder.dongtai = (TextView) convertView
						.findViewById(R.id.star_Presenter_List_Item_dongtai);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			HostListBean obj = list_Obj.get(position);

			// The URL tag lets the image callback tell whether this recycled view still belongs to
			// the same row.
			holder.iv_photo.setTag("http://s.media.example/"
					+ obj.getPresenterImage());
			ViewHolder photoHolder = holder;
			Drawable dw = 	ImageLoader.loadDrawableToSD(
					StarHostsActivity.this,
					"http://s.media.example/"
							+ obj.getPresenterImage(),
					holder.iv_photo, new AsyncImageLoader.ImageCallbacks() {

						@Override
						public void imageLoaded(Drawable imageDrawable,
								ImageView imageView, String imageUrl) {
							// By the time the image arrives the view may show another row; the tag
							// check drops the image unless the view still shows this URL.
							if (photoHolder.iv_photo.getTag().equals(imageUrl)) {
								if (imageDrawable != null) {
									imageView.setImageDrawable(imageDrawable);
								} else {
									imageView
											.setImageDrawable(StarHostsActivity.this
													.getResources()
													.getDrawable(
															R.drawable.avatar_weibo));
								}
							}
						}
					});

			
			// A non-null return is shown at once; otherwise the default avatar stays until the
			// callback supplies an image.
			if(dw != null){
				holder.iv_photo.setImageDrawable(dw);
			}else{
				holder.iv_photo
				.setImageDrawable(StarHostsActivity.this
						.getResources()
						.getDrawable(
								R.drawable.avatar_weibo));
			}
			
			// Every item in list_Obj passed through creatConStarHost's count loop, so the count
			// here is a formatted value or the "null" marker.
			if (obj.getFollowersCount().equals("null")) {
				holder.iv.setVisibility(View.INVISIBLE);
				holder.fensi.setVisibility(View.INVISIBLE);
				holder.dongtai.setVisibility(View.INVISIBLE);
			} else {
				holder.iv.setVisibility(View.VISIBLE);
				holder.fensi.setVisibility(View.VISIBLE);
				holder.dongtai.setVisibility(View.VISIBLE);
				holder.iv.setVisibility(View.VISIBLE);
				holder.fensi.setText(StarHostsActivity.this
						.getText(R.string.fans)
						+ obj.getFollowersCount());
				holder.dongtai.setText(StarHostsActivity.this
						.getText(R.string.dynamic_now)
						+ obj.getLastWeibo());
			}

			holder.presenterName.setText(obj.getPresenterName());
			// The column text is set for every row, whether or not a follower count exists.
			holder.column.setText(StarHostsActivity.this
					.getText(R.string.host_show)
					+ obj.getColumNameList());

			return convertView;
		}
	}

	// 主持人列表项组件类
	class ViewHolder {
		ImageView iv;
		ImageView iv_photo;
		TextView presenterName;
		TextView fensi;
		TextView column;
		TextView dongtai;
	}
}
