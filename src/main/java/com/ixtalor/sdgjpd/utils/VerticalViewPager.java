/*
 * Pages vertically through adapter items, each page laid out at the pager's full size at page
 * index times height. setAdapter instantiates every item at once and keeps the returned objects in
 * mItems; layout finds each child's page by asking the adapter which object it belongs to.
 * Dragging moves the scroll offset directly, and on release a Scroller animates to the nearest
 * page through a self-reposting Runnable.
 */
package com.ixtalor.sdgjpd.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.ixtalor.sdgjpd.adapter.VerticalAdapter;

import java.util.ArrayList;
import java.util.List;

//上下翻页的ViewPager，每页和控件一样大，从上到下排列
public class VerticalViewPager extends ViewGroup {
	private VerticalAdapter mAdapter;
	private List<Object> mItems = new ArrayList<Object>();// 每一页的对象
	private int mCurItem;
	private Scroller mScroller;
	private int mTouchSlop;
	private float mDownY;
	private float mLastY;
	private boolean mIsBeingDragged;

	public VerticalViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * Drops the pages of the previous adapter and builds every page of the new one. The first page
	 * is shown.
	 */
	public void setAdapter(VerticalAdapter adapter) {
		// Old pages are destroyed through the same adapter that created them, before the reference
		// is replaced.
		if (mAdapter != null) {
			mAdapter.startUpdate(this);
			for (int i = 0; i < mItems.size(); i++) {
				mAdapter.destroyItem(this, i, mItems.get(i));
			}
			mAdapter.finishUpdate(this);
			mItems.clear();
		}
		mAdapter = adapter;
		mCurItem = 0;
		mScroller.forceFinished(true);
		scrollTo(0, 0);
		// The new adapter must not be null; every page is created here, not lazily.
		mAdapter.startUpdate(this);
		for (int i = 0; i < mAdapter.getCount(); i++) {
			mItems.add(mAdapter.instantiateItem(this, i));
		}
		mAdapter.finishUpdate(this);
		requestLayout();
	}

	/**
	 * Scrolls to the page, kept within the pages there are.
	 */
	public void setCurrentItem(int item) {
		// Clamped to the page range: with 5 pages, 7 becomes 4 and -1 becomes 0; with no pages the
		// upper clamp gives -1, then 0.
		if (item >= mItems.size()) {
			item = mItems.size() - 1;
		}
		if (item < 0) {
			item = 0;
		}
		mCurItem = item;
		// Distance from the current offset, e.g. height 800, item 2 and scrollY 1000 give dy 600.
		int dy = item * getHeight() - getScrollY();
		mScroller.forceFinished(true);
		mScroller.startScroll(0, getScrollY(), 0, dy);
		// Removing before posting keeps only one animation loop running.
		removeCallbacks(mScrollRunnable);
		post(mScrollRunnable);
	}

	// 每16ms滚动一步，直到滚到目标页
	private Runnable mScrollRunnable = new Runnable() {
		@Override
		public void run() {
			if (mScroller.computeScrollOffset()) {
				scrollTo(0, mScroller.getCurrY());
				postDelayed(this, 16);
			}
		}
	};

	private int pageOf(View child) {
		for (int i = 0; i < mItems.size(); i++) {
			if (mAdapter.isViewFromObject(child, mItems.get(i))) {
				return i;
			}
		}
		return 0;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
		int childWidthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidthSpec, childHeightSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int height = b - t;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int top = pageOf(child) * height;
			child.layout(0, top, r - l, top + height);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mScroller.forceFinished(true);
		// Keeps the current page aligned after a resize, since page offsets are multiples of the
		// height.
		scrollTo(0, mCurItem * h);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mLastY = mDownY;
			mIsBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// A vertical move past the touch slop is a page drag; a tap stays with the page.
			if (Math.abs(ev.getY() - mDownY) > mTouchSlop) {
				mIsBeingDragged = true;
				mLastY = ev.getY();
			}
			break;
		default:
			mIsBeingDragged = false;
			break;
		}
		// Once true, the rest of the gesture goes to onTouchEvent; mLastY was set where the drag
		// began, so the page does not jump by the slop.
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mItems.size() == 0) {
			// Returning false when there are no pages leaves the touch to the parent.
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mScroller.forceFinished(true);
			mDownY = ev.getY();
			mLastY = mDownY;
			break;
		case MotionEvent.ACTION_MOVE:
			// Moving the finger up makes mLastY minus y positive and scrolls toward later pages;
			// the result is clamped between the first and last page.
			int scrollY = getScrollY() + (int) (mLastY - ev.getY());
			int maxY = (mItems.size() - 1) * getHeight();
			if (scrollY < 0) {
				scrollY = 0;
			} else if (scrollY > maxY) {
				scrollY = maxY;
			}
			scrollTo(0, scrollY);
			mLastY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// 松手后停到最近的一页
			mIsBeingDragged = false;
			// Rounds to the nearest page: with height 800, scrollY 1250 gives 1650 / 800 = 2,
			// while scrollY 1100 gives 1500 / 800 = 1.
			setCurrentItem((getScrollY() + getHeight() / 2) / getHeight());
			break;
		}
		return true;
	}
}
