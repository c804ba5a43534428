/*
 * Plays a video through the Vitamio MediaPlayer on this SurfaceView, with the same control flow as
 * the system-player view: setVideoPath creates and asynchronously prepares a fresh player, and the
 * surface callback attaches or detaches the picture on its own schedule. mCurrentState tracks what
 * the player has reached, and mTargetState tracks what the caller last asked for. A start or seek
 * made before preparation is kept and replayed by the prepared callback. Positions and durations
 * are longs, and info events are also forwarded to an outer listener.
 */
package com.ixtalor.sdsjt.player.videoPlayer;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import io.vov.vitamio.MediaPlayer;

import java.io.IOException;

/**
 * 视频播放控件，基于 Vitamio 的 MediaPlayer。
 * The player is opened as soon as a path is set; the picture goes to the surface whenever it
 * exists. start/seekTo before the player is prepared are kept and done once it is.
 */
public class VitamioVideoView extends SurfaceView {

	private static final int STATE_ERROR              = -1;
	private static final int STATE_IDLE               = 0;
	private static final int STATE_PREPARING          = 1;
	private static final int STATE_PREPARED           = 2;
	private static final int STATE_PLAYING            = 3;
	private static final int STATE_PAUSED             = 4;
	private static final int STATE_PLAYBACK_COMPLETED = 5;

	private int mCurrentState = STATE_IDLE;
	/**
	 * Changed by start and pause even before the player is ready; the prepared callback starts
	 * playback only when this is PLAYING.
	 */
	private int mTargetState = STATE_IDLE;

	private String mPath;
	private MediaPlayer mMediaPlayer;
	private SurfaceHolder mSurfaceHolder;
	/**
	 * Pending seek in milliseconds while no playback state is reached; 0 stands for no pending
	 * seek.
	 */
	private long mSeekWhenPrepared;
	/**
	 * Bound to the looper of the thread that builds the view; the deferred error report runs
	 * there.
	 */
	private Handler mHandler = new Handler();

	private MediaPlayer.OnPreparedListener mOnPreparedListener;
	private MediaPlayer.OnCompletionListener mOnCompletionListener;
	private MediaPlayer.OnErrorListener mOnErrorListener;
	private MediaPlayer.OnSeekCompleteListener mOnSeekCompleteListener;
	private MediaPlayer.OnInfoListener mOnInfoListener;

	@SuppressWarnings("deprecation")
	public VitamioVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Registers the callback that hands the surface to whichever player is current.
		getHolder().addCallback(mSHCallback);
		// 2.3 及以下（本播放器所用的系统）的 MediaPlayer 只能画到这种 Surface 上
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	public void setVideoPath(String path) {
		mPath = path;
		// Clears a seek pending from the previous video so the new one starts from its beginning.
		mSeekWhenPrepared = 0;
		openVideo();
	}

	private void openVideo() {
		if (mPath == null) {
			return;
		}
		// Any previous player is reset and released before the new one replaces it.
		release();
		try {
			mMediaPlayer = new MediaPlayer(getContext());
			mMediaPlayer.setOnPreparedListener(mPreparedListener);
			mMediaPlayer.setOnCompletionListener(mCompletionListener);
			mMediaPlayer.setOnErrorListener(mErrorListener);
			mMediaPlayer.setOnSeekCompleteListener(mSeekCompleteListener);
			mMediaPlayer.setOnInfoListener(mInfoListener);
			mMediaPlayer.setDataSource(mPath);
			// Without a surface yet, the picture is attached later in surfaceCreated.
			if (mSurfaceHolder != null) {
				mMediaPlayer.setDisplay(mSurfaceHolder);
			}
			mMediaPlayer.setScreenOnWhilePlaying(true);
			// Non-blocking; the prepared or error callback moves the state on from PREPARING.
			mMediaPlayer.prepareAsync();
			mCurrentState = STATE_PREPARING;
		} catch (IOException | IllegalArgumentException ex) {
			mCurrentState = STATE_ERROR;
			mTargetState = STATE_ERROR;
			// 与播放器的错误回调一样，稍后在主线程上报告，不在 setVideoPath 的调用中
			final MediaPlayer failedPlayer = mMediaPlayer;
			mHandler.post(new Runnable() {
				public void run() {
					if (mMediaPlayer == failedPlayer) {
						mErrorListener.onError(failedPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
					}
				}
			});
		}
	}

	private void release() {
		if (mMediaPlayer != null) {
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
			// The target survives, so a start asked for earlier applies to the next opened video
			// once it is prepared.
			mCurrentState = STATE_IDLE;
		}
	}

	public void stopPlayback() {
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
			mCurrentState = STATE_IDLE;
			// The target is cleared here too, so a later setVideoPath does not start playing by
			// itself.
			mTargetState = STATE_IDLE;
		}
	}

	public void start() {
		if (isInPlaybackState()) {
			mMediaPlayer.start();
			mCurrentState = STATE_PLAYING;
		}
		// Kept even when nothing can play yet; the prepared callback calls start again if it is
		// still PLAYING.
		mTargetState = STATE_PLAYING;
	}

	public void pause() {
		if (isInPlaybackState() && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
			mCurrentState = STATE_PAUSED;
		}
		// A PAUSED target also cancels a start waiting on preparation.
		mTargetState = STATE_PAUSED;
	}

	public void seekTo(long msec) {
		if (isInPlaybackState()) {
			// Example: seekTo(12000) during preparation stores 12000; onPrepared calls
			// seekTo(12000) again once in a playback state, which seeks and resets the pending
			// value to 0.
			mMediaPlayer.seekTo(msec);
			mSeekWhenPrepared = 0;
		} else {
			mSeekWhenPrepared = msec;
		}
	}

	public boolean isPlaying() {
		return isInPlaybackState() && mMediaPlayer.isPlaying();
	}

	public long getCurrentPosition() {
		if (isInPlaybackState()) {
			return mMediaPlayer.getCurrentPosition();
		}
		return 0;
	}

	/**
	 * @return 总时长（毫秒），未加载完成时为 -1
	 */
	public long getDuration() {
		if (isInPlaybackState()) {
			return mMediaPlayer.getDuration();
		}
		return -1;
	}

	private boolean isInPlaybackState() {
		// Only PREPARED, PLAYING, PAUSED and PLAYBACK_COMPLETED with a live player count; other
		// states give position 0 and duration -1.
		return mMediaPlayer != null && mCurrentState != STATE_ERROR
				&& mCurrentState != STATE_IDLE && mCurrentState != STATE_PREPARING;
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		mOnPreparedListener = l;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
		mOnCompletionListener = l;
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
		mOnErrorListener = l;
	}

	public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener l) {
		mOnSeekCompleteListener = l;
	}

	public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
		mOnInfoListener = l;
	}

	private MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
		public void onPrepared(MediaPlayer mp) {
			// PREPARED is set before the outer listener runs so that listener can use this view
			// fully; the pending seek and auto-start come after it.
			mCurrentState = STATE_PREPARED;
			if (mOnPreparedListener != null) {
				mOnPreparedListener.onPrepared(mp);
			}
			// Read into a local first because seekTo resets the field to 0.
			long seekToPosition = mSeekWhenPrepared;
			if (seekToPosition != 0) {
				seekTo(seekToPosition);
			}
			if (mTargetState == STATE_PLAYING) {
				start();
			}
		}
	};

	private MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mp) {
			mCurrentState = STATE_PLAYBACK_COMPLETED;
			mTargetState = STATE_PLAYBACK_COMPLETED;
			if (mOnCompletionListener != null) {
				mOnCompletionListener.onCompletion(mp);
			}
		}
	};

	private MediaPlayer.OnSeekCompleteListener mSeekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
		public void onSeekComplete(MediaPlayer mp) {
			if (mOnSeekCompleteListener != null) {
				mOnSeekCompleteListener.onSeekComplete(mp);
			}
		}
	};

	private MediaPlayer.OnInfoListener mInfoListener = new MediaPlayer.OnInfoListener() {
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			// With no outer listener, false is returned, so the info is reported as not handled.
			return mOnInfoListener != null && mOnInfoListener.onInfo(mp, what, extra);
		}
	};

	/**
	 * 出错时交给外部监听，失败提示由播放器页面自己显示。
	 */
	private MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {
		public boolean onError(MediaPlayer mp, int what, int extra) {
			mCurrentState = STATE_ERROR;
			mTargetState = STATE_ERROR;
			if (mOnErrorListener != null) {
				mOnErrorListener.onError(mp, what, extra);
			}
			// Returns true so the player treats the error as handled.
			return true;
		}
	};

	private SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {
		public void surfaceCreated(SurfaceHolder holder) {
			mSurfaceHolder = holder;
			if (mMediaPlayer != null) {
				mMediaPlayer.setDisplay(holder);
			}
		}

		public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		}

		public void surfaceDestroyed(SurfaceHolder holder) {
			// Detaches the player so it does not draw to a surface that is going away; the next
			// surfaceCreated reattaches.
			mSurfaceHolder = null;
			if (mMediaPlayer != null) {
				mMediaPlayer.setDisplay(null);
			}
		}
	};
}
