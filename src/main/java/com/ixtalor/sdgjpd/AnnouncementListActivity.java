/*
 * Fetches an announcement list from a server and shows it in a ListView, or shows a placeholder
 * image when none come back. onCreate looks up the views, then initData builds the POST parameters
 * and hands a DoHttpRequest to ThreadPoolUtils. The reply arrives in AnnounListCallBackListener,
 * which parses it with ParseXMLTools and fills announsList. The adapter and the item click
 * listener both read that shared field rather than a copy. Tapping a row opens
 * CommonWebViewActivity with that announcement's ID.
 */
package com.ixtalor.sdgjpd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtalor.sdgjpd.pojo.AnnouncementBean;
import com.ixtalor.sdgjpd.utils.ApplicationHelper;
import com.ixtalor.sdgjpd.utils.CommonDoBack;
import com.ixtalor.sdgjpd.utils.DoHttpRequest;
import com.ixtalor.sdgjpd.utils.ParseXMLTools;
import com.ixtalor.sdgjpd.utils.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class AnnouncementListActivity extends Activity implements
		View.OnClickListener{
	private String Tag = "AnnouncementListActivity";
	private ImageView announBack;
	private ListView announList;
	/**
	 * Filled only by the callback. It stays null until a code-100 reply is parsed.
	 */
	private List<AnnouncementBean> announsList;
	private AnnouncementListAdapter annonAdapter;
	private ImageView announNoList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.announcement_list_page);
		initLayout();
		initData();
	}
	
	private void initLayout(){
		announBack = (ImageView)findViewById(R.id.announcement_title_back);
		announList = (ListView)findViewById(R.id.announcement_list);
		announNoList = (ImageView)findViewById(R.id.announcement_no_list);
		announBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.announcement_title_back:
			announPageBack();
			break;

		default:
			break;
		}
	}
	
	private void announPageBack(){
		this.finish();
	}
	
	private void initData(){
		// The adapter exists before any data does. Its getCount reads announsList directly, so it
		// is attached to the ListView only after a non-empty parse.
		annonAdapter = new AnnouncementListAdapter(AnnouncementListActivity.this);
		List<BasicNameValuePair> elparams = new ArrayList<BasicNameValuePair>();
		elparams.add(new BasicNameValuePair("cls","Announcement_queryNewAnnouncementList"));
		elparams.add(new BasicNameValuePair("type","announcement"));
		DoHttpRequest announListRequest = new DoHttpRequest(DoHttpRequest.POST, "http://mbp.service.example/ajax/DealRequest.do", elparams, new AnnounListCallBackListener());
		ThreadPoolUtils.execute(announListRequest);
	}
	
	/**
	 * Swaps the list for the placeholder image. It is used both for an empty parsed list and for a
	 * reply with no code or one containing "empty".
	 */
	private void doNoAnnounWork(){
		announNoList.setVisibility(View.VISIBLE);
		announList.setVisibility(View.GONE);
	}
	
	class AnnounListCallBackListener implements DoHttpRequest.CallbackListener{
		@Override
		public void callBack(String result) {
			if (result != "fail" ) {
				CommonDoBack.print(2, Tag, result);
				String code = "";
				try {
					// Any exception while reading the code, the platformRecordId or the list falls
					// into the catch below, which only logs. In that case neither the list nor the
					// placeholder is changed.
					code = ParseXMLTools.getResultCode(result).get("code").toString();
					String platformRecordId = ParseXMLTools.getResultCode(result).get("platformRecordId").toString();
					ApplicationHelper.getApplicationHelper().setPlatformRecordId(platformRecordId);
					if (code != null && result.length() != 0 && !result.contains("empty")) {
						int pcode = Integer.parseInt(code);
						// Only code 100 shows data. Any other numeric code leaves both views as
						// they are, and the placeholder is not shown.
						if(pcode == 100){
							announsList = ParseXMLTools.getAnnounLists(result);
							if(announsList.size() == 0){
								doNoAnnounWork();
							}else {
								announList.setAdapter(annonAdapter);
								announList.setOnItemClickListener(new AnnounItemClickListener());
							}
						}
					} else {
						doNoAnnounWork();
					}
				} catch (Exception ex) {
					CommonDoBack.print(3, Tag, getText(R.string.abnormal_resolve)
							+ ex.getMessage());
				}
			}
		}
	}
	
	
	class AnnounItemClickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// position indexes announsList directly, which matches getItemId returning the
			// position.
			AnnouncementBean annouonBean = announsList.get(position);
			Intent intent = new Intent(AnnouncementListActivity.this,CommonWebViewActivity.class);
			intent.putExtra("fromPage", "Announcement");
			intent.putExtra("annouonID", annouonBean.getAnnouncementID());
			startActivity(intent);
		}
	}
	
	
	class AnnouncementListAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
		private AnnouncementListAdapter(Context ctx){
			mInflater = LayoutInflater.from(ctx);
		}

		@Override
		public int getCount() {
			return announsList.size();
		}

		@Override
		public Object getItem(int position) {
			return announsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AnnouncementBean annonBean = announsList.get(position); 
			AnnouncementHolder holder = null;
			// Rows are reused. A row is inflated and its TextViews cached in a holder only when
			// convertView is null; otherwise the holder comes from the row's tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.announcement_list_item,null);
				holder = new AnnouncementHolder();
				holder.annoTitle = (TextView)convertView.findViewById(R.id.announcement_list_title);
				holder.annoTime = (TextView)convertView.findViewById(R.id.announcement_list_time);
				convertView.setTag(holder);
			} else {
				holder = (AnnouncementHolder)convertView.getTag();
			}
			holder.annoTitle.setText(annonBean.getTitle());
			holder.annoTime.setText(annonBean.getBeginTime());
			return convertView;
		}
	}
	
	class AnnouncementHolder {
		TextView annoTitle;
		TextView annoTime;
	}
	
}
