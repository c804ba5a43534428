/*
 * Control bar for the Vitamio player screen: the parent is given a null VideoView, then the
 * VitamioVideoView is passed to setMediaPlayer, and exit goes to the Vitamio activity.
 */
package com.ixtalor.sdsjt.player.videoPlayer;

import android.app.Activity;
import android.widget.ProgressBar;

/**
 * Vitamio 播放器（VideoVitamioPlayerActivity）的控制条，与 VideoMediaLayout 相同，只是驱动
 * VitamioVideoView。
 */
public class VideoVitamioMediaLayout extends VideoMediaLayout {

	public VideoVitamioMediaLayout(Activity activity, String mediaType, Object bean, VitamioVideoView player, ProgressBar bufferingBar) {
		super(activity, mediaType, bean, (VideoView) null, bufferingBar);
		setMediaPlayer(player);
	}

	@Override
	protected void exitPlayer() {
		((VideoVitamioPlayerActivity) mActivity).exitPlayer();
	}
}
