package com.ixtalor.sdgjpd.pull;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.ixtalor.sdgjpd.R;

/**
 * 下拉刷新、底部加载更多的ListView。
 * The refresh header is the list's first row (so item i sits at position i+1) and the "more"
 * footer its last row.
 */
public class PullToRefreshListView extends ListView {

	public interface OnPullDownListener {
		void onRefresh();

		void onMore();
	}

	private OnPullDownListener mOnPullDownListener;
	private PullParts mParts;

	private boolean mShowHeader = true;
	private boolean mRecording;
	private float mStartY;

	private boolean mShowFooter = true;
	private boolean mEnableAutoFetchMore;
	private int mAutoFetchIndex;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mParts = new PullParts(context, this, R.layout.pull_to_refresh_header, R.id.pull_to_refresh_image,
				R.id.head_progressBar, R.id.pull_to_refresh_text, R.id.pull_to_refresh_updated_at,
				R.string.pull_to_refresh_pull_label, R.string.pull_to_refresh_release_label,
				R.string.pull_to_refresh_refreshing_label, new Runnable() {
					@Override
					public void run() {
						mOnPullDownListener.onMore();
					}
				});
		addHeaderView(mParts.header, null, false);
		addFooterView(mParts.footerWrapper, null, false);

		// 滚动到底部时自动加载更多
		setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				int itemCount = totalItemCount - getHeaderViewsCount() - getFooterViewsCount();
				if (mEnableAutoFetchMore && mShowFooter && !mParts.fetchingMore
						&& firstVisibleItem + visibleItemCount >= totalItemCount
						&& itemCount >= mAutoFetchIndex) {
					mParts.fetchMore();
				}
			}
		});
	}

	public void setOnPullDownListener(OnPullDownListener listener) {
		mOnPullDownListener = listener;
	}

	public ListView getListView() {
		return this;
	}

	/**
	 * Turns loading more on reaching the bottom on or off. It fires only while the list holds at
	 * least index items.
	 */
	public void enableAutoFetchMore(boolean enable, int index) {
		mEnableAutoFetchMore = enable;
		mAutoFetchIndex = index;
	}

	public void setHideFooter() {
		mShowFooter = false;
		mParts.footer.setVisibility(View.GONE);
	}

	public void setShowFooter() {
		mShowFooter = true;
		mParts.footer.setVisibility(View.VISIBLE);
	}

	/**
	 * Closes the header and turns pull-to-refresh off.
	 */
	public void setHideHeader() {
		mShowHeader = false;
		mParts.setState(PullParts.DONE);
	}

	/**
	 * Turns pull-to-refresh on.
	 */
	public void setShowHeader() {
		mShowHeader = true;
	}

	/**
	 * The page asked for by onMore has been handled; the footer can load again.
	 */
	public void notifyDidMore() {
		mParts.setFooterIdle();
	}

	/**
	 * The refresh asked for by onRefresh has been handled; the header closes.
	 */
	public void RefreshComplete() {
		mParts.setDate();
		mParts.setState(PullParts.DONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mShowHeader && mParts.state != PullParts.REFRESHING) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mRecording = getFirstVisiblePosition() == 0;
				mStartY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				float y = event.getY();
				if (!mRecording && getFirstVisiblePosition() == 0) {
					mRecording = true;
					mStartY = y;
				}
				if (mRecording) {
					mParts.pull((int) ((y - mStartY) / PullParts.RATIO));
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mParts.release()) {
					mOnPullDownListener.onRefresh();
				}
				mRecording = false;
				break;
			}
		}
		return super.onTouchEvent(event);
	}
}
