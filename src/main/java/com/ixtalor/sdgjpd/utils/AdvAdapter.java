package com.ixtalor.sdgjpd.utils;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

//首页广告轮播适配器，页数很大，第position页显示第position%size张图，以便循环滚动
public class AdvAdapter extends PagerAdapter {
	private List<View> views;

	public AdvAdapter(List<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return Integer.MAX_VALUE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position % views.size());
		// With few pictures one view serves several pages, so it leaves its old place first.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Nothing is removed here: the same view may already show another page.
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
