/*
 * A horizontal scroll view that, on every move event it handles, asks its ancestors not to
 * intercept touches. This stops any enclosing ViewGroup from taking over the rest of the drag;
 * ordinary scrolling is still left to HorizontalScrollView.
 */
package com.ixtalor.sdgjpd.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class mHorizontalScrollView extends HorizontalScrollView {
	
	public mHorizontalScrollView(Context context) {
		super(context);
	}

	public mHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public mHorizontalScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	@Override
	public boolean onTouchEvent(MotionEvent p_event)
	{
		if (p_event.getAction() == MotionEvent.ACTION_MOVE)
		{
			if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
		}
		return super.onTouchEvent(p_event);
	}
}
