// Stand-in for io.vov.vitamio.MediaPlayer of the Vitamio 4 media engine (not served by any registry).
// Same API as far as the project uses it; playback is handed on to android.media.MediaPlayer.
package io.vov.vitamio;

import android.content.Context;
import android.view.SurfaceHolder;

import java.io.IOException;

public class MediaPlayer {

	public static final int MEDIA_ERROR_UNKNOWN = 1;
	public static final int MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK = 200;
	public static final int MEDIA_INFO_BUFFERING_START = 701;
	public static final int MEDIA_INFO_BUFFERING_END = 702;

	/**
	 * Only media that the platform player can open will play here, whereas Vitamio decodes with
	 * its own FFmpeg-based engine.
	 */
	private android.media.MediaPlayer mPlayer = new android.media.MediaPlayer();

	public MediaPlayer(Context ctx) {
	}

	public void setDataSource(String path) throws IOException, IllegalArgumentException, IllegalStateException {
		mPlayer.setDataSource(path);
	}

	public void setDisplay(SurfaceHolder sh) {
		mPlayer.setDisplay(sh);
	}

	public void setScreenOnWhilePlaying(boolean screenOn) {
		mPlayer.setScreenOnWhilePlaying(screenOn);
	}

	public void prepareAsync() throws IllegalStateException {
		mPlayer.prepareAsync();
	}

	public void start() throws IllegalStateException {
		mPlayer.start();
	}

	public void pause() throws IllegalStateException {
		mPlayer.pause();
	}

	public void stop() throws IllegalStateException {
		mPlayer.stop();
	}

	public void release() {
		mPlayer.release();
	}

	public void reset() {
		mPlayer.reset();
	}

	public void seekTo(long msec) throws IllegalStateException {
		mPlayer.seekTo((int) msec);
	}

	public long getCurrentPosition() {
		return mPlayer.getCurrentPosition();
	}

	public long getDuration() {
		return mPlayer.getDuration();
	}

	public boolean isPlaying() {
		return mPlayer.isPlaying();
	}

	public void setOnPreparedListener(final OnPreparedListener listener) {
		mPlayer.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(android.media.MediaPlayer mp) {
				if (listener != null)
					listener.onPrepared(MediaPlayer.this);
			}
		});
	}

	public void setOnCompletionListener(final OnCompletionListener listener) {
		mPlayer.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(android.media.MediaPlayer mp) {
				if (listener != null)
					listener.onCompletion(MediaPlayer.this);
			}
		});
	}

	public void setOnErrorListener(final OnErrorListener listener) {
		mPlayer.setOnErrorListener(new android.media.MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
				return listener != null && listener.onError(MediaPlayer.this, what, extra);
			}
		});
	}

	public void setOnInfoListener(final OnInfoListener listener) {
		mPlayer.setOnInfoListener(new android.media.MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(android.media.MediaPlayer mp, int what, int extra) {
				return listener != null && listener.onInfo(MediaPlayer.this, what, extra);
			}
		});
	}

	public void setOnSeekCompleteListener(final OnSeekCompleteListener listener) {
		mPlayer.setOnSeekCompleteListener(new android.media.MediaPlayer.OnSeekCompleteListener() {
			@Override
			public void onSeekComplete(android.media.MediaPlayer mp) {
				if (listener != null)
					listener.onSeekComplete(MediaPlayer.this);
			}
		});
	}

	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mp);
	}

	public interface OnCompletionListener {
		void onCompletion(MediaPlayer mp);
	}

	public interface OnErrorListener {
		boolean onError(MediaPlayer mp, int what, int extra);
	}

	public interface OnInfoListener {
		boolean onInfo(MediaPlayer mp, int what, int extra);
	}

	public interface OnSeekCompleteListener {
		void onSeekComplete(MediaPlayer mp);
	}
}
