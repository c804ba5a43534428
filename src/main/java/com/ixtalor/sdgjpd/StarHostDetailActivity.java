/*
 * Shows one presenter's detail screen, from the ID passed in the starting Intent. A POST for the
 * presenter's details fills the title, avatar, follower count, intro text and up to three column
 * buttons. A follower count of zero drops the first page of the three-page ViewPager and shows the
 * photo gallery at once. Otherwise the current follow state is fetched and pages of microblog
 * posts are requested and appended to the list; each page request advances the shared PAGE
 * counter. The follow button toggles the follow state through the weibo API. The header buttons
 * and page swipes keep the tab highlight in step with the pager through currIndex.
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
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtalor.sdgjpd.adapter.MyPagerAdapter;
import com.ixtalor.sdgjpd.pojo.ErrorCodeBean;
import com.ixtalor.sdgjpd.pojo.HostDetailBean;
import com.ixtalor.sdgjpd.pojo.HostWeiboAccountBean;
import com.ixtalor.sdgjpd.pojo.XMLHeaderBean;
import com.ixtalor.sdgjpd.pull.PullDownView;
import com.ixtalor.sdgjpd.utils.ApplicationHelper;
import com.ixtalor.sdgjpd.utils.AsyncImageLoader;
import com.ixtalor.sdgjpd.utils.CommonDoBack;
import com.ixtalor.sdgjpd.utils.Constants;
import com.ixtalor.sdgjpd.utils.DoHttpRequest;
import com.ixtalor.sdgjpd.utils.JsonUtil;
import com.ixtalor.sdgjpd.utils.ParseXMLTools;
import com.ixtalor.sdgjpd.utils.SynDoHttpRequest;
import com.ixtalor.sdgjpd.utils.ThreadPoolUtils;
import com.ixtalor.sdgjpd.weibo.BindSinaWeiboActivity;
import com.weibo.net.Utility;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboParameters;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class StarHostDetailActivity extends Activity implements PullDownView.OnPullDownListener,
		AdapterView.OnItemClickListener, View.OnClickListener {
	/**
	 * 用于Log打印的标记
	 */
	private static String Tag = "Recommend_Activity";

	/**
	 * 首次启动时要加载的数据
	 */
	private static final int WHAT_DID_LOAD_DATA = 0;
	/**
	 * 加载更多数据
	 */
	private static final int WHAT_DID_MORE = 2;

	/**
	 * 用来表示是要刷新，更多数据
	 */
	private static int CHOICE_DATA = 0;
	/**
	 * 用来表示当前已加载页数
	 */
	private static int PAGE = 1;

	private PullDownView mPullDownView;
	private ListView mListView;
	private StarHostDetailAdapter adapter;
	
	private TextView title, presenter_fensishu, presenter_fensi, presenter_jieshao_lay3;
	private ImageView presenter_photo,presenter_weidongtai_iv,presenter_zhubofengcai_iv,presenter_zhubojieshao_iv,column_img1,column_img2,column_img3;
	private ProgressDialog progressDialog;
	private Button column_btn1,column_btn2,column_btn3;
	private Button presenter_weidongtai_btn,presenter_zhubofengcai_btn,presenter_zhubojieshao_btn;
	private ImageButton guanzhu,StarHostDetail_back;
	/** Viewpager容器 */
	private ViewPager mPager;
	/** Viewpager数据源*/
	private List<View> listViews;
	/**
	 * list holds only the page parsed by the latest microblog callback, while list_obj accumulates
	 * every page and backs both the adapter and onItemClick.
	 */
	private List<HostWeiboAccountBean> list_obj, list;
	private List<HostDetailBean> hostDetailObj;
	private ErrorCodeBean error;
	/**
	 * FIRST_LOAD stays true until LOAD_PHOTO has run once, so the gallery is built at most once.
	 * WEIBO_EXIST turns false when the follower count is zero, and from then on the pager has two
	 * pages and the button-to-page mapping shifts down by one.
	 */
	private boolean FIRST_LOAD,WEIBO_EXIST;
	private LinearLayout zhubofengcaily;
	private AsyncImageLoader loader;	
	/** 加载大图片数据源*/
	private List<String> imageviews;
	private String PresenterID, titleName, jieshao, weiboAccount,FollowURL,UID;
	private Integer fensi;
	/**
	 * views and ImgViews are parallel lists in column order, so index n pairs button n+1 with its
	 * image.
	 */
	private List<View> views,ImgViews;
	/** 栏目ID*/
	private List<String> columnIDs;
	/** 是否加关注成功*/
	private boolean Followed;
	/** 当前所在页*/
	private int currIndex = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before findInit, because findInit looks up the header views with
		// findViewById.
		setContentView(R.layout.star_presenter_detail);		
		/** 接收传递过来的ID*/
		Intent intent = getIntent();
		PresenterID = intent.getStringExtra("PresenterID");
		findInit();
		// Must follow findInit: the detail callback writes into the views, lists and dialog that
		// findInit creates.
		doHostget();		
	}

	/** 初始化控件*/
	private void findInit() {
		mPager = (ViewPager) findViewById(R.id.star_presenter_detail_vPager);
				
		// Reset here because PAGE is static and a previous instance of this screen may have
		// advanced it.
		PAGE = 1;
		FIRST_LOAD = true;
		WEIBO_EXIST = true;
		listViews = new ArrayList<View>();
		LayoutInflater mInflater = getLayoutInflater();
		final View v_lay1 = mInflater.inflate(R.layout.star_presenter_detail_lay1, null);
		final View v_lay2 = mInflater.inflate(R.layout.star_presenter_detail_lay2, null);
		final View v_lay3 = mInflater.inflate(R.layout.star_presenter_detail_lay3, null);
		listViews.add(v_lay1);
		listViews.add(v_lay2);
		listViews.add(v_lay3);
		// Page order is microblog list (0), photo gallery (1), intro text (2); the detail callback
		// removes page 0 when the presenter has no followers.
		mPager.setAdapter(new MyPagerAdapter(listViews));
		mPager.setCurrentItem(0);
		mPager.setOnPageChangeListener(new MyOnpageChangeListener());
				
		// Each of these views lives inside one of the inflated pager pages, so it is found through
		// that page view and not the activity.
		mPullDownView = (PullDownView) v_lay1.findViewById(R.id.star_presenter_detail_donttai_lv);
		presenter_jieshao_lay3 = (TextView) v_lay3.findViewById(R.id.star_presenter_detail_lay3_tv);
		zhubofengcaily = (LinearLayout) v_lay2.findViewById(R.id.star_presenter_detail_lay2_Layout);
		mPullDownView.setOnPullDownListener(this);

		mListView = mPullDownView.getListView();
		mListView.setDivider(new ColorDrawable(getResources().getColor(R.color.divider)));
		mListView.setDividerHeight(1);
		list_obj = new ArrayList<HostWeiboAccountBean>();
		adapter = new StarHostDetailAdapter(this);
		mListView.setAdapter(adapter);
		// Only load-more is active for the list; auto refresh is off, and onRefresh is empty.
		mPullDownView.enableAutoFetchMore(true, 1);
		mPullDownView.enableAutoRefresh(false);
		mPullDownView.enableFetchMore(true);
		mListView.setOnItemClickListener(this);
		// Start in the first-load mode so the first microblog page goes through the
		// WHAT_DID_LOAD_DATA branch.
		CHOICE_DATA = WHAT_DID_LOAD_DATA;
		
		title = (TextView) findViewById(R.id.star_presenter_detail_title);
		StarHostDetail_back = (ImageButton) findViewById(R.id.star_presenter_detail_back);
		presenter_photo = (ImageView) findViewById(R.id.star_presenter_detail_photo);
		presenter_fensi = (TextView) findViewById(R.id.star_presenter_detail_fensi);
		presenter_fensishu = (TextView) findViewById(R.id.star_presenter_detail_fensishu);
		
		presenter_weidongtai_btn = (Button) findViewById(R.id.star_presenter_detail_weidongtai_Btn);
		presenter_zhubofengcai_btn = (Button) findViewById(R.id.star_presenter_detail_zhubofengcai_Btn);
		presenter_zhubojieshao_btn = (Button) findViewById(R.id.star_presenter_detail_zhubojieshao_Btn);
		presenter_weidongtai_iv = (ImageView) findViewById(R.id.star_presenter_detail_weidongtai_iv);
		presenter_zhubofengcai_iv = (ImageView) findViewById(R.id.star_presenter_detail_zhubofengcai_iv);
		presenter_zhubojieshao_iv = (ImageView) findViewById(R.id.star_presenter_detail_zhubojieshao_iv);
		
		column_btn1 = (Button) findViewById(R.id.star_presenter_detail_column_btn1);
		column_btn2 = (Button) findViewById(R.id.star_presenter_detail_column_btn2);
		column_btn3 = (Button) findViewById(R.id.star_presenter_detail_column_btn3);
		column_img1 = (ImageView) findViewById(R.id.star_presenter_detail_column_img1);
		column_img2 = (ImageView) findViewById(R.id.star_presenter_detail_column_img2);
		column_img3 = (ImageView) findViewById(R.id.star_presenter_detail_column_img3);
		guanzhu = (ImageButton) findViewById(R.id.star_presenter_detail_guanzhu);
		views = new ArrayList<View>();
		ImgViews = new ArrayList<View>();
		columnIDs = new ArrayList<String>();
		views.add(column_btn1);
		views.add(column_btn2);
		views.add(column_btn3);
		ImgViews.add(column_img1);
		ImgViews.add(column_img2);
		ImgViews.add(column_img3);
		
		/** 初始化默认图片*/
		presenter_zhubofengcai_iv.setVisibility(View.INVISIBLE);
		presenter_zhubojieshao_iv.setVisibility(View.INVISIBLE);
		// Shown at once and cancelled in the detail callback (no-follower path) or the microblog
		// callback; it is cancelable by back but not by an outside touch.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getText(R.string.loading_now));
		progressDialog.show();
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
						
		/** 注册监听器*/
		StarHostDetail_back.setOnClickListener(this);
		presenter_weidongtai_btn.setOnClickListener(this);
		presenter_zhubofengcai_btn.setOnClickListener(this);
		presenter_zhubojieshao_btn.setOnClickListener(this);
		column_btn1.setOnClickListener(this);
		column_btn2.setOnClickListener(this);
		column_btn3.setOnClickListener(this);
		guanzhu.setOnClickListener(this);
		loader = new AsyncImageLoader();
	}
	
	/** 请求主播详细信息*/
	private void doHostget() {
		// Runs on the thread pool; the result goes to HostDetailBackListener, which either shows
		// the gallery or goes on to LoadDonttai.
		DoHttpRequest do_getdetail = new DoHttpRequest(
				DoHttpRequest.POST,
				"http://mbp.tvportal.example/ajax/DealRequest.do",
				HostDetailPostData(),
				new HostDetailBackListener());
		ThreadPoolUtils.execute(do_getdetail);
	}
	
	/** 请求微动态信息*/
	private void LoadDonttai() {
		// Each call builds a new request body, so each call asks for the next page because
		// WeiboListPostData increments PAGE. weiboAccount must already be set by the detail
		// callback.
		DoHttpRequest do_getweoboList = new DoHttpRequest(
				DoHttpRequest.POST,
				"http://mbp.tvportal.example/ajax/DealRequest.do",
				WeiboListPostData(),
				new WeiboAccountListener());
		ThreadPoolUtils.execute(do_getweoboList);
	}
	
	/** 加载主播风采*/
	private void LOAD_PHOTO() {
		// imageviews is set only by the detail callback, so nothing is added before that callback
		// has run.
		if(imageviews!=null){
			// Each image is two fifths of the screen width wide, with height kept at a 220:304
			// ratio. Example: width 1080 gives 432 by 596 (432 / 220 × 304 = 596.9, truncated).
			LinearLayout.LayoutParams params =
				      new LinearLayout.LayoutParams((int)(ApplicationHelper.getApplicationHelper().getScreenWidth()/5.0f*2.0f), (int)(ApplicationHelper.getApplicationHelper().getScreenWidth()/5.0f*2.0f/220.0f*304));
			// Narrower screens use two sixths instead. Example: width 720 gives 240 by 331.
			if(ApplicationHelper.getApplicationHelper().getScreenWidth()<800){	
				params =
					      new LinearLayout.LayoutParams((int)(ApplicationHelper.getApplicationHelper().getScreenWidth()/6.0f*2.0f), (int)(ApplicationHelper.getApplicationHelper().getScreenWidth()/6.0f*2.0f/220.0f*304));
			}
			for (int i = 0; i < imageviews.size(); i++) {
				ImageView img = new ImageView(this);
				// One params object is shared by every image, so each image gets the same size and
				// a 10-pixel right margin.
				params.setMargins(0, 0, 10, 0);
				img.setLayoutParams(params);
				zhubofengcaily.addView(img);
				
				// The drawable is set as the view's background, not as its source image, and only
				// when loading returned a drawable.
				loader.loadDrawableToSD(this, "http://s.tvportal.example/"+imageviews.get(i), img, new AsyncImageLoader.ImageCallbacks() {
					
					public void imageLoaded(Drawable imageDrawable, ImageView imageView,
							String imageUrl) {
						if (imageDrawable != null) {
							imageView.setBackgroundDrawable(imageDrawable);
						}
					}
				});	
			}
		}
	}
	
	/**
	 * 功能描述：将dp值转换为px值
	 * 
	 * @param context
	 * @param dpValue
	 * @return
	 */
	public int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adds or subtracts 0.5 before the int cast truncates toward zero, which rounds half away
		// from zero. Example: 10 dp at density 1.5 gives 15.5, cast to 15; −10 dp gives −15.5,
		// cast to −15.
		return (int) (dpValue * scale + 0.5f * (dpValue >= 0 ? 1 : -1));
	}
	
	/**
	 * Body of the detail request; PresenterID comes from the Intent extra read in onCreate.
	 */
	private List<BasicNameValuePair> HostDetailPostData() {
		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		postData.add(new BasicNameValuePair("cls", "Host"));
		postData.add(new BasicNameValuePair("method", "detail"));
		postData.add(new BasicNameValuePair("presenterID", PresenterID));
		postData.add(new BasicNameValuePair("channelName", "sdgjpd"));
		return postData;
	}
	
	private List<BasicNameValuePair> WeiboListPostData() {
		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		postData.add(new BasicNameValuePair("cls", "PresenterWeibo"));
		postData.add(new BasicNameValuePair("method", "list"));
		postData.add(new BasicNameValuePair("weiboAccount", weiboAccount));
		// The page sent is the value before the increment, so the first request asks for page 1
		// and the next asks for page 2.
		postData.add(new BasicNameValuePair("page", String.valueOf(PAGE)));
		PAGE = PAGE + 1;
		return postData;
	}
	
	public void onClick(View v) {	
		// The intent defaults to ColumnIDActivity; the follow branch retargets it to the
		// authorization or login screen.
		Intent intent = new Intent();
		intent.setClass(this, ColumnIDActivity.class);
		switch (v.getId()) {
		case R.id.star_presenter_detail_back:
			finish();
			break;
		case R.id.star_presenter_detail_column_btn1:
			// columnIDs is filled by the detail callback in button order, so button 1 opens the
			// first parsed column.
			intent.putExtra("columnID", columnIDs.get(0));
			startActivity(intent);
			break;
		case R.id.star_presenter_detail_column_btn2:
			intent.putExtra("columnID", columnIDs.get(1));
			startActivity(intent);
			break;
		case R.id.star_presenter_detail_column_btn3:
			intent.putExtra("columnID", columnIDs.get(2));
			startActivity(intent);
			break;
		// The follow button has three outcomes. Without a login it opens LoginActivity. Logged in
		// without a weibo token, it starts authorization. Otherwise it toggles the follow state
		// with a request to the weibo API made off the UI thread.
		case R.id.star_presenter_detail_guanzhu:
			if (CommonDoBack.checkNowIsLogin()) {
			// A missing access token means the account has no weibo authorization yet; the
			// authorization URL is built and opened with startActivityForResult.
			if (ApplicationHelper.getApplicationHelper().getCustomer().getAccessToken() == null) {		
				/** 未绑定新浪微博，跳转授权页面*/
				WeiboParameters parameters = new WeiboParameters();
				parameters.add("client_id", "YOUR_WEIBO_CLIENT_ID");
				parameters.add("response_type", "token");
				parameters.add("redirect_uri",
						"http://s.tvportal.example/sdgjpd/jsp/weixin/liveVideo.jsp");
				parameters.add("display", "mobile");
				String url = Weibo.URL_OAUTH2_ACCESS_AUTHORIZE + "?"
						+ Utility.encodeUrl(parameters);
				intent.setClass(this, BindSinaWeiboActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				intent.putExtra("customerId", ApplicationHelper.getApplicationHelper().getCustomer().getCustomerID());
				intent.putExtra("programName", "示例频道");
				intent.putExtra("fxType", "liveVideo");
				intent.putExtra("url", url);
				startActivityForResult(intent, 1);
			} else {
				// Followed reflects the last status check or toggle, so the button unfollows when
				// it is true and follows when it is false.
				if (Followed) {//现在和新浪微博是关注状态
					//取消关注微博
					List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
					postData.add(new BasicNameValuePair("access_token",ApplicationHelper.getApplicationHelper().getCustomer().getAccessToken()));
					postData.add(new BasicNameValuePair("uid", UID));
					// The call runs on the pool, and its answer is handled back on the UI thread.
					SynDoHttpRequest.doPostInBackground(this, "https://api.weibo.com/2/friendships/destroy.json", postData, new DoHttpRequest.CallbackListener() {
						public void callBack(String result) {
							// A request that throws shows the server error and leaves Followed
							// unchanged.
							if (result == null) {
								Toast.makeText(StarHostDetailActivity.this, R.string.sina_server_error, Toast.LENGTH_SHORT).show();
								return;
							}
							error = new ErrorCodeBean();
							try{
								// A response that cannot be parsed leaves error null, and that is
								// reported as a failure.
								error = JsonUtil.getError(result);
							}catch (Exception e) {
								error = null;
							}
							if (error == null) {
								Toast.makeText(StarHostDetailActivity.this, R.string.attention_cencal_fail, Toast.LENGTH_SHORT).show();
							} else if (error.getError_code() == null) {
								Followed = false;
								guanzhu.setBackgroundResource(R.drawable.weibo_attention);
								Toast.makeText(StarHostDetailActivity.this, R.string.attention_cencal_success, Toast.LENGTH_SHORT).show();
							} else if (error.getError_code().equals("20506")) {
								Followed = false;
								guanzhu.setBackgroundResource(R.drawable.weibo_attention);
								Toast.makeText(StarHostDetailActivity.this, R.string.attention_cencal_success, Toast.LENGTH_SHORT).show();
								/** 通知服务器*/
								CommonDoBack.attentionWeibo(ApplicationHelper.getApplicationHelper().getCustomer().getUid());
							} else {
								Toast.makeText(StarHostDetailActivity.this, R.string.attention_cencal_fail, Toast.LENGTH_SHORT).show();
							}
						}
					});
				} else {//现在和新浪微博是未关注状态
					//关注微博
					List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
					postData.add(new BasicNameValuePair("access_token",ApplicationHelper.getApplicationHelper().getCustomer().getAccessToken()));
					postData.add(new BasicNameValuePair("uid", UID));
					SynDoHttpRequest.doPostInBackground(this, "https://api.weibo.com/2/friendships/create.json", postData, new DoHttpRequest.CallbackListener() {
						public void callBack(String result) {
							if (result == null) {
								Toast.makeText(StarHostDetailActivity.this, R.string.sina_server_error, Toast.LENGTH_SHORT).show();
								return;
							}
							error = new ErrorCodeBean();
							try{
								error = JsonUtil.getError(result);
							}catch (Exception e) {
								error = null;
							}
							if (error == null) {
								Toast.makeText(StarHostDetailActivity.this, R.string.attention_fail, Toast.LENGTH_SHORT).show();
							} else if (error.getError_code() == null) {
								Followed = true;
								guanzhu.setBackgroundResource(R.drawable.weibo_attentioned);
								Toast.makeText(StarHostDetailActivity.this, R.string.attention_success, Toast.LENGTH_SHORT).show();
								/** 加关注成功通知服务器*/
								CommonDoBack.attentionWeibo(ApplicationHelper.getApplicationHelper().getCustomer().getUid());
							} else if (error.getError_code().equals("20506")) {
								Followed = true;
								guanzhu.setBackgroundResource(R.drawable.weibo_attentioned);
								Toast.makeText(StarHostDetailActivity.this, R.string.attention_success, Toast.LENGTH_SHORT).show();
								/** 加关注成功通知服务器*/
								CommonDoBack.attentionWeibo(ApplicationHelper.getApplicationHelper().getCustomer().getUid());											
							} else {
								Toast.makeText(StarHostDetailActivity.this, R.string.attention_fail, Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			}
		}		
			else {
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
		}	
			break;
		case R.id.star_presenter_detail_weidongtai_Btn:
			/** 点击微动态按钮*/
			mPager.setCurrentItem(0);
			break;
		case R.id.star_presenter_detail_zhubofengcai_Btn:
			/** 点击风采按钮*/
			if (WEIBO_EXIST) {
				mPager.setCurrentItem(1);
			} else {
				mPager.setCurrentItem(0);
			}		
			break;
		case R.id.star_presenter_detail_zhubojieshao_Btn:
			/** 点击介绍按钮*/
			if (WEIBO_EXIST) {
				mPager.setCurrentItem(2);
			} else {
				mPager.setCurrentItem(1);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissed here so the dialog does not outlive the activity window if no callback has
		// cancelled it.
		progressDialog.dismiss();
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		// The position indexes list_obj directly, the same list that drives the adapter.
		String weiboID = list_obj.get(position).getWeiboID();
		intent.putExtra("weiboID", weiboID);
		intent.setClass(this, HostWeiboDetailActivity.class);
		startActivity(intent);
	}

	/**
	 * Left empty: auto refresh is disabled in findInit, and only onMore loads more data.
	 */
	public void onRefresh() {
		
	}

	public void onMore() {
		// Marks the next callback as a load-more so WeiboAccountListener also calls notifyDidMore.
		CHOICE_DATA = WHAT_DID_MORE;
		LoadDonttai();
	}
	
	/**
	 * 主播回调
	 */
	private class HostDetailBackListener implements DoHttpRequest.CallbackListener {

		/**
		 * Parses the XML reply into HostDetailBean items. Only the first item is used, to fill the
		 * header, the column buttons and the intro, and to choose between the gallery-only path
		 * and the follow check plus microblog load.
		 */
		public void callBack(String result) {
			hostDetailObj = new ArrayList<HostDetailBean>();
			XMLHeaderBean xmlHeaderBean = new XMLHeaderBean();
			hostDetailObj = (List<HostDetailBean>) ParseXMLTools.TNTResolveXML(xmlHeaderBean,
					HostDetailBean.class, result);
			
			// ParseXMLTools.resultSet is static and set by the parse call, so it is checked right
			// after the parse.
			if (ParseXMLTools.resultSet.equals("no_code")) {
				Toast.makeText(StarHostDetailActivity.this, R.string.connection_error,
						Toast.LENGTH_SHORT).show();
			}
			// A null result both opens ErrorActivity and, in the else branch below, shows a
			// server-error toast and finishes this screen.
			if (hostDetailObj == null) {
				startActivity(new Intent(StarHostDetailActivity.this,ErrorActivity.class));
			}

			if (hostDetailObj != null) {
				List<String> columns = hostDetailObj.get(0).getColum();
				DisplayMetrics metric = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metric);
				// Columns are read only when the first entry is non-empty; only the first three
				// fill buttons.
				if (columns.size() > 0 && columns.get(0) != null && !columns.get(0).equals("")) {
					for (int i = 0; i < columns.size(); i++) {
						// Indices below views.size(), that is 0 to 2, fill a button.
						// columnIDs is appended in the same order, so columnIDs.get(n) in onClick
						// belongs to button n+1.
						if (i < views.size()) {
							// Each entry needs at least four characters: the first three are the
							// ID, the fourth is skipped and the rest is the name. Example: "101
							// Morning" gives ID "101" and name "Morning".
							String columnId = columns.get(i).substring(0,3);
							String columnName = columns.get(i).substring(4,columns.get(i).length());
							columnIDs.add(columnId);
							Button button = (Button) views.get(i);
							ImageView imageView = (ImageView) ImgViews.get(i);
							button.setText(columnName);
							button.setVisibility(View.VISIBLE);
							imageView.setVisibility(View.VISIBLE);
						}						
					}					
				}
				imageviews = new ArrayList<String>();
				imageviews = hostDetailObj.get(0).getImage();
				titleName = hostDetailObj.get(0).getPresenterName();
				jieshao = hostDetailObj.get(0).getIntroduction();
				title.setText(titleName);
				presenter_jieshao_lay3.setText(jieshao);
				fensi = 0;
					
				if (hostDetailObj.get(0).getPresenterImage()!= null) {
					ApplicationHelper.imageLoader.displayImage("http://s.tvportal.example/"+hostDetailObj.get(0).getPresenterImage(), presenter_photo,
							Constants.DiOptionsTypeThree,
							Constants.animateFirstListener);
				}			
				weiboAccount = hostDetailObj.get(0).getWeiboAccount();								
				// A missing or empty count leaves fensi at 0, which takes the no-microblog path
				// below.
				if (hostDetailObj.get(0).getFollowersCount() != null && !hostDetailObj.get(0).getFollowersCount().equals("")) {
					fensi = Integer.parseInt(hostDetailObj.get(0).getFollowersCount());
				}
				String fense_Temp = "";
				// Counts above 10000 are shown in units of ten thousand with one decimal,
				// truncated. Example: 123456 → 123 → "12.3万". fensi keeps the reduced value, and
				// that value is never zero here.
				if(fensi>10000) {
					fensi = fensi / 1000;
					int i = fensi % 10;
					int j = fensi / 10;
					fense_Temp = j + "." + i + "万";
				} else {
					fense_Temp += String.valueOf(fensi);
				}
				// With no followers the microblog page, its tab and the follow button are removed.
				// The pager is rebuilt with two pages, and the gallery is loaded at once because
				// it is now the first page.
				if (fensi == 0) {
					presenter_fensi.setVisibility(View.INVISIBLE);
					presenter_fensishu.setVisibility(View.INVISIBLE);
					guanzhu.setVisibility(View.GONE);
					presenter_weidongtai_btn.setVisibility(View.GONE);
					mPullDownView.setVisibility(View.GONE);
					mListView.setVisibility(View.GONE);
					WEIBO_EXIST = false;
					presenter_zhubofengcai_btn.setTextColor(getResources().getColor(R.color.darkpurple));
					presenter_zhubofengcai_iv.setVisibility(View.VISIBLE);
					listViews.remove(0);
					/** 后边的都向前移动一位*/
					presenter_weidongtai_iv.setVisibility(View.GONE);
					mPager.setAdapter(new MyPagerAdapter(listViews));
					mPager.setCurrentItem(0);
					mPager.setOnPageChangeListener(new MyOnpageChangeListener()); 
					// This path never requests the microblog list, so the dialog is cancelled
					// here.
					progressDialog.cancel();					
					if (FIRST_LOAD) {
						FIRST_LOAD = false;
						LOAD_PHOTO();
					}				
				} else {
					// The weibo account doubles as the target uid for the follow-status check and
					// for the follow and unfollow requests.
					UID = hostDetailObj.get(0).getWeiboAccount();
					presenter_fensi.setText(fense_Temp);					
					// The follow status is checked only for a logged-in user who has a weibo
					// token.
					if (CommonDoBack.checkNowIsLogin() && ApplicationHelper.getApplicationHelper().getCustomer().getAccessToken() != null) {
						FollowURL ="https://api.weibo.com/2/friendships/show.json?access_token="
								+ ApplicationHelper.getApplicationHelper().getCustomer().getAccessToken()+"&&source_id="+
								ApplicationHelper.getApplicationHelper().getCustomer().getUid()+"&&target_id="+UID;
						try {
							// A blocking GET made from this callback; an exception is printed and
							// leaves Followed and the icon unchanged.
							String results = SynDoHttpRequest.doGet(FollowURL);
							Followed = JsonUtil.getFollowedBy(results);					
							if(Followed){
								guanzhu.setBackgroundResource(R.drawable.weibo_attentioned);									
							}else{
								guanzhu.setBackgroundResource(R.drawable.weibo_attention);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}					
					// Starts the first microblog page; on this path the progress dialog is
					// cancelled by WeiboAccountListener.
					LoadDonttai();
				}				
			} else {
				Toast.makeText(StarHostDetailActivity.this, R.string.server_error, Toast.LENGTH_SHORT)
						.show();
				finish();
			}
		}

	}
	
	/**
	 * 微动态回调
	 */
	private class WeiboAccountListener implements DoHttpRequest.CallbackListener {

		/**
		 * Parses one page of posts. If the last item's end flag is "true", that item is dropped
		 * and load-more is turned off for the rest of this screen's life. Whatever remains is
		 * appended to list_obj.
		 */
		public void callBack(String result) {
			list = new ArrayList<HostWeiboAccountBean>();
			XMLHeaderBean xmlHeaderBean = new XMLHeaderBean();
			list = (List<HostWeiboAccountBean>) ParseXMLTools.TNTResolveXML(xmlHeaderBean,HostWeiboAccountBean.class, result);

			if (ParseXMLTools.resultSet.equals("no_code")) {
				Toast.makeText(StarHostDetailActivity.this, R.string.connection_error,
						Toast.LENGTH_SHORT).show();
			}

			if (list != null) {
				if (list.size() >= 1
						&& list.get(list.size() - 1).getEnd().equals("true")) {
					list.remove(list.size() - 1);
					mPullDownView.enableAutoFetchMore(false, 1);
					mPullDownView.enableFetchMore(false);
				}
				progressDialog.cancel();
				// Both branches append the same way; only the load-more branch also calls
				// notifyDidMore so the pull view stops its loading state.
				switch (CHOICE_DATA) {
				case WHAT_DID_LOAD_DATA:
					list_obj.addAll(list);
					adapter.notifyDataSetChanged();
					break;
				case WHAT_DID_MORE:
					list_obj.addAll(list);
					adapter.notifyDataSetChanged();
					mPullDownView.notifyDidMore();
					break;
				}
			} else {
				Toast.makeText(StarHostDetailActivity.this, R.string.server_error, Toast.LENGTH_SHORT)
						.show();
				finish();
			}
		}

	}
	
	/**
	 * LISTVIEW的适配器
	 */
	class StarHostDetailAdapter extends BaseAdapter {
		/**
		 * All rows read list_obj from the enclosing activity, so the adapter holds no data of its
		 * own.
		 */
		private LayoutInflater mInflater;

		public StarHostDetailAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return list_obj.size();
		}

		public Object getItem(int position) {
			return list_obj.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View retval;
			ViewHolder viewHolder;
			HostWeiboAccountBean obj = list_obj.get(position);
			// A view is reused only when its id equals the recommend_item layout id; otherwise a
			// fresh row is inflated and a new holder is attached as its tag.
			if(convertView != null && convertView.getId() == R.layout.recommend_item){
				retval = convertView;
				viewHolder = (ViewHolder) retval.getTag();
			}else{	
				retval = mInflater.inflate(R.layout.star_presenter_detail_item, parent, false);
				viewHolder = new ViewHolder();				
				viewHolder.presenter_name = (TextView) retval.findViewById(R.id.weibo_presenter_name);
				viewHolder.creatTime = (TextView) retval.findViewById(R.id.weibo_createdTime);
				viewHolder.content = (TextView) retval.findViewById(R.id.weibo_content);
				viewHolder.pic = (ImageView) retval.findViewById(R.id.weibo_pic);
				viewHolder.comefrom = (TextView) retval.findViewById(R.id.weibo_comefrom);
				retval.setTag(viewHolder);					
			}
			
			// Every row shows the presenter's name from the detail reply, not a field of the post.
			viewHolder.presenter_name.setText(titleName);
			viewHolder.creatTime.setText(obj.getCreatedTime());
			viewHolder.content.setText(obj.getWeiboText());
			viewHolder.comefrom.setText(getText(R.string.come_from)+obj.getSource());
			// The thumbnail field holds the literal string "null" when a post has no picture, and
			// then the picture view is hidden.
			if (!obj.getThumbnailPic().equals("null")) {
				viewHolder.pic.setTag(obj.getThumbnailPic());
				ApplicationHelper.imageLoader.displayImage(obj.getThumbnailPic(),
						viewHolder.pic, Constants.DiOptionsTypeOne,
						Constants.animateFirstListener);
			} else {				
				viewHolder.pic.setVisibility(View.GONE);
			}
			return retval;
		}
	}

	class ViewHolder {
		TextView presenter_name;
		TextView creatTime;
		TextView content;
		ImageView pic;
		TextView comefrom;
	}
	
	public class MyOnpageChangeListener implements ViewPager.OnPageChangeListener {
		
		public void onPageScrollStateChanged(int arg0) {
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * Highlights the tab of the selected page and dims the tab of the page left, which is read
		 * from currIndex before it is overwritten at the end. Cases 0 and 1 mean different tabs
		 * depending on WEIBO_EXIST, since page 0 is removed when there is no microblog. Every path
		 * that reaches the gallery first calls LOAD_PHOTO once through FIRST_LOAD.
		 */
		public void onPageSelected(int arg0) {
			switch (arg0) {
			case 0:
				if(WEIBO_EXIST){
					if (currIndex == 1) {
						/** 点击了微动态*/
						presenter_weidongtai_btn.setTextColor(getResources().getColor(R.color.darkpurple));
						presenter_weidongtai_iv.setVisibility(View.VISIBLE);
						
						presenter_zhubofengcai_btn.setTextColor(getResources().getColor(R.color.lightpurple));
						presenter_zhubofengcai_iv.setVisibility(View.INVISIBLE);
					} else if (currIndex == 2) {
						/** 点击了微动态*/
						presenter_weidongtai_btn.setTextColor(getResources().getColor(R.color.darkpurple));
						presenter_weidongtai_iv.setVisibility(View.VISIBLE);
						
						presenter_zhubojieshao_btn.setTextColor(getResources().getColor(R.color.lightpurple));
						presenter_zhubojieshao_iv.setVisibility(View.INVISIBLE);				
					}
				}else{
					// Without the microblog page, page 0 is the gallery, so coming from page 1
					// (the intro) relights the gallery tab.
					if (currIndex == 1) {
						/** 点击了风采*/
						if (FIRST_LOAD) {
							FIRST_LOAD = false;
							LOAD_PHOTO();
						}
						presenter_zhubojieshao_btn.setTextColor(getResources().getColor(R.color.lightpurple));
						presenter_zhubojieshao_iv.setVisibility(View.INVISIBLE);		
						
						presenter_zhubofengcai_btn.setTextColor(getResources().getColor(R.color.darkpurple));
						presenter_zhubofengcai_iv.setVisibility(View.VISIBLE);
					} 
				}
				break;
			case 1:
				if(WEIBO_EXIST){
					if (currIndex == 0) {
						/** 点击了风采*/
						if (FIRST_LOAD) {
							FIRST_LOAD = false;
							LOAD_PHOTO();
						}
						presenter_weidongtai_btn.setTextColor(getResources().getColor(R.color.lightpurple));
						presenter_weidongtai_iv.setVisibility(View.INVISIBLE);
						
						presenter_zhubofengcai_btn.setTextColor(getResources().getColor(R.color.darkpurple));
						presenter_zhubofengcai_iv.setVisibility(View.VISIBLE);
					} else if (currIndex == 2) {
						/** 点击了风采*/
						if (FIRST_LOAD) {
							FIRST_LOAD = false;
							LOAD_PHOTO();
						}
						presenter_zhubofengcai_btn.setTextColor(getResources().getColor(R.color.darkpurple));
						presenter_zhubofengcai_iv.setVisibility(View.VISIBLE);
						
						presenter_zhubojieshao_btn.setTextColor(getResources().getColor(R.color.lightpurple));
						presenter_zhubojieshao_iv.setVisibility(View.INVISIBLE);				
					}
				}else{
					// Without the microblog page, page 1 is the intro, so coming from page 0 (the
					// gallery) dims the gallery tab.
					if (currIndex == 0) {
						/** 点击了介绍*/
						if (FIRST_LOAD) {
							FIRST_LOAD = false;
							LOAD_PHOTO();
						}
						
						presenter_zhubofengcai_btn.setTextColor(getResources().getColor(R.color.lightpurple));
						presenter_zhubofengcai_iv.setVisibility(View.INVISIBLE);
						
						presenter_zhubojieshao_btn.setTextColor(getResources().getColor(R.color.darkpurple));
						presenter_zhubojieshao_iv.setVisibility(View.VISIBLE);					
					} 
				}
				break;
			case 2:
				// Page 2 exists only when the microblog page is kept, so this case always means
				// the intro.
				if (currIndex == 0) {
					/** 点击了介绍*/
					presenter_weidongtai_btn.setTextColor(getResources().getColor(R.color.lightpurple));
					presenter_weidongtai_iv.setVisibility(View.INVISIBLE);
					
					presenter_zhubojieshao_btn.setTextColor(getResources().getColor(R.color.darkpurple));
					presenter_zhubojieshao_iv.setVisibility(View.VISIBLE);				
				}else if (currIndex == 1) {
					/** 点击了介绍*/
					presenter_zhubofengcai_btn.setTextColor(getResources().getColor(R.color.lightpurple));
					presenter_zhubofengcai_iv.setVisibility(View.INVISIBLE);
					
					presenter_zhubojieshao_btn.setTextColor(getResources().getColor(R.color.darkpurple));
					presenter_zhubojieshao_iv.setVisibility(View.VISIBLE);				
				} 
				break;
			default:
				break;
			}
			// Stored after the switch so the next selection can tell which tab to dim.
			currIndex = arg0;
		}
	
	}

}
