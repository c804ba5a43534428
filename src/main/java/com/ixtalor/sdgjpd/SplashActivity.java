/*
 * Shows a full-screen splash image, runs three network steps, and opens the main screen once all
 * of them have reported back. An install-record post and an ads request start together. The
 * install-record callback then starts the auto-login check, so login always follows it. Each
 * finished step appends a marker character to the shared isOver buffer, and a timer polling every
 * 100 ms opens MainActivity once the buffer holds three characters, passing along the parsed ads
 * and install lists. A "fail" login reply, a null ads list or no network leads to ErrorActivity,
 * and polling for too long swaps the progress bar for a tap-to-retry text.
 */
package com.ixtalor.sdgjpd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtalor.sdgjpd.pojo.AdsBean;
import com.ixtalor.sdgjpd.pojo.InstallationBean;
import com.ixtalor.sdgjpd.pojo.MainObjBean;
import com.ixtalor.sdgjpd.pojo.XMLHeaderBean;
import com.ixtalor.sdgjpd.utils.ApplicationHelper;
import com.ixtalor.sdgjpd.utils.CheckLocalImage;
import com.ixtalor.sdgjpd.utils.DoHttpRequest;
import com.ixtalor.sdgjpd.utils.ParseXMLTools;
import com.ixtalor.sdgjpd.utils.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.message.BasicNameValuePair;

/**************
 * 欢迎页
 **************/
public class SplashActivity extends Activity {

	/**
	 * Set by the ads callback and handed to MainActivity inside MainObjBean; it is null when the
	 * reply could not be parsed into a list.
	 */
	private List<AdsBean> adsLists;
	
	/**
	 * Set by the install-record callback and handed to MainActivity alongside adsLists.
	 */
	private List<InstallationBean> installationList;
	
	// 记录三个请求的完成状态，满三个字符时才进入首页
	private StringBuffer isOver = new StringBuffer(); 
	
	/**
	 * Polls isOver; it cancels itself when the three markers are present or when the retry limit
	 * is passed.
	 */
	private mTimerTask timerTask;
	
	/**
	 * Cancelled in onDestroy so the task does not keep polling after the screen is gone.
	 */
	private Timer mTimer;
	
	private ProgressBar splash_progress;
	
	// 点击重试
	private TextView splash_text;
	// 计时次数，超过115次提示重新加载
	private int num = 0;
	
	/**
	 * Push payload from the launching intent, forwarded unchanged to MainActivity; it stays null
	 * when the extra is absent or empty.
	 */
	private String pushInfor;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		// Runs on the thread that created the handler, which lets the timer thread change views by
		// posting what = 1 instead of touching them directly.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				splash_progress.setVisibility(View.GONE);
				splash_text.setVisibility(View.VISIBLE);
				splash_text.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Retry starts a fresh SplashActivity and finishes this one, so every
						// request and the marker buffer begin again from empty.
						Intent intent = new Intent(SplashActivity.this,SplashActivity.class);
						startActivity(intent);
						SplashActivity.this.finish();
					}
				});
				break;
			default:
				break;
			}
		}

	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 全屏设置
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.splash);
		
		// Only a non-empty extra is kept, so later checks can treat null as "no push".
		if(getIntent()!=null && getIntent().getStringExtra("pushInfor")!=null && getIntent().getStringExtra("pushInfor").length()>0){
			pushInfor = getIntent().getStringExtra("pushInfor");
		}
		// The result decides both whether an image is shown and how long the timer waits before
		// its first poll.
		Bitmap bitmap = new CheckLocalImage().checkLocalImage();

		// 先显示闪屏
		changeImageView(bitmap);
		// 执行任务
		init();

		//定时任务
		mTimer = new Timer();
		timerTask = new mTimerTask();
		//若有默认图
		if(bitmap!=null){
			// With an image the first poll runs at 3000 ms, so the 116th poll, which trips the
			// retry limit, lands at 3000 + 115 × 100 = 14500 ms; without an image it lands at 500
			// + 11500 = 12000 ms.
			mTimer.schedule(timerTask, 3000, 100);
		}else{//没有默认图
			mTimer.schedule(timerTask, 500, 100);
		}
	}

	/**
	 * Cancelling the Timer stops every scheduled run of the task, not only the current one.
	 */
	@Override
	protected void onDestroy() {
		// 离开欢迎页后不再计时
		mTimer.cancel();
		super.onDestroy();
	}

	/**
	 * The views are bound before any request starts because the handler's retry path uses them.
	 */
	private void init() {
		splash_progress = (ProgressBar)findViewById(R.id.splash_progress);
		splash_text = (TextView)findViewById(R.id.splash_text);
		//记录login次数
		startAddAndroidWork();
		// 加载广告
		startDoAdsWork();
	}
	
	/**
	 * login次数记录
	 */
	private void startAddAndroidWork() {

		// The counter is stored as a string and must parse as an int; on first launch the default
		// "1" is sent and "2" is saved.
		SharedPreferences sharedPreferences = getSharedPreferences("CustomerLoginCount", Context.MODE_PRIVATE);
		String loginCount = sharedPreferences.getString("loginCount", "1");
		int count = Integer.valueOf(loginCount);
		
		List<BasicNameValuePair> loginCountData = new ArrayList<BasicNameValuePair>();
		// 加入请求参数
		loginCountData.add(new BasicNameValuePair("cls","InstallRecords_addAndroid02"));
		loginCountData.add(new BasicNameValuePair("channelName","sdgjpd"));
		loginCountData.add(new BasicNameValuePair("platformVersion","android-v1.6"));
		loginCountData.add(new BasicNameValuePair("loginCount",String.valueOf(count)));
		loginCountData.add(new BasicNameValuePair("systemName","Android"));
		loginCountData.add(new BasicNameValuePair("systemVersion","android-v1.6"));
		loginCountData.add(new BasicNameValuePair("model","Phone"));
		// 初始化请求
		DoHttpRequest loginCountRequest = new DoHttpRequest(
				DoHttpRequest.POST, 
				// 路径
				"http://api.example/ajax/DealRequest.do",
				// 请求参数
				loginCountData,
				// 逻辑处理
				new LoginCountDataCallBackListener());
		// The request runs on the pool while the counter is saved right away, so it advances
		// whether or not the post succeeds.
		ThreadPoolUtils.execute(loginCountRequest);
		
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("loginCount", (count + 1)+ "");
		editor.commit();
	}

	/**
	 * 自动登陆检测
	 */
	private void autoLoginCheck() {
		SharedPreferences sharedPreferences = getSharedPreferences("CustomerLoginInfo", Context.MODE_PRIVATE);

		String username = sharedPreferences.getString("username", "");
		String password = sharedPreferences.getString("password", "");
		boolean isloginout = sharedPreferences.getBoolean("isloginout", false);// false未登出
		
		// A missing credential or a stored logout skips the request and appends "w" at once, so
		// the login step still counts toward the three markers.
		if (username.length() == 0 || password.length() == 0 || isloginout) {
			// 用户名或密码为空，或已登出时
			isOver.append("w");
		}else{
		// 用户名和密码不为空时，则需要进行自动登陆的请求，并返回用户信息
		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		// 加入请求参数
		postData.add(new BasicNameValuePair("cls", "Customer"));
		postData.add(new BasicNameValuePair("method", "login"));
		postData.add(new BasicNameValuePair("customer", username));
		postData.add(new BasicNameValuePair("password", password));
		// 初始化请求
		DoHttpRequest loginRequest = new DoHttpRequest(
				DoHttpRequest.POST,
				// 路径
				"http://api.example/ajax/DealRequest.do",
				// 请求参数
				postData,
				// 逻辑处理
				new AutoLoginCallBackListener());
		// Its reply is handled by AutoLoginCallBackListener, which appends the login step's marker
		// or leaves for the error page.
		ThreadPoolUtils.execute(loginRequest);
		}

		
	}
	
	/**
	 * Runs in parallel with the install-record post; its callback appends the "u" marker.
	 */
	private void startDoAdsWork() {

		DoHttpRequest doAdsRequest = new DoHttpRequest(
				DoHttpRequest.POST,
				// 路径
				"http://api.example/ajax/DealRequest.do",
				// 请求参数
				makeMainHomeAdsPostData(),
				// 逻辑处理
				new AdsCallBackListener());
		ThreadPoolUtils.execute(doAdsRequest);
	}

	private List<BasicNameValuePair> makeMainHomeAdsPostData() {
		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		// 加入请求参数
		postData.add(new BasicNameValuePair("cls", "Advertisement_list42"));
		postData.add(new BasicNameValuePair("position", "index-carousel"));
		return postData;
	}
	
	/**
	 * Reached after the ads request completes; it appends "u" even when it has already started
	 * ErrorActivity.
	 */
	private class AdsCallBackListener implements
			DoHttpRequest.CallbackListener {
		@Override
		public void callBack(String result) {
			adsLists = new LinkedList<AdsBean>();
			XMLHeaderBean xmlHeaderBean = new XMLHeaderBean();
			// 根据不同的泛型生成
			adsLists = (List<AdsBean>) ParseXMLTools.TNTResolveXML(xmlHeaderBean,AdsBean.class,result);
			// 服务器超时联网重试
			if (ParseXMLTools.resultSet.equals("no_code")) {
				Toast.makeText(SplashActivity.this, "服务器连接超时，请稍后再试", Toast.LENGTH_SHORT).show();
			}
			// A null list means the reply could not be parsed; the timer is cancelled first so it
			// cannot also open MainActivity.
			if(adsLists==null){
				startActivity(new Intent(SplashActivity.this,ErrorActivity.class));
				timerTask.cancel();
				finish();
			}else{
				String resultCode = xmlHeaderBean.getCode();//返回结果码
				if(resultCode!=null && !result.contains("empty")){
					Integer.parseInt(resultCode);
				}
			}
			//广告请求结束就置位
			isOver.append("u");
		}
	} 
	
	
	//自动登录回调方法
	private class AutoLoginCallBackListener implements DoHttpRequest.CallbackListener{

		@Override
		public void callBack(String result) {
			// The literal reply "fail" is the only case that leaves the screen; every other reply
			// ends in one of the markers f, r, a or b.
			if(!result.equals("fail")){	
				/**
				 * 根据请求结果，得到用户信息，并填充进application的customer里
				 */
				Map<String, String> paramsMap;
				try {
					paramsMap = ParseXMLTools.getResultCode(result);
					// A reply without a code key makes toString throw, which the catch below turns
					// into marker "b".
					String resultCode = paramsMap.get("code").toString();//返回结果码
					
					Map<String, String> customsIDMap = ParseXMLTools.getAppointParam(result, "customerID");
					// Each optional field becomes null when the reply lacks it, and those nulls
					// are stored on the customer as they are.
					String customerID = customsIDMap.size()==0 ? null:customsIDMap.get("customerID");
					
					Map<String, String> accessTokenMap = ParseXMLTools.getAppointParam(result, "accessToken");
					String accessToken = accessTokenMap.size()==0 ? null:accessTokenMap.get("accessToken");

					Map<String, String> weiboShareMap = ParseXMLTools.getAppointParam(result, "weiboShareId");
					String weiboShareId = weiboShareMap.size()==0 ? null:weiboShareMap.get("weiboShareId");
					
					Map<String, String> uidMap = ParseXMLTools.getAppointParam(result, "uid");
					String uid = uidMap.size()==0 ? null:uidMap.get("uid");
					String platformRecordId = paramsMap.get("platformRecordId");
					if (platformRecordId != null)
						ApplicationHelper.getApplicationHelper().setPlatformRecordId(platformRecordId);
					
					if(resultCode==null){
						isOver.append("f");//错误字符
						return;
					}
					// A non-numeric code throws here and also ends as marker "b".
					int codeN = Integer.parseInt(resultCode);
					//成功100且有customerID时登录成功
					if(codeN==100 && null!=customerID){
						//保存customerID
						ApplicationHelper.getApplicationHelper().getCustomer().setCustomerID(customerID);
						// Only the branch with code 100 and a customerID marks the session as
						// entered and appends "r", which the timer later reads as a successful
						// auto login.
						ApplicationHelper.getApplicationHelper().setSession_enter(true);
						//保存微博分享id
						ApplicationHelper.getApplicationHelper().getCustomer().setWeiboShareId(weiboShareId);
						//保存accessToken
						ApplicationHelper.getApplicationHelper().getCustomer().setAccessToken(accessToken);
						ApplicationHelper.getApplicationHelper().getCustomer().setUid(uid);
						isOver.append("r");
					}else{
						isOver.append("a");
					}
				} catch (Exception e) {
					isOver.append("b");
				}
				
			}else{//请求失败时进入错误页面
				// The timer is cancelled before finishing so it cannot open MainActivity
				// afterwards.
				startActivity(new Intent(SplashActivity.this,ErrorActivity.class));
				timerTask.cancel();
				finish();
			}
			
		}
		
	}
	
	
	/************
	 * 安装信息 
	 *************/
	class LoginCountDataCallBackListener implements
	com.ixtalor.sdgjpd.utils.DoHttpRequest.CallbackListener {
	/**
	 * Completes the first of the chained steps; the login check is started from here, which is why
	 * login never runs before this reply arrives.
	 */
	@Override
	public void callBack(String result) {
		installationList = new ArrayList<InstallationBean>();
		XMLHeaderBean xmlHeaderBean = new XMLHeaderBean();
		// 根据不同的泛型生成
		installationList = (List<InstallationBean>) ParseXMLTools.TNTResolveXML(xmlHeaderBean,
				InstallationBean.class, result);
		// 服务器超时联网重试
		if (ParseXMLTools.resultSet.equals("no_code")) {
			Toast.makeText(SplashActivity.this, "服务器连接超时，请稍后再试",
					Toast.LENGTH_SHORT).show();
		}
		// autoLoginCheck is called before "t" is appended, so when it appends "w" synchronously
		// that marker comes before "t" in the buffer.
		String resultCode = xmlHeaderBean.getCode();// 返回结果码
		//auto login
		autoLoginCheck();
		if (resultCode != null) {
			Integer.parseInt(resultCode);
		}
		//标志
		isOver.append("t");
	}
}
	
	/**
	 * 显示图片
	 * 
	 * @param bitmap
	 */
	public void changeImageView(Bitmap bitmap) {

		// 判断有没有图片返回
		if (bitmap != null) {
			// A dithered drawable is used as the background of the splash image; a null bitmap
			// leaves the layout's own image in place.
			BitmapDrawable drawable = new BitmapDrawable(bitmap);
			drawable.setDither(true);
			ImageView imageview = (ImageView) findViewById(R.id.splash_image);
			imageview.setBackgroundDrawable(drawable);
		}
	}


	/**
	 * 检测网络是否连接
	 */
	public boolean isNetworkConnected(Context context) {
		// It returns false for a null context, when there is no active network, or when the active
		// network reports itself unavailable.
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager
					.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}
	
	/**
	 * Runs on the Timer's background thread every 100 ms after the first delay.
	 */
	class mTimerTask extends TimerTask {
		@Override
		public void run() {
			//标志是否完成
			if(isOver != null && isOver.length() == 3){
				// 先检测联网，处理图片，主页面显示
				if (isNetworkConnected(SplashActivity.this)) {
					// 进入主页面
					Intent intent = new Intent(SplashActivity.this,MainActivity.class);
					MainObjBean mObje = new MainObjBean();
					mObje.setInstallationList(installationList);
					mObje.setAdsLists(adsLists);
					
					intent.putExtra("mObje", mObje);
					//true-自动登录成功，false-未自动登录成功
					if(isOver.indexOf("r")>0){
						intent.putExtra("autologin", "true");
					}else{
						intent.putExtra("autologin", "false");
					}
					//推送相关信息
					if(pushInfor!=null && pushInfor.length()>0){
						intent.putExtra("pushInfor", pushInfor);
					}
					startActivity(intent);
				} else {// 没连接网络，离线情况
					// 进入错误页面
					Intent intent = new Intent(SplashActivity.this, ErrorActivity.class);
					startActivity(intent);
					finish();
				}
				// This finish also runs after the error path has already finished the activity;
				// the task is then cancelled so the entry runs only once.
				finish();
				timerTask.cancel();
			}
			//超时后提示重新加载
			num++;
			// The counter keeps rising until the task is cancelled; past 115 polls the retry view
			// is shown through the handler, since views cannot be changed from this thread.
			if(num>115){
				timerTask.cancel();
				Message msg = new Message();
				msg.what = 1;
				mHandler.sendMessage(msg);
			}
		}

	}
}
