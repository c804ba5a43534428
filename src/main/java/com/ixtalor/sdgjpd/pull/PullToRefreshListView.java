package com.ixtalor.sdgjpd.pull;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtalor.sdgjpd.R;

import java.text.SimpleDateFormat;
import java.util.Date;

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

	// 头部状态
	private static final int PULL_TO_REFRESH = 0;
	private static final int RELEASE_TO_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int DONE = 3;
	// 手指移动距离与头部拉出距离之比
	private static final int RATIO = 2;

	private OnPullDownListener mOnPullDownListener;

	private View mHeaderView;
	private View mArrowImageView;
	private View mProgressBar;
	private TextView mTipsTextView;
	private TextView mLastUpdatedTextView;
	private int mHeaderHeight;
	private int mState = DONE;
	private boolean mShowHeader = true;
	private boolean mRecording;
	private float mStartY;

	private View mFooterView;
	private TextView mFooterTextView;
	private View mFooterLoadingView;
	private boolean mShowFooter = true;
	private boolean mIsFetchMoreing;
	private boolean mEnableAutoFetchMore;
	private int mAutoFetchIndex;

	private RotateAnimation mAnimation;
	private RotateAnimation mReverseAnimation;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);

		mHeaderView = inflater.inflate(R.layout.pull_to_refresh_header, this, false);
		mArrowImageView = mHeaderView.findViewById(R.id.pull_to_refresh_image);
		mProgressBar = mHeaderView.findViewById(R.id.head_progressBar);
		mTipsTextView = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_text);
		mLastUpdatedTextView = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_updated_at);
		mHeaderView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeaderHeight = mHeaderView.getMeasuredHeight();
		setLastUpdated();
		setState(DONE);
		addHeaderView(mHeaderView, null, false);

		// The footer sits in a wrapper, so hiding it leaves an empty row of no height.
		LinearLayout footerWrapper = new LinearLayout(context);
		mFooterView = inflater.inflate(R.layout.pulldown_footer, footerWrapper, false);
		footerWrapper.addView(mFooterView);
		mFooterTextView = (TextView) mFooterView.findViewById(R.id.pulldown_footer_text);
		mFooterLoadingView = mFooterView.findViewById(R.id.pulldown_footer_loading);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!mIsFetchMoreing) {
					fetchMore();
				}
			}
		});
		setFooterIdle();
		addFooterView(footerWrapper, null, false);

		mAnimation = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mAnimation.setInterpolator(new LinearInterpolator());
		mAnimation.setDuration(250);
		mAnimation.setFillAfter(true);
		mReverseAnimation = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mReverseAnimation.setInterpolator(new LinearInterpolator());
		mReverseAnimation.setDuration(200);
		mReverseAnimation.setFillAfter(true);

		// 滚动到底部时自动加载更多
		setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				int itemCount = totalItemCount - getHeaderViewsCount() - getFooterViewsCount();
				if (mEnableAutoFetchMore && mShowFooter && !mIsFetchMoreing
						&& firstVisibleItem + visibleItemCount >= totalItemCount
						&& itemCount >= mAutoFetchIndex) {
					fetchMore();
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
		mFooterView.setVisibility(View.GONE);
	}

	public void setShowFooter() {
		mShowFooter = true;
		mFooterView.setVisibility(View.VISIBLE);
	}

	/**
	 * Closes the header and turns pull-to-refresh off.
	 */
	public void setHideHeader() {
		mShowHeader = false;
		setState(DONE);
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
		mIsFetchMoreing = false;
		setFooterIdle();
	}

	/**
	 * The refresh asked for by onRefresh has been handled; the header closes.
	 */
	public void RefreshComplete() {
		setLastUpdated();
		setState(DONE);
	}

	private void fetchMore() {
		mIsFetchMoreing = true;
		mFooterTextView.setText(R.string.loading_now);
		mFooterLoadingView.setVisibility(View.VISIBLE);
		mOnPullDownListener.onMore();
	}

	private void setFooterIdle() {
		mFooterTextView.setText(R.string.click_loading_more);
		mFooterLoadingView.setVisibility(View.GONE);
	}

	private void setLastUpdated() {
		mLastUpdatedTextView.setText(getContext().getText(R.string.update_by)
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mShowHeader && mState != REFRESHING) {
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
					int offset = (int) ((y - mStartY) / RATIO);
					if (offset <= 0) {
						if (mState != DONE) {
							setState(DONE);
						}
					} else {
						// 拉出超过头部高度时松开即可刷新
						setState(offset >= mHeaderHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
						mHeaderView.setPadding(mHeaderView.getPaddingLeft(), offset - mHeaderHeight,
								mHeaderView.getPaddingRight(), mHeaderView.getPaddingBottom());
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mState == RELEASE_TO_REFRESH) {
					setState(REFRESHING);
					mOnPullDownListener.onRefresh();
				} else if (mState == PULL_TO_REFRESH) {
					setState(DONE);
				}
				mRecording = false;
				break;
			}
		}
		return super.onTouchEvent(event);
	}

	private void setState(int state) {
		if (state == mState && state != DONE) {
			return;
		}
		switch (state) {
		case PULL_TO_REFRESH:
			mProgressBar.setVisibility(View.GONE);
			mArrowImageView.setVisibility(View.VISIBLE);
			mTipsTextView.setText(R.string.pull_to_refresh_pull_label);
			if (mState == RELEASE_TO_REFRESH) {
				mArrowImageView.clearAnimation();
				mArrowImageView.startAnimation(mReverseAnimation);
			}
			break;
		case RELEASE_TO_REFRESH:
			mProgressBar.setVisibility(View.GONE);
			mArrowImageView.setVisibility(View.VISIBLE);
			mTipsTextView.setText(R.string.pull_to_refresh_release_label);
			mArrowImageView.clearAnimation();
			mArrowImageView.startAnimation(mAnimation);
			break;
		case REFRESHING:
			mHeaderView.setPadding(mHeaderView.getPaddingLeft(), 0,
					mHeaderView.getPaddingRight(), mHeaderView.getPaddingBottom());
			mProgressBar.setVisibility(View.VISIBLE);
			mArrowImageView.clearAnimation();
			mArrowImageView.setVisibility(View.GONE);
			mTipsTextView.setText(R.string.pull_to_refresh_refreshing_label);
			break;
		case DONE:
			mHeaderView.setPadding(mHeaderView.getPaddingLeft(), -mHeaderHeight,
					mHeaderView.getPaddingRight(), mHeaderView.getPaddingBottom());
			mProgressBar.setVisibility(View.GONE);
			mArrowImageView.clearAnimation();
			mArrowImageView.setVisibility(View.VISIBLE);
			mTipsTextView.setText(R.string.pull_to_refresh_pull_label);
			break;
		}
		mState = state;
	}
}
