/*
 * Contract between a video view and its on-screen playback controls. Besides showing and hiding, a
 * controller gets network-state and seek-complete hooks, reports whether the user paused, and is
 * bound to either a VideoView or a VitamioVideoView through the overloaded setMediaPlayer. The
 * nested MediaPlayerControl is the player-side interface, with positions in long, and the three
 * listener interfaces report hidden, shown and full-screen-click events.
 */
package com.ixtalor.sdsjt.player.videoPlayer;

import android.view.View;

public interface IMediaController {
	
    /**
     * 网络异常时的处理
     */
    public void netError();
    
    /**
     * 正常网络播放，更新标志
     * 
     */
    public void netNormal();
    
    /**
     * 自定义MediaPlayerControl
     */
	public interface MediaPlayerControl {
	    
	    void    start();

	    void    pause();

	    /**
	     * Duration and position are long rather than int, so implementations can pass player times
	     * through without narrowing.
	     */
	    long     getDuration();

	    long     getCurrentPosition();

	    void    seekTo(long pos);

	    boolean isPlaying();

	    int     getBufferPercentage();
	    
	    boolean canPause();
	    
	    boolean canSeekBackward();
	    
	    boolean canSeekForward();
	    
	}
	
    /**
     * Called once the player finishes a seek, so the controller can update its progress display.
     */
    public void OnSeekComplete();

	public boolean getUserPauseFlag();

	public void setLoadingTip(String tipContent);

	public void setFileName(String theFileName);

	public void setLivePlay(boolean isLivePlay);

	public void setAnchorView(View view);

	public void setEnabled(boolean enabled);

	public boolean isShowing();

	public void show();

	public void show(int timeout);

	public void hide();

	public void setMediaPlayer(VideoView player);
	
	/**
	 * The two overloads let one controller drive either player type; an implementation attaches to
	 * whichever one it is handed.
	 */
	public void setMediaPlayer(VitamioVideoView player);
	
	public void disableProgress(boolean show);
	
    /**
     * 播放器隐藏事件
     *
     */
    public interface OnHiddenListener{
    	void onHidden();
    }
    
    /**
     * 播放器显示事件
     *
     */
    public interface OnShownListener{
    	void onShown();
    }
	
    /**
     * 全屏点击事件
     *
     */
	public interface OnFullScreenClickListener {
		void OnFullScreenClicked(View view);
	}
	
}
