/*
 * Plays either one on-demand video or the live channel full screen, and on-demand playback moves
 * on to the next video of the column when one finishes. onCreate reads the media type from the
 * launching intent, and setDataAndPlay loads the source: on-demand video resumes from a stored
 * position, while the live stream URL comes from an HTTP request answered in
 * DoneGetLiveUrlCallBackListener. The VideoView listeners and two polling runnables then drive the
 * loading overlay, the buffering bar and the VideoMediaLayout control bar. Once playback is seen
 * to start, afterPlaying fetches the column's list, either grouped by month or flat. onCompletion
 * hands over to nextPlay, which copies the next bean into the shared video field and calls
 * setDataAndPlay again. Watch positions live in shared preferences under "videoWatchTime"+type+id,
 * gestures seek and set volume, and two receivers pause or resume playback on home key, calls and
 * network changes.
 */
package com.ixtalor.sdsjt.player.videoPlayer;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtalor.sdgjpd.ColumnIDActivity;
import com.ixtalor.sdgjpd.R;
import com.ixtalor.sdgjpd.pojo.EmptyContentsBean;
import com.ixtalor.sdgjpd.pojo.LiveVideoData;
import com.ixtalor.sdgjpd.pojo.MonthVideoGroup;
import com.ixtalor.sdgjpd.pojo.VideoBean;
import com.ixtalor.sdgjpd.pojo.XMLHeaderBean;
import com.ixtalor.sdgjpd.utils.ApplicationHelper;
import com.ixtalor.sdgjpd.utils.CommonDoBack;
import com.ixtalor.sdgjpd.utils.DoHttpRequest;
import com.ixtalor.sdgjpd.utils.NetStateRecevier;
import com.ixtalor.sdgjpd.utils.ParseXMLTools;
import com.ixtalor.sdgjpd.utils.ScreenObserver;
import com.ixtalor.sdgjpd.utils.SharedPreUtils;
import com.ixtalor.sdgjpd.utils.ThreadPoolUtils;

import io.vov.vitamio.utils.StringUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.message.BasicNameValuePair;

/**
 * Also serves as its own gesture listener. The GestureDetector is only created in afterPlaying, so
 * scroll seeking and volume gestures do nothing until the first playback has started.
 */
public class VideoPlayActivity extends Activity implements View.OnTouchListener, GestureDetector.OnGestureListener {

	/**
	 * Set in onCreate and set back to null by exitPlayer, playNextExitPlayer and the back key, so
	 * it refers to the most recently created player while that one is open.
	 */
	public static VideoPlayActivity videoPlayerInstance;


	private String TAG = "VideoPlayActivity";


	private String playUrl;	//播放地址
	/**
	 * Parsed from the bean's video ID in setDataAndPlay. It forms part of the preference key for
	 * the watch position and is passed to afterVideoComplete.
	 */
	private int id;	//视频ID
	public static final String SER_KEY = "com.sdgjpd.videoBean";	//bean传输标识
	private Class pojo;		//bean类
	/**
	 * After setDataAndPlay this is "video" or "liveVideo". Most branches only test for
	 * "liveVideo", so any other value takes the on-demand path.
	 */
	private String type;	//类型
	/**
	 * Built anew on each live start with a fixed channel name, then handed to the controller in
	 * onCreate.
	 */
	private LiveVideoData liveVideo;
	/**
	 * The on-demand bean now playing. nextPlay overwrites its fields in place with the next
	 * item's, so the object passed to the controller in onCreate is the one whose fields change.
	 */
	private VideoBean video;
	private String tittle;	//显示标题
	private int programId;	//节目id
	private boolean full;

	private int channel;
	private boolean isNetUse = true;

	private GestureDetector  gesture_detector;	//手势探测器
	private BroadcastReceiver netReceiver;
	/**
	 * Filled by NotMonthListCallBackListener for columns that are not monthly. nextPlay walks it
	 * and wraps to the first item after the last.
	 */
	private LinkedList<VideoBean> notMonthVideoList;//内容列表

	private TextView playTextView;
	/**
	 * Static, so the first setDataAndPlay call in onCreate can still see a controller left by an
	 * earlier player, and hides it before the new one is built.
	 */
	public static VideoMediaLayout controller;	//自定义控制条

	/**
	 * afterPlaying sets this overlay to GONE. onError, onResume and onScroll read its visibility
	 * to tell whether playback has started.
	 */
	private FrameLayout videoLoading;	//加载中标签
	private TextView videoLoadText;		//加载中文本提示
	private ProgressBar videoLoadProgress;	//加载中进度条
	private ImageButton loadButton;		//加载页面返回按钮
	private ProgressBar videoProgress;          //播放中，缓冲进度条
	/**
	 * The first seven characters of the video's play time. It is matched against each month
	 * group's getMonth and against the play-time prefix of list items in nextPlay.
	 */
	private String curMonth;            //播放视频发布月份
	private List<EmptyContentsBean> ectList; //NO_Code 判读
	/**
	 * One group per month, from MonthListCallBackListener. Children arrive later through
	 * GetGroupChildCallBackListener, so a group can still have no children.
	 */
	private List<MonthVideoGroup> monthVideoGroup; //包月列表
	/**
	 * The list nextPlay picks from: either the current month's children or the following month's.
	 */
	private List<VideoBean> curMonthVideoList;  //当前播放的视频列表


	/**
	 * Static. It is registered once in initVideoView and unregistered in destoryReceiver.
	 */
	public static VideoPlayActivity.videoHomeKeyEventBroadCastReceiver  videoreceiver;

	/**
	 * The intent must carry a "mediaInfo" bundle with a "meidatype" string, or the equals call
	 * throws. For a type other than "video" or "liveVideo", no source is loaded and no new
	 * controller is built.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 设置全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Must come before setContentView; requesting a window feature after the content is set
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.videoplayer);
		// Views and listeners are bound first, because setDataAndPlay uses videoplayerView and
		// videoLoadText straight away.
		initVideoView();
		videoPlayerInstance = this;
		Log.e("videoPlayer:: ", "OnCreate");
		Bundle data = getIntent().getBundleExtra("mediaInfo");
		String meidaType = data.getString("meidatype");
		if(meidaType.equals("video")){
			video = (VideoBean) getIntent().getSerializableExtra("video");
			// The listener given here is stored and later called by stopPlayback; it only logs.
			setDataAndPlay(meidaType,VideoBean.class,video,new AfterVideoCompleteListener() {

				@Override
				public void afterVideoComplete(int id) {
					Log.v("videPlayActivity", "播放完成");

				}
			});
			// The controller is only built after setDataAndPlay returns. The hide and
			// clearProgramList steps in that call therefore reach only a controller left by an
			// earlier instance, if there is one.
			controller = new VideoMediaLayout(this, meidaType, video, videoplayerView,videoProgress);
			// Gives the controller a share text built from the video name.
			controller.setWxVideoContent("我正在#农科频道#收听“"+video.getVideoName()+"“，想与你分享。");

		}
		else if(meidaType.equals("liveVideo")){
			setDataAndPlay(meidaType,LiveVideoData.class,null, new AfterVideoCompleteListener() {

				@Override
				public void afterVideoComplete(int id) {
					Log.v("videPlayActivity", "播放完成");

				}
			});
			// liveVideo was created inside setDataAndPlay just before, so it is not null here.
			controller = new VideoMediaLayout(this, meidaType, liveVideo, videoplayerView,videoProgress);
			controller.setWxVideoContent("我正在#农科频道#收听直播节目，想与你分享。");
		}


		// For on-demand video, mUri is set by now and gives the controller its file name. For
		// live, mUri is only set when the URL request returns, so no file name is passed here.
		setMediaController();
	}

	/**
	 * Runs from onCreate and again from onResume. The view lookups and listener setup repeat each
	 * time, but netReceiver is non-null after the first call, so the receivers are registered only
	 * once.
	 */
	public void initVideoView(){
		videoplayerView = (VideoView) findViewById(R.id.tv_videoview);
		videoLoading = (FrameLayout)findViewById(R.id.sdmtv_loading);
		// The loading background image is left out on devices reporting one particular
		// manufacturer.
		if(!"Meizu".equals(Build.MANUFACTURER)){
			videoLoading.setBackgroundResource(R.drawable.video_loading_bg);
		}
		videoLoadText = (TextView) findViewById(R.id.sdmtv_loading_dialog_message);
		videoLoadProgress = (ProgressBar) findViewById(R.id.sdmtv_loading_dialog_progressbar);
		videoProgress = (ProgressBar) findViewById(R.id.sdmtv_progressbar);
		loadButton = (ImageButton) findViewById(R.id.video_loading_back);
		playTextView = (TextView) findViewById(R.id.player_time_info);
		// The back button on the loading overlay stops the stream and drops the view reference
		// before finish. Much of the later code tests videoplayerView for null to see that the
		// player has gone.
		loadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					if(videoplayerView!=null){
						videoplayerView.stopPlayback();
						videoplayerView = null;
					}
					finish();
				}catch(Exception e){
					Log.e(TAG, "播放器退出异常，在此先抛出异常");
				}

			}
		});
		videoplayerView.setOnPreparedListener(onPreparedListen);
		videoplayerView.setOnCompletionListener(onCompleteListener);
		videoplayerView.setOnErrorListener(onErrorListener);
		videoplayerView.setOnTouchListener(onTouchListen);
		videoplayerView.setOnSeekCompleteListener(onSeekCompleteListener);

		if(netReceiver != null)
			return;	//onResume 再次调用时接收器已注册
		// Receives system-dialog close broadcasts, through which the home key and incoming calls
		// are noticed; see videoHomeKeyEventBroadCastReceiver.
		videoreceiver = new VideoPlayActivity.videoHomeKeyEventBroadCastReceiver();//注册监听home键
		registerReceiver(videoreceiver,new IntentFilter(
				Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		// NetPlayTip is the action of the app's own network-state broadcast, which NetworkRecever
		// handles.
		IntentFilter netFilter=new IntentFilter(NetStateRecevier.NetPlayTip);
		netReceiver=new NetworkRecever();//数据网络监听
		registerReceiver(netReceiver, netFilter);
	}

	//切换视频
	public void changeVideo(MediaStore.Video video){
		if(!"dianshi".equals(type)){
			onEndReached();
		}
	}

	/**
	 * Loads and starts a source for the given type and stores type, pojo and listener in fields.
	 * For "video", the object must be a VideoBean with a numeric ID and a play time of at least
	 * seven characters, or parseInt or substring throws. nextPlay calls this again for each next
	 * video, so the overlay is shown again each time.
	 */
	public void setDataAndPlay(String type,Class pojo,Object object ,AfterVideoCompleteListener afterVideoCompleteListener){

		if(controller!=null){
			controller.hide();
		}
		if(videoLoading!=null){
			videoLoading.setVisibility(View.VISIBLE);
		}

		if("liveVideo".equals(type)){
			liveVideo = new LiveVideoData();
			liveVideo.setLiveVideoName("山东泰山频道");
			tittle = "山东泰山频道";
			programId = 0;
			channel = 0;

		}else if("video".equals(type)){
			video = (VideoBean)object;
			tittle = video.getVideoName();
			id = Integer.parseInt(video.getVideoID());
			curMonth = video.getPlayTime().substring(0,7);
			// Reports the start of a visit for this video and its column.
			CommonDoBack.startVisitVideo("video",video.getVideoID(),video.getColumnID());
		}
		this.type = type;
		this.pojo = pojo;
		this.afterVideoCompleteListener = afterVideoCompleteListener;
		if(controller!=null){
			controller.clearProgramList();
		}
		if(!"liveVideo".equals(type)){
			// The stored position is in ms. For example, 150000 gives 150000/(60*1000) = 2, so the
			// text offers to continue from minute 2. A finished video stores -1, which divides to
			// 0 and shows the plain loading text.
			int watchMinute = (SharedPreUtils.getPreIntInfo(this, "videoWatchTime"+type+id))/(60*1000);
			if(watchMinute > 0){
				videoLoadText.setText("上次观看至"+ watchMinute +"分钟，将为您继续播放");
			}else{
				videoLoadText.setText("正在加载:"+tittle);
			}
			playUrl = video.getVideoUrl();
			videoplayerView.setVideoPath(playUrl);
			videoplayerView.start();
			videoplayerView.requestFocus();

			if(!"liveVideo".equals(type)){
				int watchTime = SharedPreUtils.getPreIntInfo(this, "videoWatchTime"+type+id);
				Log.e(TAG,"watchTime: "+watchTime);
				// The seek is issued right after start. The first completed seek then calls
				// afterPlaying through onSeekCompleteListener.
				videoplayerView.seekTo(watchTime);
			}
			// mUri supplies the last path segment that attachMediaController passes as the file
			// name.
			mUri = Uri.parse(playUrl);

		}else{
			videoLoadText.setText("正在加载:"+tittle);
			getLiveVideoUrl();

		}

		// checkNum counts 100 ms ticks while firsetLoaded is false. The task cancels itself once
		// the count passes 600, about a minute, or as soon as firsetLoaded is true.
		checkNum = 0;
		checkTask = new TimerTask() {
			public void run() {
				if(firsetLoaded==false){
					checkNum ++;
					if(checkNum>10*60) {
						this.cancel();
					}
				}else {
					this.cancel();
				}
			}
		};
		// Each call creates its own Timer for its own check task.
		Timer timer = new Timer();
		timer.schedule(checkTask,100,100);
	}

	private VideoView videoplayerView;
	/**视频播放控制**/
	public void setMediaController(){
		if(controller!=null){
			controller.hide();
		}
		attachMediaController();
	}

	private boolean isPlay;

	//将控制条挂到播放器所在的父布局上
	private void attachMediaController() {
		if(videoplayerView!=null && controller!=null){
			View anchorView = videoplayerView.getParent() instanceof View ?
					(View)videoplayerView.getParent() : videoplayerView;
			controller.setAnchorView(anchorView);
			controller.setEnabled(mIsPrepared);
			if(mUri!=null){
				List<String> paths = mUri.getPathSegments();
				String fileName = paths != null && !paths.isEmpty() ? paths.get(paths.size()-1) : "null";
				controller.setFileName(fileName);
			}
		}
	}

	//获取直播视频播出地址
	private void getLiveVideoUrl(){
		// Posted on the thread pool; DoneGetLiveUrlCallBackListener gets the response body. The
		// customer ID is read from the application helper's current customer.
		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		postData.add(new BasicNameValuePair("cls", "LiveVideo_getLiveVideoUrl02"));
		postData.add(new BasicNameValuePair("channelName", "sdgjpd"));
		postData.add(new BasicNameValuePair("systemOS", "Android"));
		postData.add(new BasicNameValuePair("customerID",
				ApplicationHelper.getApplicationHelper().getCustomer().getCustomerID()));
		DoHttpRequest getLiveRequest = new DoHttpRequest(1, "http://api.example/ajax/DealRequest.do", postData,
				new DoneGetLiveUrlCallBackListener());
		ThreadPoolUtils.execute(getLiveRequest);
	}

	/**
	 * Tick counter for checkTask, reset by each setDataAndPlay call.
	 */
	int checkNum = 0;
	private TimerTask checkTask;
	private AfterVideoCompleteListener afterVideoCompleteListener;
	private boolean firsetLoaded = false;
	//当前播放video
	private Uri mUri;

	private static final int FLING_MIN_DISTANCE = 100;
	private static final int FLING_MIN_VELOCITY = 0;

	public static final int VIDEO_LAYOUT_ORIGIN = 0;
	public static final int VIDEO_LAYOUT_SCALE = 1;
	public static final int VIDEO_LAYOUT_STRETCH = 2;
	public static final int VIDEO_LAYOUT_ZOOM = 3;

	// all possible internal states	
	private static final int STATE_ERROR              = -1;  //错误
	private static final int STATE_IDLE               = 0;	//闲置
	private static final int STATE_PREPARING          = 1;  //加载中
	private static final int STATE_PREPARED           = 2;	//加载完成
	private static final int STATE_PLAYING            = 3;  //播放中
	private static final int STATE_PAUSED             = 4;  //暂停中
	private static final int STATE_PLAYBACK_COMPLETED = 5;	//播放完成
	private static final int STATE_SUSPEND            = 6;
	private static final int STATE_RESUME             = 7;
	private static final int STATE_SUSPEND_UNSUPPORTED= 8;

	/**
	 * Starts as STATE_PREPARED. onTouchListen does not toggle the controller in that state, so
	 * taps leave the controls alone until afterPlaying moves the state to STATE_PLAYING.
	 */
	private int mCurrentState = STATE_PREPARED;
	private int mTargetState = STATE_IDLE;

	/**
	 * Set true in onPrepared and read when the controller is anchored.
	 */
	private boolean mIsPrepared = false;

	/**
	 * The last sampled playback position in ms, shared by updateThread and onInfoThread.
	 */
	private long playLongTime = 10;
	/**
	 * Created with the activity on the main thread, so updateThread runs on that thread.
	 */
	Handler handler = new Handler();
	Boolean firstLoad=true;
	Boolean seekFirstLoad=true;
	/**
	 * Polls every 100 ms from onPrepared. The first run only records the position. Later runs call
	 * afterPlaying once the position is under 1000 ms and more than 10 ms past the recorded one,
	 * e.g. recorded 0 and now 300. Since the recorded value is set only on the first run, playback
	 * that starts beyond 1000 ms gets its afterPlaying from onSeekComplete instead.
	 */
	Runnable updateThread = new Runnable(){
		public void run(){
			System.out.println("updateThread");
			if(firstLoad){
				firstLoad=false;
				playLongTime = videoplayerView.getCurrentPosition();
			}else{
				if(videoplayerView==null){
					return;
				}
				if(videoplayerView.getCurrentPosition()<1000 && videoplayerView.getCurrentPosition()>(playLongTime+10)){
					afterPlaying();
					handler.removeCallbacks(updateThread);
					return;
				}
			}
			handler.postDelayed(updateThread,100);
		}
	};

	//加载成功
	private MediaPlayer.OnPreparedListener onPreparedListen = new MediaPlayer.OnPreparedListener() {
		
		@Override
		public void onPrepared(MediaPlayer mp) {
			Log.e(TAG, "加载完成，去除加载页面");
			videoProgress.setVisibility(View.GONE);
			mCurrentState = STATE_PREPARED;
			mTargetState = STATE_PLAYING;
			if(mCurrentState != STATE_ERROR){
				videoplayerView.start();    		
				videoplayerView.requestFocus();
				handler.post(updateThread);
				mIsPrepared = true;
			}
		}
	};

	//加载失败
	private MediaPlayer.OnErrorListener onErrorListener = new MediaPlayer.OnErrorListener() {
    	@Override
    	public boolean onError(MediaPlayer mp, int what, int extra) {
    		Log.e(TAG, "加载失败");
			if(videoLoading.getVisibility() == View.GONE){
				if("liveVideo".equals(type)){
					videoplayerView.stopPlayback();
					videoplayerView.setVideoPath(playUrl);
				}
				videoProgress.setVisibility(View.VISIBLE);
			}
			handler.removeCallbacks(updateThread);
			onInfohandler.removeCallbacks(onInfoThread);
    		mCurrentState = STATE_ERROR;
    		mTargetState = STATE_ERROR;
    		// The controller is dereferenced without a check, so one must exist when an error
    		// arrives.
    		controller.stopShowWaitingView();
			// videoLoading is only null after onDestroy; only then is the controller toggled
			// instead.
			if(videoLoading!=null){
				videoLoadText.setText("加载失败:"+tittle+"...");
				videoLoadProgress.setVisibility(View.INVISIBLE);
			}else{
				toggleMediaControlsVisiblity();
			}
    		return false;
    	}
    };
    
    /**
     * Acts only when there is no error, the network is usable and the video is on demand. It marks
     * the video as finished (stored -1) and moves to the next one. The state is set after nextPlay
     * returns.
     */
    private MediaPlayer.OnCompletionListener onCompleteListener = new MediaPlayer.OnCompletionListener() {
		
		@Override
		public void onCompletion(MediaPlayer mp) {
			Log.e(TAG, "播放完成");
			if(mCurrentState != STATE_ERROR && NetStateRecevier.netCanUse){
				if(!"liveVideo".equals(type)){
					savePlayComplete();
					nextPlay();
					mCurrentState = STATE_PLAYBACK_COMPLETED;
				}
			}

		}
	};
	
	private MediaPlayer.OnInfoListener onInfoListener = new MediaPlayer.OnInfoListener() {
		
		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
    		Log.e(TAG, "what:"+what+"---extra:"+"---"+extra);
    		if(what == MediaPlayer.MEDIA_INFO_BUFFERING_START){
    			Log.e(TAG, "开始缓冲");
    		}else if(what == MediaPlayer.MEDIA_INFO_BUFFERING_END){
    			Log.e(TAG, "缓冲结束");
    		}
    		return false;
		}
	};
	/**
	 * Only the first completed seek counts, since seekFirstLoad is only ever set to false. It
	 * calls afterPlaying and stops updateThread, so that poll does not call afterPlaying a second
	 * time.
	 */
	private MediaPlayer.OnSeekCompleteListener onSeekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
		
		@Override
		public void onSeekComplete(MediaPlayer mp) {
			if(seekFirstLoad){
				seekFirstLoad = false;
				afterPlaying();
				if(handler != null){
					handler.removeCallbacks(updateThread);
				}
			}
			
		}
	};

	/**
	 * Toggles the controller on any touch unless the state is still STATE_PREPARED. ACTION_UP also
	 * hides the seek time label. Returning false leaves the event for the view's other handling.
	 */
	private View.OnTouchListener onTouchListen = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(mCurrentState != STATE_PREPARED){
				if(!"liveVideo".equals(type)||mCurrentState != STATE_PREPARED){
					toggleMediaControlsVisiblity();
				}
			}
			switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					playTextView.setVisibility(View.GONE);
					break;
			}
			return false;
		}
	};
	
	Handler onInfohandler = new Handler();
	Boolean onInfofirstLoad=true;
	/**
	 * Started by afterPlaying and runs each second. If the position moved more than 10 ms since
	 * the last sample, the buffering bar hides and the state becomes STATE_PLAYING. Otherwise an
	 * on-demand video that reports playing shows the bar. E.g. 5000 then 5010 counts as stalled,
	 * 5000 then 6000 as moving; live streams never show the bar here.
	 */
	Runnable onInfoThread = new Runnable(){
		public void run(){
			if(onInfofirstLoad){
				onInfofirstLoad=false;
				// The first run only takes a sample to compare against.
				playLongTime = videoplayerView.getCurrentPosition();
			}else{
				if(videoplayerView==null){
					return;
				}
				if(videoplayerView.getCurrentPosition()>(playLongTime+10)){
					videoProgress.setVisibility(View.GONE);
					mCurrentState = STATE_PLAYING;
				}else{
					if(!"liveVideo".equals(type)&&videoplayerView.isPlaying()){
						Log.e(TAG, "开始缓冲");
						videoProgress.setVisibility(View.VISIBLE);
					}
				}

				// Each later run records the position for the next comparison and hides the seek
				// time label.
				playLongTime =  (videoplayerView.getCurrentPosition());
				playTextView.setVisibility(View.GONE);
			}
			onInfohandler.postDelayed(onInfoThread,1000);
		}
	};

	//开始播放
	public void afterPlaying(){
		mCurrentState = STATE_PLAYING;
		if(videoLoading!=null){
			videoLoading.setVisibility(View.GONE);
			// The guide is shown only the first time any video plays; a preference flag records
			// that it was shown.
			if(!SharedPreUtils.getPreBooleanInfo(VideoPlayActivity.this, "videoHasPlay")){
				videoPlayGuide();
				SharedPreUtils.setBooleanToPre(VideoPlayActivity.this, "videoHasPlay",true);
			}
		}
		if(controller!=null){
			controller.setEnabled(true);
			controller.setFileName(tittle);
			controller.setEnabled(true);
			controller.show();
		}
		// Until the first call, onTouch and dispatchTouchEvent pass events through untouched.
		gesture_detector  = new GestureDetector(this);
		onInfohandler.post(onInfoThread);
		suoPing();
		if("video".equals(type)){
			// The list is requested only while both list fields are null. Both fields survive
			// nextPlay, so this happens on the first start; an isMonth of "1" picks the monthly
			// request.
			if(monthVideoGroup==null&&notMonthVideoList==null){
				if(video!=null && video.getIsMonth().equals("1")){
					getMonthList();
				}
				else getNotMonthList();
			}		
		}
	}
	/**
	 * Inflates the guide page into the helper layout, sized to the loading overlay's measured
	 * size. A touch on the page hides the helper layout and consumes the touch; the page stays
	 * attached and is only hidden.
	 */
	public void videoPlayGuide(){
		final FrameLayout newGuideHelperLayout = (FrameLayout)findViewById(R.id.videoplayer_guide_helper);

		RelativeLayout lineView = (RelativeLayout)(LayoutInflater.from(VideoPlayActivity.this).inflate(R.layout.videoplayer_guide_page, null));
		lineView.setLayoutParams(new ViewGroup.LayoutParams(videoLoading.getMeasuredWidth(),videoLoading.getMeasuredHeight()));

		newGuideHelperLayout.addView(lineView);
		newGuideHelperLayout.setVisibility(View.VISIBLE);
		lineView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				newGuideHelperLayout.setVisibility(View.GONE);
				return true;
			}
		});
	}

	private void suoPing(){
		// Screen off pauses playback. Screen on dismisses the keyguard (until the player is
		// destroyed) and hides the buffering bar. The observer is made on the first afterPlaying
		// call only.
		if(mScreenObserver != null)
			return;
		mScreenObserver = new ScreenObserver(this);
		mScreenObserver.requestScreenStateUpdate(new ScreenObserver.ScreenStateListener() {
			@Override
			public void onScreenOn() {
				if(VideoPlayActivity.this.videoplayerView!=null){
					KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
					// The lock is made once and reused, so onDestroy re-enables the same lock that
					// onScreenOn disabled.
					if(keyguardLock == null)
						keyguardLock = km.newKeyguardLock("打开屏幕锁");
					keyguardLock.disableKeyguard();
					if(VideoPlayActivity.this.videoProgress!=null)
						VideoPlayActivity.this.videoProgress.setVisibility(View.GONE);
				}

			}

			@Override
			public void onScreenOff() {
				if(VideoPlayActivity.this.videoplayerView!=null){
					VideoPlayActivity.this.videoplayerView.pause();
				}
			}
		});
	}

	private ScreenObserver mScreenObserver;
	private KeyguardManager.KeyguardLock keyguardLock;	//亮屏时关闭的锁屏，退出播放器时恢复

	/**
	 * Stops the info poll and asks the column detail screen's static instance to play its next
	 * item. That instance is dereferenced without a check.
	 */
	public void playNextLxTV() {
		updateVisit();
		onInfohandler.removeCallbacks(onInfoThread);
		ColumnIDActivity.columnDetailInstance.playnext();
	}
	
	private void afterPaused(){
		mCurrentState = STATE_PAUSED;
	}

	/**
	 * Stops the info poll and playback, resets both states to idle, and closes the activity.
	 * videoplayerView is nulled, so later callbacks that test it skip their work.
	 */
	private void onEndReached(){
		onInfohandler.removeCallbacks(onInfoThread);
		if(videoplayerView!=null){
			videoplayerView.stopPlayback();
			videoplayerView = null;
			mCurrentState = STATE_IDLE;
			mTargetState = STATE_IDLE;
		}
		updateVisit();
		finish();
	}

	/**
	 * Stops the view and passes the current id to the listener stored by setDataAndPlay; it does
	 * nothing once the view is null. The view field is left set, so callers null it themselves.
	 */
	public void stopPlayback(){
		if(videoplayerView!=null){
			videoplayerView.stopPlayback();
			if(afterVideoCompleteListener!=null){
				afterVideoCompleteListener.afterVideoComplete(id);
			}
			mCurrentState = STATE_IDLE;
			mTargetState = STATE_IDLE;
		}

	}

	public VideoMediaLayout getBigController() {
		return controller;
	}

	/**
	 * Writes the static field, which replaces the controller seen by every instance.
	 */
	public void setBigController(VideoMediaLayout controller) {
		this.controller = controller;
	}
	
	
	

	/**
	 * Requires a non-null controller.
	 */
	public void toggleMediaControlsVisiblity() {
		if(controller.isShowing()){
			controller.hide();
		}else {
			controller.show();
		}
	}

	//退出播放器
	public void exitPlayer(){

		savePlayLong();
		updateVisit();
		if(onInfohandler != null)
			onInfohandler.removeCallbacks(onInfoThread);
		if(videoplayerView!=null){
			stopPlayback();
			videoplayerView = null;
			videoPlayerInstance = null;
			finish();
		}
	}

	/**
	 * Same as exitPlayer, except that no position is saved and no visit is updated.
	 */
	public void playNextExitPlayer(){
		if(onInfohandler != null)
			onInfohandler.removeCallbacks(onInfoThread);
		if(videoplayerView!=null){
			stopPlayback();
			videoplayerView = null;
			videoPlayerInstance = null;
			finish();
		}
	}
	
	/**
	 * Back saves the position, unregisters the receivers, stops playback and finishes, then still
	 * passes the key to super. The volume keys move the controller's volume and also reach super.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if(keyCode==KeyEvent.KEYCODE_BACK){
			savePlayLong();
			updateVisit();
			if(videoplayerView!=null){
				destoryReceiver();
				videoplayerView.stopPlayback();
				videoplayerView = null;
				videoPlayerInstance = null;
				finish();
			}
		}else if(keyCode==KeyEvent.KEYCODE_HOME){
			Log.d(TAG, "监听home键");
			videoplayerView.pause();
		}else if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){
			controller.VOLUME_DOWN();
		}else if(keyCode == KeyEvent.KEYCODE_VOLUME_UP){
			controller.VOLUME_UP();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Stops the info poll, re-enables the keyguard if onScreenOn disabled it, unregisters the
	 * receivers and drops the view references. If the receivers were already unregistered by the
	 * back key, the resulting exception is caught inside destoryReceiver.
	 */
	@Override
	protected void onDestroy() {
		if(videoLoading!=null){
			videoLoading.setVisibility(View.GONE);
		}
		if(onInfohandler != null){
			onInfohandler.removeCallbacks(onInfoThread);
			onInfohandler = null;
		}
		if(keyguardLock != null)
			keyguardLock.reenableKeyguard();

		destoryReceiver();
		videoLoading = null;
		videoLoadText = null;
		videoLoadProgress = null;
		videoProgress = null;
		loadButton = null;
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		Log.d("videoPlayer:: ", "onResume");
		// Forces landscape whenever the activity resumes in portrait.
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		if(!"liveVideo".equals(type)){
			if(videoplayerView != null){
				int watchTime = SharedPreUtils.getPreIntInfo(this, "videoWatchTime"+type+id);

				// Positions up to 100 ms are not resumed. initVideoView rebinds the views and
				// listeners (its receivers are registered only once).
				if(watchTime > 100){
					Log.d("watchTime:: ", watchTime+"");
					initVideoView();
					videoplayerView.seekTo(watchTime);
				}
			}
		}

		// Once playback has started (overlay gone), a playing video shows the buffering bar.
		// onInfoThread hides it when the position moves, and onScreenOn hides it when the screen
		// comes on.
		if(videoLoading.getVisibility() == View.GONE){
			if(videoplayerView.isPlaying()){
				videoProgress.setVisibility(View.VISIBLE);
			}
		}
		super.onResume();
	}

	@Override
	protected void onStart() {

		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
    
	private long downPosition;	//手指按下时的播放位置，横向滑动由此起算
    /**
     * Returns false; the detector still reports the following scrolls, which measure the drag from
     * downPosition.
     */
    @Override
    public boolean onDown(MotionEvent e) {
		if(videoplayerView != null)
			downPosition = videoplayerView.getCurrentPosition();
		return false;
	}

	public void hiddenPlayTextView() {
		if(playTextView != null)
		playTextView.setVisibility(View.GONE);
	}

	/**
	 * Stops the screen observer and unregisters both receivers. Unregistering a receiver that is
	 * not registered throws IllegalArgumentException; any such failure is logged and ends the
	 * method. The fields keep their values, so the method can run again, e.g. from the back key
	 * and then from onDestroy.
	 */
	public void destoryReceiver(){
		try {
			if (mScreenObserver != null) {
				mScreenObserver.stopScreenStateUpdate();
			}

			if (videoreceiver != null) {
				unregisterReceiver(videoreceiver);
			}

			if (netReceiver != null) {
				unregisterReceiver(netReceiver);
			}
		}catch (Exception e){
			Log.e(TAG, "注销receiver异常");
		}
	}

	@Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        Log.e(TAG, "执行滑动操作。。。");
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        Log.e(TAG, "执行onLongPress操作。。。");
    }

	/**
	 * Starts at 1 and counts vertical scroll callbacks. With the test onScrollNUm % 3 < 1, the
	 * volume changes on the 3rd, 6th and 9th callbacks and so on, and only when the vertical drag
	 * exceeds 20 px.
	 */
	int onScrollNUm = 1;
	/**
	 * Acts only once the overlay is gone. A mostly vertical drag sets the volume from the total
	 * vertical distance since touch-down and shows the controller. A mostly horizontal drag over
	 * 30 px seeks on-demand video. Any exception, such as from a null controller or view, is
	 * logged and ignored.
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		try{
			WindowManager wm = (WindowManager) this
				    .getSystemService(Context.WINDOW_SERVICE);
			if(videoLoading.getVisibility() == View.GONE){
				int height = wm.getDefaultDisplay().getHeight();

				// Equal distances fall through to the horizontal branch.
				if(Math.abs(e2.getY()-e1.getY())>Math.abs(e2.getX()-e1.getX())){
					if(Math.abs(e2.getY()-e1.getY()) > 20 && onScrollNUm % 3 < 1){
						controller.setVolume((int) (e2.getY()-e1.getY()));
						controller.show();
						controller.VOLUME_UP();
					}
					onScrollNUm++;
				}else if(!"liveVideo".equals(type)){
					if(Math.abs(e2.getX()-e1.getX()) > 30){
						Log.e(TAG, "滑动距离："+(e2.getX()-e1.getX())+"--- 总高度："+height);
						// Horizontal drag seeks by dx*18000/screenHeight ms from the position at
						// the finger-down. With height 1080 and a 540 px drag right, that is
						// 540*18000/1080 = 9000 ms forward. The seek and the time label apply only
						// when the target lies strictly between 0 and the duration.
						long playTimeLong = (long) (downPosition + (e2.getX()-e1.getX())*3*6000/height);
						if(playTimeLong>0 && playTimeLong<videoplayerView.getDuration()){
							String playTime = StringUtils.generateTime(playTimeLong);
							String totalTime = StringUtils.generateTime(videoplayerView.getDuration());
							playTextView.setVisibility(View.VISIBLE);
							playTextView.setText(playTime+"/"+totalTime);
							videoplayerView.seekTo((int) playTimeLong);
						}
					}
				}
			}
		}catch(Exception e){
			Log.e(TAG, "滑动异常");
		}
		return false;
	}

	@Override
    public void onShowPress(MotionEvent e) {
        Log.e(TAG, "执行onShowPress操作。。。");
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}


	/**
	 * Hides the seek label on ACTION_UP and gives the event to the gesture detector once it
	 * exists; the detector's result becomes the return value.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Log.d(TAG, "touch");
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			playTextView.setVisibility(View.GONE);
			break;
		}
		if(gesture_detector != null)
			return gesture_detector.onTouchEvent(event);
		else return false;
	}

	/**
	 * Every touch in the window reaches the gesture detector first. When the detector reports the
	 * event handled, it becomes ACTION_CANCEL before normal dispatch, so views below see a cancel
	 * instead of the tap or release.
	 */
	public boolean dispatchTouchEvent(MotionEvent event) {
		if(gesture_detector!=null&&gesture_detector.onTouchEvent(event)){
			if (event.getAction() == MotionEvent.ACTION_UP) {
				hiddenPlayTextView();
			}
			event.setAction(MotionEvent.ACTION_CANCEL);//覆盖事件 取消视频控制条的隐藏/显示变化
		}
		return super.dispatchTouchEvent(event);
	}

    public void updateVisit(){
    }
    
    /**
     * Stores the current position in ms under the per-video key, and needs a non-null view.
     * setDataAndPlay and onResume read the value back.
     */
    public void savePlayLong(){
		SharedPreUtils.setIntToPre(this, "videoWatchTime"+type+id, videoplayerView.getCurrentPosition());
    }
    
    /**
     * -1 marks a finished video. setDataAndPlay's minute check turns it into 0, and onResume does
     * not resume because -1 is not above 100.
     */
    public void savePlayComplete(){
    	SharedPreUtils.setIntToPre(this, "videoWatchTime"+type+id, -1);
    }

	/**
	 * stopPlayback calls this with the id of the stopped video; each listener created in this
	 * class only logs.
	 */
	public static interface AfterVideoCompleteListener{
		public void afterVideoComplete(int CId);
	}

	//获取直播视频播出地址回调函数
	class DoneGetLiveUrlCallBackListener implements DoHttpRequest.CallbackListener {

		@Override
		public void callBack(final String result) {
			XMLHeaderBean xmlHeaderBean = new XMLHeaderBean();
			ectList = (List<EmptyContentsBean>)ParseXMLTools.TNTResolveXML(xmlHeaderBean, EmptyContentsBean.class,result);
			if(ParseXMLTools.TIMEOUT == 1){
				if(videoLoading!=null){
					videoLoadText.setText("加载失败:"+tittle+"...");
					videoLoadProgress.setVisibility(View.INVISIBLE);
				}
			}else{
				if(ParseXMLTools.resultSet.equals("no_code")){
					Toast.makeText(VideoPlayActivity.this, "服务器连接超时，请稍后再试", Toast.LENGTH_SHORT).show();
				}
				String resultCode = xmlHeaderBean.getCode();

				if(resultCode != null){
					try{
						if(Integer.parseInt(resultCode) == 100){
							//返回报文有数据
							String liveVideoURL = null;
							boolean isshow = false;
							try {
								// If liveUrl cannot be read, a toast is shown and the activity
								// finishes. isshow is set so the empty-URL toast is not shown as
								// well; the null URL then returns below.
								liveVideoURL = ParseXMLTools.getAppointParam(result, "liveUrl").get("liveUrl").toString();
							}catch(Exception e){
								Toast.makeText(VideoPlayActivity.this,"没有获取到播放地址",Toast.LENGTH_LONG).show();
								isshow = true;
								finish();
							}
							if(liveVideoURL==null||liveVideoURL.trim().length()<1){
								if(isshow!=true)
									Toast.makeText(VideoPlayActivity.this,"播放地址错误",Toast.LENGTH_LONG).show();
								return;
							}
							playUrl = liveVideoURL;
							// While the controller's getIsWxFx is true, the URL is stored but not
							// played.
							if(!controller.getIsWxFx()){
								videoplayerView.setVideoPath(playUrl);
								videoplayerView.start();
								videoplayerView.requestFocus();
								if(!"liveVideo".equals(type)){
									int watchTime = SharedPreUtils.getPreIntInfo(VideoPlayActivity.this, "videoWatchTime"+type+id);
									Log.e(TAG,"watchTime: "+watchTime);
									videoplayerView.seekTo(watchTime);
								}
								mUri = Uri.parse(playUrl);

								Log.e(TAG, "url:"+playUrl);
							}

						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
		}

	}

	/**
	 * Stores the parsed month groups. On a 100 code, it requests the child list of the group
	 * matching curMonth, passing the group's index so GetGroupChildCallBackListener knows which
	 * group to fill. Parse or number errors are ignored.
	 */
	class MonthListCallBackListener implements DoHttpRequest.CallbackListener{

		@Override
		public void callBack(final String result) {
			XMLHeaderBean xmlHeaderBean = new XMLHeaderBean();
			monthVideoGroup = (List<MonthVideoGroup>)ParseXMLTools.TNTResolveXML(xmlHeaderBean, MonthVideoGroup.class,result);
			if(ParseXMLTools.resultSet.equals("no_code")){
				Toast.makeText(VideoPlayActivity.this, "服务器连接超时，请稍后再试", Toast.LENGTH_SHORT).show();
			}
			if(monthVideoGroup != null && monthVideoGroup.size() > 0){
				String resultCode = xmlHeaderBean.getCode();
				try{
					if(resultCode != null && Integer.parseInt(resultCode) == 100){
						if(monthVideoGroup.size()==0){
							return;
						}
						//返回报文有数据
						for(int i=0; i<monthVideoGroup.size(); i++){
							// Only the current month's group is requested here. The following
							// month is requested once this response arrives.
							if(curMonth.equals(monthVideoGroup.get(i).getMonth())){
								List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
								postData.add(new BasicNameValuePair("cls", "Video"));
								postData.add(new BasicNameValuePair("method","getVideoListByMonth"));
								postData.add(new BasicNameValuePair("columnID", video.getColumnID()));
								postData.add(new BasicNameValuePair("sort", "playTime"));
								postData.add(new BasicNameValuePair("month", monthVideoGroup.get(i).getMonth()));
								DoHttpRequest listRequest = new DoHttpRequest(1, "http://api.example/ajax/DealRequest.do", postData,
										new GetGroupChildCallBackListener(i));
								ThreadPoolUtils.execute(listRequest);
							}
						}
					}
				}catch(Exception e){

				}
			}
		}

	}

	/**
	 * On a 100 code, fills the group at index with its videos. The index refers to the
	 * monthVideoGroup list as it was when the request was made.
	 */
	class GetGroupChildCallBackListener implements DoHttpRequest.CallbackListener{
		private int index;

		public GetGroupChildCallBackListener(int i) {
			index = i;
		}

		@Override
		public void callBack(final String result) {
			List<VideoBean> childList;
			XMLHeaderBean xmlHeaderBean = new XMLHeaderBean();
			childList = (List<VideoBean>)ParseXMLTools.TNTResolveXML(xmlHeaderBean, VideoBean.class,result);
			if(ParseXMLTools.resultSet.equals("no_code")){
				Toast.makeText(VideoPlayActivity.this, "服务器连接超时，请稍后再试", Toast.LENGTH_SHORT).show();
			}
			if(childList != null && childList.size() > 0){
				String resultCode = xmlHeaderBean.getCode();
				try{
					if(resultCode != null && Integer.parseInt(resultCode) == 100){
						//返回报文有数据
						monthVideoGroup.get(index).setGroupChild(childList);
						// With the current month's list, the following month's list is also
						// requested, for nextPlay to go on to after the month's last video. The
						// request wraps to group 0 after the last group.
						if(curMonth.equals(monthVideoGroup.get(index).getMonth())){
							// With three groups and curMonth matching group 1, group 2 is
							// requested; with curMonth matching group 2, the last one, group 0 is
							// requested. With more than one group, that follow-up response belongs
							// to another month and requests nothing further.
							for(int i=0; i<monthVideoGroup.size(); i++){
								if(curMonth.equals(monthVideoGroup.get(i).getMonth())
										&& i!=monthVideoGroup.size()-1){
									List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
									postData.add(new BasicNameValuePair("cls", "Video"));
									postData.add(new BasicNameValuePair("method","getVideoListByMonth"));
									postData.add(new BasicNameValuePair("columnID", video.getColumnID()));
									postData.add(new BasicNameValuePair("sort", "playTime"));
									postData.add(new BasicNameValuePair("month", monthVideoGroup.get(i+1).getMonth()));
									DoHttpRequest listRequest = new DoHttpRequest(1, "http://api.example/ajax/DealRequest.do", postData,
											new GetGroupChildCallBackListener(i+1));
									ThreadPoolUtils.execute(listRequest);
								}else if(curMonth.equals(monthVideoGroup.get(i).getMonth())
										&& i==monthVideoGroup.size()-1){
									List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
									postData.add(new BasicNameValuePair("cls", "Video"));
									postData.add(new BasicNameValuePair("method","getVideoListByMonth"));
									postData.add(new BasicNameValuePair("columnID", video.getColumnID()));
									postData.add(new BasicNameValuePair("sort", "playTime"));
									postData.add(new BasicNameValuePair("month", monthVideoGroup.get(0).getMonth()));
									DoHttpRequest listRequest = new DoHttpRequest(1, "http://api.example/ajax/DealRequest.do", postData,
											new GetGroupChildCallBackListener(0));
									ThreadPoolUtils.execute(listRequest);
								}
							}
						}
					}
				}catch(Exception e){

				}
			}
		}
	}

	/**
	 * On a 100 code, copies the parsed list into a new LinkedList that replaces any older list. An
	 * empty or failed parse leaves notMonthVideoList as it was.
	 */
	class NotMonthListCallBackListener implements DoHttpRequest.CallbackListener{

		@Override
		public void callBack(final String result) {
			List<VideoBean> notMonthFirstList;
			XMLHeaderBean xmlHeaderBean = new XMLHeaderBean();
			notMonthFirstList = (List<VideoBean>)ParseXMLTools.TNTResolveXML(xmlHeaderBean, VideoBean.class,result);
			if(ParseXMLTools.resultSet.equals("no_code")){
				Toast.makeText(VideoPlayActivity.this, "服务器连接超时，请稍后再试", Toast.LENGTH_SHORT).show();
			}
			if(notMonthFirstList != null && notMonthFirstList.size() > 0){
				String resultCode = xmlHeaderBean.getCode();
				try{
					if(resultCode != null && Integer.parseInt(resultCode) == 100){
						//返回报文有数据
						notMonthVideoList = new LinkedList<>();
						for(int i=0; i<notMonthFirstList.size(); i++){
							notMonthVideoList.add(notMonthFirstList.get(i));
						}
					}
				}catch(Exception e){

				}
			}
		}

	}

	//获取包月视频的月份列表
	private void getMonthList(){
		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		postData.add(new BasicNameValuePair("cls", "Video"));
		postData.add(new BasicNameValuePair("method", "getMonthList"));
		postData.add(new BasicNameValuePair("columnID", video.getColumnID()));
		DoHttpRequest listRequest = new DoHttpRequest(1, "http://api.example/ajax/DealRequest.do", postData,
				new MonthListCallBackListener());
		ThreadPoolUtils.execute(listRequest);
	}

	//获取非包月栏目的视频列表
	private void getNotMonthList(){
		// The request carries the current video ID along with the column ID.
		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		postData.add(new BasicNameValuePair("cls", "Video"));
		postData.add(new BasicNameValuePair("method", "getColumnMediaList"));
		postData.add(new BasicNameValuePair("columnID", video.getColumnID()));
		postData.add(new BasicNameValuePair("videoID", video.getVideoID()));
		postData.add(new BasicNameValuePair("type", "video"));
		DoHttpRequest listRequest = new DoHttpRequest(1, "http://api.example/ajax/DealRequest.do", postData,
				new NotMonthListCallBackListener());
		ThreadPoolUtils.execute(listRequest);
	}

	/**
	 * Finds the video after the current one and plays it through setDataAndPlay, reusing the same
	 * bean by overwriting its fields. Monthly columns (isMonth "1") search monthVideoGroup; others
	 * search notMonthVideoList. Where the code finds nothing playable, videoLoadingBack stops
	 * playback and closes the activity.
	 */
	public void nextPlay(){
		if(video!=null && video.getIsMonth().equals("1")){
			if(monthVideoGroup!=null){
				for(int i=0; i<monthVideoGroup.size(); i++){
					if(curMonth.equals(monthVideoGroup.get(i).getMonth())){
						// If the current video is the last child of its month, the next list is
						// the following month's group, wrapping to index 0 after the last group.
						// Otherwise, or while the month's list is not in, it stays in the same
						// month.
						if(monthVideoGroup.get(i).getChildSize()>0 && video.getVideoID().equals(
								monthVideoGroup.get(i).getGroupChild().get(monthVideoGroup.get(i).getChildSize()-1).getVideoID())){
							if(curMonth.equals(monthVideoGroup.get(i).getMonth())
									&& i!=monthVideoGroup.size()-1){
								//获取下个月group的所有元素
								curMonthVideoList = monthVideoGroup.get(i+1).getGroupChild();
							}
							else if(curMonth.equals(monthVideoGroup.get(i).getMonth())
									&& i==monthVideoGroup.size()-1){
								curMonthVideoList = monthVideoGroup.get(0).getGroupChild();
							}
						}else{
							curMonthVideoList = monthVideoGroup.get(i).getGroupChild();
						}
						break;
					}
				}
				// A month whose list is not in yet holds no videos.
				if(curMonthVideoList!=null && curMonthVideoList.size()>0){
					// If the list's first item is from curMonth, the list is the current month,
					// and the item after the current video is played. Otherwise it is the next
					// month's list, and its first item is played.
					if(curMonth.equals(
							curMonthVideoList.get(0).getPlayTime().substring(0,7))){
						//播放当月group内的视频
						for(int i=0; i<curMonthVideoList.size(); i++){
							// When an item has no URL, video already carries that item's ID. The
							// next pass of the loop therefore matches it and tries the item after,
							// so unplayable items are skipped in order. A match only on the last
							// item plays nothing and leaves the activity open.
							if(i!=curMonthVideoList.size()-1 &&
									video.getVideoID().equals(curMonthVideoList.get(i).getVideoID())){
								VideoBean nextBean = curMonthVideoList.get(i+1);
								// The next bean takes the current column and isMonth values before
								// its fields are copied into video.
								nextBean.setIsMonth(video.getIsMonth());
								nextBean.setColumnID(video.getColumnID());
								video.setVideoUrl(nextBean.getVideoUrl());
								video.setVideoName(nextBean.getVideoName());
								video.setColumnName(nextBean.getColumnName());
								video.setEnd(nextBean.getEnd());
								video.setPlayTime(nextBean.getPlayTime());
								video.setVideoID(nextBean.getVideoID());
								video.setVideoImage(nextBean.getVideoImage());
								video.setColumnID(video.getColumnID());
								video.setIsMonth(video.getIsMonth());
								if(nextBean.getVideoUrl()!=null
										&& nextBean.getVideoUrl().trim().length()>0){
									videoLoading.setVisibility(View.VISIBLE);
									controller.nextSetBean();
									setDataAndPlay("video", VideoBean.class, video,new AfterVideoCompleteListener() {

										@Override
										public void afterVideoComplete(int id) {
											Log.v("videPlayActivity", "播放完成");

										}
									});
									return;
								}else{
									Toast.makeText(this, "下一条视频暂时无法播放", Toast.LENGTH_SHORT).show();
								}
							}
						}
					}
					else{
						VideoBean nextBean = curMonthVideoList.get(0);
						nextBean.setIsMonth(video.getIsMonth());
						nextBean.setColumnID(video.getColumnID());
						video.setVideoUrl(nextBean.getVideoUrl());
						video.setVideoName(nextBean.getVideoName());
						video.setColumnName(nextBean.getColumnName());
						video.setEnd(nextBean.getEnd());
						video.setPlayTime(nextBean.getPlayTime());
						video.setVideoID(nextBean.getVideoID());
						video.setVideoImage(nextBean.getVideoImage());
						video.setColumnID(video.getColumnID());
						video.setIsMonth(video.getIsMonth());
						if(nextBean.getVideoUrl()!=null
								&& nextBean.getVideoUrl().trim().length()>0){
							videoLoading.setVisibility(View.VISIBLE);
							controller.nextSetBean();
							setDataAndPlay("video", VideoBean.class, video,new AfterVideoCompleteListener() {

								@Override
								public void afterVideoComplete(int id) {
									Log.v("videPlayActivity", "播放完成");

								}
							});
							// In the new month, the lists are fetched again for the month after it.
							getMonthList();
						}else{
							Toast.makeText(this, "下一条视频暂时无法播放", Toast.LENGTH_SHORT).show();
							videoLoadingBack();
						}
					}
				}else{
					videoLoadingBack();
				}
			}else{
				videoLoadingBack();
			}
		}else if(notMonthVideoList!=null){
			// A match at index i plays item i+1. Reaching the last index without an earlier return
			// plays item 0, so a current video that is last in the list, or not in it at all,
			// leads to item 0. An empty list plays nothing and leaves the activity open.
			for(int i=0; i<notMonthVideoList.size(); i++){
				if(i!=notMonthVideoList.size()-1 &&
						video.getVideoID().equals(notMonthVideoList.get(i).getVideoID())){
					VideoBean nextBean = notMonthVideoList.get(i+1);
					nextBean.setIsMonth(video.getIsMonth());
					nextBean.setColumnID(video.getColumnID());
					video.setVideoUrl(nextBean.getVideoUrl());
					video.setVideoName(nextBean.getVideoName());
					video.setColumnName(nextBean.getColumnName());
					video.setEnd(nextBean.getEnd());
					video.setPlayTime(nextBean.getPlayTime());
					video.setVideoID(nextBean.getVideoID());
					video.setVideoImage(nextBean.getVideoImage());
					video.setColumnID(video.getColumnID());
					video.setIsMonth(video.getIsMonth());
					if(nextBean.getVideoUrl()!=null
							&& nextBean.getVideoUrl().trim().length()>0){
						videoLoading.setVisibility(View.VISIBLE);
						setDataAndPlay("video", VideoBean.class, video,new AfterVideoCompleteListener() {

							@Override
							public void afterVideoComplete(int id) {
								Log.v("videPlayActivity", "播放完成");

							}
						});
						controller.nextSetBean();
						return;
					}else{
						Toast.makeText(this, "下一条视频暂时无法播放", Toast.LENGTH_SHORT).show();
						videoLoadingBack();
						return;
					}
				}else if(i==notMonthVideoList.size()-1){
					// If item 0 has no URL, a toast is shown and the activity closes.
					VideoBean nextBean = notMonthVideoList.get(0);
					nextBean.setIsMonth(video.getIsMonth());
					nextBean.setColumnID(video.getColumnID());
					video.setVideoUrl(nextBean.getVideoUrl());
					video.setVideoName(nextBean.getVideoName());
					video.setColumnName(nextBean.getColumnName());
					video.setEnd(nextBean.getEnd());
					video.setPlayTime(nextBean.getPlayTime());
					video.setVideoID(nextBean.getVideoID());
					video.setVideoImage(nextBean.getVideoImage());
					video.setColumnID(video.getColumnID());
					video.setIsMonth(video.getIsMonth());
					if(nextBean.getVideoUrl()!=null
							&& nextBean.getVideoUrl().trim().length()>0){
						videoLoading.setVisibility(View.VISIBLE);
						setDataAndPlay("video", VideoBean.class, video,new AfterVideoCompleteListener() {

							@Override
							public void afterVideoComplete(int id) {
								Log.v("videPlayActivity", "播放完成");

							}
						});
						controller.nextSetBean();
						return;
					}else{
						Toast.makeText(this, "下一条视频暂时无法播放", Toast.LENGTH_SHORT).show();
						videoLoadingBack();
					}
				}
			}
		}else{
			videoLoadingBack();
		}
	}
	/**
	 * Needs a non-null view; stops it and closes the activity.
	 */
	private void videoLoadingBack(){
		videoplayerView.stopPlayback();
		finish();
	}

	/**
	 * On "netCanUse", playback resumes only if it was playing when the network dropped; otherwise
	 * it is paused, and the controller is told in both cases. Any other status records whether it
	 * was playing and shows the controller's network error. Before any drop isPlay is false, so a
	 * first "netCanUse" pauses playback. The intent must carry "netStatus".
	 */
	public class NetworkRecever extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String status=intent.getStringExtra("netStatus");
			if(status.equals("netCanUse")){
				if(isPlay){
					videoplayerView.start();    		
					videoplayerView.requestFocus();
				}else{
					videoplayerView.pause();
				}
				controller.netNormal();
			}else{
				isPlay = videoplayerView.isPlaying();
				controller.netError();
				controller.show();
			}
		}
	}

	/**
	 * The "reason" extra tells a home press, which saves the position and pauses, apart from a
	 * call, which only pauses. Other reasons, including "recentapps", are ignored.
	 */
	class videoHomeKeyEventBroadCastReceiver extends BroadcastReceiver {
		static final String SYSTEM_DIALOG_REASON_KEY = "reason";

		static final String SYSTEM_CELL = "call";

		static final String SYSTEM_HOME_KEY = "homekey";

		static final String SYSTEM_RECENT_APPS = "recentapps";
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
				if (reason != null) {
					if (reason.equals(SYSTEM_HOME_KEY)) {
						// 短按：Home键
						savePlayLong();
						if(videoplayerView!=null){
							videoplayerView.pause();
						}
					} else if (reason.equals(SYSTEM_CELL)) {
						if(videoplayerView!=null){
							videoplayerView.pause();
						}
					}
				}
			}
		}
	}
}
