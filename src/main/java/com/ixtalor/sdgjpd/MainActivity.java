/*
 * Serves as the app's home screen: it sizes and wires the tiles, then starts background POST
 * requests through ThreadPoolUtils whose callbacks store results in fields, preferences or the
 * shared ApplicationHelper customer and fill views. Ads and install data come from the MainObjBean
 * passed in the launching intent, while announcements, update counts, the live schedule, bind info
 * and auto-login come from the server. The ad banner advances through a worker thread that posts
 * page numbers to viewHandler every two seconds, and announcements rotate through a Timer and
 * announHandler every three seconds. Ad targets and push strings share the same routing through
 * checkJumpType and getJumpIDByURL. onDestroy ends the banner loop, cancels the announcement Timer
 * and unregisters the network receiver.
 */
package com.ixtalor.sdgjpd;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtalor.sdgjpd.adapter.VerticalAdapter;
import com.ixtalor.sdgjpd.pojo.AdsBean;
import com.ixtalor.sdgjpd.pojo.AnnouncementBean;
import com.ixtalor.sdgjpd.pojo.Customer;
import com.ixtalor.sdgjpd.pojo.InstallationBean;
import com.ixtalor.sdgjpd.pojo.LiveVideoData;
import com.ixtalor.sdgjpd.pojo.MainObjBean;
import com.ixtalor.sdgjpd.pojo.UpdateCountBean;
import com.ixtalor.sdgjpd.pojo.XMLHeaderBean;
import com.ixtalor.sdgjpd.utils.AdvAdapter;
import com.ixtalor.sdgjpd.utils.ApplicationHelper;
import com.ixtalor.sdgjpd.utils.CheckSynchronizationImg;
import com.ixtalor.sdgjpd.utils.CommonDoBack;
import com.ixtalor.sdgjpd.utils.Constants;
import com.ixtalor.sdgjpd.utils.DoHttpRequest;
import com.ixtalor.sdgjpd.utils.DownLoadingUrl;
import com.ixtalor.sdgjpd.utils.GetPushService;
import com.ixtalor.sdgjpd.utils.NetStateRecevier;
import com.ixtalor.sdgjpd.utils.ParseXMLTools;
import com.ixtalor.sdgjpd.utils.ThreadPoolUtils;
import com.ixtalor.sdgjpd.utils.VerticalViewPager;
import com.ixtalor.sdsjt.player.videoPlayer.VideoPlayActivity;
import com.ixtalor.sdsjt.player.videoPlayer.VideoVitamioPlayerActivity;

import io.vov.vitamio.LibsChecker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.message.BasicNameValuePair;

public class MainActivity extends Activity implements OnClickListener{

	/**
	 * Rebuilt on each click and read later by the animation listener, so the activity started when
	 * the zoom ends is whatever class the switch set for that click.
	 */
	private Intent jumpIntent;
	
	private RelativeLayout liveVideoRelativeLayout,
						   recommendRelativeLayout,
						   videoRelativeLayout,
						   microRelativeLayout,
						   hostRelativeLayout;
	
	private ImageView moreImageButton;
	
	/**
	 * Goes from 0 to 1 at most once, on the first connectivity broadcast that reports an available
	 * network; later broadcasts leave it at 1.
	 */
	private int nettime = 0;
	
	//双击退出即返回系统主界面
	private boolean isExit = false;
	private TextView playingtv;
	private TextView nextplaytv;
	
	
	private static String Tag = "MainHomeActivity";

	//直播地址
	private String liveUrl;
	private List<Customer> customerList;
	private List<UpdateCountBean> list;
	private AnnouncementBean newAnnounBean;
	//判断是否有订闾
	private String isOrder;
	/**
	 * Static handle to the most recent instance, assigned only after layout, app setup and the
	 * push service start have all run.
	 */
	public static MainActivity sdgjMainInstance = null;
	private BroadcastReceiver receiver;

	/**
	 * Read by startAddAndroidWork and startDoAdsWork during onCreate, so the launching intent must
	 * carry a "mObje" extra.
	 */
	private MainObjBean mObje;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.main_home);
		// Constants.version is compared with API 10; only newer platforms run the extra network
		// setup before any request is issued.
		if (Constants.version > Build.VERSION_CODES.GINGERBREAD_MR1) {
			CommonDoBack.solveHighSDKNetworkWork();
		}
	
		isOrder = this.getIntent().getStringExtra("order");
		mObje = (MainObjBean) getIntent().getSerializableExtra("mObje");
		// initLayout must run first because the live-schedule callback started from
		// initApplication writes into playingtv and nextplaytv, which only initLayout assigns.
		initLayout();
		initApplication();
		startPushService();
		sdgjMainInstance = this;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Exceptions from the count refresh are dropped so that the auto-login check below still
		// runs; on first launch the refresh also runs once from initApplication.
		try {
			aboutUpadteCounts();
		} catch (Exception e) {
		}
		//自动登录检测
		String CustomerID = ApplicationHelper.getApplicationHelper().getCustomer().getCustomerID();
		// A null customer ID in the shared helper means no login has succeeded yet, so stored
		// credentials are tried again on each resume until one does.
		if (CustomerID == null) {
			autoLoginCheck();
		}
	}
	
	/**
	 * 自动登录捡测方法
	 */
	private void autoLoginCheck() {
		// Stored credentials are used only when username and password are both non-empty and the
		// user has not logged out; otherwise no request is sent.
		SharedPreferences sharedPreferences = getSharedPreferences("CustomerLoginInfo", Context.MODE_PRIVATE);
		String username = sharedPreferences.getString("username", ""); 
		String password = sharedPreferences.getString("password", "");
		boolean isloginout = sharedPreferences.getBoolean("isloginout", false);
		
		if (username.length() == 0 || password.length() == 0 || isloginout) {
			return;
		}
		
		//登录
		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		postData.add(new BasicNameValuePair("cls", "Customer"));
		postData.add(new BasicNameValuePair("method", "login"));
		postData.add(new BasicNameValuePair("customer", username));
		postData.add(new BasicNameValuePair("password", password));
		
		// The login runs on the pool; AutoLoginCallBackListener parses the reply and, on code 100,
		// fills the shared customer.
		DoHttpRequest loginRequest = new DoHttpRequest(DoHttpRequest.POST, "http://api.tvportal.example/ajax/DealRequest.do", postData, new AutoLoginCallBackListener());
		ThreadPoolUtils.execute(loginRequest);
	}
	
	 
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// No request code is handled here; every result falls through to default.
		switch (requestCode) {
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		jumpIntent = new Intent();
		// The zoom animation delays navigation: startActivity is called from onAnimationEnd, so
		// only tiles that start the animation navigate through it.
		final Animation animation = AnimationUtils.loadAnimation(this, R.anim.zoom_in);
		animation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				startActivity(jumpIntent);
			}
		});
		switch (v.getId()) {
		// 点击设置按钮跳转到个人设置页面
		case R.id.main_home_settings_button:
			// The settings button launches at once and starts no animation, so the listener never
			// fires for it.
			jumpIntent.setClass(this, PersonalSettingActivity.class);
			startActivity(jumpIntent);
			break;
		case R.id.main_home_live_video_relatvielayout:
			// No network sends the user to ErrorActivity; the same "mediaInfo" bundle is still
			// attached.
			if (!NetStateRecevier.netCanUse) {
				jumpIntent.setClass(this, ErrorActivity.class);
			} else if (Constants.version <= Build.VERSION_CODES.GINGERBREAD_MR1) {
				if (!LibsChecker.checkVitamioLibs(this))
					return;
				jumpIntent.setClass(this, VideoVitamioPlayerActivity.class);
			} else {
				jumpIntent.setClass(this, VideoPlayActivity.class);
			}
			Bundle bundle = new Bundle();
			bundle.putString("meidatype", "liveVideo");
			jumpIntent.putExtra("mediaInfo", bundle);
			liveVideoRelativeLayout.startAnimation(animation);
			break;
		case R.id.main_home_recommend_relatvielayout:
			jumpIntent.setClass(this, RecommendActivity.class);
			recommendRelativeLayout.startAnimation(animation);
			break;
		case R.id.main_home_hosts_relatvielayout:
			jumpIntent.setClass(this, StarHostsActivity.class);
			hostRelativeLayout.startAnimation(animation);
			break;
		case R.id.main_home_video_relatvielayout:
			jumpIntent.setClass(this, ChoiceColumnActivity.class);
			videoRelativeLayout.startAnimation(animation);
			break;
		case R.id.main_home_micro_relatvielayout:
			jumpIntent.setClass(this, MicroprocessorActivity.class);
			microRelativeLayout.startAnimation(animation);
			break;
		default:
			break;
		}

	}
	/** 2次点击后退出程序处理部分 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
				exitBy2Click(); // 调用双击退出函数
			}
		return false;

	}
	/**视图加载*/
	private void initLayout(){
		// Tile sizes follow screen width, e.g. a 720-pixel width gives four 102×102 icons (720/7),
		// a 90×90 live icon (720/8) and a 720×338 ad strip (720*286/608, truncated).
		DisplayMetrics metric = new DisplayMetrics(); 
        getWindowManager().getDefaultDisplay().getMetrics(metric); 
        int width = metric.widthPixels; 
        ImageView ivzb=(ImageView) this.findViewById(R.id.ivzhibo);
        ImageView ivrmtj=(ImageView)this.findViewById(R.id.ivrmtj);
        ImageView ivxzb=(ImageView)this.findViewById(R.id.ivxzb);
        ImageView ivlmdb=(ImageView)this.findViewById(R.id.ivlmdb);
        ImageView ivwdt=(ImageView)this.findViewById(R.id.ivwdt);
	        android.widget.RelativeLayout.LayoutParams params1 = new android.widget.RelativeLayout.LayoutParams(width/7, width/7);
	        params1.addRule(RelativeLayout.CENTER_IN_PARENT);
	        ivrmtj.setLayoutParams(params1);
	        ivxzb.setLayoutParams(params1);
	        ivlmdb.setLayoutParams(params1);
	        ivwdt.setLayoutParams(params1);
	        
	        android.widget.RelativeLayout.LayoutParams paramszb = new android.widget.RelativeLayout.LayoutParams(width/8, width/8);
	        ivzb.setLayoutParams(paramszb);
	        LinearLayout adll=(LinearLayout)this.findViewById(R.id.adll);
	        adll.setLayoutParams(new LinearLayout.LayoutParams(metric.widthPixels, metric.widthPixels*286/608));
		// Registered here and unregistered in onDestroy; the two calls must stay paired across the
		// activity's lifetime.
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);   
		filter.setPriority(1000);
		receiver = new NetworkRecever();  
		registerReceiver(receiver, filter);
		playingtv = (TextView) this.findViewById(R.id.main_home_live_video_nowplay);
		nextplaytv = (TextView) this.findViewById(R.id.main_home_live_video_nextplay);
		
		liveVideoRelativeLayout = (RelativeLayout)this.findViewById(R.id.main_home_live_video_relatvielayout);
		recommendRelativeLayout = (RelativeLayout)this.findViewById(R.id.main_home_recommend_relatvielayout);
		hostRelativeLayout = (RelativeLayout)this.findViewById(R.id.main_home_hosts_relatvielayout);
		videoRelativeLayout = (RelativeLayout)this.findViewById(R.id.main_home_video_relatvielayout);
		microRelativeLayout = (RelativeLayout)this.findViewById(R.id.main_home_micro_relatvielayout);
		moreImageButton = (ImageView)this.findViewById(R.id.main_home_settings_button);
		
		liveVideoRelativeLayout.setOnClickListener(this);
		recommendRelativeLayout.setOnClickListener(this);
		videoRelativeLayout.setOnClickListener(this);
		hostRelativeLayout.setOnClickListener(this);
		moreImageButton.setOnClickListener(this);
		microRelativeLayout.setOnClickListener(this);
		
		// Screen size is stored in the shared helper for other screens to read, using the older
		// Display getters.
		ApplicationHelper.getApplicationHelper().setScreenWidth(getWindowManager().getDefaultDisplay().getWidth());
		ApplicationHelper.getApplicationHelper().setScreenHeight(getWindowManager().getDefaultDisplay().getHeight());
		TextView looklivetv=(TextView) this.findViewById(R.id.looklivetv);
		TextView maintv01=(TextView) this.findViewById(R.id.maintv01);
		TextView maintv02=(TextView) this.findViewById(R.id.maintv02);
		TextView maintv03=(TextView) this.findViewById(R.id.maintv03);
		TextView maintv04=(TextView) this.findViewById(R.id.maintv04);
		// Screens shorter than 800 pixels get smaller text sizes, given in scaled units as
		// setTextSize(float) expects.
		if(metric.heightPixels<800){
		 	playingtv.setTextSize(14);
		   	nextplaytv.setTextSize(12);
		   	looklivetv.setTextSize(18);
		   	maintv01.setTextSize(12);
		   	maintv02.setTextSize(12);
		   	maintv03.setTextSize(12);
		   	maintv04.setTextSize(12);
		}
	}
	/**程序初始化内容*/
	private void initApplication(){
		//安装进行检测函数
		startAddAndroidWork();
		Intent intent = getIntent();
		// The launching intent must carry an "autologin" extra, since equals is called on it
		// directly; only the value "true" requests bind info.
		if(intent.getStringExtra("autologin").equals("true")){
			mainGetCustomerQueryBindInfor();
		}
		// A non-empty push string is routed right away, before the remaining home-screen requests
		// are sent.
		if(intent.getStringExtra("pushInfor")!=null && intent.getStringExtra("pushInfor").length()>0) {
			dealPushJump(intent.getStringExtra("pushInfor"));
		}
		//大屏广告请求方法
		startDoAdsWork();
		//节目更数
		aboutUpadteCounts();
		//公告栏内容处理
		startDoAnnounWork();
		//直播节目单数据
		getLiveList();
		//强制获取表情
		CommonDoBack.getSinaFace();
	}
	
	/**节目更数显示相关*/
	public void aboutUpadteCounts(){
		// The cache in "update_info" is keyed by day: a stored date that differs from getTime
		// clears it and requests fresh counts, while a match reuses the cached numbers.
		SharedPreferences updatecount = getSharedPreferences("update_info", Context.MODE_PRIVATE);
		try {
			String date = updatecount.getString("date", "");
			if(!date.equals(getTime())){
				// clear and the new date are committed by two separate editors in sequence, so the
				// date written second survives the clear.
				updatecount.edit().clear().commit();
				updatecount.edit().putString("date", getTime()).commit();
				startRequestUpdateCount();
			}else {
				setNumbers();
			}
		} catch (Exception e) {
			// If reading the stored date throws, for example because the value is not a String,
			// the date is rewritten and counts are requested again.
			updatecount.edit().putString("date", getTime()).commit();
			startRequestUpdateCount();
		}
	}
	/**大屏广告*/
	private List<AdsBean> adsLists;
	//广告轮播
	private ViewPager advPager = null;  
	/** 底部小圆点图片*/
	private ImageView[] imageViews = null;
	private void startDoAdsWork(){
	    // The banner is set up only for a non-empty list whose first entry is non-null; otherwise
	    // the placeholder image stays in place.
	    if(mObje.getAdsLists()!=null && mObje.getAdsLists().size()!=0 && mObje.getAdsLists().get(0)!=null){
	    	advPager = (ViewPager)findViewById(R.id.adv_pager);
	    	LinearLayout pointLinear = (LinearLayout)findViewById(R.id.gallery_point_linear);
        	ImageView noImageView = (ImageView)findViewById(R.id.no_ads_image_view);
        	noImageView.setVisibility(View.GONE);
        	advPager.setVisibility(View.VISIBLE);
        	pointLinear.setVisibility(View.VISIBLE);
        	List<View> advPics = new ArrayList<View>();
            ImageView imageView;//滑动的图片集合
            adsLists = mObje.getAdsLists();
            for (int i = 0; i < adsLists.size(); i++) {
            	  imageView = new ImageView(this);
            	  imageView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.FILL_PARENT));
            	  imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            	  imageView.setOnClickListener(new AdsJumpTo(i));
     	          advPics.add(imageView);		
    		      // Each image URL is the fixed image host prefix followed by the bean's relative
    		      // path.
    		      ApplicationHelper.imageLoader.displayImage("http://img.tvportal.example/"+adsLists.get(i).getAdveUrl(), imageView,Constants.DiOptionsTypeFour, Constants.animateFirstListener);
     	    }
            imageViews = new ImageView[advPics.size()];
            //小圆点代码块
            for (int i = 0; i < adsLists.size(); i++) {
           	  ImageView pointView=new ImageView(this);  
           	  pointView.setLayoutParams(new ViewGroup.LayoutParams(15, 15));
		      pointView.setPadding(5, 5, 5, 5);
              imageViews[i] = pointView;
		      if (i == 0) {
		    	 //默认获取第一张背景图片
			     pointView.setBackgroundResource(R.drawable.feature_point_cur);
			  }else {
				 pointView.setBackgroundResource(R.drawable.feature_point);
			  }
			  pointLinear.addView(pointView);
			}
           advPager.setAdapter(new AdvAdapter(advPics));
           advPager.setOnPageChangeListener(new GuidePageChangeListener());
           //触摸时暂停自动滚动，松开后继续
           advPager.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent motionEvent) {
					switch (motionEvent.getAction()) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_MOVE:
						isContinue = false;
						break;
					case MotionEvent.ACTION_UP:
						 // 开始图片滚动
						isContinue = true;
						break;
					default:
						isContinue = true;
						break;
					}
					return false;
				}
			});
            //只有一张图时禁止滑动，否则自动滚动
    	    if(imageViews.length==1){
    	       advPager.setCurrentItem(0);
    	       advPager.setOnTouchListener(new View.OnTouchListener() {
    			 @Override
    			 public boolean onTouch(View view, MotionEvent motionEvent) {
    				return true;
    			}
    	       });
    		}else{
    		  /*
    		   * 100*imageviews.length是为了循环滚动
    		   * */
    		  advPager.setCurrentItem(adsLists.size()*100);
    		  new Thread(new Runnable() {
    				@Override
    				public void run() {
    					// The loop runs until onDestroy sets isDestroyedMain; while isContinue
    					// holds it posts adPage to the UI handler, then advances it and waits two
    					// seconds.
    					while (!isDestroyedMain) {
    		                // 当进程和用户交互时，停止图片循环，
    						if (isContinue) {
    							// 发送消息给handler
    							viewHandler.sendEmptyMessage(adPage.get());
    							// 每隔2s循环时一次
    							nextAdPage();
    						}
    					}
    				}
    	    	}).start();
    		}
	    }
	}
	/**
	 * 请求节目更数
	 * */
	private void startRequestUpdateCount(){
		// Asks the server for per-column update counts for this channel;
		// RequestUpdateCountCallBackListener stores them.
		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		postData.add(new BasicNameValuePair("cls", "Column"));
		postData.add(new BasicNameValuePair("method", "updateCounts"));
		postData.add(new BasicNameValuePair("channelName", "sdgjpd"));
		postData.add(new BasicNameValuePair("is_plus_pv", "false"));
		DoHttpRequest updateCountRequest = new DoHttpRequest(DoHttpRequest.POST, "http://api.tvportal.example/ajax/DealRequest.do", postData, new RequestUpdateCountCallBackListener());
		ThreadPoolUtils.execute(updateCountRequest);
	}
	/**
	 * 节目更数处理callback
	 * */
	private class RequestUpdateCountCallBackListener implements DoHttpRequest.CallbackListener{

		@Override
		public void callBack(String result) {
			list = new LinkedList<UpdateCountBean>();
			XMLHeaderBean xmlHeaderBean = new XMLHeaderBean();
			list = (List<UpdateCountBean>) ParseXMLTools.TNTResolveXML(xmlHeaderBean,UpdateCountBean.class, result);
			// resultSet is static parser state left by the TNTResolveXML call above; "no_code"
			// makes a timeout toast appear, but processing continues.
			if (ParseXMLTools.resultSet.equals("no_code")) {
				Toast.makeText(MainActivity.this,"服务器连接超时，请稍后再试", Toast.LENGTH_SHORT).show();
			}
			// An empty list passes this check, so code 100 with no entries stores zeros and both
			// badges are hidden.
			if (list == null || (list.size() > 0 && list.get(0) == null))
				return;
			String resultCode = xmlHeaderBean.getCode();
			try {
				if(resultCode != null){
					if (Integer.parseInt(resultCode) == 100 ) {
						SharedPreferences updatecount = getSharedPreferences("update_info", Context.MODE_PRIVATE);
						result = result.replaceAll("　", "");
						// Each preference write is committed separately; the per-column entries
						// use the column ID as key and the count string as value.
						updatecount.edit().putInt("lanmunumber",list.size()).commit();
						updatecount.edit().putInt("allcount",getAllCounts(list)).commit();
						for (UpdateCountBean updateCount : list) {
							updatecount.edit().putString(updateCount.getColumnID(),updateCount.getUpdateCounts()).commit();
						}
						setNumbers();
					}
				}
			} catch (Exception e) {
			}
		}
	}
	/**
	 * Next banner page, written by the worker loop and by onPageSelected, so an atomic is used for
	 * the shared value.
	 */
	private AtomicInteger adPage = new AtomicInteger(0);
	private boolean isContinue = true;
	// 界面销毁后轮播线程结束
	private volatile boolean isDestroyedMain = false;
	/**
	 * Advances the page first and then sleeps two seconds; an interrupt cuts the wait short and is
	 * ignored.
	 */
	private void nextAdPage(){
		adPage.incrementAndGet();
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
		}
	}
	/**
	 * Created with the activity on the main thread, so setCurrentItem runs there with msg.what as
	 * the page index.
	 */
	private final Handler viewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			advPager.setCurrentItem(msg.what);
			super.handleMessage(msg);
		}
	};
	//设置节目更数的小图标
	public void setNumbers(){
		SharedPreferences updatecount = getSharedPreferences("update_info", Context.MODE_PRIVATE);
		int lanmunumber = updatecount.getInt("lanmunumber", 0);
		int allcount = updatecount.getInt("allcount", 0);
		RelativeLayout rl  = (RelativeLayout) this.findViewById(R.id.vedionumberrl);
		ImageView iv = (ImageView) this.findViewById(R.id.vedionumberiv);
		TextView tv = (TextView) this.findViewById(R.id.vedionumbertv);
		setNumbers(rl,iv,tv,lanmunumber);
		RelativeLayout recommendrl  = (RelativeLayout) this.findViewById(R.id.recommendrl);
		ImageView recommendiv = (ImageView) this.findViewById(R.id.recommendiv);
		TextView  recommendtv = (TextView) this.findViewById(R.id.recommendtv);
		setNumbers(recommendrl,recommendiv,recommendtv,allcount);
	}
	//获取时间，格式为 年+"年"+月(从0开始)+"月"+日
	public String getTime(){
		Time time = new Time("GMT+8");
		time.setToNow(); //取得系统时间。
		int year = time.year;
		int month = time.month;
		int day = time.monthDay;
		String timeStr = year+"年"+month+"月"+day;
		return timeStr;
	}
	//设置控件图标
	public void setNumbers(RelativeLayout rl,ImageView iv,TextView tv,int counts){
		// Zero or negative hides the badge, but only when the layout exists; 1 to 99 shows the
		// number, e.g. 42 shows "42", while 100 or more, e.g. 150, blanks the text and swaps in
		// the sanjiaomuch image.
		if(counts <=0){
			if(rl!=null){
				rl.setVisibility(View.INVISIBLE);
				tv.setVisibility(View.INVISIBLE);
				iv.setVisibility(View.INVISIBLE);
				tv.setText("");
			}
		}else{
			rl.setVisibility(View.VISIBLE);
			tv.setVisibility(View.VISIBLE);
			iv.setVisibility(View.VISIBLE);
			if(counts< 100){
				tv.setText(counts+"");
			}else{
				tv.setText("");
				iv.setImageResource(R.drawable.sanjiaomuch);
			}
		}
	}
	//获取选中的节目更数总数
	public int getAllCounts(List<UpdateCountBean> list){
		int all = 0;
		try {
			for (UpdateCountBean updateCount : list) {
				all+=Integer.parseInt(updateCount.getUpdateCounts());
			}
			return all;
		} catch (Exception e) {
			return all;
		}
	}
	/**
	 * 处理跳转
	 */
	private int checkJumpType(String url){
		// The first match wins, and "WeiboList" is tested before "Weibo" because any string
		// holding "WeiboList" also holds "Weibo"; 0 means no known target.
		if(url.contains("Announcement")){
			return 1;
		}else if(url.contains("Host")){
			return 2;
		}else if(url.contains("Column")){
			return 3;
		}else if(url.contains("WeiboList")){
			return 5;
		}else if(url.contains("Weibo")){
			return 4;
		}
		return 0;
	}
	/**
	 * 截取参数的方法 
	 */
	private String getJumpIDByURL(String type,String url){
		Pattern pa =Pattern.compile(type+"=(.*?)"+"END");
		Matcher ma = pa.matcher(url);
		String ID = null;
		while(ma.find()){// 取最后一次匹配的结果
		    ID = ma.group(1);
		}
		return ID;
	}
	
	/**
	 *  DO SOMETHING ABOUT ANNOUNCEMENT
	 * */
	private void startDoAnnounWork(){
		// Requests the latest announcements; AnnounCallBackListener builds the vertical pager from
		// the reply.
		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		postData.add(new BasicNameValuePair("cls", "Announcement_queryNewAnnouncementList"));
		postData.add(new BasicNameValuePair("type", "announcement"));
		DoHttpRequest announRequest = new DoHttpRequest(DoHttpRequest.POST,"http://api.tvportal.example/ajax/DealRequest.do", postData, new AnnounCallBackListener());
		ThreadPoolUtils.execute(announRequest);
	}

	private List<View> pageViews;
	private VerticalViewPager viewPager = null;// 定义VerticalViewPager对象
	/**
	 * Created at most once by the announcement callback and cancelled by the close icon or
	 * onDestroy.
	 */
	private Timer mTimer;
	private myTimerTask timerTask = null;
	/**
	 * Running announcement counter; myTimerTask reduces it modulo the page count before use.
	 */
	private AtomicInteger announWhat = new AtomicInteger(0);
	/**
	 * "fail" marks a failed request; platformRecordId is stored before the code check, so it is
	 * saved even when the code is not 100. A missing key makes toString throw, which the catch
	 * logs.
	 */
	class AnnounCallBackListener implements DoHttpRequest.CallbackListener{
		@Override
		public void callBack(String result) {
			if(result.equals("fail"))return ;
			CommonDoBack.print(Log.VERBOSE, Tag, result);
			try {
				String resultCode = ParseXMLTools.getResultCode(result).get("code").toString();
				String platformRecordId = ParseXMLTools.getResultCode(result).get("platformRecordId").toString();
				ApplicationHelper.getApplicationHelper().setPlatformRecordId(platformRecordId);
				if (resultCode == null || Integer.parseInt(resultCode) != 100) {
					return;
				}
				List<AnnouncementBean> announsList= ParseXMLTools.getAnnounLists(result);
				//ANNOUNCEMENT
				if(announsList.size()<=0)return;
				final FrameLayout announLayout =  (FrameLayout)findViewById(R.id.main_home_announcement_layout);
				announLayout.setVisibility(View.VISIBLE);
				pageViews = new ArrayList<View>();
				View announTemp;
				LayoutInflater inflater = getLayoutInflater();
			    viewPager = (VerticalViewPager)findViewById(R.id.annnoun_viewpager);
				for (int i = 0; i < announsList.size(); i++) {
					announTemp = inflater.inflate(R.layout.annnouncement_layout, null);
					// The field is overwritten on each pass and ends up holding the last
					// announcement; each page's listener uses its own captured ID instead.
					newAnnounBean = announsList.get(i);
					final String jumpAnnouncementID = newAnnounBean.getAnnouncementID();
					TextView announText = (TextView) announTemp.findViewById(R.id.main_home_announcement_text);
					announText.setText(newAnnounBean.getTitle());
					ImageView closeAnnoun = (ImageView) announTemp.findViewById(R.id.main_home_announcement_right);
					announText.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// An announcement without an ID hides the bar on tap instead of
							// opening the web view.
							if (jumpAnnouncementID != null) {
								Intent intent = new Intent(MainActivity.this,CommonWebViewActivity.class);
								intent.putExtra("fromPage", "Announcement");
								intent.putExtra("annouonID", jumpAnnouncementID);
								startActivity(intent);
							}else {
								announLayout.setVisibility(View.GONE);
							}
						}
					});
					closeAnnoun.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Closing stops rotation for good, because mTimer is not nulled and so
							// no new Timer is created later.
							if(mTimer!=null)
								mTimer.cancel();
							announLayout.setVisibility(View.GONE);
						}
					});
			        pageViews.add(announTemp);
				}
				VerticalAdapter announAdapter = new VerticalAdapter(pageViews);
				viewPager.setAdapter(announAdapter);
				viewPager.setCurrentItem(announWhat.get());
				// The Timer starts with no delay and fires every three seconds.
				if (mTimer == null) {  
	                mTimer = new Timer();  
	                timerTask = new myTimerTask();  
	                mTimer.schedule(timerTask, 0, 3000);  
	            }
			} catch (Exception e) {
				CommonDoBack.print(Log.DEBUG, Tag,getText(R.string.abnormal_resolve_ann)+e.getMessage());
			}
		}
	}
	/**
	 * Runs on the Timer thread and passes the page to announHandler, so the pager is only touched
	 * on the main thread; with 3 pages the shown index cycles 0, 1, 2, 0.
	 */
	class myTimerTask extends TimerTask {  
        @Override
        public void run() {
        	announHandler.sendEmptyMessage(announWhat.get()%pageViews.size());
        	announWhat.incrementAndGet() ;  
            
        }  
    }
	private final Handler announHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			viewPager.setCurrentItem(msg.what);
			super.handleMessage(msg);
		}
	};
	/**
	 * 广告图点击跳转
	 */
	class AdsJumpTo implements OnClickListener{
		private int position;
		public AdsJumpTo(int i){
			position = i;
		}
		@Override
		public void onClick(View v) {
			AdsBean adsBean = adsLists.get(position);
			if (adsBean.getTargetUrl() != null) {
				String jumpUrl = adsBean.getTargetUrl();
				// Web links open in an external viewer and are not counted as clicks; other
				// strings must start with the app scheme prefix, or they are ignored.
				if(jumpUrl.startsWith("http")){
					Uri content_url = Uri.parse(jumpUrl);
					Intent intent = new Intent(Intent.ACTION_VIEW,content_url);
					startActivity(intent);
					return;
				}else if(!jumpUrl.startsWith("sdgjpd")){ 
					return;
				}
				// The click is recorded before routing, so it counts even when no ID is found.
				CommonDoBack.innerAdsAddClick(adsBean.getPositions(), adsBean.getAdvertisementId());
				switch (checkJumpType(jumpUrl)) {
				case 1:
					// Each target type reads its own URL parameter (AnnID, HostID, ColumnID,
					// WeiboID, userID) and opens a screen only when that parameter is present.
					String jumpID= getJumpIDByURL("AnnID",jumpUrl+"END");
					if(jumpID!=null){
						Intent intent = new Intent(MainActivity.this,CommonWebViewActivity.class);
						intent.putExtra("fromPage", "Announcement");
						intent.putExtra("annouonID", jumpID);
						startActivity(intent);
					}
					break;
				case 2:
					//start
					String jumpID2= getJumpIDByURL("HostID",jumpUrl+"END");
					if(jumpID2!=null){
						Intent intent = new Intent(MainActivity.this,StarHostDetailActivity.class);
						intent.putExtra("PresenterID", jumpID2);
						startActivity(intent);
					}
					break;
				case 3:
					//column
					String jumpID3= getJumpIDByURL("ColumnID",jumpUrl+"END");
					if(jumpID3!=null){
						Intent intent = new Intent(MainActivity.this,ColumnIDActivity.class);
						intent.putExtra("columnID", jumpID3);
						startActivity(intent);
					}
					break;
				case 4:
					//WEIBO
					String jumpID4= getJumpIDByURL("WeiboID",jumpUrl+"END");
					if(jumpID4!=null){
						Intent intent = new Intent(MainActivity.this,HostWeiboDetailActivity.class);
						intent.putExtra("weiboID", jumpID4);
						startActivity(intent);
					}
					break;
				case 5:
					//WEIBOLIST
					String jumpID5= getJumpIDByURL("userID",jumpUrl+"END");
					if(jumpID5!=null){
						Intent intent = new Intent(MainActivity.this,WeiboDetailActivity.class);
						intent.putExtra("WeiboID", jumpID5);
						startActivity(intent);
					}
					break;
				default:
					break;
				}
			}
		 }
	}
	//双击退出：第一次按返回键时将isExit置为true，并用Timer在2秒后重置为false；
	//2秒内再次按返回键则退出程序。
	private void exitBy2Click() {
		if (!isExit) {
			isExit = true; // 准备退出
			Toast.makeText(this, R.string.exit, Toast.LENGTH_SHORT).show();		
			Timer tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					// Runs on the Timer's own thread, not the UI thread.
					isExit = false; // 取消退出
				}
			}, 2000); // 如果2秒钟内没有再次按返回键, 取消退出操作
		} else {
			//杀死程序完成退出
			if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
				Intent startMain = new Intent(Intent.ACTION_MAIN);  
		        startMain.addCategory(Intent.CATEGORY_HOME);  
		        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
		        startActivity(startMain);  
		        System.exit(0);  	
			}else {
				ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
				am.restartPackage(getPackageName());
			}
		}
	}
	/**
	 * Requests the live stream address for the current customer;
	 * MainDoneGetLiveUrlCallBackListener stores it in liveUrl.
	 */
	private void mainGetLiveVideoUrl() {
		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		postData.add(new BasicNameValuePair("cls", "LiveVideo"));
		postData.add(new BasicNameValuePair("method", "getLiveVideoUrl"));
		postData.add(new BasicNameValuePair("channelName","sdgjpd"));
		postData.add(new BasicNameValuePair("systemOS", "Android"));
		postData.add(new BasicNameValuePair("customerID",ApplicationHelper.getApplicationHelper().getCustomer().getCustomerID()));
		DoHttpRequest getLiveRequest = new DoHttpRequest(DoHttpRequest.POST,"http://api.tvportal.example/ajax/DealRequest.do", postData,new MainDoneGetLiveUrlCallBackListener());
		ThreadPoolUtils.execute(getLiveRequest);
	}
	
	/**
	 * Asks for the current customer's binding info; the callback copies the token fields into the
	 * shared customer.
	 */
	private void mainGetCustomerQueryBindInfor() {
		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		postData.add(new BasicNameValuePair("cls", "Weibo"));
		postData.add(new BasicNameValuePair("method", "queryBindInfor"));
		postData.add(new BasicNameValuePair("customerID",ApplicationHelper.getApplicationHelper().getCustomer().getCustomerID()));
		postData.add(new BasicNameValuePair("weiboType", "sina"));
		DoHttpRequest bindInforRequest = new DoHttpRequest(DoHttpRequest.POST,"http://api.tvportal.example/ajax/DealRequest.do", postData,new MainDoneGetBindInforCallBackListener());
		ThreadPoolUtils.execute(bindInforRequest);
	}
	
	//Final handle
	class MainDoneGetLiveUrlCallBackListener implements DoHttpRequest.CallbackListener {
		@Override
		public void callBack(String result) {
			if(result.equals("fail"))return ;
			try {
				String resultCode = ParseXMLTools.getResultCode(result).get("code").toString();
				String platformRecordId = ParseXMLTools.getResultCode(result).get("platformRecordId").toString();
				ApplicationHelper.getApplicationHelper().setPlatformRecordId(platformRecordId);
				if (resultCode == null || Integer.parseInt(resultCode) != 100) {
					return;
				}
				//更新请求地址
				String liveVideoURL = ParseXMLTools.getAppointParam(result, "liveURL").get("liveURL").toString();
				// A missing or blank address leaves the previous liveUrl in place.
				if(liveVideoURL == null || liveVideoURL.trim().length() < 1){
					return;
				}
				liveUrl = liveVideoURL;
			} catch (Exception e) {
				CommonDoBack.print(Log.DEBUG, Tag,getText(R.string.abnormal_resolve_live) + e.getMessage());
			} 
		}
	}
	
	class MainDoneGetBindInforCallBackListener implements DoHttpRequest.CallbackListener{

		@Override
		public void callBack(String result) {
			customerList = new ArrayList<Customer>();
			XMLHeaderBean xmlHeaderBean = new XMLHeaderBean();
			customerList = (List<Customer>)ParseXMLTools.TNTResolveXML(xmlHeaderBean,Customer.class, result);
			if (ParseXMLTools.resultSet.equals("no_code")) {
				Toast.makeText(MainActivity.this,"服务器连接超时，请稍后再试", Toast.LENGTH_SHORT).show();
			}
			if (customerList != null && customerList.size() > 0 && customerList.get(0) != null){
				String resultCode = xmlHeaderBean.getCode();
				if (resultCode != null && Integer.parseInt(resultCode) == 100) {
					final Customer customer = customerList.get(0);
					// The three values are copied only when all are present, so a partial reply
					// leaves the shared customer unchanged.
					if (customer.getWeiboShareId()!=null && customer.getAccessToken()!=null && customer.getUid()!=null) {
						//获取绑定前要用到的id
						ApplicationHelper.getApplicationHelper().getCustomer().setWeiboShareId(customer.getWeiboShareId());
						ApplicationHelper.getApplicationHelper().getCustomer().setAccessToken(customer.getAccessToken());
						ApplicationHelper.getApplicationHelper().getCustomer().setUid(customer.getUid());
					}
				}
			}
		}
	}
	/**
	 * Fills the two live labels from the schedule: entry 0 as the current show and entry 1 as the
	 * next one.
	 */
	class LiveVideoListCallBackListener implements DoHttpRequest.CallbackListener{
		@Override
		public void callBack(String result) {
			liveVideoList = new ArrayList<LiveVideoData>();
			XMLHeaderBean xmlHeaderBean = new XMLHeaderBean();
			liveVideoList = (List<LiveVideoData>)ParseXMLTools.TNTResolveXML(xmlHeaderBean,LiveVideoData.class, result);
			if (ParseXMLTools.resultSet.equals("no_code")) {
				Toast.makeText(MainActivity.this,"服务器连接超时，请稍后再试", Toast.LENGTH_SHORT).show();
			}
			if (liveVideoList == null || liveVideoList.size() <= 0 || liveVideoList.get(0) == null)
				return;
			String resultCode = xmlHeaderBean.getCode();
			if(resultCode == null)return ;
			try {
				if (Integer.parseInt(resultCode) != 100) {
					return;
				}
			} catch (Exception e) {
				CommonDoBack.print(Log.DEBUG, Tag,getText(R.string.abnormal_resolve) + e.getMessage());
				return;
			}	
			try {
				// With a single entry, the first label is set and reading entry 1 throws inside
				// the try, so the second label keeps its old text.
				playingtv.setText("正在:"+liveVideoList.get(0).getPlayTime()+" "+liveVideoList.get(0).getBroadcastName());
				nextplaytv.setText("即将:"+liveVideoList.get(1).getPlayTime()+" "+liveVideoList.get(1).getBroadcastName());
			} catch (Exception e) {
			}
		}
	}
	private List<LiveVideoData> liveVideoList = new ArrayList<LiveVideoData>();
	/**
	 * Schedule indexes found by checkNowPlay; -1 means no match yet.
	 */
	private int isPlaying = -1;
	private int nextplay = -1;
	
	/**
	 * The request carries only the class and channel name; the callback updates the two live
	 * labels.
	 */
	private void getLiveList(){//查询直播节目
		Calendar c = Calendar.getInstance();
		String date = c.get(Calendar.YEAR)+"-"+formatTime(c.get(Calendar.MONTH)+1)+"-"+formatTime(c.get(Calendar.DAY_OF_MONTH));
		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		postData.add(new BasicNameValuePair("cls", "Broadcast_nowList02"));
		postData.add(new BasicNameValuePair("channelName","sdgjpd"));
		DoHttpRequest lvRequest = new DoHttpRequest(DoHttpRequest.POST,"http://api.tvportal.example/ajax/DealRequest.do", postData,new LiveVideoListCallBackListener());
		ThreadPoolUtils.execute(lvRequest);
	}
	
	/**
	 * Zero-padded "HH:mm" strings compare correctly as text, so entry i is chosen when its start
	 * is before now and the next start is after now, e.g. "08:00", "09:30" at "09:00" gives 0 and
	 * 1.
	 */
	private void checkNowPlay(){
		SimpleDateFormat   formatter   =   new   SimpleDateFormat("HH:mm");
		Date   curDate   =  new Date(System.currentTimeMillis());//获取当前时间     
		String   str   =   formatter.format(curDate); 
		SharedPreferences sharedPreferences = getSharedPreferences("CustomerOrderInfo", Context.MODE_PRIVATE);
		for(int i=0;i<liveVideoList.size();i++){
			String name = sharedPreferences.getString(liveVideoList.get(i).getBroadcastID(), "");
			// Both comparisons are strict, so at an exact start minute nothing matches, and the
			// last entry cannot become isPlaying because it has no successor to compare.
			if(i<liveVideoList.size()-1&&str.compareTo(liveVideoList.get(i).getPlayTime())>0&&str.compareTo(liveVideoList.get(i+1).getPlayTime())<0){
				isPlaying = i;
				nextplay = i+1;
			}
		}
	}
	
	/**
	 * Pads to two digits, e.g. 7 becomes "07" and 12 stays "12".
	 */
	private String formatTime(int t){
		return t>=10?""+t:"0"+t;
	}
	
	/**
	 * An inner class, so it can reach the activity's fields; it reacts only to connectivity
	 * broadcasts.
	 */
	public class NetworkRecever extends BroadcastReceiver{ 
	@Override
	public void onReceive(Context context, Intent intent) { 
		if (TextUtils.equals(intent.getAction(), ConnectivityManager.CONNECTIVITY_ACTION)) {   
			if (getActiveNetwork(MainActivity.this) != null && getActiveNetwork(MainActivity.this).isAvailable()) {  
				if (nettime == 0) {
					nettime++;
				} 
			}   
		} 
	}    
	/**  
	 * 获取当前活动的网络信息
	 *     
	 * @param context    
	 * @return    
	 */  
	public NetworkInfo getActiveNetwork(Context context) {    
	     
	// Returns null when the context or the connectivity service is missing, or when no network is
	// active.
	NetworkInfo info = null;   
	if (context != null) {    
	 ConnectivityManager mConnMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);    
	 if (mConnMgr != null) {    
	     info = mConnMgr.getActiveNetworkInfo();    
	 }    
	}   
	return info;   
	}  
	}
	
	@Override  
	protected void onDestroy() {  
	// Setting this first lets the banner thread finish after its current two-second sleep.
	isDestroyedMain = true;
	if (mTimer != null)
		mTimer.cancel();
	unregisterReceiver(receiver);  
	super.onDestroy();  
	}  
	/**
	 * 启动推送服务抓取连接
	 */
	private void startPushService() {
		
		// The service's static instance field tells whether it is running; the service is started
		// only when that field is null.
		if (GetPushService.getPushServiceInstance == null) {
			CommonDoBack.print(Log.VERBOSE, Tag, "推送抓取服务 - 不存在");
			Intent pushIntent = new Intent(MainActivity.this,GetPushService.class);
			startService(pushIntent);
		}else {
			CommonDoBack.print(Log.VERBOSE, Tag, "推送抓取服务 - 已存在");
		}
	}
	/**
	 * 处理推送跳转
	 */
	public void dealPushJump(String pushInfor){
		// Uses the same routing as an ad tap, except that no click is recorded.
		if (pushInfor == null) {
			return;
		}
		if (pushInfor.startsWith("http")) {
			Uri content_url = Uri.parse(pushInfor);
			Intent intent = new Intent(Intent.ACTION_VIEW,content_url);
			startActivity(intent);
			return;
		}else if(!pushInfor.startsWith("sdgjpd")){ 
			return;
		}
		switch (checkJumpType(pushInfor)) {
		case 1:
			String jumpID= getJumpIDByURL("AnnID",pushInfor+"END");
			if(jumpID!=null){
				Intent intent = new Intent(MainActivity.this,CommonWebViewActivity.class);
				intent.putExtra("fromPage", "Announcement");
				intent.putExtra("annouonID", jumpID);
				startActivity(intent);
			}
			break;
		case 2:
			//start
			String jumpID2= getJumpIDByURL("HostID",pushInfor+"END");
			if(jumpID2!=null){
				Intent intent = new Intent(MainActivity.this,StarHostDetailActivity.class);
				intent.putExtra("PresenterID", jumpID2);
				startActivity(intent);
			}
			break;
		case 3:
			//column
			String jumpID3= getJumpIDByURL("ColumnID",pushInfor+"END");
			if(jumpID3!=null){
				Intent intent = new Intent(MainActivity.this,ColumnIDActivity.class);
				intent.putExtra("columnID", jumpID3);
				startActivity(intent);
			}
			break;
		case 4:
			//WEIBO
			String jumpID4= getJumpIDByURL("WeiboID",pushInfor+"END");
			if(jumpID4!=null){
				Intent intent = new Intent(MainActivity.this,HostWeiboDetailActivity.class);
				intent.putExtra("weiboID", jumpID4);
				startActivity(intent);
			}
			break;
		case 5:
			//WEIBOLIST
			String jumpID5= getJumpIDByURL("userID",pushInfor+"END");
			if(jumpID5!=null){
				Intent intent = new Intent(MainActivity.this,WeiboDetailActivity.class);
				intent.putExtra("WeiboID", jumpID5);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}
	/**
	 * 判断应用是否在前台
	 * @return
	 */
	public boolean isAppOnForeground() {  
		    // Scans running processes for one named after this package with foreground importance;
		    // a null list gives false.
		    ActivityManager activityManager = (ActivityManager) getApplicationContext()  
		            .getSystemService(Context.ACTIVITY_SERVICE);  
		    String packageName = getApplicationContext().getPackageName();  
		  
		    List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager  
		            .getRunningAppProcesses();  
		    if (appProcesses == null) {  
		        return false;  
		    }  
		  
		    for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {  
		        if (appProcess.processName.equals(packageName)  
		                && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {  
		            return true;  
		        }  
		    }  
		    return false;
	}
	/**
	 * 监听广告图的切换事件
	 */
	private final class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// Storing the selected position makes auto-scroll continue from where a swipe left
			// off.
			adPage.getAndSet(position);
			// Maps the large pager position to a dot, e.g. with 3 ads position 301 lights dot 1.
			int currentPage = position % imageViews.length;
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[currentPage].setBackgroundResource(R.drawable.feature_point_cur);
				if (currentPage != i) {
					imageViews[i].setBackgroundResource(R.drawable.feature_point);
				}
			}
		}
	}
	
	private DownloadManager downloadManager;

	/**
	 * Enqueue ID returned by DownloadManager for the most recent download; it is also stored in
	 * DownLoadingUrl.downloadingmap.
	 */
	private long id;
	private List<InstallationBean> installationList;
	private class AutoLoginCallBackListener implements DoHttpRequest.CallbackListener {
		@Override
		public void callBack(String result) {
			if(result.equals("fail"))return ;
			try {
				String resultCode = ParseXMLTools.getResultCode(result).get("code").toString();
				// Each optional field is null when the reply lacks it, so later setters may
				// receive null.
				String customerID = ParseXMLTools.getAppointParam(result, "customerID").size() == 0? null : ParseXMLTools.getAppointParam(result, "customerID").get("customerID").toString();
				String accessToken = ParseXMLTools.getAppointParam(result, "accessToken").size() == 0? null : ParseXMLTools.getAppointParam(result, "accessToken").get("accessToken").toString();
				String weiboSahreID = ParseXMLTools.getAppointParam(result, "weiboShareId").size() == 0? null : ParseXMLTools.getAppointParam(result, "weiboShareId").get("weiboShareId").toString();
				String uid = ParseXMLTools.getAppointParam(result, "uid").size() == 0? null : ParseXMLTools.getAppointParam(result, "uid").get("uid").toString();
				String platformRecordId = ParseXMLTools.getResultCode(result).get("platformRecordId");
				
				// The record ID is saved whenever present, even if login then fails.
				if (platformRecordId != null)
					ApplicationHelper.getApplicationHelper().setPlatformRecordId(platformRecordId);
				
				if (resultCode == null || Integer.parseInt(resultCode) != 100) {
					return;
				} else {
					// Only code 100 with a customer ID counts as logged in, which marks the
					// session as entered and copies the token fields.
					if (customerID != null) {
						/**
						 * 进入登录状态
						 */
						ApplicationHelper.getApplicationHelper().getCustomer().setCustomerID(customerID);
						ApplicationHelper.getApplicationHelper().setSession_enter(true);
						//获取绑定前要用到的id
						ApplicationHelper.getApplicationHelper().getCustomer().setWeiboShareId(weiboSahreID);
						ApplicationHelper.getApplicationHelper().getCustomer().setAccessToken(accessToken);
						ApplicationHelper.getApplicationHelper().getCustomer().setUid(uid);
					}
				}
			} catch (Exception e) {
			}
		}
	}

	/********************* 安装进行检测方法 *******************************************/
	private void startAddAndroidWork(){
		// Needs a non-empty install list; the first entry drives both the image check and the
		// upgrade prompt.
		if(mObje.getInstallationList().get(0)!=null){
			installationList = mObje.getInstallationList();
			final InstallationBean installation = installationList.get(0);	
			// Null ID or URL is passed to CheckSynchronizationImg as an empty string.
			String advertisementID = installation.getAdvertisementID()==null?"":installation.getAdvertisementID();
			String advertisementUrl = installation.getAdvertisementUrl()==null?"":installation.getAdvertisementUrl();
			CheckSynchronizationImg asynCheckImg = new CheckSynchronizationImg();
			asynCheckImg.execute(advertisementID,advertisementUrl);
			// No dialog when the app name or version is empty or the version equals "1.6" once
			// prefixed with "android-v".
			if(installation.getAppName()==null||installation.getAppName().equals("")||
				installation.getVerCode()==null||installation.getVerCode().equals("")||
					("android-v"+installation.getVerCode()).equals("android-v1.6")){
				return;
			}else {		
				//安装
				updateApp(installation);
			}
		}		
	}
	
	/**
	 * 弹出升级提示框
	 * @param installation
	 */
	public void updateApp(final InstallationBean installation) {
		// "下次再说" just closes the dialog; "立即升级" starts the APK download from the bean's URL.
		Dialog dialog = new AlertDialog.Builder(this).setIcon(null)
			.setTitle(installation.getAppName())
			.setMessage(installation.getAppDescription())
			.setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,int which) {
					dialog.dismiss();
				}
			})
			.setNeutralButton("立即升级", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,int which) {
					startLoadAPK(installation.getAppUrl());
				}
			}).create();
		dialog.show();
	}
	
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private void startLoadAPK(String loadUrl){
		// One fixed key in the shared download map, so while an entry exists under it, later calls
		// do nothing.
		final int caseid = 0;	
		if(!DownLoadingUrl.downloadingmap.containsKey(caseid)){
			if(loadUrl ==null || loadUrl.length()==0){
				Toast.makeText(MainActivity.this, "该应用暂时无法下载!", Toast.LENGTH_LONG).show();
			}else {
				// No mounted external storage means no download, because the file goes to the
				// public Downloads folder.
				if (getSDPath() == null) {
					Toast.makeText(MainActivity.this, "未找到SD卡，无法下载该文件！", Toast.LENGTH_LONG).show();
					return;
				}
				downloadManager=(DownloadManager) getSystemService(DOWNLOAD_SERVICE);  
			    Uri uri=Uri.parse(loadUrl);  
			    DownloadManager.Request request=new DownloadManager.Request(uri); 
			    // The current time in milliseconds makes each file name distinct.
			    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "sdgjpdmobile"+new Date().getTime()+".apk");
			    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);  
			    request.setShowRunningNotification(true);
			    request.setVisibleInDownloadsUi(true);
			    id=downloadManager.enqueue(request);  
			    DownLoadingUrl.downloadingmap.put(caseid,id);
			    Toast.makeText(MainActivity.this, "正在下载中，请稍后！", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	public String getSDPath(){ 
		// Returns the external storage root only when its state is MEDIA_MOUNTED, and null
		// otherwise.
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);   //判断sd卡是否存在
		if(sdCardExist){ 
			return  Environment.getExternalStorageDirectory().toString();
		}
		return null;
	}

}
