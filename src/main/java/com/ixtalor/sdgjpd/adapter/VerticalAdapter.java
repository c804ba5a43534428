/*
 * Adds nothing to MyPagerAdapter; each page is the View at that list index.
 */
package com.ixtalor.sdgjpd.adapter;

import android.view.View;

import java.util.List;

//公告上下滚动的适配器，供VerticalViewPager使用：每一页是列表中的一个View
public class VerticalAdapter extends MyPagerAdapter {

	public VerticalAdapter(List<View> pageViews) {
		super(pageViews);
	}
}
