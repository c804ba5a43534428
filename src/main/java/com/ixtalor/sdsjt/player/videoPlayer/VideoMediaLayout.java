/*
 * Draws and drives the player controls over a VideoView or VitamioVideoView. show and hide toggle
 * the overlay bars; while they show, mShowProgress refreshes the seek bar, times and play button
 * once a second, and mFadeOut hides them after a timeout. The network notice and waiting bar are
 * set by netError and cleared only by netNormal. Player calls go through the private helpers at
 * the end, which use mPlayer when set and otherwise mVitamioPlayer. Share and program-list actions
 * branch on the media type, casting mBean to LiveVideoData for liveVideo and to VideoBean
 * otherwise.
 */
package com.ixtalor.sdsjt.player.videoPlayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtalor.sdgjpd.LoginActivity;
import com.ixtalor.sdgjpd.R;
import com.ixtalor.sdgjpd.pojo.LiveVideoData;
import com.ixtalor.sdgjpd.pojo.VideoBean;
import com.ixtalor.sdgjpd.utils.ApplicationHelper;
import com.ixtalor.sdgjpd.utils.CommonDoBack;
import com.ixtalor.sdgjpd.utils.DoHttpRequest;
import com.ixtalor.sdgjpd.utils.JsonUtil;
import com.ixtalor.sdgjpd.utils.ThreadPoolUtils;
import com.ixtalor.sdgjpd.weibo.BindSinaWeiboActivity;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.weibo.net.Utility;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboParameters;

import io.vov.vitamio.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 播放器控制条（VideoPlayActivity）：标题、返回、播放/暂停、进度、音量、节目单、分享和网络提示。
 * It lies over the player (setAnchorView). show/hide only switch the bars (player_overlay); the
 * network notice and the waiting bar stay until they are cleared.
 */
public class VideoMediaLayout extends FrameLayout implements IMediaController, View.OnClickListener {

	/**
	 * Default time in milliseconds that the bars stay up after show.
	 */
	private static final int sDefaultTimeout = 3000;
	private static final String WX_APP_ID = "YOUR_WX_APP_ID";

	protected Activity mActivity;
	private String mMediaType;	//video 或 liveVideo
	private Object mBean;		//VideoBean 或 LiveVideoData
	private ProgressBar mBufferingBar;	//播放器的缓冲进度条
	private VideoView mPlayer;
	private VitamioVideoView mVitamioPlayer;
	private AudioManager mAudioManager;
	private Handler mHandler = new Handler();

	private View mOverlay;
	private TextView mInfoText;
	private ProgressBar mWaitingBar;
	private TextView mTitle;
	private ImageButton mPauseButton;
	private TextView mCurrentTime;
	private SeekBar mSeekBar;
	private TextView mEndTime;
	private ProgressBar mVolumeBar;

	private boolean mShowing;
	private boolean mDragging;
	private boolean mUserPause;	//用户点了暂停
	private boolean isWxFx;		//正在分享到微信
	private String wxVideoContent;	//分享文字

	/**
	 * The layout must be inflated before initControllerView looks up its views; only the VideoView
	 * setter runs here, so with a null VideoView the Vitamio player must be set before any control
	 * is used.
	 */
	public VideoMediaLayout(Activity activity, String mediaType, Object bean, VideoView player, ProgressBar bufferingBar) {
		super(activity);
		mActivity = activity;
		mMediaType = mediaType;
		mBean = bean;
		mBufferingBar = bufferingBar;
		mAudioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		LayoutInflater.from(activity).inflate(R.layout.video_media_controller, this);
		initControllerView();
		setMediaPlayer(player);
		setLivePlay("liveVideo".equals(mediaType));
	}

	private void initControllerView() {
		mOverlay = findViewById(R.id.player_overlay);
		mInfoText = (TextView) findViewById(R.id.player_overlay_info);
		mWaitingBar = (ProgressBar) findViewById(R.id.waitingBar);
		mTitle = (TextView) findViewById(R.id.big_controller_name);
		mPauseButton = (ImageButton) findViewById(R.id.player_control);
		mCurrentTime = (TextView) findViewById(R.id.player_overlay_time);
		mSeekBar = (SeekBar) findViewById(R.id.player_overlay_seekbar);
		mEndTime = (TextView) findViewById(R.id.player_overlay_length);
		mVolumeBar = (ProgressBar) findViewById(R.id.player_Volume);

		findViewById(R.id.big_controller_back).setOnClickListener(this);
		findViewById(R.id.big_media_share).setOnClickListener(this);
		findViewById(R.id.big_media_programlist).setOnClickListener(this);
		mPauseButton.setOnClickListener(this);
		// The seek bar works in thousandths of the duration; setProgress and the seek listener
		// convert with the same 1000 factor.
		mSeekBar.setMax(1000);
		mSeekBar.setOnSeekBarChangeListener(mSeekListener);
		// Volume bar steps match the music stream's own steps, so its progress can be the raw
		// stream volume.
		mVolumeBar.setMax(mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));

		// All three start hidden, matching mShowing being false.
		mOverlay.setVisibility(View.GONE);
		mInfoText.setVisibility(View.GONE);
		mWaitingBar.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.big_controller_back:
			exitPlayer();
			break;
		case R.id.player_control:
			// Re-showing restarts the fade timer so the bars stay up after the tap.
			doPauseResume();
			show(sDefaultTimeout);
			break;
		case R.id.big_media_share:
			showShareAlert();
			break;
		case R.id.big_media_programlist:
			openProgramList();
			break;
		default:
			break;
		}
	}

	/**
	 * 退出播放器（保存播放位置）
	 */
	protected void exitPlayer() {
		((VideoPlayActivity) mActivity).exitPlayer();
	}

	//将控制条放到播放器所在的布局上
	public void setAnchorView(View view) {
		((ViewGroup) view).addView(this, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setMediaPlayer(VideoView player) {
		mPlayer = player;
	}

	public void setMediaPlayer(VitamioVideoView player) {
		mVitamioPlayer = player;
	}

	public void show() {
		show(sDefaultTimeout);
	}

	/**
	 * @param timeout 毫秒后自动隐藏，0 为一直显示
	 */
	public void show(int timeout) {
		// Only the first call changes visibility; later calls still refresh the button and volume
		// and restart both timers.
		if (!mShowing) {
			mOverlay.setVisibility(View.VISIBLE);
			mShowing = true;
		}
		updatePausePlay();
		mVolumeBar.setProgress(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		// Removing before posting keeps a single progress loop; removing mFadeOut makes each call
		// extend the time shown.
		mHandler.removeCallbacks(mShowProgress);
		mHandler.post(mShowProgress);
		mHandler.removeCallbacks(mFadeOut);
		if (timeout != 0) {
			mHandler.postDelayed(mFadeOut, timeout);
		}
	}

	public void hide() {
		if (mShowing) {
			mOverlay.setVisibility(View.GONE);
			mShowing = false;
		}
		// Both timers stop so nothing updates the hidden bars.
		mHandler.removeCallbacks(mShowProgress);
		mHandler.removeCallbacks(mFadeOut);
	}

	public boolean isShowing() {
		return mShowing;
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Disabling blocks the play button and seek bar; the other buttons keep their own state.
		mPauseButton.setEnabled(enabled);
		mSeekBar.setEnabled(enabled);
		super.setEnabled(enabled);
	}

	public void setFileName(String theFileName) {
		mTitle.setText(theFileName);
	}

	/**
	 * 直播没有进度，不显示进度条和时间
	 */
	public void setLivePlay(boolean isLivePlay) {
		disableProgress(isLivePlay);
	}

	public void disableProgress(boolean disable) {
		int visibility = disable ? View.GONE : View.VISIBLE;
		mCurrentTime.setVisibility(visibility);
		mSeekBar.setVisibility(visibility);
		mEndTime.setVisibility(visibility);
	}

	public boolean getUserPauseFlag() {
		return mUserPause;
	}

	public void OnSeekComplete() {
		setProgress();
	}

	public void setLoadingTip(String tipContent) {
		mInfoText.setText(tipContent);
		mInfoText.setVisibility(View.VISIBLE);
	}

	public void stopShowWaitingView() {
		mWaitingBar.setVisibility(View.GONE);
	}

	/**
	 * 网络断开：暂停，提示并等待网络恢复（播放器记下了断网前是否在播放）
	 */
	public void netError() {
		// The pause here leaves mUserPause unchanged, so getUserPauseFlag still tells a network
		// pause from one the user chose.
		pausePlayer();
		setLoadingTip("网络连接不畅，请检查后重试");
		mWaitingBar.setVisibility(View.VISIBLE);
	}

	public void netNormal() {
		// Clears what netError and setLoadingTip showed; it does not restart playback.
		mInfoText.setVisibility(View.GONE);
		mWaitingBar.setVisibility(View.GONE);
	}

	/**
	 * 换节目时清掉上一个节目的进度和时长
	 */
	public void clearProgramList() {
		mSeekBar.setProgress(0);
		mCurrentTime.setText(StringUtils.generateTime(0));
		mEndTime.setText(StringUtils.generateTime(0));
	}

	/**
	 * 自动播放下一条后，播放器已把下一条的内容写进同一个 VideoBean，这里重新读取标题
	 */
	public void nextSetBean() {
		// Casts to VideoBean, so it only applies to on-demand video.
		setFileName(((VideoBean) mBean).getVideoName());
	}

	/**
	 * 手势调节音量，每次一档：向上拖动加大，向下拖动减小
	 * @param distance 手指竖直移动的距离（向下为正）
	 */
	public void setVolume(int distance) {
		// One step per call whatever the distance; 0 counts as downward and lowers. Flag 0 shows
		// no system volume UI.
		mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
				distance < 0 ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER, 0);
	}

	/**
	 * VOLUME_UP/VOLUME_DOWN 只显示音量条；音量由音量键（系统在按键处理之后才调节）或 setVolume 调节，
	 * 所以稍后再读取音量。
	 */
	public void VOLUME_UP() {
		showVolume();
	}

	public void VOLUME_DOWN() {
		showVolume();
	}

	private void showVolume() {
		// show also reads the volume right away; the posted read updates the bar once the change
		// has landed.
		show();
		mHandler.post(mUpdateVolume);
	}

	public boolean getIsWxFx() {
		return isWxFx;
	}

	public void setIsWxFx(boolean isWxFx) {
		this.isWxFx = isWxFx;
	}

	public String getWxVideoContent() {
		return wxVideoContent;
	}

	public void setWxVideoContent(String wxVideoContent) {
		this.wxVideoContent = wxVideoContent;
	}

	private Runnable mUpdateVolume = new Runnable() {
		public void run() {
			mVolumeBar.setProgress(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		}
	};

	private Runnable mFadeOut = new Runnable() {
		public void run() {
			hide();
		}
	};

	private Runnable mShowProgress = new Runnable() {
		public void run() {
			setProgress();
			updatePausePlay();
			// The loop reposts itself each second only while showing and not dragging; show
			// restarts it after either ends.
			if (!mDragging && mShowing) {
				mHandler.postDelayed(mShowProgress, 1000);
			}
		}
	};

	private void setProgress() {
		// While the thumb is dragged the bar belongs to the user, so updates are skipped.
		if (mDragging) {
			return;
		}
		long position = getPlayerPosition();
		long duration = getPlayerDuration();
		if (duration > 0) {
			// Computed in long: position 90000 of duration 3600000 gives 1000 * 90000 / 3600000 =
			// 25. A duration of 0 or less leaves the bar and times as they were.
			mSeekBar.setProgress((int) (1000L * position / duration));
			mCurrentTime.setText(StringUtils.generateTime(position));
			mEndTime.setText(StringUtils.generateTime(duration));
		}
	}

	private void updatePausePlay() {
		mPauseButton.setImageResource(isPlayerPlaying() ? R.drawable.pause : R.drawable.play);
	}

	private void doPauseResume() {
		// Toggles from the player's real state, not from mUserPause.
		if (isPlayerPlaying()) {
			pausePlayer();
			mUserPause = true;
		} else {
			startPlayer();
			mUserPause = false;
		}
		updatePausePlay();
	}

	private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
		public void onStartTrackingTouch(SeekBar bar) {
			// An hour-long timeout keeps the bars up for the whole drag, and stopping the loop
			// keeps it from moving the thumb.
			show(3600000);
			mDragging = true;
			mHandler.removeCallbacks(mShowProgress);
		}

		public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
			if (fromuser) {
				// Only the time text previews the target, e.g. duration 600000 and progress 500
				// show 300000 ms; the player seeks only on release.
				mCurrentTime.setText(StringUtils.generateTime(getPlayerDuration() * progress / 1000L));
			}
		}

		public void onStopTrackingTouch(SeekBar bar) {
			mDragging = false;
			// mDragging is cleared first so the show call below restarts the progress loop.
			seekPlayer(getPlayerDuration() * bar.getProgress() / 1000L);
			// 跳转后要重新缓冲，播放器的进度检测在播放前进后隐藏它
			mBufferingBar.setVisibility(View.VISIBLE);
			show(sDefaultTimeout);
		}
	};

	//节目单：点播打开点播列表，直播打开直播节目单
	private void openProgramList() {
		Intent intent;
		// The live list gets only the name and type; the on-demand list also gets ids, the play
		// time and the VideoBean itself.
		if ("liveVideo".equals(mMediaType)) {
			intent = new Intent(mActivity, LiveVideoListActivity.class);
			intent.putExtra("name", ((LiveVideoData) mBean).getLiveVideoName());
			intent.putExtra("type", "liveVideo");
		} else {
			VideoBean video = (VideoBean) mBean;
			intent = new Intent(mActivity, VideoListActivity.class);
			intent.putExtra("name", video.getColumnName());
			intent.putExtra("programId", video.getVideoID());
			intent.putExtra("customerId", ApplicationHelper.getApplicationHelper().getCustomer().getCustomerID());
			intent.putExtra("type", "video");
			intent.putExtra("month", video.getPlayTime());
			intent.putExtra(VideoPlayActivity.SER_KEY, video);
		}
		mActivity.startActivity(intent);
	}

	private void showShareAlert() {
		View alertView = LayoutInflater.from(mActivity).inflate(R.layout.video_share_alert, null);
		final AlertDialog dialog = new AlertDialog.Builder(mActivity).setView(alertView).create();
		alertView.findViewById(R.id.alert_wx).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				shareToWeixin();
			}
		});
		alertView.findViewById(R.id.alert_sina).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				shareToSina();
			}
		});
		dialog.show();
	}

	/**
	 * 分享到微信，结果由微信交给 wxapi.WXEntryActivity
	 */
	private void shareToWeixin() {
		IWXAPI api = WXAPIFactory.createWXAPI(mActivity, WX_APP_ID, false);
		api.registerApp(WX_APP_ID);
		WXTextObject textObject = new WXTextObject();
		textObject.text = wxVideoContent;
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObject;
		msg.description = wxVideoContent;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds serves as the request's transaction id.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		// isWxFx records sendReq's return value and can be read or reset through getIsWxFx and
		// setIsWxFx.
		isWxFx = api.sendReq(req);
	}

	/**
	 * 分享到新浪微博：未登录先登录，未绑定微博先绑定，已绑定直接发微博
	 */
	private void shareToSina() {
		// Three cases: not logged in opens login, no stored token starts binding, otherwise the
		// status is posted. The first two do not post anything; the user has to tap share again
		// afterwards.
		if (!CommonDoBack.checkNowIsLogin()) {
			mActivity.startActivity(new Intent(mActivity, LoginActivity.class));
		} else if (ApplicationHelper.getApplicationHelper().getCustomer().getAccessToken() == null) {
			WeiboParameters parameters = new WeiboParameters();
			parameters.add("client_id", "YOUR_WEIBO_APP_KEY");
			// With response_type token the token comes back in the redirect address, which
			// BindSinaWeiboActivity watches for and parses.
			parameters.add("response_type", "token");
			parameters.add("redirect_uri", "http://s.tvportal.example/sdgjpd/jsp/weixin/liveVideo.jsp");
			parameters.add("display", "mobile");
			String url = Weibo.URL_OAUTH2_ACCESS_AUTHORIZE + "?" + Utility.encodeUrl(parameters);
			Intent intent = new Intent(mActivity, BindSinaWeiboActivity.class);
			intent.putExtra("customerId", ApplicationHelper.getApplicationHelper().getCustomer().getCustomerID());
			intent.putExtra("programName", getProgramName());
			intent.putExtra("fxType", mMediaType);
			intent.putExtra("url", url);
			mActivity.startActivity(intent);
		} else {
			List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
			postData.add(new BasicNameValuePair("access_token",
					ApplicationHelper.getApplicationHelper().getCustomer().getAccessToken()));
			// The status text is the same wxVideoContent used for WeChat.
			postData.add(new BasicNameValuePair("status", wxVideoContent));
			DoHttpRequest shareRequest = new DoHttpRequest(1, "https://api.weibo.com/2/statuses/update.json",
					postData, new SinaShareCallBackListener(wxVideoContent));
			ThreadPoolUtils.execute(shareRequest);
		}
	}

	/**
	 * Uses the same media-type branch and casts as openProgramList.
	 */
	private String getProgramName() {
		if ("liveVideo".equals(mMediaType)) {
			return ((LiveVideoData) mBean).getLiveVideoName();
		}
		return ((VideoBean) mBean).getVideoName();
	}

	class SinaShareCallBackListener implements DoHttpRequest.CallbackListener {
		/**
		 * Holds the text as of the request, so later changes to wxVideoContent do not change what
		 * is recorded.
		 */
		private String content;

		SinaShareCallBackListener(String content) {
			this.content = content;
		}

		@Override
		public void callBack(String result) {
			boolean success = false;
			// 请求失败时结果为 "fail" 或 "timeout"，微博出错时带 error_code
			if (!"fail".equals(result) && !"timeout".equals(result)) {
				try {
					// Any exception while parsing the reply is treated as a failed share.
					success = JsonUtil.getError(result).getError_code() == null;
				} catch (Exception e) {
					success = false;
				}
			}
			if (success) {
				Toast.makeText(mActivity, "分享成功", Toast.LENGTH_SHORT).show();
				// Only a successful post is reported through customerShare.
				CommonDoBack.customerShare("sina", content, "sdgjpd", mMediaType);
			} else {
				Toast.makeText(mActivity, "分享失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private boolean isPlayerPlaying() {
		// mPlayer wins when set; otherwise mVitamioPlayer is used, so at least one must be
		// non-null.
		return mPlayer != null ? mPlayer.isPlaying() : mVitamioPlayer.isPlaying();
	}

	private void startPlayer() {
		if (mPlayer != null) {
			mPlayer.start();
		} else {
			mVitamioPlayer.start();
		}
	}

	private void pausePlayer() {
		if (mPlayer != null) {
			mPlayer.pause();
		} else {
			mVitamioPlayer.pause();
		}
	}

	private long getPlayerPosition() {
		return mPlayer != null ? mPlayer.getCurrentPosition() : mVitamioPlayer.getCurrentPosition();
	}

	private long getPlayerDuration() {
		return mPlayer != null ? mPlayer.getDuration() : mVitamioPlayer.getDuration();
	}

	private void seekPlayer(long position) {
		if (mPlayer != null) {
			// VideoView takes an int position, so the long is narrowed here.
			mPlayer.seekTo((int) position);
		} else {
			mVitamioPlayer.seekTo(position);
		}
	}
}
