/*
 * Feeds a two-level expandable list in which each group is a ColumnMonthBean from listFather and
 * each child is a VideoBean. A child is found in two steps: first the map in listChild at the
 * group's position, then the list in that map under the key ColumnIDActivity.FATHER returns for
 * the same position. listFather, listChild and FATHER must therefore stay aligned by index. Group
 * rows show the month and an open or closed icon, and child rows keep their views in a
 * ChildHolder.
 */
package com.ixtalor.sdgjpd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtalor.sdgjpd.ColumnIDActivity;
import com.ixtalor.sdgjpd.R;
import com.ixtalor.sdgjpd.pojo.ColumnMonthBean;
import com.ixtalor.sdgjpd.pojo.VideoBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

//对列表栏目详情页面设置适配器
public class ExpandablebaseAdapter extends BaseExpandableListAdapter{
	List<ColumnMonthBean> listFather=new ArrayList<ColumnMonthBean>();
	/**
	 * One map per group, in the same order as listFather; only the single key taken from FATHER is
	 * ever read from each map.
	 */
	List<Map<String,List<VideoBean>>> listChild=new ArrayList<Map<String,List<VideoBean>>>();

	private Context context;
	
	/**
	 * Stores the given lists themselves rather than copies, replacing the empty defaults above.
	 */
	public ExpandablebaseAdapter(Context context,List<ColumnMonthBean> listFather,List<Map<String,List<VideoBean>>> listChild){
		this.listFather=listFather;
		this.listChild=listChild;
		this.context=context;
	}
	
	@Override
	public VideoBean getChild(int groupPosition, int childPosition) {
		return listChild.get(groupPosition).get(ColumnIDActivity.FATHER.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The id is 0 when the group's map has no list under its key, and otherwise the child's
		// position.
		return listChild.get(groupPosition).get(ColumnIDActivity.FATHER.get(groupPosition))==null?0:childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View view=convertView;
		ChildHolder holder;
		VideoBean video=getChild(groupPosition, childPosition);
		if(view==null){
			holder=new ChildHolder();
			LayoutInflater inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with a null parent, so layout parameters on the layout's root in XML are
			// not applied.
			view=inflater.inflate(R.layout.column_id_lay1_childitem, null);
			holder.date=(TextView) view.findViewById(R.id.column_id_lay1_childitem_date);
			holder.content=(TextView) view.findViewById(R.id.column_id_lay1_childitem_content);
			// The holder is stored in the tag so that a recycled view skips the findViewById
			// lookups.
			view.setTag(holder);
		}
		else{
			holder=(ChildHolder) view.getTag();
		}
		
		if(getChild(groupPosition, childPosition)!=null){
			// Drops the first five characters of the play time. A 10-character value shows only
			// its last five, and a value shorter than five characters throws.
			holder.date.setText(video.getPlayTime().substring(5, video.getPlayTime().length()));
			holder.content.setText(video.getVideoName());
		}
		
		return view;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group whose map has no list under its key counts as having no children.
		return listChild.get(groupPosition).get(ColumnIDActivity.FATHER.get(groupPosition))==null?0:listChild.get(groupPosition).get(ColumnIDActivity.FATHER.get(groupPosition)).size();
	}

	@Override
	public ColumnMonthBean getGroup(int groupPosition) {
		return listFather.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return listFather.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if(convertView==null){
			LayoutInflater inflater=(LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		convertView =inflater.inflate(R.layout.column_id_lay1_list, null);
		}
		TextView txtFather=(TextView) convertView.findViewById(R.id.column_id_lay1_tv);
		txtFather.setText(getGroup(groupPosition).getMonth());
		ImageView image=(ImageView) convertView.findViewById(R.id.column_id_lay1_iv);
		// The icon is set on every call because a recycled row may still show the other state.
		if(isExpanded)image.setImageResource(R.drawable.icon_jiemuxiangqing_open);
		else image.setImageResource(R.drawable.icon_jiemuxiangqing_close);
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	class ChildHolder{
		TextView date;
		TextView content;
	}

}
