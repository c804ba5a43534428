/*
 * Shows today's live programme schedule and lets the user reserve reminders for coming shows.
 * onCreate reads the "name" and "type" extras and binds the views, and only for type "liveVideo"
 * queues a request through ThreadPoolUtils. The callback parses the XML reply into liveVideoList,
 * and checkNowPlay marks the playing row, drops finished rows and sets each row's reserve state
 * before the adapter is attached. Reservations persist in the "CustomerOrderInfo" preferences,
 * keyed by broadcast ID, and each row's order button toggles them while starting or cancelling
 * MessageService.
 */
package com.ixtalor.sdsjt.player.videoPlayer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtalor.sdgjpd.R;
import com.ixtalor.sdgjpd.pojo.LiveVideoData;
import com.ixtalor.sdgjpd.pojo.XMLHeaderBean;
import com.ixtalor.sdgjpd.utils.CommonDoBack;
import com.ixtalor.sdgjpd.utils.Constants;
import com.ixtalor.sdgjpd.utils.DoHttpRequest;
import com.ixtalor.sdgjpd.utils.MessageService;
import com.ixtalor.sdgjpd.utils.ParseXMLTools;
import com.ixtalor.sdgjpd.utils.ThreadPoolUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/*
 * 直播节目单列表<br>
 * 
 */
public class LiveVideoListActivity extends Activity implements View.OnClickListener {
	
	private String Tag = "LiveVideoListActivity";
	
	/**
	 * 组件
	 */
	private String titleName;
	private ImageButton liveVideoListButton;
	private TextView liveVideoListTitle;
	private ListView liveListView;
	private String type;
	private ProgressDialog progressDialog;
	private RelativeLayout noLiveList;
	
	/**
	 * Shared by checkNowPlay and the adapter; the callback replaces it outright, and the adapter
	 * reads the field on every call, so it always shows the current list.
	 */
	List<LiveVideoData> liveVideoList = new ArrayList<LiveVideoData>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or Android throws when the feature
		// is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.livevideo_list_page);
		if(Constants.version>10) {
			CommonDoBack.solveHighSDKNetworkWork();
		}
		// initData must run first: initLayout sets the title from titleName, and the type check
		// needs the "type" extra, so the starting intent has to carry both.
		initData();
		initLayout();
		if(type.equals("liveVideo")){
			getLiveList();
		}
	}

	/**
	 * 初始化数据<br>
	 * 接收其他视图传递过来的参数
	 * 
	 */
	private void initData() {
		titleName = getIntent().getExtras().getString("name");
		type = getIntent().getExtras().getString("type");
	}

	/**
	 * 初始化布局<br>
	 * 
	 */
	private void initLayout() {
		liveVideoListTitle = (TextView) findViewById(R.id.livevideo_title);
		liveVideoListButton = (ImageButton) findViewById(R.id.livevideo_player_list_title_close);
		noLiveList = (RelativeLayout) findViewById(R.id.livevideo_nocontent_img);
		liveListView = (ListView) findViewById(R.id.livevideo_list);
		liveVideoListTitle.setText(titleName);
		liveVideoListButton.setOnClickListener(this);
	}
	
	/**
	 * 获取直播节目单
	 * 
	 */
	private void getLiveList(){
		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		postData.add(new BasicNameValuePair("cls", "Broadcast_nowList02"));
		postData.add(new BasicNameValuePair("channelName", "sdgjpd"));
		// The reply goes to LiveVideoListCallBackListener.callBack; nothing is shown in the list
		// until it arrives.
		DoHttpRequest lvRequest=new DoHttpRequest(1,"http://service.example/ajax/DealRequest.do", postData,new LiveVideoListCallBackListener());
		ThreadPoolUtils.execute(lvRequest);
	}

	/**
	 * 实现click事件<br>
	 * {调用方法执行对应的事件}
	 * 
	 */
	public void onClick(View v) {
		// Only the title close button is handled; any other view id is ignored.
		switch (v.getId()) {
		case R.id.livevideo_player_list_title_close:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 如果网络返回空的直播列表，则显示没有直播节目
	 */
	private void noLiveList() {
		// The empty-state view takes the list's place instead of sitting over it.
		noLiveList.setVisibility(View.VISIBLE);
		liveListView.setVisibility(View.GONE);
	}
	
	/**
	 * Assumes the list is sorted by start time as zero-padded 24-hour "HH:mm" strings, so string
	 * order equals time order within a day. A row is now playing when the current time is strictly
	 * after its start and before the next row's start, or the next row is the next day's (it starts
	 * earlier); the last row plays once it has started, unless it is the next day's. It can be
	 * reserved only if it starts more than 15 minutes from now. Example at 14:05: starts of 13:30,
	 * 14:00 and 14:30 mark 14:00 as playing, and 14:30 can be reserved because it is after 14:20.
	 */
	private void checkNowPlay(){
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
		Date	curDate = new Date(System.currentTimeMillis());
		cal.setTime(curDate);
		// Near midnight the time wraps: at 23:50 orderStr is "00:05", which would sort before every
		// start time, so it is taken as the day's end instead.
		cal.add(Calendar.MINUTE, 15);
		String str = formatter.format(curDate);
		String orderStr = formatter.format(cal.getTime());
		if (orderStr.compareTo(str) < 0) orderStr = "24:00";
		// A row counts as reserved when its stored value is non-empty; cancelling writes an empty
		// string, so it reads as unreserved again.
		SharedPreferences sharedPreferences = getSharedPreferences("CustomerOrderInfo",Activity.MODE_PRIVATE);
		for (int i = 0; i < liveVideoList.size(); i++) { 
			String order = sharedPreferences.getString(liveVideoList.get(i).getBroadcastID(), "");
			if (i < liveVideoList.size() - 1) {
				if (str.compareTo(liveVideoList.get(i).getPlayTime()) > 0 && (str.compareTo(liveVideoList.get(i + 1).getPlayTime()) < 0
						|| liveVideoList.get(i + 1).getPlayTime().compareTo(liveVideoList.get(i).getPlayTime()) < 0)) {
					liveVideoList.get(i).setIsNowPlay("true");
					liveVideoList.get(i).setOrderStatus("cannot");
				} else {
					liveVideoList.get(i).setIsNowPlay("false");
					// A row that is not playing can be reserved only if it starts after orderStr;
					// at 14:05 orderStr is "14:20", so a 14:15 row becomes "cannot" and a 14:30
					// row "can", or "order" if already stored.
					if(orderStr.compareTo(liveVideoList.get(i).getPlayTime())<0){
						if(order.length()>0){
							liveVideoList.get(i).setOrderStatus("order");
						}else{
							liveVideoList.get(i).setOrderStatus("can");
						}
					}else{
						liveVideoList.get(i).setOrderStatus("cannot");
					}
				}
			} else {
				// The last row has no next start to bound it: once started it plays to the day's end,
				// unless the list went on into the next day before it.
				liveVideoList.get(i).setIsNowPlay(str.compareTo(liveVideoList.get(i).getPlayTime()) > 0
						&& liveVideoList.get(0).getPlayTime().compareTo(liveVideoList.get(i).getPlayTime()) <= 0 ? "true" : "false");
				if(orderStr.compareTo(liveVideoList.get(i).getPlayTime())<0){
					if(order.length()>0){
						liveVideoList.get(i).setOrderStatus("order");
					}else{
						liveVideoList.get(i).setOrderStatus("can");
					}
				}else{
					liveVideoList.get(i).setOrderStatus("cannot");
				}
			}
		}
		// 移除已经播完的节目
		while(liveVideoList.size() > 0 && str.compareTo(liveVideoList.get(0).getPlayTime()) > 0 && !liveVideoList.get(0).getIsNowPlay().equals("true")){
			liveVideoList.remove(0);
		}
		// Index 1 is now the row after the head. At 14:05 with head 14:00, a 14:15 row is within
		// the 15-minute window and is labelled "next" and "cannot", while a 14:30 row is reset to
		// not playing and "can" unless already reserved.
		if(liveVideoList.size() > 1){
			if(orderStr.compareTo(liveVideoList.get(1).getPlayTime())<0){
				liveVideoList.get(1).setIsNowPlay("false");
				if(!liveVideoList.get(1).getOrderStatus().equals("order")){
					liveVideoList.get(1).setOrderStatus("can");
				}
			}else{
				liveVideoList.get(1).setIsNowPlay("next");
				liveVideoList.get(1).setOrderStatus("cannot");
			}
		}
	}
	
	/**
	 * Reads liveVideoList straight from the outer activity, so the row count and contents follow
	 * whatever list the callback last set.
	 */
	private class LiveVideoAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private LiveVideoAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}
		public int getCount() {
			return liveVideoList.size();
		}
		public Object getItem(int position) {
			return liveVideoList.get(position);
		}
		public long getItemId(int position) {
			return position;
		}
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are recycled: a new row is inflated and its subviews cached in a ViewHolder tag
			// only once, and later calls reuse it.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.livevideo_list_item,null);
				holder = new ViewHolder();
				holder.playTime = (TextView) convertView.findViewById(R.id.videoHeader);
				holder.title = (TextView) convertView.findViewById(R.id.videoBody);
				holder.status = (TextView) convertView.findViewById(R.id.videoStatus);
				holder.order = (ImageView) convertView.findViewById(R.id.livevideo_order);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String programName;
			// Names of nine or more characters are cut to their first seven plus "...":
			// "ABCDEFGHIJ" shows as "ABCDEFG...", while an eight-character name is shown in full.
			if (liveVideoList.get(position) != null && liveVideoList.get(position).getBroadcastName().toString().length() >= 9) {
				programName = liveVideoList.get(position).getBroadcastName().toString().substring(0, 7) + "...";
			} else {
				programName = liveVideoList.get(position).getBroadcastName().toString();
			}
			// A recycled row keeps its last state, so the button is hidden here and each branch
			// below resets the colours, background and status text.
			holder.order.setVisibility(View.GONE);
			holder.playTime.setText(liveVideoList.get(position).getPlayTime().toString());
			holder.title.setText(programName);
			if(liveVideoList.get(position).getIsNowPlay().equals("true")){
				convertView.setBackgroundResource(R.color.videoListBackNow);
				holder.playTime.setTextColor(getResources().getColor(R.color.videoNowPlay));
				holder.title.setTextColor(getResources().getColor(R.color.videoNowPlay));
				holder.status.setTextColor(getResources().getColor(R.color.videoNowPlay));
				holder.status.setText("正在播放");
			}else if(liveVideoList.get(position).getIsNowPlay().equals("next")){
				convertView.setBackgroundResource(R.color.control_back);
				convertView.getBackground().setAlpha(80);
				holder.playTime.setTextColor(getResources().getColor(R.color.videoHeader));
				holder.title.setTextColor(getResources().getColor(R.color.videoBody));
				holder.status.setText("即将播出");
			}else{
				convertView.setBackgroundResource(R.color.control_back);
				convertView.getBackground().setAlpha(80);
				holder.playTime.setTextColor(getResources().getColor(R.color.videoHeader));
				holder.title.setTextColor(getResources().getColor(R.color.videoBody));
				holder.status.setText(null);
			}
			// The anonymous listener needs a final copy of the holder; a new listener is set on
			// every bind, so a recycled row acts on its current position.
			final ViewHolder holder1 = holder;
			holder.order.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					// Reserving stores name_time_month-day, where Calendar.MONTH counts from zero,
					// so a 14:30 show reserved on 5 March is stored as "…_14:30_2-5". It then
					// registers the tip, starts MessageService and flips the row to "order". Rows
					// marked "cannot" ignore clicks.
					if (liveVideoList.get(position).getOrderStatus().equals("can")) {
						Intent intent = new Intent();
						SharedPreferences sharedPreferences = getSharedPreferences("CustomerOrderInfo",Activity.MODE_PRIVATE);
						SharedPreferences.Editor editor = sharedPreferences.edit();
						Calendar cal = Calendar.getInstance();
						editor.putString(liveVideoList.get(position).getBroadcastID(),liveVideoList.get(position).getBroadcastName()+"_"+liveVideoList.get(position).getPlayTime()+"_"+cal.get(Calendar.MONTH)+"-"+cal.get(Calendar.DAY_OF_MONTH));
						editor.commit();
						CommonDoBack.addTip(liveVideoList.get(position).getBroadcastID());
						intent.setClass(LiveVideoListActivity.this, MessageService.class);
						startService(intent);
						holder1.order.setImageDrawable(getResources().getDrawable(R.drawable.live_order));
						liveVideoList.get(position).setOrderStatus("order");
						Toast.makeText(LiveVideoListActivity.this, "预约成功", Toast.LENGTH_SHORT).show();
					}
					else if (liveVideoList.get(position).getOrderStatus().equals("order")) {
						// Cancelling stops the reminder first, then clears the stored value so
						// checkNowPlay will treat the row as reservable again.
						MessageService.cancelService(LiveVideoListActivity.this,liveVideoList.get(position).getBroadcastID());
						holder1.order.setImageDrawable(getResources().getDrawable(R.drawable.live_no_order));
						liveVideoList.get(position).setOrderStatus("can");
						SharedPreferences sharedPreferences = getSharedPreferences("CustomerOrderInfo",Activity.MODE_PRIVATE);
						SharedPreferences.Editor editor = sharedPreferences.edit();
						editor.putString(liveVideoList.get(position).getBroadcastID(),"");
						editor.commit();
						Toast.makeText(LiveVideoListActivity.this, "取消预约", Toast.LENGTH_SHORT).show();
					}
				}
			});
			// Reservable and reserved rows show the order button in place of the status text;
			// "cannot" rows show only the status text.
			if(liveVideoList.get(position).getOrderStatus().equals("can")){
				holder.status.setVisibility(View.GONE);
				holder.order.setVisibility(View.VISIBLE);
				holder.order.setImageDrawable(getResources().getDrawable(R.drawable.live_no_order));
			}
			else if(liveVideoList.get(position).getOrderStatus().equals("order")){
				holder.status.setVisibility(View.GONE);
				holder.order.setVisibility(View.VISIBLE);
				holder.order.setImageDrawable(getResources().getDrawable(R.drawable.live_order));
			}else{
				holder.status.setVisibility(View.VISIBLE);
				holder.order.setVisibility(View.GONE);
			}
			convertView.setClickable(false);
			return convertView;
		}
	}
	
	/**
	 * Caches a row's subviews in its tag so getView skips repeated findViewById calls.
	 */
	public final class ViewHolder {
		public TextView playTime;
		public TextView title;
		public ImageView order;
		public TextView status;
	}
	
	/**
	 * 直播列表回调类
	 */
	class LiveVideoListCallBackListener implements DoHttpRequest.CallbackListener{
		@Override
		public void callBack(String result) {
			XMLHeaderBean xmlHeaderBean=new XMLHeaderBean();
			// ParseXMLTools fills xmlHeaderBean with the reply's header and returns the rows; the
			// "no_code" toast only warns, and the checks below still run on whatever was parsed.
			liveVideoList=(List<LiveVideoData>)ParseXMLTools.TNTResolveXML(xmlHeaderBean,LiveVideoData.class, result);	
			if(ParseXMLTools.resultSet.equals("no_code")){
				Toast.makeText(LiveVideoListActivity.this, "服务器连接超时，请稍后再试", Toast.LENGTH_SHORT).show();
			}
			if(liveVideoList != null) {
				String resultCode = xmlHeaderBean.getCode();	
				// A missing code shows the empty state. parseInt needs a numeric code, and any
				// code other than 100 leaves the screen as it was.
				if(resultCode == null){
					noLiveList();
				}else if(Integer.parseInt(resultCode) == 100) {
					//直播信息列表
					if(liveVideoList != null && liveVideoList.size() > 0&&liveVideoList.get(0)!=null) {
						// checkNowPlay must run before the adapter is attached, because it removes
						// finished rows and sets the flags that getView reads.
						checkNowPlay();
						LiveVideoAdapter adapter = new LiveVideoAdapter(LiveVideoListActivity.this);
						liveListView.setAdapter(adapter);	
					} else {
						noLiveList();
					}
				} 
			}
		}
	}

}
