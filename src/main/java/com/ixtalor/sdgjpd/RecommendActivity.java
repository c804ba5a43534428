/*
 * Shows two pull-to-refresh video lists on a two-page ViewPager: hot videos sorted by play count
 * and new videos sorted by play time, each fetched page by page with a POST request. Each list is
 * first filled from a cached XML file. The network callback then uses the cache age (20 minutes),
 * the page counter and the refresh state to decide whether to render the reply and rewrite the
 * cache. creatConHOT and creatConNEW parse a reply, check its result code and end marker, and
 * append to or replace the list the adapters read. The new tab loads only when first selected, and
 * onMore and onRefresh drive later pages.
 */
package com.ixtalor.sdgjpd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtalor.sdgjpd.adapter.MyPagerAdapter;
import com.ixtalor.sdgjpd.pojo.VideoBean;
import com.ixtalor.sdgjpd.pojo.XMLHeaderBean;
import com.ixtalor.sdgjpd.pull.PullToRefreshListView;
import com.ixtalor.sdgjpd.utils.ApplicationHelper;
import com.ixtalor.sdgjpd.utils.CommonDoBack;
import com.ixtalor.sdgjpd.utils.Constants;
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

/**
 * Acts as the listener for its own pull lists (refresh and more) and for the back, hot and new
 * buttons; onItemClick has an empty body.
 */
public class RecommendActivity extends Activity implements PullToRefreshListView.OnPullDownListener,AdapterView.OnItemClickListener,View.OnClickListener {
	private static String Tag="Recommend_Activity";
	
	private ViewPager mPager;// 页卡内容
	private List<View> listViews; // Tab页面列表
	private ImageView Hot_iv, New_iv; // 动画图片
    private int bmpW;// 动画图片宽度
    private int offset = 0;// 动画图片偏移量
    /**
     * Page shown before the latest selection; onPageSelected updates it at its end.
     */
    private int currIndex = 0;// 当前页卡编号
    
    //OnPullDownListener控件
	private PullToRefreshListView mPullDownView_Hot,mPullDownView_New;
	private ListView mListView_Hot,mListView_New;
	//List
	private List<VideoBean> listHot,listNew;// 作为数据源
	/**
	 * Result of the latest parse for each tab, or null when the reply failed its result-code
	 * check; the callbacks read it after creatCon to decide whether to write the cache.
	 */
	private List<VideoBean> hlist,nlist;// 作为临时数据源
	//Adapter
	private Adapter_Hot adapterHot;
	private Adapter_New adapterNew;
	//Button
	private ImageButton Recommend_back;
	private Button Hot,New;
	private RelativeLayout mPullDownLoadView_Hot,mPullDownLoadView_New;
	
	//CHOICE_DATA==当前请求数据类型
	private int CHOICE_DATA_HOT,CHOICE_DATA_NEW;
	/**
	 * Only ever set to CHOICE_HOT or CHOICE_NEW, so the == checks on it compare the same String
	 * instances.
	 */
	private String CHOICE_WHAT;
	private final String CHOICE_HOT = "HOT";
	private final String CHOICE_NEW = "NEW";
	private final int WHAT_DID_LOAD_DATA_HOT = 0;
	private final int WHAT_DID_LOAD_DATA_NEW = 1;
	private final int WHAT_DID_MORE_HOT = 2;
	private final int WHAT_DID_MORE_NEW = 3;
	private final int WHAT_DID_REFRESH_HOT = 4;
	private final int WHAT_DID_REFRESH_NEW = 5;
	
	//第一次加载页面标志
	private boolean FIRST_LOAD;
	
	//page==请求参数==第几页，第一次刷新，第一次加载更多，第二次加刷新，第二次加加载更多。。。。
	private int HOTPAGE =1;
	/**
	 * Page to put in the next request for each tab. The PostData builders send the current value
	 * and then add one, so while a reply is handled the counter is one ahead: 2 means the reply is
	 * for page 1, and 3 or more means a later page.
	 */
	private int NEWPAGE=1;

	// 本地缓存文件路径
	private String fileURL = null;
	/**
	 * Files holding the last cached first-page XML of each tab.
	 */
	private String fileURL_NEW = null;
    
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recommend);
		// getExternalCacheDir returns null when external storage is not available, so the app's
		// internal cache directory is used instead.
		if (getExternalCacheDir() != null) {
			fileURL = getExternalCacheDir().toString() + "/"
					+ "sdgjpdrecommendhot";
			fileURL_NEW = getExternalCacheDir().toString() + "/"
					+ "sdgjpdrecommendnew";
		} else {
			fileURL = getCacheDir().toString() + "/" + "sdgjpdrecommendhot";
			fileURL_NEW = getCacheDir().toString() + "/"
					+ "sdgjpdrecommendnew";
		}
		NEWPAGE = 1;
		HOTPAGE =1;

		// CHOICE_WHAT == Hot或者New
		CHOICE_WHAT = CHOICE_HOT;
		// Makes the first selection of the new page load its cache and request data exactly once.
		FIRST_LOAD = true;
		mPager = (ViewPager) findViewById(R.id.Recommend_vPager);

		listViews = new ArrayList<View>();
		LayoutInflater mInflater = getLayoutInflater();
		View v1 = mInflater.inflate(R.layout.recommend_lay1, null);
		View v2 = mInflater.inflate(R.layout.recommend_lay2, null);
		listViews.add(v1);
		listViews.add(v2);
		// The two inflated layouts become page 0 (hot) and page 1 (new); their list views are
		// looked up in these views, not in the activity layout.
		mPager.setAdapter(new MyPagerAdapter(listViews));// 绑定适配器
		mPager.setCurrentItem(0);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());

		New_iv = (ImageView) findViewById(R.id.Recommend_New_Btn_iv);
		Hot_iv = (ImageView) findViewById(R.id.Recommend_Hot_Btn_iv);
		New_iv.setVisibility(View.INVISIBLE);

		mPullDownView_Hot = (PullToRefreshListView) v1
				.findViewById(R.id.Recommend_Hot_lv);
		mPullDownLoadView_Hot = (RelativeLayout) v1
				.findViewById(R.id.Recommend_Hot_load_header);
		String res = SharedPreferencesUtil.get(this,
				"sdgjpdrecommendhot", "time");
		Date now = new Date();
		// The saved value is the time of the last cache write in milliseconds, and 1200000 ms is
		// 20 minutes. A cache written 5 minutes ago gives 300000 < 1200000, so the loading header
		// is hidden because the callback will keep the cached list.
		if (now.getTime() - Long.parseLong(res) < 1200000L) {
			mPullDownLoadView_Hot.setVisibility(View.GONE);
		}

		mPullDownView_New = (PullToRefreshListView) v2
				.findViewById(R.id.Recommend_New_lv);
		mPullDownLoadView_New = (RelativeLayout) v2
				.findViewById(R.id.Recommend_New_load_header);
		String res_new = SharedPreferencesUtil.get(this,
				"sdgjpdrecommendnew", "time");
		if (now.getTime() - Long.parseLong(res_new) < 1200000L) {
			mPullDownLoadView_New.setVisibility(View.GONE);
		}

		// The activity handles refresh and more for both lists and tells them apart by
		// CHOICE_WHAT, the tab on screen.
		mPullDownView_Hot.setOnPullDownListener(this);
		mPullDownView_New.setOnPullDownListener(this);

		mListView_Hot = mPullDownView_Hot.getListView();
		mListView_New = mPullDownView_New.getListView();

		mListView_Hot.setDivider(new ColorDrawable(getResources().getColor(
				R.color.divider)));
		mListView_New.setDivider(new ColorDrawable(getResources().getColor(
				R.color.divider)));
		mListView_Hot.setDividerHeight(1);
		mListView_New.setDividerHeight(1);

		// 初始化显示条目数据
		listHot = new ArrayList<VideoBean>();
		listNew = new ArrayList<VideoBean>();

		adapterHot = new Adapter_Hot(this);
		adapterNew = new Adapter_New(this);

		mListView_Hot.setAdapter(adapterHot);
		mListView_New.setAdapter(adapterNew);

		mPullDownView_Hot.enableAutoFetchMore(true, 1);
		mPullDownView_Hot.setHideFooter();

		mPullDownView_New.enableAutoFetchMore(true, 1);
		mPullDownView_New.setHideFooter();

		// CHOICE_DATA==请求数据类型
		CHOICE_DATA_HOT = WHAT_DID_LOAD_DATA_HOT;
		// Both tabs start in load mode, so the first reply of each is treated as page 1 of a first
		// load.
		CHOICE_DATA_NEW = WHAT_DID_LOAD_DATA_NEW;

		findViewById();

		// 从cache缓存文件加载数据
		Dom4jResolveXML d4jXML = new Dom4jResolveXML();// 用来处理XML
		// A non-empty cache file is shown at once and hotisshowlocal is set, which later keeps an
		// empty network reply from opening ErrorActivity; without a cache the loading header stays
		// visible until the reply arrives.
		if (d4jXML.readFileByChars(fileURL).length() > 0) {
			creatConHOT(d4jXML.readFileByChars(fileURL), true);
			hotisshowlocal = true;
		} else {
			mPullDownLoadView_Hot.setVisibility(View.VISIBLE);
		}

		// Sends page 1 and leaves HOTPAGE at 2.
		Hot();// 请求数据
	}
	
	/**
	 * Binds the back and tab buttons to onClick and keeps the screen on while this window is
	 * shown.
	 */
	private void findViewById() {
		Recommend_back = (ImageButton) findViewById(R.id.Recommend_back);
		Hot = (Button) findViewById(R.id.Recommend_Hot_Button);
		New = (Button) findViewById(R.id.Recommend_New_Button);

		New_iv.setVisibility(View.INVISIBLE);

		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		Recommend_back.setOnClickListener(this);
		Hot.setOnClickListener(this);
		New.setOnClickListener(this);
	}
	
	/**
	 * newPostData also advances NEWPAGE; the request runs on the shared thread pool and
	 * NewCallBackListener handles the reply.
	 */
	public void New(){
		//http请求线程
		DoHttpRequest do_new = new DoHttpRequest(DoHttpRequest.POST,"http://mbp.tvportal.example/ajax/DealRequest.do",
				newPostData(),new NewCallBackListener());
		ThreadPoolUtils.execute(do_new);
	}
	/**
	 * Decides from the cache age, NEWPAGE and CHOICE_DATA_NEW whether a new-tab reply is rendered
	 * and cached.
	 */
	private class NewCallBackListener implements DoHttpRequest.CallbackListener{
		@Override
		public void callBack(String result) {
			//获取缓存时间
			String res = SharedPreferencesUtil.get(RecommendActivity.this,
					"sdgjpdrecommendnew", "time");
			Date now = new Date();
			// Milliseconds since the new-tab cache was last written; the check below also treats a
			// saved value of "0" as no cache.
			long Difference = now.getTime() - Long.parseLong(res);
			// 从cache缓存文件中读取缓存
			Dom4jResolveXML d4jXML = new Dom4jResolveXML();// 用来处理XML
			// 判断时间是否超过20分钟，并经判断是否含有缓存文件
			if (res.equals("0")
					|| Difference >= 1200000L
					|| NEWPAGE > 2
					|| d4jXML.readFileByChars(fileURL_NEW).length() <= 0) {
				// Reached when the cache is missing, 20 minutes old or older, or the reply is for
				// page 2 or later (NEWPAGE > 2). The reply is rendered, and 500 ms later a daemon
				// timer thread sends message 2 so loadingNetDataHeader slides the new tab's
				// loading header away.
				Timer timer = new Timer(true);
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						loadingNetDataHeader.sendEmptyMessage(2);
					}
				}, 500);
				creatConNEW(result, false);
				// 缓存刷新数据 (only a page that gave videos replaces the cache and its time)
				if (NEWPAGE == 2 && nlist != null && nlist.size() > 0) {
					// 创建xml数据
					d4jXML.createXML(fileURL_NEW, result);
					// 获取缓存时间
					Date date = new Date();
					// 存入缓存时间
					SharedPreferencesUtil.save(RecommendActivity.this,
							"sdgjpdrecommendnew", "time",
							String.valueOf(date.getTime()));
				}
			} else {
				// The cache is fresh and this reply is for page 1. A pull-to-refresh still renders
				// it and rewrites the cache. A plain first load is dropped so the cached list
				// stays, and the mode returns to load.
				if (CHOICE_DATA_NEW == WHAT_DID_REFRESH_NEW) {
					creatConNEW(result, false);
					if (nlist != null && nlist.size() > 0) {
						d4jXML.createXML(fileURL_NEW, result);
						Date date = new Date();
						SharedPreferencesUtil.save(RecommendActivity.this,
								"sdgjpdrecommendnew", "time",
								String.valueOf(date.getTime()));
					}
				} else {
					CHOICE_DATA_NEW = WHAT_DID_LOAD_DATA_NEW;
				}
			}
		}
	}
	
	/**
	 * Does for the hot tab what New does for the new tab: hotPostData advances HOTPAGE and
	 * HotCallBackListener handles the reply.
	 */
	public void Hot() {
		// http请求线程
		DoHttpRequest do_hot = new DoHttpRequest(DoHttpRequest.POST, "http://mbp.tvportal.example/ajax/DealRequest.do",
				hotPostData(), new HotCallBackListener());
		ThreadPoolUtils.execute(do_hot);
	}
	
	/**
	 * Makes the same decision as NewCallBackListener, for the hot cache file and loading header
	 * message 1. Example: a cache saved 25 minutes ago gives Difference 1500000 >= 1200000, so
	 * page 1 is rendered; because HOTPAGE is 2 and hlist is not empty, it is written to the cache
	 * with a new time.
	 */
	private class HotCallBackListener implements DoHttpRequest.CallbackListener{
		@Override
		public void callBack(String result) {
			// 获取缓存时间
			String res = SharedPreferencesUtil.get(RecommendActivity.this,
					"sdgjpdrecommendhot", "time");
			Date now = new Date();
			long Difference = now.getTime() - Long.parseLong(res);
			// 从cache缓存文件中读取缓存
			Dom4jResolveXML d4jXML = new Dom4jResolveXML();
			// 判断时间是否超过20分钟，并经判断是否含有缓存文件
			if (res.equals("0")
					|| Difference >= 1200000L
					|| HOTPAGE > 2
					|| d4jXML.readFileByChars(fileURL).length() <= 0) {

				Timer timer = new Timer(true);
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						loadingNetDataHeader.sendEmptyMessage(1);
					}
				}, 500);
				creatConHOT(result, false);

				// Only a page that gave videos replaces the cache and its time.
				if (HOTPAGE == 2 && hlist != null && hlist.size() > 0) {
					d4jXML.createXML(fileURL, result);

					Date date = new Date();

					SharedPreferencesUtil.save(RecommendActivity.this,
							"sdgjpdrecommendhot", "time",
							String.valueOf(date.getTime()));
				}
			} else {

				if (CHOICE_DATA_HOT == WHAT_DID_REFRESH_HOT) {
					creatConHOT(result, false);
					if (hlist != null && hlist.size() > 0) {
						d4jXML.createXML(fileURL, result);
						Date date = new Date();
						SharedPreferencesUtil.save(RecommendActivity.this,
								"sdgjpdrecommendhot", "time",
								String.valueOf(date.getTime()));
					}
				} else {
					CHOICE_DATA_HOT = WHAT_DID_LOAD_DATA_HOT;
				}
			}
		}
	}
	
	/**
	 * 设置最新推荐数据请求参数
	 */
	private List<BasicNameValuePair> newPostData() {
		// Builds form fields for the channel video list sorted by play time. The page field takes
		// NEWPAGE before it is increased, so this must be called exactly once per request or a
		// page number is skipped.
		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		postData.add(new BasicNameValuePair("cls", "Video"));
		postData.add(new BasicNameValuePair("method", "getChannelVideoList"));
		postData.add(new BasicNameValuePair("channelName", "sdgjpd"));
		postData.add(new BasicNameValuePair("page", NEWPAGE + ""));
		postData.add(new BasicNameValuePair("sort", "playTime"));
		NEWPAGE += 1;
		return postData;
	}
	/**
	 * 设置热门推荐数据请求参数
	 */
	private List<BasicNameValuePair> hotPostData(){
		// Uses the same fields as newPostData but sorted by play count, reading and then advancing
		// HOTPAGE.
		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		postData.add(new BasicNameValuePair("cls", "Video"));
		postData.add(new BasicNameValuePair("method", "getChannelVideoList"));
		postData.add(new BasicNameValuePair("channelName", "sdgjpd"));
		postData.add(new BasicNameValuePair("page", HOTPAGE + ""));
		postData.add(new BasicNameValuePair("sort","playCounts"));
		HOTPAGE += 1;
		return postData;
	}

	/**
	 * 设置热门数据
	 * 
	 * @param result
	 *            网络返回值
	 */
	private void creatConHOT(final String result,boolean islocal) {
		// Cached XML (islocal) is parsed without a header and taken as result code 100. A network
		// reply is parsed with its header, and a ParseXMLTools.resultSet of "no_code" raises a
		// timeout toast.
		hlist = new ArrayList<VideoBean>();
		XMLHeaderBean xmlHeaderBean = new XMLHeaderBean();// 用来处理XML头部信息
		
		if (islocal) {
			hlist = (List<VideoBean>) ParseXMLTools.TNTOBJResolveXML(
					VideoBean.class, result);
		} else {
			hlist = (List<VideoBean>) ParseXMLTools.TNTResolveXML(
					xmlHeaderBean, VideoBean.class, result);
			if (ParseXMLTools.resultSet.equals("no_code")) {
				Toast.makeText(RecommendActivity.this,
						"服务器连接超时，请稍后再试", Toast.LENGTH_SHORT)
						.show();
			}
		}
		
		if (hlist != null && hlist.size() > 0) {
			String resultCode;
			if(islocal){
				resultCode="100";
			}else{
				resultCode=xmlHeaderBean.getCode();
			}
			// Any code other than 100, including a missing one, discards the page: hlist becomes
			// null, so the final else shows a second toast and nothing is merged.
			if (resultCode == null || !resultCode.equals("100")) {// 根据返回结果值来确定数据处理方式
				try {
					Toast.makeText(RecommendActivity.this,
							"服务器连接超时，请稍后再试", Toast.LENGTH_SHORT)
							.show();
					hlist = null;

				} catch (Exception e) {
					e.printStackTrace();
					hlist = null;
				}
			}
		}else{
			// An empty result on first load sends the user to ErrorActivity only if no page is on
			// screen. Otherwise a toast is shown and the list on screen stays.
			if(CHOICE_DATA_HOT==WHAT_DID_LOAD_DATA_HOT){
				if (!hotisshowlocal && listHot.isEmpty()) {
					Intent i = new Intent();
					i.setClass(RecommendActivity.this, ErrorActivity.class);
					RecommendActivity.this.finish();
					RecommendActivity.this.startActivity(i);
				} else {
					Toast.makeText(RecommendActivity.this,
							"网络异常，请稍后再试", Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
		if(hlist!=null){
			if(hlist.size() >= 1){
				// A last bean whose end is "true" is a marker, not a video: it is removed, the
				// footer is hidden and auto fetch is turned off. Example: 11 beans with the last
				// one marked leave 10 videos and no further automatic loading; otherwise the
				// footer stays and auto fetch stays on.
				if(hlist.get(hlist.size() - 1).getEnd().equals("true")){
					hlist.remove(hlist.size()-1);
					mPullDownView_Hot.enableAutoFetchMore(false, 1);
					mPullDownView_Hot.setHideFooter();
					mPullDownView_Hot.enableAutoFetchMore(false,hlist.size());
				}else{
					mPullDownView_Hot.setShowFooter();
					mPullDownView_Hot.enableAutoFetchMore(true,hlist.size());
				}
			}else{
				//空页面: handled above; the list on screen stays and no more pages are asked for.
				mPullDownView_Hot.setHideFooter();
				// A refresh that returned nothing still has to end the pull indicator.
				if(CHOICE_DATA_HOT == WHAT_DID_REFRESH_HOT){
					mPullDownView_Hot.RefreshComplete();
				}
				return;
			}
			//判断请求结果是否为更多数据
			if(!islocal){
				// For a network reply, HOTPAGE 2 without refresh means page 1 of a first load, so
				// listHot starts over and drops any items shown from the cache file. HOTPAGE 3 or
				// more means a later page to append. A refresh keeps its mode, since its counter
				// was reset to 1 and is now 2.
				if(HOTPAGE==2&&CHOICE_DATA_HOT!=WHAT_DID_REFRESH_HOT){
					listHot = new ArrayList<VideoBean>();
					CHOICE_DATA_HOT = WHAT_DID_LOAD_DATA_HOT;
				}else if(HOTPAGE>2){
					CHOICE_DATA_HOT = WHAT_DID_MORE_HOT;
				}
			}
			
			// Load appends to the list just started and shows the header, more appends, and
			// refresh swaps in a new list holding only this page and ends the pull indicator.
			if(CHOICE_DATA_HOT == WHAT_DID_LOAD_DATA_HOT){
				listHot.addAll(hlist);
				mPullDownView_Hot.notifyDidMore();
				mPullDownView_Hot.setShowHeader();
				adapterHot.notifyDataSetChanged();
			}else if(CHOICE_DATA_HOT == WHAT_DID_MORE_HOT){
				listHot.addAll(hlist);
				adapterHot.notifyDataSetChanged();
				mPullDownView_Hot.notifyDidMore();
			}else if(CHOICE_DATA_HOT == WHAT_DID_REFRESH_HOT){
				listHot = new ArrayList<VideoBean>();
				listHot.addAll(hlist);
				adapterHot.notifyDataSetChanged();
				mPullDownView_Hot.RefreshComplete();
			}
		}else{
			Toast.makeText(RecommendActivity.this,
					"服务器连接超时，请稍后再试", Toast.LENGTH_SHORT)
					.show();
		}
	}
	/**
	 * 设置最新数据
	 * 
	 * @param result
	 *            网络返回值
	 */
	public void creatConNEW(final String result,boolean islocal) {
		// Runs the same parse, code check, end-marker and merge steps as creatConHOT on nlist,
		// listNew and the new tab's list view.
		nlist = new ArrayList<VideoBean>();
		XMLHeaderBean xmlHeaderBean = new XMLHeaderBean();// 用来处理XML头部信息
		if (islocal) {
			nlist = (List<VideoBean>) ParseXMLTools.TNTOBJResolveXML(
					VideoBean.class, result);
		} else {
			nlist = (List<VideoBean>) ParseXMLTools.TNTResolveXML(
					xmlHeaderBean, VideoBean.class, result);
			if (ParseXMLTools.resultSet.equals("no_code")) {
				Toast.makeText(RecommendActivity.this,
						"服务器连接超时，请稍后再试", Toast.LENGTH_SHORT)
						.show();
			}
		}
		
		if(nlist != null && nlist.size() > 0){
			String resultCode;
			if(!islocal){
				resultCode=xmlHeaderBean.getCode();
			}else{
				resultCode="100";
			}
			if (resultCode == null || !resultCode.equals("100")) {// 根据返回结果值来确定数据处理方式
				try {
					Toast.makeText(RecommendActivity.this,
							"服务器连接超时，请稍后再试", Toast.LENGTH_SHORT)
							.show();
					nlist = null;
				} catch (Exception e) {
					nlist = null;
				}
			}
		}else{
			// As for hot: ErrorActivity only when no page is on screen, otherwise a toast.
			if (!newisshowlocal && listNew.isEmpty()) {
				// Unlike the hot tab, this check runs in every mode, including more and refresh.
				Intent i = new Intent();
				i.setClass(this, ErrorActivity.class);
				startActivity(i);
				finish();
			} else {
				Toast.makeText(this, "网络异常，请稍后再试",
						Toast.LENGTH_SHORT).show();
			}
		}
		if(nlist!=null){
			if (nlist.size() >= 1) {// 判断是否能取最后一条数据（空检验）
				// 读取最后一条判断是否为空数据
				if (nlist.get(nlist.size() - 1).getEnd().equals("true")) {
					nlist.remove(nlist.size() - 1);
					mPullDownView_New.enableAutoFetchMore(false, 1);
					mPullDownView_New.setHideFooter();
					mPullDownView_New.enableAutoFetchMore(false,
							nlist.size());
				} else {
					mPullDownView_New.setShowFooter();
					mPullDownView_New.enableAutoFetchMore(true,nlist.size());
				}
			} else {
				// 空页面: handled above; the list on screen stays and no more pages are asked for.
				mPullDownView_New.setHideFooter();
				if (CHOICE_DATA_NEW == WHAT_DID_REFRESH_NEW) {
					mPullDownView_New.RefreshComplete();
				}
				return;
			}
			//判断请求是否为更多数据
			if(!islocal){
				if(NEWPAGE==2&&CHOICE_DATA_NEW!=WHAT_DID_REFRESH_NEW){
					listNew = new ArrayList<VideoBean>();
					CHOICE_DATA_NEW = WHAT_DID_LOAD_DATA_NEW;
				}else if(NEWPAGE>2){
					CHOICE_DATA_NEW = WHAT_DID_MORE_NEW;
				}
			}
			
			if(CHOICE_DATA_NEW == WHAT_DID_LOAD_DATA_NEW){
				listNew.addAll(nlist);
				mPullDownView_New.notifyDidMore();
				mPullDownView_New.setShowHeader();
				adapterNew.notifyDataSetChanged();
			}else if(CHOICE_DATA_NEW == WHAT_DID_MORE_NEW){
				listNew.addAll(nlist);
				adapterNew.notifyDataSetChanged();
				mPullDownView_New.notifyDidMore();
			}else if(CHOICE_DATA_NEW == WHAT_DID_REFRESH_NEW){
				listNew = new ArrayList<VideoBean>();
				listNew.addAll(nlist);
				adapterNew.notifyDataSetChanged();
				mPullDownView_New.RefreshComplete();
			}
		}
	}
	@Override
	public void onRefresh() {
		// Restarts the shown tab from page 1. The mode is set to refresh before the request, so
		// the callback renders the reply even over a fresh cache and creatCon replaces the whole
		// list.
		if (CHOICE_WHAT == CHOICE_HOT) {
			CHOICE_DATA_HOT = WHAT_DID_REFRESH_HOT;
			HOTPAGE = 1;
			Hot();
		} else if (CHOICE_WHAT == CHOICE_NEW) {
			CHOICE_DATA_NEW = WHAT_DID_REFRESH_NEW;
			NEWPAGE = 1;
			New();
		}
	}
	
	@Override
	public void onMore() {
		// Polls every 100 ms on a Timer thread until the tab's mode is load, more or refresh, then
		// requests the next page and cancels the task. Those are the only values ever assigned to
		// the mode fields, so the first run sends the request.
		if(CHOICE_WHAT == CHOICE_HOT){
			Timer mTimer = new Timer();
			HotMoreTimerTask timerTask = new HotMoreTimerTask();
			mTimer.schedule(timerTask, 0L, 100L);
		}else if(CHOICE_WHAT == CHOICE_NEW){
			Timer mTimer = new Timer();
			NewMoreTimerTask timerTask = new NewMoreTimerTask();
			mTimer.schedule(timerTask, 0L, 100L);
		}
	}
	class HotMoreTimerTask extends TimerTask{
		@Override
		public void run() {
			if(CHOICE_DATA_HOT == WHAT_DID_LOAD_DATA_HOT||
					CHOICE_DATA_HOT == WHAT_DID_MORE_HOT||
					CHOICE_DATA_HOT == WHAT_DID_REFRESH_HOT){
				Hot();
				cancel();
			}
		}
	}
	class NewMoreTimerTask extends TimerTask{
		@Override
		public void run() {
			if(CHOICE_DATA_NEW == WHAT_DID_LOAD_DATA_NEW||
					CHOICE_DATA_NEW == WHAT_DID_MORE_NEW||
					CHOICE_DATA_NEW == WHAT_DID_REFRESH_NEW){
				New();
				cancel();
			}
		}
	}
	/**
	 * 为ListView提供的适配器类
	 */
	public class Adapter_Hot extends BaseAdapter {
		/**
		 * Rows come from listHot, read again on each call, so a list that creatConHOT replaces
		 * shows after the next notifyDataSetChanged.
		 */
		private LayoutInflater mInflater;

		public Adapter_Hot(Context context) {
			mInflater = LayoutInflater.from(context);
		} 
		@Override
		public int getCount() {
			return listHot.size();
		}
		@Override
		public Object getItem(int position) {
			return listHot.get(position);
		}
		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final VideoBean obj = listHot.get(position);// 得到当前行对象
			final ViewHolder holder;
			
			// Rows are inflated once and reused through the ViewHolder kept in the view tag, which
			// avoids the findViewById lookups on each bind.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.recommend_item, parent,
						false);

				holder = new ViewHolder();
				holder.columnName = (TextView) convertView
						.findViewById(R.id.recommend_item_columnName);
				holder.imageview = (ImageView) convertView
						.findViewById(R.id.Recommend_item_pic);
				holder.videoName = (TextView) convertView
						.findViewById(R.id.recommend_item_videoName);
				holder.playTime = (TextView) convertView
						.findViewById(R.id.recommend_item_playtime);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.imageview.setBackgroundResource(R.drawable.bg_lanmu174x114);
			holder.videoName.setText(obj.getVideoName());
			holder.columnName.setText(RecommendActivity.this
					.getText(R.string.belong_part) + obj.getColumnName());
			holder.playTime.setText(RecommendActivity.this
					.getText(R.string.play_time) + obj.getPlayTime());

			
			// The listener is set again on each bind and reads listHot at click time with the
			// captured position; a video whose URL is null or blank only shows a toast.
			convertView.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					VideoBean recommendBean = listHot.get(position);
					if(recommendBean.getVideoUrl()!=null&&
							recommendBean.getVideoUrl().trim().length()>0){
						CommonDoBack.playVideo(RecommendActivity.this,
								"video", recommendBean);
					}else{
						Toast.makeText(RecommendActivity.this, "该视频暂时不能播放",
								Toast.LENGTH_SHORT).show();
					}					
				}				
			});
			// The bean's image path is appended to a fixed prefix, and the same URL goes to the
			// view tag and to the shared image loader.
			holder.imageview.setTag("http://s.tvportal.example/"+obj.getVideoImage());
			ApplicationHelper.imageLoader.displayImage("http://s.tvportal.example/"+obj.getVideoImage(), holder.imageview, Constants.DiOptionsTypeFive,Constants.animateFirstListener);			
			return convertView;
		}
	}
	/**
	 * 为ListView提供的适配器类
	 */
	public class Adapter_New extends BaseAdapter {
		private LayoutInflater mInflater;

		public Adapter_New(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return listNew.size();
		}

		@Override
		public Object getItem(int position) {
			return listNew.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final  int position, View convertView,
				ViewGroup parent) {

			final VideoBean obj = listNew.get(position);// 得到当前行对象
			final ViewHolder holder;
			// A recycled row is reused only if its view id equals the layout resource id; in every
			// other case a new row is inflated and given a fresh ViewHolder.
			if (convertView != null
					&& convertView.getId() == R.layout.recommend_item) {
				holder = (ViewHolder) convertView.getTag();// 存在获取

			} else {// 第一次创建
				convertView = mInflater.inflate(R.layout.recommend_item, parent,
						false);
				holder = new ViewHolder();
				holder.columnName = (TextView) convertView
						.findViewById(R.id.recommend_item_columnName);
				holder.imageview = (ImageView) convertView
						.findViewById(R.id.Recommend_item_pic);
				holder.videoName = (TextView) convertView
						.findViewById(R.id.recommend_item_videoName);
				holder.playTime = (TextView) convertView
						.findViewById(R.id.recommend_item_playtime);
				convertView.setTag(holder);
			}

			holder.imageview.setBackgroundResource(R.drawable.bg_lanmu174x114);
			holder.videoName.setText(obj.getVideoName());
			holder.columnName.setText(RecommendActivity.this
					.getText(R.string.belong_part) + obj.getColumnName());
			holder.playTime.setText(RecommendActivity.this
					.getText(R.string.play_time) + obj.getPlayTime());

			
			convertView.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					VideoBean recommendBean = listNew.get(position);
					if(recommendBean.getVideoUrl()!=null&&
							recommendBean.getVideoUrl().trim().length()>0){
						CommonDoBack.playVideo(RecommendActivity.this,
								"video", recommendBean);
					}else{
						Toast.makeText(RecommendActivity.this, "该视频暂时不能播放",
								Toast.LENGTH_SHORT).show();
					}	
				}				
			});
			// Binds the row the same way as Adapter_Hot, except that the image loads with display
			// option set two.
			holder.imageview.setTag("http://s.tvportal.example/"+obj.getVideoImage());
			ApplicationHelper.imageLoader.displayImage("http://s.tvportal.example/"+obj.getVideoImage(), holder.imageview, Constants.DiOptionsTypeTwo,Constants.animateFirstListener);			
			return convertView;
		}
	}

	/**
	 * Holds the child views of one recommend_item row, stored in the row's tag.
	 */
	class ViewHolder {
		TextView videoName, columnName, playTime;
		ImageView imageview;
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Computed once when the listener is built; offset and bmpW are still 0 then, so it is 0.
		 */
		int one = offset + bmpW / 2;

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// Page 0 is the hot tab and page 1 the new tab. Each case recolours the two buttons,
			// swaps the underline images and sets CHOICE_WHAT so refresh and more act on the
			// visible tab.
			switch (arg0) {
			case 0:
				if (currIndex == 1) {
					new TranslateAnimation(one, 0, 0, 0);
				}
				Hot.setTextColor(RecommendActivity.this.getResources().getColor(
						R.color.darkpurple));
				New.setTextColor(RecommendActivity.this.getResources().getColor(
						R.color.lightpurple));
				CHOICE_WHAT = CHOICE_HOT;

				Hot_iv.setVisibility(View.VISIBLE);
				New_iv.setVisibility(View.INVISIBLE);
				break;
			case 1:
				// Selecting the new tab resets the lanmunumber and allcount values in the
				// update_info preferences to 0.
				SharedPreferences updatecount = getSharedPreferences(
						"update_info", Context.MODE_PRIVATE);
				updatecount.edit().putInt("lanmunumber", 0).commit();
				updatecount.edit().putInt("allcount", 0).commit();
				if (currIndex == 0) {
					new TranslateAnimation(offset, one,0, 0);
				}
				Hot.setTextColor(RecommendActivity.this.getResources().getColor(
						R.color.lightpurple));
				New.setTextColor(RecommendActivity.this.getResources().getColor(
						R.color.darkpurple));
				CHOICE_WHAT = CHOICE_NEW;
				New_iv.setVisibility(View.VISIBLE);
				Hot_iv.setVisibility(View.INVISIBLE);
				// Only the first selection loads the new tab. The cached XML, if any, is shown at
				// once with newisshowlocal set, and then page 1 is requested in load mode.
				if (FIRST_LOAD) {
					FIRST_LOAD = false;
					CHOICE_DATA_NEW = WHAT_DID_LOAD_DATA_NEW;
					Dom4jResolveXML d4jXML = new Dom4jResolveXML();// 用来处理XML
					// 填充缓存数据
					if (d4jXML.readFileByChars(fileURL_NEW).length() > 0) {
						newisshowlocal = true;
						creatConNEW(d4jXML.readFileByChars(fileURL_NEW), true);
					} else {
						mPullDownLoadView_New.setVisibility(View.VISIBLE);
					}
					New();
				}
				break;
			}
			currIndex = arg0;
		}
	}
	
	/**
	 * Set once a tab's list has been filled from its cache file; creatCon then shows a toast
	 * instead of opening ErrorActivity when a network reply is empty.
	 */
	private boolean hotisshowlocal = false;
	private boolean newisshowlocal = false;

	/**
	 * Bound to the looper of the thread that constructs the activity, so the timer threads in the
	 * callbacks post here to run the header animation on that thread; message 1 is the hot tab and
	 * 2 the new tab.
	 */
	Handler loadingNetDataHeader = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// A header that is already gone, as when onCreate found a fresh cache, is left
				// alone; otherwise MobileAnimation moves it together with the list view.
				if (mPullDownLoadView_Hot.getVisibility() != View.GONE) {
					MobileAnimation.mobileAnimation(0, 0, 0, -100, 1, 300,
							mPullDownLoadView_Hot, mPullDownView_Hot);
				}
				break;
			case 2:
				if (mPullDownLoadView_New.getVisibility() != View.GONE) {
					MobileAnimation.mobileAnimation(0, 0, 0, -100, 1, 300,
							mPullDownLoadView_New, mPullDownView_New);
				}
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Recommend_back:
			this.finish();
			break;
		case R.id.Recommend_Hot_Button:
			// setCurrentItem fires onPageSelected when the page changes, which also loads the new
			// tab the first time; CHOICE_WHAT is set here too, which covers a click on the tab
			// already shown.
			mPager.setCurrentItem(0);
			CHOICE_WHAT = CHOICE_HOT;
			break;
		case R.id.Recommend_New_Button:
			mPager.setCurrentItem(1);
			CHOICE_WHAT = CHOICE_NEW;
			break;
		default:
			break;
		}
	}

}
