/*
 * Plays either an on-demand video or a live stream full-screen through a Vitamio video view, with
 * a VideoVitamioMediaLayout overlay as its controls. onCreate reads the media type from the
 * intent, and setDataAndPlay starts playback: an on-demand item plays straight from its URL, while
 * a live stream's URL is first fetched with an HTTP request run on the thread pool. The player
 * listeners (prepared, buffering end, first seek completion) funnel into afterPlaying, which hides
 * the loading overlay, starts a once-a-second progress poll and, for on-demand video, loads the
 * column's playlist in month groups or as a flat list. On completion, nextPlay picks the following
 * item from that playlist and feeds it back into setDataAndPlay. The position reached in each item
 * is kept in shared preferences under "videoWatchTime" plus type plus id and restored in onResume.
 * Horizontal drags seek and vertical drags change the volume.
 */
package com.ixtalor.sdsjt.player.videoPlayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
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

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.utils.StringUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.message.BasicNameValuePair;

@SuppressLint("InlinedApi")
public class VideoVitamioPlayerActivity extends Activity implements View.OnTouchListener, GestureDetector.OnGestureListener{
	private String TAG = "VideoVitamioPlayerActivity";
	private VitamioVideoView videoplayerView;
	private FrameLayout videoLoading;
	private ImageButton loadButton;
	private ProgressBar videoProgress;
	/**
	 * Tick counter for checkTask; setDataAndPlay resets it to 0 before scheduling a new task.
	 */
	int checkNum = 0;
	/**
	 * Read by checkTask on every tick; once it is true, the task cancels itself.
	 */
	private boolean firsetLoaded = false;
	private TextView videoLoadText;
	private ProgressBar videoLoadProgress;
	private TimerTask checkTask;
	private LiveVideoData liveVideo;
	/**
	 * Body list parsed from the live-URL reply; it is only stored, and the URL itself is read from
	 * the raw result.
	 */
	private List<EmptyContentsBean> ectList;	
	/**
	 * Receiver for NetStateRecevier.NetPlayTip broadcasts. When it is non-null, initVideoView
	 * returns before registering either receiver, so repeated calls from onResume do not register
	 * them twice.
	 */
	private BroadcastReceiver netReceiver; 
	/**
	 * Parsed from playUrl each time a source is set; attachMediaController takes the controller's
	 * file name from its last path segment.
	 */
	private Uri mUri;
	private String playUrl;
	/**
	 * Numeric form of the current VideoBean's ID. It forms part of the saved-position preference
	 * key and is passed to AfterVideoCompleteListener in stopPlayback.
	 */
	private int id;
	private int programId;
	
	/**
	 * Either "video" or "liveVideo" as passed to setDataAndPlay; most branches in the player
	 * listeners, gestures and playlist logic test it.
	 */
	private String type;
	
	/**
	 * Set in onCreate and cleared by the exit paths (exitPlayer, playNextExitPlayer, back key) so
	 * other screens can reach the running player.
	 */
	public static VideoVitamioPlayerActivity videoPlayerInstance;
	
	private ScreenObserver mScreenObserver;	
	
	private KeyguardManager.KeyguardLock keyguardLock;//亮屏时关闭的锁屏，退出播放器时恢复
	
	/**
	 * Static and shared by all instances. onCreate builds it only after its first setDataAndPlay
	 * call, which is why setDataAndPlay checks it for null.
	 */
	public static VideoVitamioMediaLayout controller;
	
	private Class pojo;
	
	private String tittle;
	
	private int channel;
	
	/**
	 * Whether the player was playing when NetworkRecever last heard that the network was lost; on
	 * restore it decides between start and pause. It starts as false, so a restore broadcast with
	 * no earlier loss pauses the player.
	 */
	private boolean isPlay;
	
	public static final int VIDEO_LAYOUT_ORIGIN = 0;
	public static final int VIDEO_LAYOUT_SCALE = 1;
	public static final int VIDEO_LAYOUT_STRETCH = 2;
	public static final int VIDEO_LAYOUT_ZOOM = 3;
	
	// all possible internal states
	private static final int STATE_ERROR = -1;
	private static final int STATE_IDLE = 0;
	private static final int STATE_PREPARING = 1;
	private static final int STATE_PREPARED = 2;
	private static final int STATE_PLAYING = 3;
	private static final int STATE_PAUSED = 4;
	private static final int STATE_PLAYBACK_COMPLETED = 5;
	private static final int STATE_SUSPEND = 6;
	private static final int STATE_RESUME = 7;
	private static final int STATE_SUSPEND_UNSUPPORTED = 8;
	/**
	 * Starts at STATE_PREPARED, so onTouchListen does not toggle the controls until afterPlaying
	 * or an error moves the state on. onCompletion only advances when this is not STATE_ERROR.
	 */
	private int mCurrentState = STATE_PREPARED;
	private int mTargetState = STATE_IDLE;
	/**
	 * Set once onPrepared has started playback; attachMediaController enables the controller from
	 * it.
	 */
	private boolean mIsPrepared = false;
	private TextView playTextView;
	private static final int FLING_MIN_DISTANCE = 100;  
	private static final int FLING_MIN_VELOCITY = 0;  
	/**
	 * Created anew in afterPlaying; while it is null, onTouch and dispatchTouchEvent skip gesture
	 * handling, so seeking and volume drags only work after playback has begun.
	 */
	private GestureDetector gesture_detector ;
	private boolean full;
	
	private VideoBean video;
	public static final String SER_KEY = "com.sdgjpd.videoBean";
	
	/**
	 * First seven characters of the current video's play time, set in setDataAndPlay. It is
	 * matched against MonthVideoGroup.getMonth() and against the first seven characters of list
	 * items' play times to tell which month group the playlist is in.
	 */
	private String curMonth;
	/**
	 * Videos of the month group that nextPlay last chose to advance within.
	 */
	private List<VideoBean> curMonthVideoList;
	/**
	 * Month groups from the month-list request; each group's video list is filled in later by
	 * GetGroupChildCallBackListener.
	 */
	private List<MonthVideoGroup> monthVideoGroup;
	/**
	 * Flat playlist for columns that are not grouped by month; it stays null until
	 * NotMonthListCallBackListener receives a successful, non-empty reply.
	 */
	private LinkedList<VideoBean> notMonthVideoList;

	private AfterVideoCompleteListener afterVideoCompleteListener;
	//视频播放信息获取
	private long playLongTime = 10;
	Handler handler= new Handler();
    Boolean firstLoad=true;
	/**
	 * Makes only the first seek completion count as playback having started.
	 */
	Boolean seekFirstLoad=true;
    /**
     * Polls the position every 100 ms. The first run only records a baseline. Later runs treat a
     * position under 1000 ms that is still more than 10 ms past the stored value as playback
     * having started over; they then call afterPlaying and stop re-posting, so the loop ends.
     */
    Runnable updateThread = new Runnable() {
        public void run() {
        	System.out.println("updateThread");
        	if(!firstLoad){
	        	if(videoplayerView==null){
	        		return;
	        	}
	        	if(videoplayerView.getCurrentPosition()<1000&&videoplayerView.getCurrentPosition()>playLongTime+10){//循环播放了
	        		afterPlaying();		        		
	        		handler.removeCallbacks(updateThread);
	        		return;
	        	}
        	}else{
        		// The first run seeds playLongTime so the later comparisons have a reference.
        		playLongTime=videoplayerView.getCurrentPosition();
        		firstLoad=false;
        	}
        	handler.postDelayed(updateThread, 100);//消息循环
        	
        }
    };

    /**
      * 加载完成后开启handler监控（MediaPlayer.OnPreparedListener）
     */
    private MediaPlayer.OnPreparedListener onPreparedListen = new MediaPlayer.OnPreparedListener() {
		
		// Hides the buffering spinner and starts playback. afterPlaying then hides the loading
		// overlay and starts the progress poll; mIsPrepared is set last.
		public void onPrepared(MediaPlayer mp) {
			Log.e(TAG, "加载完成，去除加载页面");
			videoProgress.setVisibility(View.GONE);
			mCurrentState = STATE_PREPARED;
			mTargetState = STATE_PLAYING;
			if (mCurrentState != STATE_ERROR) {
				videoplayerView.start();
				videoplayerView.requestFocus();
				afterPlaying();
				mIsPrepared = true;
			}
		}
	};
    
	private MediaPlayer.OnErrorListener onErrorListener = new MediaPlayer.OnErrorListener() {
		
		// If the loading overlay is already gone, playback had been running, so a live stream is
		// reloaded from the same URL and the buffering spinner is shown again. The progress poll
		// stops, both states become STATE_ERROR and the failure text replaces the loading message.
		// Returning false leaves the error unhandled. If the player then reports completion,
		// onCompletion sees STATE_ERROR and does not start the next item.
		public boolean onError(MediaPlayer mp, int what, int extra) {
			Log.e(TAG,"加载失败");
			if(videoLoading.getVisibility()==View.GONE){
				if("liveVideo".equals(type)){
					videoplayerView.stopPlayback();
					videoplayerView.setVideoPath(playUrl);
				}
				videoProgress.setVisibility(View.VISIBLE);
			}
			onInfohandler.removeCallbacks(onInfoThread);
			mCurrentState = STATE_ERROR;
			mTargetState = STATE_ERROR;
			controller.stopShowWaitingView();
			// The overlay views are only null after onDestroy has cleared them; in that case the
			// controls are toggled instead of writing to the loading text.
			if(videoLoading == null){
				toggleMediaControlsVisiblity();
			}else{
				videoLoadText.setText("加载失败:"+tittle + "...");
				videoLoadProgress.setVisibility(View.INVISIBLE);
			}
			return false;
		}
	};
	private MediaPlayer.OnCompletionListener onCompleteListener = new MediaPlayer.OnCompletionListener() {
		
		// Runs only when there was no error and NetStateRecevier reports the network usable; live
		// streams do nothing here. For on-demand video, the order matters. First the position is
		// marked complete (-1) and the player is reset. onEndReached then drops the view reference
		// and the poll, and resetVideoPlayView fetches the view again with its listeners. Only
		// then does nextPlay run, because setDataAndPlay needs a non-null videoplayerView.
		public void onCompletion(MediaPlayer mp) {
			Log.e(TAG,"播放完成");
			/**
			 * 播放下一集：按月下一集，列表下一集
			 */
			if(mCurrentState!=STATE_ERROR&&NetStateRecevier.netCanUse){
			if("liveVideo".equals(type)){
			}else{
				savePlayComplete();
				mp.reset();
				onEndReached();
				resetVideoPlayView();
				nextPlay();
			}
			}
		}
		
		
	};
	
	private MediaPlayer.OnInfoListener onInfoListener=new  MediaPlayer.OnInfoListener(){
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			Log.e(TAG,"what:"+what+"---extra:---"+extra);
			// The buffering spinner appears at buffering start only once the loading overlay has
			// been hidden, so it never stacks on top of the first-load screen. Buffering end goes
			// through afterPlaying, which hides the overlay and restarts the poll, so a stream
			// whose first event is buffer end is treated as started.
			if(what==MediaPlayer.MEDIA_INFO_BUFFERING_START){
				Log.e(TAG,"开始缓冲");
				if(videoLoading.getVisibility()==View.GONE){
					videoProgress.setVisibility(View.VISIBLE);
				}
			}else if(what==MediaPlayer.MEDIA_INFO_BUFFERING_END){
				Log.e(TAG,"缓冲结束");
				this.onVideoBufferEnd();
				videoProgress.setVisibility(View.GONE);
			}
			return false;
		}
		private void onVideoBufferEnd(){
			afterPlaying();
		}
	};
	/**
	 * Ends the current playback through onEndReached unless type is "dianshi".
	 */
	public void changeVideo(MediaStore.Video video){
		if("dianshi".equals(type)){
		}else{
			onEndReached();
		}
	}
	private MediaPlayer.OnSeekCompleteListener onSeekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
		
		// afterPlaying runs only for the first seek completion; seeks from drags or resume do not
		// run it again.
		public void onSeekComplete(MediaPlayer mp) {
			if(seekFirstLoad){
				seekFirstLoad=false;
				afterPlaying();
			}
		}
	};
	 /**
	  * Toggles the controller on taps once the state has left STATE_PREPARED, and hides the
	  * seek-time hint when the finger lifts. Returning false lets the view keep handling the
	  * event.
	  */
	 private View.OnTouchListener onTouchListen = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				//当媒体状态为结束或者出错时，点击屏幕的bug
				if(!(mCurrentState == STATE_PREPARED)||("liveVideo".equals(type)&&mCurrentState!=STATE_PREPARED)){
					toggleMediaControlsVisiblity();
				}
				//视频时间的提示infor
				switch(event.getAction()){
				case MotionEvent.ACTION_UP:
					playTextView.setVisibility(View.GONE);
					break;
				}
				return false;
			}
		};
	/**
	 * Hides the controller and shows the loading overlay, then fills the title and ids for the
	 * chosen type. A live stream gets a fixed name with program and channel 0. For "video", object
	 * must be a VideoBean whose ID parses as an int and whose play time has at least seven
	 * characters, or parseInt and substring throw. An on-demand item starts at once from its URL;
	 * a live stream waits for getLiveVideoUrl's callback. nextPlay calls this again with the
	 * updated video for each following item.
	 */
	public void setDataAndPlay(String type,Class pojo,Object object,AfterVideoCompleteListener afterVideoCompleteListener){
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
	    		programId=0;
	    		channel=0;
			}else if("video".equals(type)){
				video = (VideoBean)object;
				tittle = video.getVideoName();
				id = Integer.parseInt(video.getVideoID());
				curMonth = video.getPlayTime().substring(0, 7);
				//统计访问视频
				CommonDoBack.startVisitVideo("video", video.getVideoID(), video.getColumnID());
			}
	    	this.type = type;
	    	this.pojo = pojo;
	    	this.afterVideoCompleteListener = afterVideoCompleteListener;
	    	if(controller!=null){
	    		controller.clearProgramList();
	    	}
	    	// The else branch is live; the non-live branch assumes video was set above, so the
	    	// type must be "video" here.
	    	if(!"liveVideo".equals(type)){
	    		videoLoadText.setText("正在加载:"+tittle);
	    		playUrl = video.getVideoUrl();
	    		videoplayerView.setVideoPath(playUrl);
	    		videoplayerView.start();
	    		videoplayerView.requestFocus();
	    		Log.e(TAG,"playUrl: "+playUrl);
	    		mUri = Uri.parse(playUrl);
			}else{
				videoLoadText.setText("正在加载:"+tittle);
				
				getLiveVideoUrl();
			}
	    	
	    	checkNum = 0;
			
	    	// Ticks every 100 ms and cancels itself once firsetLoaded is true or after 600 ticks,
	    	// about 60 seconds.
	    	checkTask = new TimerTask() {
				
				@Override
				public void run() {
					if(!firsetLoaded){
						checkNum++;
						if(checkNum>600){
							cancel();
						}
					}else{
						cancel();
					}
				}
			};
			// Each call creates its own Timer for its task.
			Timer timer = new Timer();
			timer.schedule(checkTask, 100, 100);
	    }
	    /**
	     * Called by stopPlayback with the id of the item that was playing.
	     */
	    public interface AfterVideoCompleteListener {
	    	public void afterVideoComplete(int videoId);
	    }
	    /**
	     * Hides the controller before re-attaching it. onCreate calls this only after the
	     * controller has been built.
	     */
	    public void setMediaController() {
	    	if(controller!=null){
	    		controller.hide();
	    	}
	    	attachMediaController();
		}
	    /**
	     * Anchors the controller to the video view's parent when that parent is a View, and to the
	     * view itself otherwise. The title is the URI's last path segment: for path segments "a"
	     * and "b.mp4" it is "b.mp4", and an empty path gives the literal "null". afterPlaying
	     * later replaces it with tittle.
	     */
	    private void attachMediaController() {
	        if (videoplayerView != null&&controller!=null) {
	            View anchorView = videoplayerView.getParent() instanceof View ?
	                    (View)videoplayerView.getParent() : videoplayerView;
	            controller.setAnchorView(anchorView);
	            controller.setEnabled(mIsPrepared);
	 
	            if (mUri != null) {
	                List<String> paths = mUri.getPathSegments();
	                String title = paths == null || paths.isEmpty() ? "null" : paths.get(paths.size() - 1);
	                controller.setFileName(title);
	            }
	        }
	    }
	    /**
	     * Needs a non-null controller, so it must not run before onCreate builds one.
	     */
	    public void toggleMediaControlsVisiblity() {
	    	if (controller.isShowing())
	    		controller.hide();
	    	else
	    		controller.show();
	    }
	    /**
	     * Needed after onEndReached has set videoplayerView to null. It looks the view up again
	     * and registers the same six listeners as initVideoView, since nextPlay and setDataAndPlay
	     * use the field directly.
	     */
	    private void resetVideoPlayView(){
	    	videoplayerView=(VitamioVideoView) findViewById(R.id.tv_videoview);
	    	videoplayerView.setOnPreparedListener(onPreparedListen);
			videoplayerView.setOnCompletionListener(onCompleteListener);
			videoplayerView.setOnErrorListener(onErrorListener);
			videoplayerView.setOnTouchListener(onTouchListen);
			videoplayerView.setOnSeekCompleteListener(onSeekCompleteListener);
			videoplayerView.setOnInfoListener(onInfoListener);
	    }
    /**
     * Posts the request parameters, including the customer ID from ApplicationHelper. The request
     * runs on the thread pool, and DoneGetLiveUrlCallBackListener receives the reply.
     */
    private void getLiveVideoUrl(){
    	List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		postData.add(new BasicNameValuePair("cls","LiveVideo_getLiveVideoUrl02"));
		postData.add(new BasicNameValuePair("channelName","sdgjpd"));
		postData.add(new BasicNameValuePair("systemOS","Android"));
		postData.add(new BasicNameValuePair("customerID",ApplicationHelper.getApplicationHelper().getCustomer().getCustomerID()));
		DoHttpRequest getLiveRequest=new DoHttpRequest(1,"http://mbp.example/ajax/DealRequest.do",postData,new DoneGetLiveUrlCallBackListener());
		ThreadPoolUtils.execute(getLiveRequest);
    }
    class DoneGetLiveUrlCallBackListener implements DoHttpRequest.CallbackListener{
		/**
		 * Parses the reply into ectList and reads the shared ParseXMLTools flags right after
		 * parsing. A timeout only changes the loading text. A code of 100 leads to the "liveUrl"
		 * parameter. If extracting it throws, a toast is shown and the activity finishes, and
		 * isshow keeps the second "bad address" toast from also appearing. A non-blank URL becomes
		 * playUrl and starts playing. A non-numeric code makes parseInt throw, and the outer catch
		 * only prints the stack trace.
		 */
		public void callBack(String result) {
			XMLHeaderBean xmlHeaderBean=new XMLHeaderBean();
			ectList=(List<EmptyContentsBean>)ParseXMLTools.TNTResolveXML(xmlHeaderBean,EmptyContentsBean.class,result);
			//判断超时
			if(ParseXMLTools.TIMEOUT == 1){
				if(videoLoading!=null){
					videoLoadText.setText("加载失败:"+tittle + "...");
					videoLoadProgress.setVisibility(View.INVISIBLE);
				}
			}else{
				// A "no_code" result set only adds a toast; the code is still checked below.
				if(ParseXMLTools.resultSet.equals("no_code")){
					Toast.makeText(VideoVitamioPlayerActivity.this,"服务器连接超时，请稍后再试",Toast.LENGTH_SHORT).show();
				}
				String resultCode=xmlHeaderBean.getCode();
				try {
					if(resultCode!=null&&Integer.parseInt(resultCode)==100){
						String liveVideoURL=null;
						boolean isshow =false;
						try {
							liveVideoURL=ParseXMLTools.getAppointParam(result, "liveUrl").get("liveUrl").toString();
						} catch (Exception e) {
							Toast.makeText(VideoVitamioPlayerActivity.this, "没有获取到播放地址", Toast.LENGTH_LONG).show();
							isshow =true;
							finish();
						}
							if(liveVideoURL!=null&&liveVideoURL.trim().length()>=1){
								playUrl =liveVideoURL;
								videoplayerView.setVideoPath(playUrl);
								videoplayerView.start();
								videoplayerView.requestFocus();
								// Restores the saved position only for non-live types; live
								// streams always start at the live edge.
								if(!"liveVideo".equals(type)){
									int watchTime=SharedPreUtils.getPreIntInfo(VideoVitamioPlayerActivity.this,"videoWatchTime"+type+id);
									Log.e(TAG,"watchTime: "+watchTime);
									videoplayerView.seekTo(watchTime);
								}
								mUri = Uri.parse(playUrl);
								Log.e(TAG,"url:"+playUrl);
							}else{
								if(!isshow){
									Toast.makeText(VideoVitamioPlayerActivity.this,"播放地址错误", Toast.LENGTH_LONG).show();
								}
							}
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
    }
	/**
	 * 播放进度获取
	 */
	//视频播放信息获取
	Handler onInfohandler = new Handler();
	Boolean onInfofirstLoad=true;
	/**
	 * Polls once a second after afterPlaying posts it. The first run only stores a baseline.
	 * Later, a position more than 10 ms past the last one means playback is moving, so the spinner
	 * hides and the state becomes STATE_PLAYING. If an on-demand player reports isPlaying without
	 * advancing, the spinner is shown as a stall. For example, with the last value at 5000, a
	 * reading of 5900 hides it, and 5005 while playing shows it.
	 */
	Runnable onInfoThread = new Runnable(){
        public void run() {
        	if(!onInfofirstLoad){
	        	if(videoplayerView==null){
	        		return;
	        	}
	        	if(videoplayerView.getCurrentPosition()>playLongTime+10){//播放进度已前进，隐藏缓冲提示
	        		videoProgress.setVisibility(View.GONE);
	            	mCurrentState = STATE_PLAYING;
	        	}else if(!"liveVideo".equals(type)&&videoplayerView.isPlaying()){
	        		Log.e(TAG,"开始缓冲");
	        		videoProgress.setVisibility(View.VISIBLE);
	        	}
	        	playLongTime=videoplayerView.getCurrentPosition();
	        	playTextView.setVisibility(View.GONE);
        	}else{
        		onInfofirstLoad=false;
        		playLongTime=videoplayerView.getCurrentPosition();
        	}
        	onInfohandler.postDelayed(onInfoThread, 1000);//消息循环
        }
    };
    
    
    
	public VideoVitamioMediaLayout getBigController() {
		return controller;
	}

	public void setBigController(VideoVitamioMediaLayout controller) {
		VideoVitamioPlayerActivity.controller = controller;
	}
	/**
	 * Reached from onPrepared, buffering end, the first seek completion and updateThread, so each
	 * step must bear repeated calls. The first-run guide is shown once per install, keyed by the
	 * "videoHasPlay" preference. suoPing returns early after its first run. The playlist is
	 * fetched only while both list fields are null, and isMonth "1" chooses the month-grouped
	 * request.
	 */
	public void afterPlaying(){
		mCurrentState = STATE_PLAYING;
		if(videoLoading!=null){
			videoLoading.setVisibility(View.GONE);
			if(!SharedPreUtils.getPreBooleanInfo(this, "videoHasPlay")){
				videoPlayGuide();
				SharedPreUtils.setBooleanToPre(this, "videoHasPlay", true);
			}
		}
		if(controller!=null){
			controller.setEnabled(true);
			controller.setFileName(tittle);
			controller.setEnabled(true);
			controller.show();
		}
 		gesture_detector = new GestureDetector(this); 
		// Each call posts another run of onInfoThread; removeCallbacks in the stop paths clears
		// every queued run.
		onInfohandler.post(onInfoThread);
		suoPing();
		if("video".equals(type)&&monthVideoGroup==null&&notMonthVideoList==null){
			if(video!=null&&video.getIsMonth().equals("1")){
				getMonthList();
			}else{
				getNotMonthList();
			}
		}
	}
	/**
	 * Inflates the guide page at the loading overlay's measured size into the helper layout. A
	 * touch on it hides the helper layout and returns true, so the tap goes no further.
	 */
	public void videoPlayGuide(){
		final FrameLayout newGuideHelperLayout = (FrameLayout)findViewById(R.id.videoplayer_guide_helper);
		RelativeLayout lineView = (RelativeLayout) LayoutInflater.from(VideoVitamioPlayerActivity.this).inflate(R.layout.videoplayer_guide_page,null);
		lineView.setLayoutParams(new ViewGroup.LayoutParams(
				videoLoading.getMeasuredWidth(),videoLoading.getMeasuredHeight())); 
		newGuideHelperLayout.addView(lineView);
		newGuideHelperLayout.setVisibility(View.VISIBLE);
		lineView.setOnTouchListener(new View.OnTouchListener() {
			
			public boolean onTouch(View view, MotionEvent event) {
				newGuideHelperLayout.setVisibility(View.GONE);
				return true;
			}
		});
	}
	/**
	 * 监听手机锁屏
	 */
	private void suoPing(){
		if(mScreenObserver!=null)return;//afterPlaying 多次调用，只注册一个监听
		mScreenObserver = new ScreenObserver(this);
		mScreenObserver.requestScreenStateUpdate(new ScreenObserver.ScreenStateListener() {
			public void onScreenOn() {
				if(videoplayerView!=null){
					KeyguardManager km= (KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE);
			      if(keyguardLock==null)keyguardLock = km .newKeyguardLock("打开屏幕锁");
			      keyguardLock .disableKeyguard();
			      if(videoProgress!=null) videoProgress.setVisibility(View.GONE);
				}
			}
			
			public void onScreenOff() {
				if(videoplayerView!=null)videoplayerView.pause();
			}
		});
	}
	/**
	 * 通知栏目页播放下一条
	 */
	public void playNextLxTV(){
		updateVisit();
		onInfohandler.removeCallbacks(onInfoThread);
		ColumnIDActivity.columnDetailInstance.playnext();
		
	}
	private void afterPaused(){
		mCurrentState = STATE_PAUSED;
	}
	/**
	 * Drops the reference to the video view without stopping it and resets both states to idle.
	 * Callers must fetch the view again (resetVideoPlayView) before playing anything.
	 */
	private void onEndReached(){
		onInfohandler.removeCallbacks(onInfoThread);
		if(videoplayerView!=null){
			videoplayerView = null;
			mCurrentState = STATE_IDLE;
			mTargetState = STATE_IDLE;
			
		}
		updateVisit();
	}
	/**
	 * Does nothing when no view is held; otherwise the listener hears the current id before the
	 * states go idle.
	 */
	public void stopPlayback(){
		if(videoplayerView!=null){
			videoplayerView.stopPlayback();
			if(afterVideoCompleteListener != null){
				afterVideoCompleteListener.afterVideoComplete(id);
			}
			mCurrentState = STATE_IDLE;
			mTargetState = STATE_IDLE;
			
		}
	}

	/**
	 * The position is saved first, while the view can still report it, so onResume can seek back
	 * to it. stopPlayback and finish only run when a view is still held.
	 */
	public void exitPlayer(){
		savePlayLong();
		updateVisit();
		if(onInfohandler!=null)onInfohandler.removeCallbacks(onInfoThread);
		if(videoplayerView!=null){
			stopPlayback();
			videoplayerView=null;
			videoPlayerInstance=null;
			VideoVitamioPlayerActivity.this.finish();
		}
	}
	/**
	 * Same teardown as exitPlayer, but keeps the saved position as it is.
	 */
	public void playNextExitPlayer(){
		if(onInfohandler!=null)onInfohandler.removeCallbacks(onInfoThread);
		if(videoplayerView!=null){
			stopPlayback();
			videoplayerView=null;
			videoPlayerInstance=null;
			VideoVitamioPlayerActivity.this.finish();
		}
	}

	
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			savePlayLong();
			updateVisit();
			if(videoplayerView != null){
				destoryReceiver();
				videoplayerView.stopPlayback();
				videoplayerView=null;
				videoPlayerInstance=null;
				VideoVitamioPlayerActivity.this.finish();
			}
		}else if (keyCode == KeyEvent.KEYCODE_HOME){
			Log.d(TAG, "监听home键");
			videoplayerView.pause();
		}
		else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){
			controller.VOLUME_DOWN();
		}
		else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP){
			controller.VOLUME_UP();
		}
		return super.onKeyDown(keyCode, event);
	}
    /**
     * Runs from onCreate, and from onResume when a saved position is restored. It finds the views
     * again, skips the loading background for one manufacturer and wires the overlay's back button
     * to stop and finish. It sets every player listener, then registers the home-key and network
     * receivers only on the first call.
     */
    public void initVideoView(){
    		videoplayerView =(VitamioVideoView) findViewById(R.id.tv_videoview);
    		videoLoading = (FrameLayout)findViewById(R.id.sdmtv_loading);
    		if(!"Meizu".equals(Build.MANUFACTURER))
			videoLoading.setBackgroundResource(R.drawable.video_loading_bg);
    		videoLoadText = (TextView)findViewById(R.id.sdmtv_loading_dialog_message);
    		videoLoadProgress = (ProgressBar)findViewById(R.id.sdmtv_loading_dialog_progressbar);
    		videoProgress =(ProgressBar)findViewById(R.id.sdmtv_progressbar);
    		loadButton = (ImageButton)findViewById(R.id.video_loading_back);
    		playTextView = (TextView)findViewById(R.id.player_time_info);

    		loadButton.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					try{
						if(videoplayerView != null){
							videoplayerView.stopPlayback();
							videoplayerView=null;
						}
						VideoVitamioPlayerActivity.this.finish();
					}catch(Exception e){
						Log.e(TAG,"播放器退出异常，在此先抛出异常");
					}
				}
			});
    		
    		videoplayerView.setOnPreparedListener(onPreparedListen);
    		videoplayerView.setOnCompletionListener(onCompleteListener);
    		videoplayerView.setOnErrorListener(onErrorListener);
			videoplayerView.setOnTouchListener(onTouchListen);
			videoplayerView.setOnSeekCompleteListener(onSeekCompleteListener);
			videoplayerView.setOnInfoListener(onInfoListener);
			if(netReceiver!=null)return;//onResume 再次调用时接收器已注册
    		videoreceiver = new videoHomeKeyEventBroadCastReceiver();
			VideoVitamioPlayerActivity.this.registerReceiver(videoreceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
			IntentFilter intentFilter = new IntentFilter(NetStateRecevier.NetPlayTip);
			netReceiver = new NetworkRecever();  
		  	VideoVitamioPlayerActivity.this.registerReceiver(netReceiver, intentFilter);
    }
    public static videoHomeKeyEventBroadCastReceiver videoreceiver;	
	/**
	 * Listens for ACTION_CLOSE_SYSTEM_DIALOGS. A "homekey" reason saves the position and pauses,
	 * and a "call" reason only pauses; other reasons are ignored.
	 */
	class videoHomeKeyEventBroadCastReceiver extends BroadcastReceiver { 
		static final String SYSTEM_REASON = "reason"; 
		static final String SYSTEM_HOME_KEY = "homekey"; 
		static final String SYSTEM_RECENT_APPS = "recentapps"; 
		static final String SYSTEM_CELL = "call";
		@Override 
		public void onReceive(Context context, Intent intent) { 
			String action = intent.getAction(); 
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) { 
				String reason = intent.getStringExtra(SYSTEM_REASON); 
				if (reason != null) { 
					if (reason.equals(SYSTEM_HOME_KEY)){
						savePlayLong();
						if(videoplayerView!=null){
							videoplayerView.pause();
						}
					}
					else if(reason.equals("call")){
						if(videoplayerView!=null)
						videoplayerView.pause();
					}
					} 
				} 
			} 
		
		} 
	private boolean isNetUse = true;
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the Vitamio library check fails, everything below it is skipped, including
		// setContentView.
		if(!LibsChecker.checkVitamioLibs(this))
			return;
		// Window flags and requestWindowFeature are applied before setContentView, since Android
		// rejects feature requests once content is set.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);    
		setContentView(R.layout.videovitamioplayer);
		initVideoView();
		videoPlayerInstance = this;
		Log.e("videoPlayer:: ","OnCreate");
		
		// The intent must carry a "mediaInfo" bundle with a "meidatype" string. For "video" it
		// must also carry the VideoBean as the "video" extra.
		Bundle bundle = getIntent().getBundleExtra("mediaInfo");
		String meidaType = bundle.getString("meidatype");
		if(meidaType.equals("video")){
			video = (VideoBean) getIntent().getSerializableExtra("video");
			setDataAndPlay(meidaType,VideoBean.class,video,new AfterVideoCompleteListener() {
				
				@Override
				public void afterVideoComplete(int videoId) {
					Log.v("videPlayActivity", "播放完成");
				}
			});
			// Built after setDataAndPlay, so that call's controller checks see whatever the static
			// field held before. The controller receives the same video object that nextPlay later
			// changes in place.
			controller = new VideoVitamioMediaLayout(VideoVitamioPlayerActivity.this, meidaType,video, videoplayerView, videoProgress);
			controller.setWxVideoContent("我正在#农科频道#收听“"+video.getVideoName()+"“，想与你分享。");
		}else if(meidaType.equals("liveVideo")){
			setDataAndPlay(meidaType,LiveVideoData.class,null,new AfterVideoCompleteListener() {
				
				@Override
				public void afterVideoComplete(int videoId) {
					Log.v("videPlayActivity", "播放完成");
				}
			});
			// liveVideo was created by the setDataAndPlay call just above.
			controller = new VideoVitamioMediaLayout(VideoVitamioPlayerActivity.this, meidaType,liveVideo, videoplayerView, videoProgress);
			controller.setWxVideoContent("我正在#农科频道#收听直播节目，想与你分享。");
		}
		setMediaController();  
	}
		
	@Override
	protected void onDestroy() {
		if(videoLoading != null){
			videoLoading.setVisibility(View.GONE);
		}
		if(onInfohandler!=null){
			onInfohandler.removeCallbacks(onInfoThread);
			onInfohandler=null;
		}
		if(keyguardLock!=null)keyguardLock.reenableKeyguard();
 		destoryReceiver();
 		videoLoading=null;
 		videoLoadText=null;
 		videoLoadProgress=null;
 		videoProgress=null;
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
		Log.d("videoPlayer:: ","onResume");
		if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){  
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);  
        }
		if(!"liveVideo".equals(type)&&videoplayerView!=null){
			int watchTime=SharedPreUtils.getPreIntInfo(VideoVitamioPlayerActivity.this,"videoWatchTime"+type+id);
			if(watchTime>100){
				Log.d("watchTime:: ",watchTime+"");
				initVideoView();
				videoplayerView.seekTo(watchTime);
			}
		}
	      if (videoLoading.getVisibility() == View.GONE){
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
	private long downPosition;//手指按下时的播放位置，横向滑动由此起算
	/**
	 * Stores the position at finger-down so onScroll can compute seeks from a fixed start instead
	 * of adding up drag steps.
	 */
	public boolean onDown(MotionEvent e) {
		if(videoplayerView!=null)downPosition=videoplayerView.getCurrentPosition();
		return false;
	}
	public void hiddenPlayTextView(){
		if(playTextView != null)playTextView.setVisibility(View.GONE);
	}
	
	/**
	 * Stops the screen observer and unregisters both receivers. Back and onDestroy can both call
	 * this, and Android throws when a receiver is unregistered twice, so failures are only logged.
	 */
	public void destoryReceiver(){
		 try{
			 if(mScreenObserver!=null)	mScreenObserver.stopScreenStateUpdate();
			  if(videoreceiver != null){
				  VideoVitamioPlayerActivity.this.unregisterReceiver(videoreceiver);
			  }
			  if(netReceiver!=null)
					VideoVitamioPlayerActivity.this.unregisterReceiver(netReceiver);
		  }catch(Exception e ){
			  Log.e(TAG, "注销receiver异常");
		  }
	}
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,  
            float velocityY) { 
		Log.e(TAG, "执行滑动操作。。。");
		return false;  
	} 
	public void onLongPress(MotionEvent e) { 
		Log.e(TAG, "执行onLongPress操作。。。");
	} 
	/**
	 * Counts vertically dominant scroll events; volume changes only on counts that are multiples
	 * of 3 (3, 6, 9...), thinning out the rapid stream of scroll callbacks.
	 */
	int onScrollNUm=1;
	/**
	 * Works only after the loading overlay is gone. It compares the whole drag from finger-down
	 * with the current point, and the larger axis decides the action. A vertical drag of more than
	 * 20 px passes its signed dy to controller.setVolume. A horizontal drag of more than 30 px
	 * seeks, but only for non-live types. Any exception is logged and swallowed.
	 */
	public boolean onScroll(final MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		try{
		WindowManager wm = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE);  
		if(videoLoading.getVisibility()==View.GONE){
			
        int height = wm.getDefaultDisplay().getHeight();
       if(Math.abs(e2.getY()-e1.getY())>Math.abs(e2.getX()-e1.getX())){
    	   //竖直滑动调节音量
    	   if(Math.abs(e2.getY()-e1.getY())>20&&onScrollNUm%3<1){
    		   controller.setVolume((int) (e2.getY()-e1.getY()));
    		   controller.show();  
    		   controller.VOLUME_UP();
    	   }
    	   onScrollNUm++;
       }else if(!"liveVideo".equals(type)){
    	   if(Math.abs(e2.getX()-e1.getX())>30){//识别为水平滑动，调节播放进度
				Log.e(TAG, "滑动距离："+(e2.getX()-e1.getX())+"--- 总高度："+height);
				// Horizontal drags seek by dx*3*6000/height ms from the position at the
				// finger-down, e.g. a 360 px drag on a 1080 px tall display moves 6000 ms; the seek
				// is applied only when the target lies strictly between 0 and the duration.
				long playTimeLong = (long)(downPosition+(e2.getX()-e1.getX())*3*6000/height);
				if(playTimeLong>0&&playTimeLong<videoplayerView.getDuration()){
					String playTime = StringUtils.generateTime(playTimeLong);
					String totalTime = StringUtils.generateTime(videoplayerView.getDuration());
					playTextView.setVisibility(View.VISIBLE);
					playTextView.setText(playTime + "/" + totalTime);
		      	    videoplayerView.seekTo(playTimeLong);
				}
			}
       }
		}
		}catch(Exception e){
			Log.e(TAG, "滑动异常");
		}
		return false;
	}
	public void onShowPress(MotionEvent e) {
		Log.e(TAG, "执行onShowPress操作。。。");
	}
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	/**
	 * Hides the seek-time hint on finger-up and passes the event to the gesture detector when one
	 * exists.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		Log.d(TAG, "touch");
		switch(event.getAction()){
		case MotionEvent.ACTION_UP:
			playTextView.setVisibility(View.GONE);
			break;
		}
		if(gesture_detector!=null)
			return gesture_detector.onTouchEvent(event); 
		else return false;
	}
	 //dispatchTouchEvent ,手动解决下冲突
	public boolean dispatchTouchEvent(MotionEvent event) {
			if(gesture_detector != null && gesture_detector.onTouchEvent(event)){
				if(event.getAction() == MotionEvent.ACTION_UP){
					hiddenPlayTextView();
				}
				//防止本身控件效果
				event.setAction(MotionEvent.ACTION_CANCEL);
			}
		return super.dispatchTouchEvent(event);
	}
	public void updateVisit(){
	}
	/**
	 * The key joins type and id: for type "video" and id 123 it is "videoWatchTimevideo123". The
	 * position is stored as int milliseconds.
	 */
	public void savePlayLong(){
		if(videoplayerView!=null){
			SharedPreUtils.setIntToPre(VideoVitamioPlayerActivity.this, "videoWatchTime"+type+id, (int)videoplayerView.getCurrentPosition());
		}
	}
	/**
	 * -1 marks the item finished; onResume's "> 100" check then skips seeking.
	 */
	public void savePlayComplete(){
		SharedPreUtils.setIntToPre(VideoVitamioPlayerActivity.this, "videoWatchTime"+type+id, -1);
	}
	/**
	 * Asks for the column's month list; MonthListCallBackListener then requests the videos of the
	 * current month.
	 */
	private void getMonthList(){
		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		postData.add(new BasicNameValuePair("cls","Video"));
		postData.add(new BasicNameValuePair("method","getMonthList"));
		postData.add(new BasicNameValuePair("columnID",video.getColumnID()));
		DoHttpRequest listRequest=new DoHttpRequest(1,"http://mbp.example/ajax/DealRequest.do",postData,new MonthListCallBackListener());
		ThreadPoolUtils.execute(listRequest);
	}
	
	/**
	 * Asks for the column's flat media list around the current video; the reply fills
	 * notMonthVideoList.
	 */
	private void getNotMonthList(){
		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		postData.add(new BasicNameValuePair("cls","Video"));
		postData.add(new BasicNameValuePair("method","getColumnMediaList"));
		postData.add(new BasicNameValuePair("columnID",video.getColumnID()));
		postData.add(new BasicNameValuePair("videoID",video.getVideoID()));
		postData.add(new BasicNameValuePair("type","video"));	
		DoHttpRequest listRequest=new DoHttpRequest(1,"http://mbp.example/ajax/DealRequest.do",postData,new NotMonthListCallBackListener());
		ThreadPoolUtils.execute(listRequest);
	}
	class NotMonthListCallBackListener implements DoHttpRequest.CallbackListener{
		/**
		 * Copies the parsed items into notMonthVideoList only for a non-empty reply with code 100.
		 * Until then the field stays null, so afterPlaying can request the list again and nextPlay
		 * falls through to videoLoadingBack.
		 */
		public void callBack(String result) {
			List<VideoBean> notMonthFirstList;
			XMLHeaderBean xmlHeaderBean = new XMLHeaderBean();
			notMonthFirstList = (List<VideoBean>) ParseXMLTools.TNTResolveXML(xmlHeaderBean, VideoBean.class,result);
			if(ParseXMLTools.resultSet.equals("no_code")){
				Toast.makeText(VideoVitamioPlayerActivity.this,"服务器连接超时，请稍后再试",Toast.LENGTH_SHORT).show();
			}
			if(notMonthFirstList!=null&&notMonthFirstList.size()>0){
			String resultCode=xmlHeaderBean.getCode();
				try {
					if(resultCode!=null&&Integer.parseInt(resultCode)==100){
						
						notMonthVideoList=new LinkedList<VideoBean>();
							
							for(int i=0;i<notMonthFirstList.size();i++){
								notMonthVideoList.add(notMonthFirstList.get(i));
							}
					}
				}catch (Exception e) {
				}
			}
		}
	}
	/**
	 * In month mode it finds the group for curMonth. If the current video is that group's last
	 * child, it moves to the next group, wrapping from the last group to the first; otherwise it
	 * stays in the same group. For months A, B and C, finishing B's last video moves to C's list,
	 * and finishing C's moves to A's. In flat mode it plays the item after the current one. In
	 * both modes the next item's fields are copied into the same video object, which
	 * setDataAndPlay then reads, recomputing id and curMonth. With no list, it stops and finishes.
	 */
	public void nextPlay(){
		if(video!=null&&video.getIsMonth().equals("1")){
			if(monthVideoGroup!=null){
				for(int i=0;i<monthVideoGroup.size();i++){
					if(curMonth.equals(monthVideoGroup.get(i).getMonth())){
					if(monthVideoGroup.get(i).getChildSize()>0&&video.getVideoID().equals(monthVideoGroup.get(i).getGroupChild().get(monthVideoGroup.get(i).getChildSize()-1).getVideoID())){
						if(curMonth.equals(monthVideoGroup.get(i).getMonth())&&i!=(monthVideoGroup.size()-1)){
							curMonthVideoList=monthVideoGroup.get(i+1).getGroupChild();
						}else if(curMonth.equals(monthVideoGroup.get(i).getMonth())&&i==(monthVideoGroup.size()-1)){
							curMonthVideoList=monthVideoGroup.get(0).getGroupChild();
						}
					}else{
						curMonthVideoList=monthVideoGroup.get(i).getGroupChild();
					}
					break;
					}
				}
				// A month whose list is not in yet holds no videos.
				if(curMonthVideoList!=null&&curMonthVideoList.size()>0){
					// If the chosen list's first item is still in curMonth, playback stays in the
					// month and the item after the current one is played. Otherwise the list
					// belongs to a new month and its first item is played.
					if(curMonth.equals(curMonthVideoList.get(0).getPlayTime().substring(0,7))){
						for(int i=0;i<curMonthVideoList.size();i++){
							// Skips the last index because there is no following item; that case
							// was handled by switching lists above.
							if(i!=(curMonthVideoList.size()-1)&&video.getVideoID().equals(curMonthVideoList.get(i).getVideoID())){
								VideoBean nextBean = curMonthVideoList.get(i+1);
								// nextBean takes the current month flag and column before its
								// fields are copied. video is changed in place rather than
								// replaced, keeping the object the controller was built with.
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
								if(nextBean.getVideoUrl()!=null&&nextBean.getVideoUrl().trim().length()>0){
									videoLoading.setVisibility(View.VISIBLE);
									controller.nextSetBean();
									setDataAndPlay("video",VideoBean.class,video,new AfterVideoCompleteListener() {
										
										@Override
										public void afterVideoComplete(int videoId) {
											Log.v("videPlayActivity", "播放完成");
										}
									});
									return;
								}else{
									Toast.makeText(VideoVitamioPlayerActivity.this, "下一条视频暂时无法播放", Toast.LENGTH_SHORT).show();
								}
							}
						}
					}else{
						// Going into a new month starts at that month's first video.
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
						if(nextBean.getVideoUrl()!=null&&nextBean.getVideoUrl().trim().length()>0){
							videoLoading.setVisibility(View.VISIBLE);
							controller.nextSetBean();
							setDataAndPlay("video",VideoBean.class,video,new AfterVideoCompleteListener() {
								
								@Override
								public void afterVideoComplete(int videoId) {
									Log.v("videPlayActivity", "播放完成");
								}
							});
							// In the new month, the lists are fetched again for the month after it.
							getMonthList();
						}else{
							Toast.makeText(VideoVitamioPlayerActivity.this, "下一条视频暂时无法播放", Toast.LENGTH_SHORT).show();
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
			// The "i == size - 1" branch is reached when no earlier item matched. So the last
			// item, or a current video missing from the list, wraps to the first item. With [A, B,
			// C], finishing B plays C, and finishing C, or an unlisted video, plays A.
			for(int i=0;i<notMonthVideoList.size();i++){
				if(i!=(notMonthVideoList.size()-1)&&video.getVideoID().equals(notMonthVideoList.get(i).getVideoID())){
					VideoBean nextBean=notMonthVideoList.get(i+1);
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
					if(nextBean.getVideoUrl()!=null&&nextBean.getVideoUrl().trim().length()>0){
						videoLoading.setVisibility(View.VISIBLE);
						setDataAndPlay("video",VideoBean.class,video,new AfterVideoCompleteListener() {
							
							@Override
							public void afterVideoComplete(int videoId) {
								Log.v("videPlayActivity", "播放完成");
							}
						});
						controller.nextSetBean();
						return;
					}else{
						Toast.makeText(VideoVitamioPlayerActivity.this, "下一条视频暂时无法播放", Toast.LENGTH_SHORT).show();
						videoLoadingBack();
						return;
					}
				}else if(i==(notMonthVideoList.size()-1)){
					//已到列表末尾，从第一条重新播放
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
					if(nextBean.getVideoUrl()!=null&&nextBean.getVideoUrl().trim().length()>0){
						videoLoading.setVisibility(View.VISIBLE);
						setDataAndPlay("video",VideoBean.class,video,new AfterVideoCompleteListener() {
							
							@Override
							public void afterVideoComplete(int videoId) {
								Log.v("videPlayActivity", "播放完成");
							}
						});
						controller.nextSetBean();
						return;
					}else{
						Toast.makeText(VideoVitamioPlayerActivity.this, "下一条视频暂时无法播放", Toast.LENGTH_SHORT).show();
						videoLoadingBack();
					}
				}
			}
		}else{
			videoLoadingBack();
		}
	}
	/**
	 * Used whenever no next item can be played; stops the current stream and closes the player.
	 */
	private void videoLoadingBack(){
		videoplayerView.stopPlayback();
		finish();
	}
	class MonthListCallBackListener implements DoHttpRequest.CallbackListener{
		/**
		 * The field is set to whatever the parse returns before any check, so nextPlay sees a null
		 * or empty group list at once. For the group whose month equals curMonth, it requests that
		 * month's videos sorted by play time, tagging the callback with the group index.
		 */
		public void callBack(String result) {
			XMLHeaderBean xmlHeaderBean=new XMLHeaderBean();
			monthVideoGroup=(List<MonthVideoGroup>)ParseXMLTools.TNTResolveXML(xmlHeaderBean, MonthVideoGroup.class,result);
			if(ParseXMLTools.resultSet.equals("no_code")){
				Toast.makeText(VideoVitamioPlayerActivity.this,"服务器连接超时，请稍后再试",Toast.LENGTH_SHORT).show();
			}
			if(monthVideoGroup!=null&&monthVideoGroup.size()>0){
				String resultCode=xmlHeaderBean.getCode();
				try {
					if(resultCode!=null&&Integer.parseInt(resultCode)==100){
						if(monthVideoGroup.size()!=0) {
							for(int i=0;i<monthVideoGroup.size();i++){
								if(curMonth.equals(monthVideoGroup.get(i).getMonth())){
									List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
									postData.add(new BasicNameValuePair("cls","Video"));
									postData.add(new BasicNameValuePair("method","getVideoListByMonth"));
									postData.add(new BasicNameValuePair("columnID",video.getColumnID()));
									postData.add(new BasicNameValuePair("sort","playTime"));
									postData.add(new BasicNameValuePair("month",monthVideoGroup.get(i).getMonth()));
									DoHttpRequest listRequest=new DoHttpRequest(1,"http://mbp.example/ajax/DealRequest.do",postData,new GetGroupChildCallBackListener(i));
									ThreadPoolUtils.execute(listRequest);
								}
							}
							
						}
					}
				}catch (Exception e) {
				}
			}}
	}
	/**
	 * index is the position in monthVideoGroup at the time of the request; the reply's video list
	 * is stored into that slot.
	 */
	class GetGroupChildCallBackListener implements DoHttpRequest.CallbackListener{
		private int index;
		
		public GetGroupChildCallBackListener(int i){
			this.index=i;
		}

		public void callBack(String result) {
			List<VideoBean> childList;			
			XMLHeaderBean xmlHeaderBean=new XMLHeaderBean();
			childList=(List<VideoBean>)ParseXMLTools.TNTResolveXML(xmlHeaderBean, VideoBean.class,result);
			if(ParseXMLTools.resultSet.equals("no_code")){
				Toast.makeText(VideoVitamioPlayerActivity.this,"服务器连接超时，请稍后再试",Toast.LENGTH_SHORT).show();
			}
			if(childList!=null&&childList.size()>0){
			String resultCode=xmlHeaderBean.getCode();
				try {
					if(resultCode!=null&&Integer.parseInt(resultCode)==100){
						monthVideoGroup.get(index).setGroupChild(childList);
						// With the current month's list, the following month's list is prefetched
						// (wrapping to the first) so nextPlay can move on without waiting after the
						// month's last video.
						if(curMonth.equals(monthVideoGroup.get(index).getMonth())){
							// The prefetch only starts from the reply for curMonth's own group, so
							// the prefetched month's reply does not chain further. With groups A,
							// B and C and curMonth B, it fetches C as index 2; with curMonth C, it
							// wraps and fetches A as index 0.
							for(int j=0;j<monthVideoGroup.size();j++){
							if(curMonth.equals(monthVideoGroup.get(j).getMonth())&&j!=(monthVideoGroup.size()-1)){
								List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
								postData.add(new BasicNameValuePair("cls","Video"));
								postData.add(new BasicNameValuePair("method","getVideoListByMonth"));
								postData.add(new BasicNameValuePair("columnID",video.getColumnID()));
								postData.add(new BasicNameValuePair("sort","playTime"));
								postData.add(new BasicNameValuePair("month",monthVideoGroup.get(j+1).getMonth()));
								DoHttpRequest listRequest=new DoHttpRequest(1,"http://mbp.example/ajax/DealRequest.do",postData,new GetGroupChildCallBackListener(j+1));
								ThreadPoolUtils.execute(listRequest);
							}else if(curMonth.equals(monthVideoGroup.get(j).getMonth())&&j==(monthVideoGroup.size()-1)){
								List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
								postData.add(new BasicNameValuePair("cls","Video"));
								postData.add(new BasicNameValuePair("method","getVideoListByMonth"));
								postData.add(new BasicNameValuePair("columnID",video.getColumnID()));
								postData.add(new BasicNameValuePair("sort","playTime"));
								postData.add(new BasicNameValuePair("month",monthVideoGroup.get(0).getMonth()));
								DoHttpRequest listRequest=new DoHttpRequest(1,"http://mbp.example/ajax/DealRequest.do",postData,new GetGroupChildCallBackListener(0));
								ThreadPoolUtils.execute(listRequest);
							}
						}
					}
						
						
					}
				}catch (Exception e) {
				}
			
			
			}
			
			
			
		}
	}
	/**
	 * A "netCanUse" status resumes or keeps paused depending on isPlay, then tells the controller
	 * the network is normal. Any other status records whether playback was running, flags the
	 * network error on the controller and shows it.
	 */
	public class NetworkRecever extends BroadcastReceiver {  
		@Override  
		public void onReceive(Context context, Intent intent) {
			if(intent.getStringExtra("netStatus").equals("netCanUse")){
				if("liveVideo".equals(type)){
				}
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
}
