/*
 * Lists program columns, each with an image, presenter, airtime and an optional update-count
 * badge, and opens ColumnIDActivity for the tapped column. onCreate picks a cache file, shows a
 * progress dialog and renders any cached XML through createChoiceColumn. Then LoadData posts a
 * request through ThreadPoolUtils, and its CallBackListener feeds the reply through the same
 * method. Both passes share the list, isshowlocal and progressDialog fields. Badge counts live in
 * the update_info SharedPreferences and are reduced when a row is tapped.
 */
package com.ixtalor.sdgjpd;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtalor.sdgjpd.pojo.ChoiceCulumnBean;
import com.ixtalor.sdgjpd.pojo.XMLHeaderBean;
import com.ixtalor.sdgjpd.utils.ApplicationHelper;
import com.ixtalor.sdgjpd.utils.Constants;
import com.ixtalor.sdgjpd.utils.DoHttpRequest;
import com.ixtalor.sdgjpd.utils.Dom4jResolveXML;
import com.ixtalor.sdgjpd.utils.ParseXMLTools;
import com.ixtalor.sdgjpd.utils.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * Shows the column list. A cached copy from the last good response is shown first, then a server
 * request refreshes it and, when it gives columns, overwrites the cache.
 */
public class ChoiceColumnActivity extends Activity{
	private ListView listview;
	private List<ChoiceCulumnBean> list;
	private ImageButton ColumnList_back;
	private ProgressDialog progressDialog;
	/**
	 * Path of the cached XML. It uses the external cache when that is available, else the internal
	 * cache, with the same file name in both.
	 */
	private String fileURL = null;
	/**
	 * Nothing sets this back to false. Once a cached list has been rendered, every later empty
	 * reply in this activity only shows a toast.
	 */
	private boolean isshowlocal = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.columnlist);
		if(getExternalCacheDir()!=null){
			fileURL = getExternalCacheDir().toString() + "/" +"sdgjpdchoicecolumn";
			
		}else{
			fileURL = getCacheDir().toString() + "/" +"sdgjpdchoicecolumn";
		}
		ColumnList_back = (ImageButton) findViewById(R.id.column_list_back);
		listview = (ListView) findViewById(R.id.column_list_listView);
		progressDialog=new ProgressDialog(this);
		progressDialog.setMessage("正在加载，请稍候");
		progressDialog.show();
		// The back key can dismiss the dialog, but a touch outside it cannot. Otherwise it is
		// cancelled only when createChoiceColumn installs an adapter.
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		Dom4jResolveXML d4jXML = new Dom4jResolveXML();
		// The file is read twice, once to test for content and once to parse it. An empty read
		// skips the cached pass.
		if(d4jXML.readFileByChars(fileURL).length()>0){
			createChoiceColumn(d4jXML.readFileByChars(fileURL), true);
			isshowlocal = true;
		}
		// The request starts after the cached pass, so isshowlocal is already set by the time the
		// reply is handled.
		LoadData();
		ColumnList_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void LoadData(){
		DoHttpRequest do_getColumnList = new DoHttpRequest(DoHttpRequest.POST,"http://mbp.service.example/ajax/DealRequest.do" , columnListPostData(),new CallBackListener());
		ThreadPoolUtils.execute(do_getColumnList);
	}
	  /**
     * 栏目列表请求参数
     * @return
     */
    private List<BasicNameValuePair> columnListPostData() {
        List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
        postData.add(new BasicNameValuePair("cls", "Column"));
        postData.add(new BasicNameValuePair("method", "list"));
        postData.add(new BasicNameValuePair("channelName", "sdgjpd"));
        return postData;
    }
    
    /**
     * Cached input is parsed without a header and treated as code 100. Server input must carry a
     * header code. A code other than 100, or none, shows a toast and clears the list, so the dialog
     * stays up. An empty list opens ErrorActivity only when no cached list is showing; otherwise it
     * only shows a toast.
     */
    public void createChoiceColumn(String result,boolean islocal){
		// list is replaced on each call, so a server reply discards the cached list. The callback
		// then checks this same field to decide whether to write the cache.
		list = new ArrayList<ChoiceCulumnBean>();
		XMLHeaderBean xmlHeaderBean = new XMLHeaderBean(); 
		if(islocal){
			list = (List<ChoiceCulumnBean>)ParseXMLTools.TNTOBJResolveXML(ChoiceCulumnBean.class, result);
		}else{
			list = (List<ChoiceCulumnBean>) ParseXMLTools.TNTResolveXML(
					xmlHeaderBean, ChoiceCulumnBean.class, result);
			// resultSet is a static field of ParseXMLTools read right after the parse call, so it
			// reflects the most recent parse.
			if (ParseXMLTools.resultSet.equals("no_code")) {
				Toast.makeText(this, "服务器连接超时，请稍后再试", Toast.LENGTH_SHORT)
						.show();
			}
		}
		if (list != null&&list.size()>0) {
			String code;
			if(islocal){
				code = "100";
			}else{
				code = xmlHeaderBean.getCode();
			}			
			if (code == null || !code.equals("100")) {
				try {
				    Toast.makeText(this, "服务器连接超时，请稍后再试", Toast.LENGTH_SHORT)
						.show();
				    list = null;
				} catch (Exception e) {
					list = null;
				}
			}
		} else {
			if(!isshowlocal){
				startActivity(new Intent(this, ErrorActivity.class));
				finish();
			}else{
				Toast.makeText(this, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
			}
		}
		// A non-null but empty list still gets an adapter, so the progress dialog is dismissed,
		// unless a cached list is showing, which then stays.
		if (list != null && (list.size() > 0 || !isshowlocal)) {
			progressDialog.cancel();
			ChoiceAdapter adapter = new ChoiceAdapter(ChoiceColumnActivity.this, list);
			listview.setAdapter(adapter);
		}
    }
	 /**
	  * Builds today's date as year年month月day in the GMT+8 zone. Time.month is zero-based, hence
	  * the +1: a month value of 0 gives 1.
	  */
	 public String getTime() {
			Time time = new Time("GMT+8");
			time.setToNow();
			int year = time.year;
			int month = time.month + 1;
			int day = time.monthDay;
			String timestr = String.valueOf(year) + "年" + month + "月"
					+ day;
			return timestr;
		} 
	 /**
	  * Works on the list reference passed at construction, so a later reassignment of the
	  * activity's list field does not affect an installed adapter.
	  */
	 public class ChoiceAdapter extends 

		BaseAdapter {
		private LayoutInflater mInflater;
		private List<ChoiceCulumnBean> mlist;

		public ChoiceAdapter(Context context, List<ChoiceCulumnBean> list) {
			mInflater = LayoutInflater.from(context);// 从当前上下文中获取LayoutInflater实例
			mlist = list;
		}

		@Override
		public int getCount() {
			return mlist.size();
		}

		@Override
		public Object getItem(int i) {
			return mlist.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			final ChoiceCulumnBean obj = mlist.get(position);
			ViewHolder holder;
			
			if (convertView == null) {

				convertView = mInflater.inflate(R.layout.column_list_item,
						parent, false); 
				
				holder = new ViewHolder();
				holder.iv = (ImageView) convertView
						.findViewById(R.id.column_list_item_List_Item_photo);
				holder.columnname = (TextView) convertView
						.findViewById(R.id.column_list_item_List_Item_Presenter);
				holder.starname = (TextView) convertView
						.findViewById(R.id.column_list_item_List_Item_column);
				holder.time = (TextView) convertView
						.findViewById(R.id.column_list_item_List_Item_dongtai);
				holder.tvnumber = (TextView) convertView.findViewById(R.id.vedionumbertv);
				convertView.setTag(holder); 
			} else {

				holder = (ViewHolder) convertView.getTag(); 
			}
			
			// Both badge views are looked up and hidden on every bind. This way a recycled row
			// never keeps the badge of the column it showed before.
			holder.tvnumber = (TextView) convertView.findViewById(R.id.vedionumbertv);
			holder.tvnumber.setVisibility(View.INVISIBLE);
			
			holder.ivnumber = (ImageView) convertView.findViewById(R.id.vedionumberiv);
			holder.ivnumber.setVisibility(View.INVISIBLE);

			holder.iv.setTag("http://s.service.example/"+obj.getImgURL());
			ApplicationHelper.imageLoader.displayImage("http://s.service.example/"+obj.getImgURL(), holder.iv,Constants.DiOptionsTypeFive,Constants.animateFirstListener);
			holder.columnname.setText(obj.getColumnName());
			holder.starname.setText("主持人：" + obj.getPresenterName());
			holder.time.setText("播出时间：" + obj.getBroadcastTime());
			SharedPreferences updatecount = getSharedPreferences("update_info", Context.MODE_PRIVATE);
			// A badge shows only when lanmunumber is positive and update_info holds a key equal to
			// this column's ID. The string stored under that key is the number shown.
			if (updatecount.getInt("lanmunumber", 0)>0) {
				if (updatecount.getAll().containsKey(obj.getColumnID())) {
					holder.tvnumber.setText(updatecount.getString(obj.getColumnID(), ""));
					holder.tvnumber.setVisibility(View.VISIBLE);
					holder.ivnumber.setVisibility(View.VISIBLE);
				}
			}
			
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					SharedPreferences updatecount = getSharedPreferences("update_info", Context.MODE_PRIVATE);
					// Tapping a badged column lowers lanmunumber by 1 and subtracts the column's
					// stored count from allcount, then removes its key. For example, allcount 7
					// with a stored "3" leaves 4. The stored string must parse as an int, or
					// parseInt throws before the key is removed.
					if (updatecount.getAll().containsKey(obj.getColumnID())) {
						int lanmunumber = updatecount.getInt("lanmunumber", 0);
						int allcount = updatecount.getInt("allcount", 0);
						updatecount.edit().putInt("lanmunumber", lanmunumber-1).commit();
						updatecount.edit().putInt("allcount", allcount-Integer.parseInt(updatecount.getString(obj.getColumnID(), ""))).commit();
						updatecount.edit().remove(obj.getColumnID()).commit();
					}
					// holder is the one captured for this bind, so the click hides the badge of
					// the row as currently shown.
					holder.ivnumber.setVisibility(View.INVISIBLE);
					holder.tvnumber.setVisibility(View.INVISIBLE);
					Intent intent = new Intent();
					intent.putExtra("columnID", mlist.get(position).getColumnID());
					intent.setClass(ChoiceColumnActivity.this, ColumnIDActivity.class);
					startActivity(intent); 
				}
			});
			return convertView;
		}
		
	}
	 /**
	  * Caches a row's child views in the row's tag. ivnumber is looked up on each bind rather than
	  * at inflation.
	  */
	 private static class ViewHolder { 
         ImageView iv;
         TextView columnname;
         TextView starname;
         TextView time;
         TextView tvnumber;//更新数目
         ImageView ivnumber;
   } 
	private class CallBackListener implements DoHttpRequest.CallbackListener {
		@Override
		public void callBack(String result) {
			// Only a response that gave columns is written to the cache, which the next launch
			// renders first; a failed or empty one leaves the last good copy.
			createChoiceColumn(result,false);
			if (list != null && list.size() > 0) {
				Dom4jResolveXML d4jXML = new Dom4jResolveXML();
				d4jXML.createXML(fileURL, result);
			}
		}
	}
}
