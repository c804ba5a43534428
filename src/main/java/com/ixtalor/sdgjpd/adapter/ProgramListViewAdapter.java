/*
 * List adapter that shows one row for each PersonalAppListBean in the list it is given, with an
 * image, a name and a text. getView inflates the row layout only for a new row view and keeps its
 * three child views in a ViewHolder tag. On every call it rebinds the row to the bean at that
 * position and loads the image by URL through the shared image loader.
 */
package com.ixtalor.sdgjpd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtalor.sdgjpd.R;
import com.ixtalor.sdgjpd.pojo.PersonalAppListBean;
import com.ixtalor.sdgjpd.utils.ApplicationHelper;
import com.ixtalor.sdgjpd.utils.Constants;

import java.util.List;

//应用推荐列表适配器：图标、名称、简介
public class ProgramListViewAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * getCount, getItem and getView all read this list directly, by position.
	 */
	private List<PersonalAppListBean> list;

	public ProgramListViewAdapter(Context context, List<PersonalAppListBean> list) {
		mInflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// The parent is passed with attachToRoot false, so the row's layout params resolve
			// against the list without adding the row to it.
			convertView = mInflater.inflate(R.layout.programlistiterm, parent, false);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.programimage);
			holder.name = (TextView) convertView.findViewById(R.id.programname);
			holder.content = (TextView) convertView.findViewById(R.id.programcontent);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Rebinding on every call is needed because a recycled row keeps the previous item's text
		// and image.
		PersonalAppListBean bean = list.get(position);
		holder.name.setText(bean.getProgramName());
		holder.content.setText(bean.getProgramContent());
		ApplicationHelper.imageLoader.displayImage(bean.getProgramImage(), holder.image,
				Constants.DiOptionsTypeOne, Constants.animateFirstListener);
		return convertView;
	}

	class ViewHolder {
		ImageView image;
		TextView name;
		TextView content;
	}
}
