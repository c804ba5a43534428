/*
 * Shows the detail screen for one column whose id comes from the intent extra "columnID". onCreate
 * posts a detail request, and CallbackListener fills in the title, play time, presenter buttons,
 * logo and description. It then picks one of two list modes: a month-grouped ExpandableListView
 * (MonthListener, FirstMonthListener, then one request per group click) or a paged pull-down list
 * (LoadNotMonth and NotMonthListener, driven by mPAGE and CHOICE_DATA). Every request is a POST
 * handed to ThreadPoolUtils, and its answer arrives in a callback object. Clicking a video plays
 * it through CommonDoBack and stores its list as playList, which playnext walks to pick the
 * following video.
 */
package com.ixtalor.sdgjpd;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.ixtalor.sdgjpd.adapter.ExpandablebaseAdapter;
import com.ixtalor.sdgjpd.adapter.MyPagerAdapter;
import com.ixtalor.sdgjpd.pojo.ColumeIDBean;
import com.ixtalor.sdgjpd.pojo.ColumnMonthBean;
import com.ixtalor.sdgjpd.pojo.VideoBean;
import com.ixtalor.sdgjpd.pojo.XMLHeaderBean;
import com.ixtalor.sdgjpd.pull.PullDownView;
import com.ixtalor.sdgjpd.utils.ApplicationHelper;
import com.ixtalor.sdgjpd.utils.CommonDoBack;
import com.ixtalor.sdgjpd.utils.DoHttpRequest;
import com.ixtalor.sdgjpd.utils.NetStateRecevier;
import com.ixtalor.sdgjpd.utils.ParseXMLTools;
import com.ixtalor.sdgjpd.utils.ThreadPoolUtils;
import com.ixtalor.sdgjpd.utils.ToaskShow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

public class ColumnIDActivity extends Activity implements View.OnClickListener,
		PullDownView.OnPullDownListener, AdapterView.OnItemClickListener {
	/**
	 * Static, so it is shared by every instance. NotMonthListener reads it to pick between first
	 * load (WHAT_DID_LOAD: notifyDidLoad and fetch again) and load more (WHAT_DID_MORE:
	 * notifyDidMore).
	 */
	private static int CHOICE_DATA;// 0为首次加载，1为加载更多

	/**
	 * Values stored in CHOICE_DATA; NotMonthListener compares against them to choose between
	 * first-load and load-more handling.
	 */
	private static final int WHAT_DID_LOAD = 0;
	private static final int WHAT_DID_MORE = 1;
	/**
	 * Assigned at the end of onCreate, so this static field refers to the most recently created
	 * screen.
	 */
	public static ColumnIDActivity columnDetailInstance;
	/**
	 * Sent as "columnID" in every request and stamped onto each VideoBean that comes back.
	 */
	private String COLUMN_ID;
	/**
	 * Compared with the column bean's isMonth value; a match selects the month-grouped layout.
	 */
	private String IS_MONTH = "1";
	// 栏目数据
	private List<ColumeIDBean> cidList;
	// 实体部分
	private ColumeIDBean columnIDobj;
	/**
	 * The video last clicked or advanced to; playnext finds it in playList by video id.
	 */
	private VideoBean currentVideo;

	// 视图部分

	private ImageButton Column_ID_back;// 返回按钮
	private TextView Title;// 栏目名称
	private TextView Column_ID_PlayTime;// 播出时间
	private ImageView Column_ID_jiemuImg;// 栏目头图
	private Button Column_ID_xuanji;// 选集
	private Button Column_ID_jiemuxiangqing;// 栏目详情
	private TextView Column_jieshao;// 栏目介绍
	private TextView Withoutxuanji;// 无选集提示
	private Button lanmuweibo;// 栏目微博

	/**
	 * The eight buttons go into views in this order, so button i shows host i and reads its id
	 * from PresenterIDs.get(i).
	 */
	private Button presenter1;// 主持人1
	private Button presenter2;// 主持人2
	private Button presenter3;// 主持人3
	private Button presenter4;// 主持人4
	private Button presenter5;// 主持人5
	private Button presenter6;// 主持人6
	private Button presenter7;// 主持人7
	private Button presenter8;// 主持人8

	/**
	 * Collected into imgViews in the same order as the buttons, so icon i is shown together with
	 * button i.
	 */
	private ImageView presenterImg1;// 主持人1
	private ImageView presenterImg2;// 主持人2
	private ImageView presenterImg3;// 主持人3
	private ImageView presenterImg4;// 主持人4
	private ImageView presenterImg5;// 主持人5
	private ImageView presenterImg6;// 主持人6
	private ImageView presenterImg7;// 主持人7
	private ImageView presenterImg8;// 主持人8

	private TextView MontextNone;// 无按月数据提示
	private ViewPager mPager; // 页卡内容
	/**
	 * The ViewPager pages: page 0 is the video list (month or paged) and page 1 is the
	 * description.
	 */
	private List<View> listViews; // Tab页面列表
	private List<View> views;
	private List<View> imgViews;
	/**
	 * Host ids in the order their buttons were filled, starting at index 0, so onClick can index
	 * this list by button position.
	 */
	private List<String> PresenterIDs;
	private LayoutInflater mInflaterMonth; // 动态布局映射
	// 按月份分类布局
	private ExpandableListView listMonthView;
	/**
	 * Parsed month rows; their order sets the group order in FATHER and ChildListbyMonth.
	 */
	private List<ColumnMonthBean> monthList;

	private ProgressDialog progressDialog;

	/**
	 * Holds one single-key map per month, at the same index as FATHER: month name to its videos.
	 * An empty list marks a month not yet loaded. The field is static, so onCreate replaces it
	 * with a new list.
	 */
	public static List<Map<String, List<VideoBean>>> ChildListbyMonth;
	/**
	 * Month names in server order, rebuilt by MonthListener; FATHER.get(i) is the key of
	 * ChildListbyMonth.get(i).
	 */
	public static List<String> FATHER;
	/**
	 * The video list most recently loaded by a group click.
	 */
	private List<VideoBean> childList;

	private ExpandablebaseAdapter adapter;

	/**
	 * up/down pull refresh view
	 */
	private PullDownView mPullDownView;

	/**
	 * list.
	 */
	private ListView mListView;

	private DisplayImageOptions options;// 显示头像选项
	private ImageLoadingListener animateFirstListener = new ApplicationHelper.AnimateFirstDisplayListener();

	/**
	 * mList holds every page shown so far and is read directly by Adapter_List; mListadd holds
	 * only the page just parsed.
	 */
	private List<VideoBean> mList;
	private List<VideoBean> mListadd;

	private Adapter_List adapterList;

	/**
	 * The page number the next LoadNotMonth call will send.
	 */
	private int mPAGE;

	/**
	 * Videos of the first month, loaded by FirstMonthListener.
	 */
	private List<VideoBean> child;

	/**
	 * The list that playnext steps through; it is set by reference from mList or from a month's
	 * list.
	 */
	private List<VideoBean> playList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.colume_id);
		// Paging restarts at page 1 for each new screen.
		mPAGE = 1;
		this.COLUMN_ID = getIntent().getStringExtra("columnID");
		// 上面部分
		Column_ID_back = (ImageButton) findViewById(R.id.Column_ID_back);
		Title = (TextView) findViewById(R.id.Column_ID_Title);
		Column_ID_PlayTime = (TextView) findViewById(R.id.Column_ID_PlayTime);
		// 栏目头图
		Column_ID_jiemuImg = (ImageView) findViewById(R.id.Column_ID_jiemuImg);
		// 选集与栏目详细介绍
		Column_ID_xuanji = (Button) findViewById(R.id.Column_ID_xuanji_btn);
		Column_ID_jiemuxiangqing = (Button) findViewById(R.id.Column_ID_lanmuxiangqing_btn);
		// 栏目微博
		lanmuweibo = (Button) findViewById(R.id.Column_ID_lanmuweibo);
		// 主持人
		// 主持人1
		presenter1 = (Button) findViewById(R.id.Column_ID_PresenterBtn1);
		// 主持人2
		presenter2 = (Button) findViewById(R.id.Column_ID_PresenterBtn2);
		// 主持人3
		presenter3 = (Button) findViewById(R.id.Column_ID_PresenterBtn3);
		// 主持人4
		presenter4 = (Button) findViewById(R.id.Column_ID_PresenterBtn4);
		// 主持人5
		presenter5 = (Button) findViewById(R.id.Column_ID_PresenterBtn5);
		// 主持人6
		presenter6 = (Button) findViewById(R.id.Column_ID_PresenterBtn6);
		// 主持人7
		presenter7 = (Button) findViewById(R.id.Column_ID_PresenterBtn7);
		// 主持人8
		presenter8 = (Button) findViewById(R.id.Column_ID_PresenterBtn8);
		// 主持人1图标
		presenterImg1 = (ImageView) findViewById(R.id.Column_ID_PresenterImg1);
		presenterImg2 = (ImageView) findViewById(R.id.Column_ID_PresenterImg2);
		presenterImg3 = (ImageView) findViewById(R.id.Column_ID_PresenterImg3);
		presenterImg4 = (ImageView) findViewById(R.id.Column_ID_PresenterImg4);
		presenterImg5 = (ImageView) findViewById(R.id.Column_ID_PresenterImg5);
		presenterImg6 = (ImageView) findViewById(R.id.Column_ID_PresenterImg6);
		presenterImg7 = (ImageView) findViewById(R.id.Column_ID_PresenterImg7);
		presenterImg8 = (ImageView) findViewById(R.id.Column_ID_PresenterImg8);

		// The button list and the icon list are filled in the same order, so index i in each
		// refers to the same host slot.
		views = new ArrayList<View>();
		imgViews = new ArrayList<View>();
		PresenterIDs = new ArrayList<String>();
		views.add(presenter1);
		views.add(presenter2);
		views.add(presenter3);
		views.add(presenter4);
		views.add(presenter5);
		views.add(presenter6);
		views.add(presenter7);
		views.add(presenter8);
		imgViews.add(presenterImg1);
		imgViews.add(presenterImg2);
		imgViews.add(presenterImg3);
		imgViews.add(presenterImg4);
		imgViews.add(presenterImg5);
		imgViews.add(presenterImg6);
		imgViews.add(presenterImg7);
		imgViews.add(presenterImg8);

		// Because ChildListbyMonth is static, each new screen starts it again as an empty list.
		ChildListbyMonth = new ArrayList<Map<String, List<VideoBean>>>();
		// 下面部分
		mPager = (ViewPager) findViewById(R.id.column_id_vPager);
		listViews = new ArrayList<View>();
		mInflaterMonth = getLayoutInflater();

		Column_ID_back.setOnClickListener(this);
		Column_ID_xuanji.setOnClickListener(this);
		Column_ID_jiemuxiangqing.setOnClickListener(this);
		presenter1.setOnClickListener(this);
		presenter2.setOnClickListener(this);
		presenter3.setOnClickListener(this);
		presenter4.setOnClickListener(this);
		presenter5.setOnClickListener(this);
		presenter6.setOnClickListener(this);
		presenter7.setOnClickListener(this);
		presenter8.setOnClickListener(this);
		lanmuweibo.setOnClickListener(this);
		// 加载栏目详情和判断是按月分类还是正常列表
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在加载，请稍候");
		progressDialog.show();
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		// Starts the chain: detail request, then CallbackListener, then either LoadMonth or
		// LoadNotMonth.
		LoadData();
		// The stub, empty-URI and failure images are all avatar_weibo, and images are cached in
		// memory and on disc.
		options = new DisplayImageOptions.Builder().showStubImage(
				R.drawable.avatar_weibo)// 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.avatar_weibo)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.avatar_weibo)// 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory()// 设置下载的图片是否缓存在内存中
				.cacheOnDisc()// 设置下载的图片是否缓存在SD卡中
				.displayer(new RoundedBitmapDisplayer(0)) // 设置成圆角图片
				.build();// 创建配置过得DisplayImageOption对象
		columnDetailInstance = this;

	}

	/**
	 * 加载栏目详情
	 * 
	 */
	private void LoadData() {
		// Answered by CallbackListener.
		DoHttpRequest do_getColumnDetail = new DoHttpRequest(DoHttpRequest.POST,
				"http://mbp.media.example/ajax/DealRequest.do", doColumnget(),
				new CallbackListener());
		ThreadPoolUtils.execute(do_getColumnDetail);
	}

	/**
	 * 按月分类加载按月列表
	 * 
	 */
	private void LoadMonth() {
		// Called only from CallbackListener in month mode; MonthListener handles the answer.
		DoHttpRequest do_getMonth = new DoHttpRequest(DoHttpRequest.POST,
				"http://mbp.media.example/ajax/DealRequest.do", getColumnMonthPostData(),
				new MonthListener());
		ThreadPoolUtils.execute(do_getMonth);

	}

	/**
	 * 非按月分类加载正常列表
	 * 
	 */
	private void LoadNotMonth() {
		// Requests one page of the column's videos, sorted by playTime.
		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		postData.add(new BasicNameValuePair("cls", "Video"));
		postData.add(new BasicNameValuePair("method", "getColumnVideoList"));
		postData.add(new BasicNameValuePair("columnID", COLUMN_ID));
		postData.add(new BasicNameValuePair("page", mPAGE + ""));
		postData.add(new BasicNameValuePair("sort", "playTime"));
		// mPAGE goes up as soon as the request is built, before any answer arrives, so the next
		// call asks for the following page. Example: the first call sends page 1 and leaves mPAGE
		// at 2.
		mPAGE++;
		DoHttpRequest do_NotMonth = new DoHttpRequest(DoHttpRequest.POST,
				"http://mbp.media.example/ajax/DealRequest.do", postData,
				new NotMonthListener());
		ThreadPoolUtils.execute(do_NotMonth);
	}

	/**
	 * Builds the post body for the column detail request (cls Column, method detail).
	 */
	private List<BasicNameValuePair> doColumnget() {
		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		postData.add(new BasicNameValuePair("cls", "Column"));
		postData.add(new BasicNameValuePair("method", "detail"));
		postData.add(new BasicNameValuePair("columnID", COLUMN_ID));
		return postData;
	}

	/**
	 * Handles the column detail answer: fills the header and chooses the list mode.
	 */
	private class CallbackListener implements DoHttpRequest.CallbackListener {

		@SuppressWarnings("unchecked")
		@Override
		public void callBack(String result) {
			// 解析栏目数据
			cidList = new ArrayList<ColumeIDBean>();
			XMLHeaderBean xmlHeaderBean = new XMLHeaderBean();
			// TNTResolveXML returns the parsed beans and fills xmlHeaderBean with the response
			// header.
			cidList = (List<ColumeIDBean>) ParseXMLTools.TNTResolveXML(
					xmlHeaderBean, ColumeIDBean.class, result);

			// resultSet is a static field of ParseXMLTools. "no_code" only shows a toast;
			// processing continues.
			if (ParseXMLTools.resultSet.equals("no_code")) {
				Toast.makeText(ColumnIDActivity.this, "服务器连接超时，请稍后再试",
						Toast.LENGTH_SHORT).show();
			}

			// A null or empty parse result opens ErrorActivity. This branch does not set
			// columnIDobj.
			if (cidList != null && cidList.size() > 0) {
				columnIDobj = null;
				String resultCode = xmlHeaderBean.getCode();

				try {

					if (resultCode == null) {
						Toast.makeText(ColumnIDActivity.this, "服务器连接超时，请稍后再试", Toast.LENGTH_SHORT).show();
						columnIDobj = null;

					} else {

						// Code 100 is the only code treated as success. Any other code leaves
						// the bean null, and a code that is not a number falls into the catch;
						// either way the activity finishes below.
						if (Integer.parseInt(resultCode) == 100) {

							columnIDobj = cidList.get(0);

						}
					}
				} catch (Exception e) {
					columnIDobj = null;

				}

			} else {
				startActivity(new Intent(ColumnIDActivity.this, ErrorActivity.class));
			}

			// 将解析到的数据设置到视图上显示
			if (columnIDobj != null) {
				Title.setText(columnIDobj.getColumnName());// 设置栏目名称
				Column_ID_PlayTime.setText("播出时间："
						+ columnIDobj.getPlayTime());// 设置播出时间

				// Each host entry is split on "_": the part before it is the id and the part after
				// it is the name. Example: "3_X" gives id "3" and button text "X".
				List<String> Presenter = columnIDobj.getHost();// 设置主持人
				// An empty weibo account hides the button; onClick also checks the account before
				// opening the weibo screen.
				if ("".equals(columnIDobj.getWeiboAccount())) {
					lanmuweibo.setVisibility(View.GONE);// 隐藏微博的按钮
				}
				// If the first entry is null or empty, the column is treated as having no hosts,
				// and every button stays in its layout state.
				if (Presenter.size() > 0) {
					if (Presenter.get(0) != null && !Presenter.get(0).equals("")) {
						for (int i = 0; i < Presenter.size(); i++) {
							// Only as many hosts as there are buttons (eight) are shown; any extra
							// entries are skipped.
							if (i <= views.size() - 1) {// 只为已有的主持人按钮赋值
								String presname = Presenter.get(i);
								String[] p = presname.split("_");
								if (p.length > 0) {
									String presenterid = p[0];
									String presentername = p[1];
									PresenterIDs.add(presenterid);
									Button temp = (Button) views.get(i);
									temp.setVisibility(View.VISIBLE);
									temp.setText(presentername);
									ImageView tempImg = (ImageView) imgViews.get(i);
									tempImg.setVisibility(View.VISIBLE);									
								}
							}
						}
					}
				}

				// 设置栏目logo
				ApplicationHelper.imageLoader.displayImage("http://s.media.example/"
						+ columnIDobj.getImgURL(), Column_ID_jiemuImg,options,
						animateFirstListener);

				// Three page layouts: lay1 holds the month list, lay3 the paged list and lay2 the
				// description. Only two of them go into the pager.
				View v1 = mInflaterMonth.inflate(R.layout.column_id_lay1, null);
				View v2 = mInflaterMonth.inflate(R.layout.column_id_lay2, null);
				View v3 = mInflaterMonth.inflate(R.layout.column_id_lay3, null);

				Column_jieshao = (TextView) v2
						.findViewById(R.id.column_id_lay2_tv);
				Column_jieshao.setText(columnIDobj.getDescription());// 设置栏目介绍
				// The isMonth value is compared against "1".
				if (columnIDobj.getIsMonth().equals(IS_MONTH)) {
					listViews.add(v1);
					listViews.add(v2);

					// Page 0 is the list and page 1 the description. The tab buttons in onClick
					// and the colours in MyPageChangeListener assume this order.
					mPager.setAdapter(new MyPagerAdapter(listViews));// 填充ViewPager的数据适配器
					mPager.setCurrentItem(0);
					mPager.setOnPageChangeListener(new MyPageChangeListener());
					listMonthView = (ExpandableListView) v1
							.findViewById(R.id.column_id_lay1_eplv);
					MontextNone = (TextView) v1
							.findViewById(R.id.column_id_lay1_textview);
					// Month mode loads the month names first; the videos come later.
					LoadMonth();
				} else {
					listViews.add(v3);
					listViews.add(v2);

					mPager.setAdapter(new MyPagerAdapter(listViews));// 填充ViewPager的数据适配器
					mPager.setCurrentItem(0);
					mPager.setOnPageChangeListener(new MyPageChangeListener());
					mPullDownView = (PullDownView) v3
							.findViewById(R.id.column_id_lay3);
					Withoutxuanji = (TextView) v3
							.findViewById(R.id.column_id_lay3_text);

					// set the listener for refresh/load.
					mPullDownView.setOnPullDownListener(ColumnIDActivity.this);

					// The inner ListView shows mList through adapterList.
					mListView = mPullDownView.getListView();

					mList = new ArrayList<VideoBean>();

					adapterList = new Adapter_List(ColumnIDActivity.this);

					mListView.setAdapter(adapterList);

					mListView.setDividerHeight(0);

					Drawable mMobile_back = getResources().getDrawable(
							R.drawable.listselect);
					mListView.setSelector(mMobile_back);

					// Automatic refresh is turned off and fetching more is turned on; further
					// pages are loaded through onMore.
					mPullDownView.enableAutoFetchMore(true, 1);
					mPullDownView.enableAutoRefresh(false);
					mPullDownView.enableFetchMore(true);

					// Makes NotMonthListener treat the first answer as a first load.
					CHOICE_DATA = WHAT_DID_LOAD;
					LoadNotMonth();
				}

			} else {
				// Reached when no bean was accepted, whether because the result was empty, the
				// code was null, the code was not 100 or the code could not be parsed.
				finish();
				Toast.makeText(ColumnIDActivity.this, "服务错误", Toast.LENGTH_SHORT)
						.show();
			}
		}

	}

	/**
	 * Handles the month-list answer and then requests the first month's videos.
	 */
	@SuppressWarnings("unchecked")
	private class MonthListener implements DoHttpRequest.CallbackListener {
		@Override
		public void callBack(String result) {
			// 解析栏目数据
			monthList = new ArrayList<ColumnMonthBean>();
			XMLHeaderBean xmlHeaderBean = new XMLHeaderBean();
			monthList = (List<ColumnMonthBean>) ParseXMLTools.TNTResolveXML(
					xmlHeaderBean, ColumnMonthBean.class, result);
			if (ParseXMLTools.resultSet.equals("no_code")) {
				Toast.makeText(ColumnIDActivity.this, "服务器连接超时，请稍后再试",
						Toast.LENGTH_SHORT).show();
			}

			if (monthList != null && monthList.size() > 0) {
				try {
					// getResultCode returns a map parsed from the raw result. If there is no
					// "code" entry, toString throws, and the catch sets monthList to null.
					String resultCode = ParseXMLTools.getResultCode(result)
							.get("code").toString();
					// 记录ID
					if (resultCode != null
							&& ParseXMLTools.getResultCode(result).get(
									"platformRecordId") != null) {
						String s = ParseXMLTools.getResultCode(result)
								.get("platformRecordId").toString();
						if (s != null && !s.equals("")) {
							// A non-empty platformRecordId is kept in the application-wide
							// ApplicationHelper.
							ApplicationHelper.getApplicationHelper()
									.setPlatformRecordId(s);
						}
					}
					// A null first row means the column has no months: the list is hidden, the "no
					// month data" text is shown and the dialog is closed.
					if (monthList.get(0) != null) {
						if (monthList.size() != 0) {
							// FATHER and ChildListbyMonth are filled side by side, each month with
							// an empty list. Example: months A and B give FATHER = [A, B] and
							// ChildListbyMonth = [{A: []}, {B: []}].
							FATHER = new ArrayList<String>();
							for (int i = 0; i < monthList.size(); i++) {
								FATHER.add(monthList.get(i).getMonth());
								Map<String, List<VideoBean>> maps = new HashMap<String, List<VideoBean>>();
								List<VideoBean> list = new ArrayList<VideoBean>();
								maps.put(monthList.get(i).getMonth(), list);
								ChildListbyMonth.add(maps);
							}

							// Only the first month is fetched here; the other months are fetched
							// when their group is clicked.
							List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
							postData.add(new BasicNameValuePair("cls", "Video"));
							postData.add(new BasicNameValuePair("method",
									"getVideoListByMonth"));
							postData.add(new BasicNameValuePair("columnID",
									COLUMN_ID));
							postData.add(new BasicNameValuePair("sort",
									"playTime"));
							postData.add(new BasicNameValuePair("month", FATHER
									.get(0)));

							DoHttpRequest byMonth = new DoHttpRequest(
									DoHttpRequest.POST,
									"http://mbp.media.example/ajax/DealRequest.do", postData,
									new FirstMonthListener());
							ThreadPoolUtils.execute(byMonth);
						}
					} else {
						listMonthView.setVisibility(View.GONE);
						progressDialog.cancel();
						MontextNone.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					monthList = null;
				}
			}
		}
	}

	/**
	 * 按月列表第一个月的节目获取
	 * 
	 */
	class FirstMonthListener implements DoHttpRequest.CallbackListener {

		@SuppressWarnings("unchecked")
		@Override
		public void callBack(String result) {
			String resultCode;
			// Parses the first month's videos.
			child = new ArrayList<VideoBean>();
			XMLHeaderBean xmlheader = new XMLHeaderBean();
			child = (List<VideoBean>) ParseXMLTools.TNTResolveXML(xmlheader,
					VideoBean.class, result);

			if (ParseXMLTools.resultSet.equals("no_code")) {
				Toast.makeText(ColumnIDActivity.this, "服务器连接超时，请稍后再试",
						Toast.LENGTH_SHORT).show();
			}
			try {
				resultCode = xmlheader.getCode();
				if (resultCode != null) {
					// Only code 100 shows the list. Any other code, a null code or an exception
					// only dismisses the dialog.
					if (Integer.parseInt(resultCode) == 100) {
						for (int i = 0; i < child.size(); i++) {
							// Marks each video as belonging to month mode and to this column
							// before it is shown or played.
							child.get(i).setIsMonth("1");
							child.get(i).setColumnID(COLUMN_ID);
						}
						// Replaces group 0's empty placeholder list, so a later click on that
						// group finds it non-empty and sends no request.
						ChildListbyMonth.get(0).put(FATHER.get(0), child);

						progressDialog.dismiss();
						listMonthView.setVisibility(View.VISIBLE);

						// The adapter is given monthList and the shared ChildListbyMonth, so later
						// group loads that put lists into those maps reach it after
						// notifyDataSetChanged.
						adapter = new ExpandablebaseAdapter(ColumnIDActivity.this,
								monthList, ChildListbyMonth);
						listMonthView.setAdapter(adapter);
						listMonthView
								.setOnGroupClickListener(new OnGroupClickListenerImpl());// 主列表的点击监听
						listMonthView
								.setOnChildClickListener(new OnChildClickListenerImp());// 子列表的点击事件监听
						// The first month opens already expanded because its videos are already
						// loaded.
						listMonthView.expandGroup(0);
						listMonthView.setGroupIndicator(null);
						listMonthView.setDivider(new ColorDrawable(
								ColumnIDActivity.this.getResources().getColor(
										R.color.divider)));
						listMonthView.setDividerHeight(1);
						listMonthView.setChildDivider(new ColorDrawable(
								ColumnIDActivity.this.getResources().getColor(
										R.color.pull_refresh_header_two_text)));
						Drawable mMobile_back = getResources().getDrawable(
								R.drawable.listselect);
						listMonthView.setSelector(mMobile_back);
					} else {
						progressDialog.dismiss();
					}
				} else {
					progressDialog.dismiss();
				}
			} catch (Exception e) {
				progressDialog.dismiss();
			}
		}
	}

	/**
	 * 正常列表最新数据获取
	 * 
	 */
	class NotMonthListener implements DoHttpRequest.CallbackListener {

		@SuppressWarnings("unchecked")
		@Override
		public void callBack(String result) {
			// Handles one page of the paged list, both on first load and when loading more.
			mListadd = new ArrayList<VideoBean>();
			XMLHeaderBean xmlHeaderBean = new XMLHeaderBean();
			mListadd = (List<VideoBean>) ParseXMLTools.TNTResolveXML(
					xmlHeaderBean, VideoBean.class, result);

			if (ParseXMLTools.resultSet.equals("no_code")) {
				Toast.makeText(ColumnIDActivity.this, "服务器连接超时，请稍后再试",
						Toast.LENGTH_SHORT).show();
			}
			if (mListadd != null && mListadd.size() > 0) {
				String resultCode = xmlHeaderBean.getCode();
				try {
					// A missing header code, or one other than 100, discards the page (see the
					// branch below).
					if (resultCode == null || !resultCode.equals("100")) {
						Toast.makeText(ColumnIDActivity.this, "服务器连接超时，请稍后再试",
								Toast.LENGTH_SHORT).show();
						mListadd = null;
					}
				} catch (Exception e) {
					e.printStackTrace();
					mListadd = null;
				}
			}

			// A page survives only if it is non-null, non-empty, has a non-null first item and
			// came with code 100.
			if (mListadd != null && mListadd.size() > 0 && mListadd.get(0) != null) {
				for (int i = 0; i < mListadd.size(); i++) {
					// Stamps the column id onto each video for later playback.
					mListadd.get(i).setColumnID(COLUMN_ID);
				}
				// The end flag is read from the last item of each page; "true" marks the end (a
				// marker, not a video, so it is dropped), and paging is switched off below.
				if (mListadd.get(mListadd.size() - 1).getEnd().equals("true")) {
					// Drops the end marker before the page is appended.
					mListadd.remove(mListadd.size() - 1);
					mList.addAll(mListadd);
					adapterList.notifyDataSetChanged();
					mPullDownView.notifyDidLoad();

					// After the last page, fetching more is turned off, so onMore is not expected
					// again.
					mPullDownView.enableAutoFetchMore(false, 1);
					mPullDownView.enableFetchMore(false);// 数据完毕隐藏更多

					progressDialog.cancel();
				} else {
					if (CHOICE_DATA == WHAT_DID_LOAD) {
						mList.addAll(mListadd);
						adapterList.notifyDataSetChanged();
						mPullDownView.notifyDidLoad();
						// After the first page, the mode switches to MORE and page 2 is requested
						// at once. Example: page 1 arrives, mList shows it, and the request for
						// page 2 goes out; its answer is appended and notifyDidMore is called.
						CHOICE_DATA = WHAT_DID_MORE;
						progressDialog.cancel();
						LoadNotMonth();
					} else if (CHOICE_DATA == WHAT_DID_MORE) {
						mList.addAll(mListadd);
						adapterList.notifyDataSetChanged();
						mPullDownView.notifyDidMore();
						progressDialog.cancel();
					}
				}
			} else if (mList.size() > 0) {
				// An empty or unparsed later page keeps the pages shown; no more are asked for.
				mPullDownView.enableFetchMore(false);
			} else {
				// An empty or unparsed first page: the list gives way to the no-episodes text.
				mPullDownView.setVisibility(View.GONE);
				progressDialog.cancel();
				Withoutxuanji.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * Colours the two tab buttons: the selected page's button is darkpurple and the other is
	 * lightpurple.
	 */
	class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageScrollStateChanged(int arg0) {
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		public void onPageSelected(int arg0) {
			switch (arg0) {
			case 0:
				Column_ID_xuanji.setTextColor(getResources().getColor(
						R.color.darkpurple));
				Column_ID_jiemuxiangqing.setTextColor(getResources().getColor(
						R.color.lightpurple));
				break;
			case 1:
				Column_ID_xuanji.setTextColor(getResources().getColor(
						R.color.lightpurple));
				Column_ID_jiemuxiangqing.setTextColor(getResources().getColor(
						R.color.darkpurple));
				break;

			}
		}
	}

	/**
	 * Builds the post body for the month-name list (method getMonthList).
	 */
	private List<BasicNameValuePair> getColumnMonthPostData() {
		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		postData.add(new BasicNameValuePair("cls", "Video"));
		postData.add(new BasicNameValuePair("method", "getMonthList"));
		postData.add(new BasicNameValuePair("columnID", COLUMN_ID));
		return postData;
	}

	/**
	 * Lazily loads a month's videos when its group is clicked.
	 */
	private class OnGroupClickListenerImpl implements ExpandableListView.OnGroupClickListener {
		@SuppressWarnings("unchecked")
		@Override
		public boolean onGroupClick(ExpandableListView parent, View v,
				final int groupPosition, long id) {
			// An empty child list means the month was never fetched, so it is requested here, off
			// the main thread, and the answer fills the month. A month that was fetched but came
			// back empty is requested again on every click.
			if (ChildListbyMonth.get(groupPosition).get(FATHER.get(groupPosition)).size() == 0) {

				List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
				postData.add(new BasicNameValuePair("cls", "Video"));
				postData.add(new BasicNameValuePair("method",
						"getVideoListByMonth"));
				postData.add(new BasicNameValuePair("columnID", COLUMN_ID));
				postData.add(new BasicNameValuePair("sort", "playTime"));
				postData.add(new BasicNameValuePair("month",
						FATHER.get(groupPosition)));

				DoHttpRequest byMonth = new DoHttpRequest(DoHttpRequest.POST,
						"http://mbp.media.example/ajax/DealRequest.do", postData,
						new DoHttpRequest.CallbackListener() {
					@Override
					public void callBack(String result) {
						try {
							childList = new ArrayList<VideoBean>();
							XMLHeaderBean xmlHeaderBean = new XMLHeaderBean();
							childList = (List<VideoBean>) ParseXMLTools.TNTResolveXML(
									xmlHeaderBean, VideoBean.class, result);

							if (ParseXMLTools.resultSet.equals("no_code")) {
								Toast.makeText(ColumnIDActivity.this, "服务器连接超时，请稍后再试",
										Toast.LENGTH_SHORT).show();
							}

							String resultCode = xmlHeaderBean.getCode();
							// A non-numeric code throws and ends in the catch, which shows the
							// same "no programmes" toast as a non-100 code.
							if (resultCode != null && Integer.parseInt(resultCode) == 100) {
								for (int i = 0; i < childList.size(); i++) {
									childList.get(i).setIsMonth("1");
									childList.get(i).setColumnID(COLUMN_ID);
								}

								// Puts the loaded list in place of the empty placeholder;
								// notifyDataSetChanged makes the adapter show it.
								ChildListbyMonth.get(groupPosition).put(
										FATHER.get(groupPosition), childList);
								adapter.notifyDataSetChanged();
							} else {
								Toast.makeText(ColumnIDActivity.this, "该栏下暂无节目单",
										Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(ColumnIDActivity.this, "该栏下暂无节目单",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
				ThreadPoolUtils.execute(byMonth);
			}
			// Returning false lets the ExpandableListView carry out its normal expand or collapse
			// for the click.
			return false;
		}
	}

	/**
	 * Plays the clicked month video and makes that month's list the play list.
	 */
	private class OnChildClickListenerImp implements ExpandableListView.OnChildClickListener {
		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			// If the network is reported unusable, only a toast is shown and neither currentVideo
			// nor playList changes.
			if (NetStateRecevier.netCanUse) {
				currentVideo = ChildListbyMonth.get(groupPosition).get(
						FATHER.get(groupPosition)).get(childPosition);
				// Only a non-blank URL is played; otherwise a toast is shown. setPlayList runs in
				// both cases.
				if (currentVideo.getVideoUrl() != null
						&& currentVideo.getVideoUrl().trim().length() > 0) {
					CommonDoBack.playVideo(ColumnIDActivity.this, "video",
							currentVideo);

				} else {
					Toast.makeText(ColumnIDActivity.this, "该视频暂时不能播放",
							Toast.LENGTH_SHORT).show();
				}
				setPlayList(ChildListbyMonth.get(groupPosition).get(
						FATHER.get(groupPosition)));
			} else {
				ToaskShow.showToast(ColumnIDActivity.this, "网络条件不好，请检查重试", 1000);
			}

			// Returning false leaves the click to the list's default handling.
			return false;
		}
	}

	@Override
	public void onClick(View v) {
		// One Intent is shared by every case; only the weibo and presenter cases fill it in and
		// start it.
		Intent i = new Intent();
		switch (v.getId()) {
		case R.id.Column_ID_back:
			finish();
			break;
		case R.id.Column_ID_xuanji_btn:
			// The two tab buttons move the pager to page 0 (list) or page 1 (description).
			mPager.setCurrentItem(0);
			break;
		case R.id.Column_ID_lanmuxiangqing_btn:
			mPager.setCurrentItem(1);
			break;
		case R.id.Column_ID_lanmuweibo:// 进入微博界面
			// Opens the weibo screen with the account and the column name, only after the detail
			// has loaded and the account is not empty.
			if (columnIDobj != null && !"".equals(columnIDobj.getWeiboAccount())) {
				i.putExtra("WeiboID", columnIDobj.getWeiboAccount());
				i.putExtra("WeiboName", columnIDobj.getColumnName());
				i.setClass(ColumnIDActivity.this, WeiboDetailActivity.class);
				startActivity(i);
			}
			break;
		// Presenter buttons are shown only for parsed hosts, and button n reads PresenterIDs at
		// index n-1.
		case R.id.Column_ID_PresenterBtn1:// 主持人
			i.setClass(ColumnIDActivity.this, StarHostDetailActivity.class);
			i.putExtra("PresenterID", PresenterIDs.get(0));
			startActivity(i);
			break;
		case R.id.Column_ID_PresenterBtn2:
			i.setClass(ColumnIDActivity.this, StarHostDetailActivity.class);
			i.putExtra("PresenterID", PresenterIDs.get(1));
			startActivity(i);
			break;
		case R.id.Column_ID_PresenterBtn3:
			i.setClass(ColumnIDActivity.this, StarHostDetailActivity.class);
			i.putExtra("PresenterID", PresenterIDs.get(2));
			startActivity(i);
			break;
		case R.id.Column_ID_PresenterBtn4:
			i.setClass(ColumnIDActivity.this, StarHostDetailActivity.class);
			i.putExtra("PresenterID", PresenterIDs.get(3));
			startActivity(i);
			break;
		case R.id.Column_ID_PresenterBtn5:
			i.setClass(ColumnIDActivity.this, StarHostDetailActivity.class);
			i.putExtra("PresenterID", PresenterIDs.get(4));
			startActivity(i);
			break;
		case R.id.Column_ID_PresenterBtn6:
			i.setClass(ColumnIDActivity.this, StarHostDetailActivity.class);
			i.putExtra("PresenterID", PresenterIDs.get(5));
			startActivity(i);
			break;
		case R.id.Column_ID_PresenterBtn7:
			i.setClass(ColumnIDActivity.this, StarHostDetailActivity.class);
			i.putExtra("PresenterID", PresenterIDs.get(6));
			startActivity(i);
			break;
		case R.id.Column_ID_PresenterBtn8:
			i.setClass(ColumnIDActivity.this, StarHostDetailActivity.class);
			i.putExtra("PresenterID", PresenterIDs.get(7));
			startActivity(i);
			break;
		}

	}

	/**
	 * 设置当前播放的视频
	 * 
	 * @param video
	 */
	public void setCurrentVideo(VideoBean video) {
		// Lets other code change which video playnext starts from.
		this.currentVideo = video;
	}

	/**
	 * 设置当前栏目的点播列表
	 * 
	 * @param list
	 */
	private void setPlayList(List<VideoBean> list) {
		// The list is kept by reference, so playList is the same object as mList or the month's
		// list. A video from another list (another month) replaces it.
		if (playList == null || !playList.contains(currentVideo)) {
			// If there is no list yet, or the current video is not in the held list, the given
			// list is adopted by reference.
			playList = list;
		} else {
			VideoBean video;
			boolean notExist;
			// 过滤
			for (int i = (playList.size() - 1); i > 0; i--) {
				video = playList.get(i);
				notExist = true;
				for (final VideoBean temp : playList) {
					if (temp.getVideoID() == currentVideo.getVideoID()) {
						notExist = false;
						break;
					}
				}
				if (notExist) {
					playList.add(0, video);
				}
			}
		}
	}

	/**
	 * Replaces the play list by reference, without the membership check that setPlayList makes.
	 */
	public void reSetPlayList(List<VideoBean> list) {
		this.playList = list;
	}

	/**
	 * 继续播放下一个
	 */
	public void playnext() {
		// Finds the current video in playList by id, then plays the next one, wrapping to index 0
		// after the last. Example: in a list of 3 with the current video at index 2, index 0
		// plays. If the video is not found, index stays 0 and item 1 plays.
		int index = 0;
		// An empty list gets the current video added, so the loop finds it and the same video
		// plays again.
		if (playList != null && playList.size() == 0) {
			playList.add(currentVideo);
		}
		VideoBean indexVideo;
		for (int i = 0; i < playList.size(); i++) {
			indexVideo = playList.get(i);
			if (currentVideo.getVideoID().equals(indexVideo.getVideoID())) {
				index = i;
				break;
			}
		}
		if (index < (playList.size() - 1)) {
			currentVideo = playList.get(index + 1);
		} else {
			currentVideo = playList.get(0);
		}
		// Goes through setCurrentVideo before playing the chosen video.
		setCurrentVideo(currentVideo);
		CommonDoBack.playVideo(this, "video", currentVideo);
	}

	/**
	 * The body is empty; row clicks in the paged list use the listener that Adapter_List.getView
	 * sets on each row.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		
	}

	/**
	 * Caches the two text views of a paged-list row so they are not looked up on every bind.
	 */
	class ViewHolder {
		TextView Name;
		TextView playTime;
	}

	/**
	 * the simple implement of your list adapter.
	 */
	class Adapter_List extends BaseAdapter {

		/**
		 * Inflates the rows of the paged list.
		 */
		private LayoutInflater mInflater;

		public Adapter_List(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Reads mList directly, so the count changes as soon as NotMonthListener appends a
			// page and calls notifyDataSetChanged.
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Uses the row position as the item id.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolder holder = null;
			VideoBean obj = mList.get(position);
			// A holder is reused only when the recycled view passes this id check; otherwise a new
			// row is inflated and tagged.
			if (convertView != null
					&& convertView.getId() == R.layout.column_id_lay3_item) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = mInflater.inflate(R.layout.column_id_lay3_item,
						parent, false);
				holder = new ViewHolder();
				holder.Name = (TextView) convertView
						.findViewById(R.id.column_id_lay3_content);
				holder.playTime = (TextView) convertView
						.findViewById(R.id.column_id_lay3_date);
				convertView.setTag(holder);
			}

			holder.Name.setText(obj.getVideoName());

			// Shows the play time without its first five characters. Example: "ABCDEfgh" is shown
			// as "fgh".
			if (obj.getPlayTime() != null) {
				holder.playTime.setText(obj.getPlayTime().substring(5,
						obj.getPlayTime().length()));
			}

			// Each bind sets a fresh click listener that captures this row's position; it plays
			// that video and makes mList the play list.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (NetStateRecevier.netCanUse) {
						currentVideo = mList.get(position);
						if (currentVideo.getVideoUrl() != null
								&& currentVideo.getVideoUrl().trim().length() > 0) {
							CommonDoBack.playVideo(ColumnIDActivity.this,
									"video", currentVideo);
						} else {
							Toast.makeText(ColumnIDActivity.this, "该视频暂时不能播放",
									Toast.LENGTH_SHORT).show();
						}
						// Set even when the URL is blank, so playnext can still move on from this
						// row.
						setPlayList(mList);
					} else {
						ToaskShow.showToast(ColumnIDActivity.this, "网络条件不好，请检查重试", 1000);
					}
				}
			});

			return convertView;
		}
	}

	@Override
	protected void onPause() {
		// Dismissing here keeps the loading dialog from staying up while the screen is paused.
		super.onPause();
		progressDialog.dismiss();
	}

	/**
	 * The body is empty; automatic refresh is turned off when the paged list is set up.
	 */
	@Override
	public void onRefresh() {

	}

	@Override
	public void onMore() {
		// 刷新更多
		CHOICE_DATA = WHAT_DID_MORE;
		// Setting "more" mode first makes NotMonthListener append this page and call notifyDidMore.
		LoadNotMonth();
	}

}
