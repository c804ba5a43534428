package com.ixtalor.sdgjpd.pull;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtalor.sdgjpd.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新头部和底部"加载更多"：PullDownView 和 PullToRefreshListView 共用，各用自己的头部布局和提示文字。
 */
class PullParts {

	// 头部状态
	static final int PULL_TO_REFRESH = 0;
	static final int RELEASE_TO_REFRESH = 1;
	static final int REFRESHING = 2;
	static final int DONE = 3;
	// 手指移动距离与头部拉出距离之比
	static final int RATIO = 2;

	final View header;
	private final View arrow;
	private final View loading;
	private final TextView text;
	private final TextView date;
	private final int headerHeight;
	private final int pullLabel;
	private final int releaseLabel;
	private final int refreshingLabel;
	int state = DONE;

	/** The footer sits in a wrapper, so hiding it leaves an empty row of no height. */
	final LinearLayout footerWrapper;
	final View footer;
	private final TextView footerText;
	private final View footerLoading;
	private final Runnable more;
	boolean fetchingMore;

	private final RotateAnimation animation;
	private final RotateAnimation reverseAnimation;

	/**
	 * The header from layout with its arrow, loading, text and date views and the labels of its
	 * states; more asks the listener for the next page.
	 */
	PullParts(Context context, ViewGroup parent, int layout, int arrowId, int loadingId, int textId, int dateId,
			int pullLabel, int releaseLabel, int refreshingLabel, Runnable more) {
		LayoutInflater inflater = LayoutInflater.from(context);
		header = inflater.inflate(layout, parent, false);
		arrow = header.findViewById(arrowId);
		loading = header.findViewById(loadingId);
		text = (TextView) header.findViewById(textId);
		date = (TextView) header.findViewById(dateId);
		this.pullLabel = pullLabel;
		this.releaseLabel = releaseLabel;
		this.refreshingLabel = refreshingLabel;
		header.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headerHeight = header.getMeasuredHeight();

		animation = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(250);
		animation.setFillAfter(true);
		reverseAnimation = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		reverseAnimation.setInterpolator(new LinearInterpolator());
		reverseAnimation.setDuration(200);
		reverseAnimation.setFillAfter(true);
		setDate();
		setState(DONE);

		footerWrapper = new LinearLayout(context);
		footer = inflater.inflate(R.layout.pulldown_footer, footerWrapper, false);
		footerWrapper.addView(footer);
		footerText = (TextView) footer.findViewById(R.id.pulldown_footer_text);
		footerLoading = footer.findViewById(R.id.pulldown_footer_loading);
		this.more = more;
		footer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!fetchingMore) {
					fetchMore();
				}
			}
		});
		setFooterIdle();
	}

	void fetchMore() {
		fetchingMore = true;
		footerText.setText(R.string.loading_now);
		footerLoading.setVisibility(View.VISIBLE);
		more.run();
	}

	/** The footer can load again. */
	void setFooterIdle() {
		fetchingMore = false;
		footerText.setText(R.string.click_loading_more);
		footerLoading.setVisibility(View.GONE);
	}

	void setDate() {
		date.setText(header.getContext().getText(R.string.update_by)
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
	}

	/** The finger has pulled the header out by offset (already divided by RATIO). */
	void pull(int offset) {
		if (offset <= 0) {
			setState(DONE);
		} else {
			// 拉出超过头部高度时松开即可刷新
			setState(offset >= headerHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
			header.setPadding(header.getPaddingLeft(), offset - headerHeight,
					header.getPaddingRight(), header.getPaddingBottom());
		}
	}

	/** The finger is lifted: true when the header was out far enough and now refreshes. */
	boolean release() {
		if (state == RELEASE_TO_REFRESH) {
			setState(REFRESHING);
			return true;
		}
		setState(DONE);
		return false;
	}

	void setState(int state) {
		if (state == this.state && state != DONE) {
			return;
		}
		switch (state) {
		case PULL_TO_REFRESH:
			loading.setVisibility(View.GONE);
			arrow.setVisibility(View.VISIBLE);
			text.setText(pullLabel);
			if (this.state == RELEASE_TO_REFRESH) {
				arrow.clearAnimation();
				arrow.startAnimation(reverseAnimation);
			}
			break;
		case RELEASE_TO_REFRESH:
			loading.setVisibility(View.GONE);
			arrow.setVisibility(View.VISIBLE);
			text.setText(releaseLabel);
			arrow.clearAnimation();
			arrow.startAnimation(animation);
			break;
		case REFRESHING:
			header.setPadding(header.getPaddingLeft(), 0, header.getPaddingRight(), header.getPaddingBottom());
			loading.setVisibility(View.VISIBLE);
			arrow.clearAnimation();
			arrow.setVisibility(View.GONE);
			text.setText(refreshingLabel);
			break;
		case DONE:
			header.setPadding(header.getPaddingLeft(), -headerHeight, header.getPaddingRight(),
					header.getPaddingBottom());
			loading.setVisibility(View.GONE);
			arrow.clearAnimation();
			arrow.setVisibility(View.VISIBLE);
			text.setText(pullLabel);
			break;
		}
		this.state = state;
	}
}
