/*
 * Runs one translate animation on two views at once, such as sliding one view out while another
 * slides in. When the animation ends, the outgoing view is hidden with GONE.
 */
package com.ixtalor.sdgjpd.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class MobileAnimation {
	/**
	 * Offsets are in pixels relative to each view's own position, and continueTime is in
	 * milliseconds.
	 */
	public static void mobileAnimation(float fromX,float toXDelta,float fromY,float toY,final int changeHeight,int continueTime,final View viewout,final View viewin){
		TranslateAnimation animation = new TranslateAnimation(fromX, toXDelta, fromY, toY);
		animation.setDuration(continueTime);//ani速度时间
		animation.setAnimationListener(new Animation.AnimationListener() {//动画结束后隐藏viewout
			public void onAnimationStart(Animation animation) {}  
		    public void onAnimationRepeat(Animation animation) {  
		    	// On each repeat, both views are laid out again at their current position but
		    	// changeHeight pixels shorter.
		    	int viewleft = viewout.getLeft();  
		        int viewtop = viewout.getTop();  
		        int viewwidth = viewout.getWidth();  
		        int viewheight = viewout.getHeight()-changeHeight;  
		         
		        viewout.clearAnimation();  
		        viewout.layout(viewleft, viewtop, viewleft + viewwidth,viewtop + viewheight);
		        
		        int viewleft1 = viewin.getLeft();  
		        int viewtop1 = viewin.getTop();  
		        int viewwidth1 = viewin.getWidth();  
		        int viewheight1 = viewin.getHeight()-changeHeight;  
		        
		        viewin.clearAnimation();  
		        viewin.layout(viewleft1, viewtop1, viewleft1 + viewwidth1,viewtop1 + viewheight1);
		    }

			@Override
			public void onAnimationEnd(Animation animation) {
				 viewout.setVisibility(View.GONE);  
			}  
		});  
		// Both views share one Animation instance and one listener, so they move with the same
		// offsets and timing.
		viewout.startAnimation(animation);
		viewin.startAnimation(animation);
	}
}
