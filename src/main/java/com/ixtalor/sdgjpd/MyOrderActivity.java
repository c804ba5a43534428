/*
 * Shows the user's saved broadcast bookings, read from the "CustomerOrderInfo" preferences, where
 * each key is a broadcast ID and each value is a name and an HH:mm time joined by an underscore.
 * initData keeps only bookings more than 15 minutes ahead on today's date, sorts them by clock
 * time, and shows either the list through OrderListAdapter or an empty-state image. The cancel
 * button toggles the per-row delete icons on the rows currently on screen. Confirming a delete
 * blanks the preference, cancels the booking through MessageService, and removes the row from the
 * shared orderList that the adapter reads.
 */
package com.ixtalor.sdgjpd;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtalor.sdgjpd.pojo.OrderBean;
import com.ixtalor.sdgjpd.utils.MessageService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MyOrderActivity extends Activity implements View.OnClickListener{
	
	/**
	 * Created only when at least one booking survives filtering; the delete dialog calls it
	 * through this field.
	 */
	private OrderListAdapter olAdapter;						//listview的适配器
	/**
	 * The adapter reads this list directly, so any change must be followed by
	 * notifyDataSetChanged.
	 */
	private List<OrderBean> orderList;						//预约信息列表	
	private ImageView myorderBack;							//广播资源预约列表主页返回上一页按钮
	private ListView myorderList;							//广播资源预约列表
	private ImageView myorderNoList;						//无广播资源预约时，显示提示信息
	private ImageView myorderCancel;						//批量删除
	/**
	 * True while the delete icons are shown; it also picks which icon the cancel button gets.
	 */
	private boolean isAllOpen = false;						//判断，是否打开或者是未打开

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myorder_list_page);
		initLayout();
		initData();
		
	}
	
	
	/**
	 * 布局初始化，包括初始化部分参数
	 */
	private void initLayout(){
		myorderBack = (ImageView)findViewById(R.id.myorder_title_back);
		myorderList = (ListView)findViewById(R.id.myorder_list);
		myorderNoList = (ImageView)findViewById(R.id.myorder_no_list);
		myorderCancel = (ImageView)findViewById(R.id.myorder_cancel);
		myorderCancel.setBackgroundResource(R.drawable.editor);
		myorderBack.setOnClickListener(this);
		myorderCancel.setOnClickListener(this);
	}
	
	/**
	 * 初始化数据
	 * 读取本地保存的预约信息，只保留距播出时间超过15分钟的预约
	 * 如若有预约节目，则展示，否则显示提示界面
	 */
	private void initData(){
		try {
			orderList = new ArrayList<OrderBean>();
			
			// Keys are broadcast IDs and values look like "name_HH:mm". Deleted bookings hold ""
			// and are skipped by the length check below.
			SharedPreferences settings = getSharedPreferences("CustomerOrderInfo", MODE_PRIVATE);
	 		@SuppressWarnings("unchecked")
			HashMap<String, String> orderData = (HashMap<String, String>) settings.getAll();
	 		for(Iterator<Map.Entry<String, String>> it = orderData.entrySet().iterator();it.hasNext();){   
	 			OrderBean order = new OrderBean();
	 			Map.Entry<String, String> entry=it.next(); 
	 			String BroadcastID = entry.getKey().toString();
	 			String BroadcastData = entry.getValue().toString();
	 			if(BroadcastID != null && BroadcastID.length() > 0 && BroadcastData != null && BroadcastData.length() > 0){
	 				// The value is split on underscores: piece 0 is the name and piece 1 is the
	 				// time.
	 				String broadcastName = entry.getValue().toString().split("_")[0].toString();
	 				String broadcastTime = entry.getValue().toString().split("_")[1].toString();
	 				
	 				// For example, "20:30" becomes today's date followed by " 20:30:00". calcuTime
	 				// then gives the milliseconds left after subtracting 15 minutes.
	 				String dateTime = formatTime(broadcastTime);
	 				long restTime = calcuTime(dateTime);
	 				// Bookings at or inside the 15-minute window are left out of the list but stay
	 				// in the preferences.
	 				if(restTime > 0){
	 					order.setBroadcastID(BroadcastID);
		 				order.setBroadcastName(broadcastName);
		 				order.setBroadcastTime(broadcastTime);
		 				orderList.add(order);
	 				}
	 			}
	 			
	 		}
	 		/**
	 		 * 排序用户预约列表时间
	 		 */
	 		TimeComparator timeComparator = new TimeComparator();
	 		// Orders by HH:mm only, which is enough because every kept booking was placed on
	 		// today's date.
	 		Collections.sort(orderList,timeComparator); 
	 		
	 		// With nothing to show, the empty image replaces both the list and the cancel button.
	 		if(orderList.size() == 0){
	 			doNoOrderWork();
	 		}else{
	 			olAdapter = new OrderListAdapter(this);
	 			myorderList.setAdapter(olAdapter);
	 		}
	 		
		} catch (ParseException e) {
			// Any time that fails to parse hides the whole list, even if earlier entries had been
			// added to orderList.
			doNoOrderWork();
			e.printStackTrace();
		}
	 	
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.myorder_title_back:{
				finish();
				break;
			}
			case R.id.myorder_cancel:{
				
				// This first pass only reads the state. It looks at the close_order icon of every
				// row attached to the ListView, not at every booking.
				ListView lv = (ListView)findViewById(R.id.myorder_list);     
		        for(int i=0;i<lv.getChildCount();i++){   
		            View v2 = lv.getChildAt(i);   
		            if (v2 instanceof RelativeLayout){
		            	RelativeLayout rlayout = (RelativeLayout)(lv.getChildAt(i));
		            	for(int t=0;t < rlayout.getChildCount();t++){
		            		View tt = rlayout.getChildAt(t);
		            		if(tt instanceof ImageView){
		            			ImageView myImageView = ((ImageView)rlayout.getChildAt(t));
		            			if(myImageView.getId() == R.id.close_order){
		            				if(!myImageView.isShown()){
		            					isAllOpen = false;
		            					// The break leaves only the inner loop, so isAllOpen ends
		            					// up holding the state of the last scanned row that has
		            					// the icon.
		            					break;
		            				}else{
		            					isAllOpen = true;
		            				}
		            				
		            			}
		            		}
		            	}
		            }
		             
		        } 
		        
		        // When the icons are open, each shown one fades out over 300 ms and is set GONE,
		        // and the button goes back to the editor image.
		        if(isAllOpen){
		        	 for(int i=0;i<lv.getChildCount();i++){   
		        		 
				            View v2 = lv.getChildAt(i);   
				            if (v2 instanceof RelativeLayout){
				            	RelativeLayout rlayout = (RelativeLayout)(lv.getChildAt(i));
				            	
				            	for(int t=0;t < rlayout.getChildCount();t++){
				            		View tt = rlayout.getChildAt(t);
				            		if(tt instanceof ImageView){
				            			ImageView myImageView = ((ImageView)rlayout.getChildAt(t));
				            			if(myImageView.getId() == R.id.close_order){
				            				if(myImageView.isShown()){
				            					AlphaAnimation anim = new AlphaAnimation(1, 0);
				            					anim.setDuration(300);
				            					myImageView.startAnimation(anim);
				            					myImageView.setVisibility(View.GONE);
				            				}
				            			}
				            		}
				            	}
				            }
				        }
		        	 myorderCancel.setBackgroundResource(R.drawable.editor);
		        	 isAllOpen = false;
		        }else{
		        	// Otherwise each hidden icon fades in and is made VISIBLE, and the button
		        	// switches to the confirm image.
		        	for(int i=0;i<lv.getChildCount();i++){   
		       			 
				            View v2 = lv.getChildAt(i);   
				            if (v2 instanceof RelativeLayout){
				            	RelativeLayout rlayout = (RelativeLayout)(lv.getChildAt(i));
				            	
				            	for(int t=0;t < rlayout.getChildCount();t++){
				            		View tt = rlayout.getChildAt(t);
				            		if(tt instanceof ImageView){
				            			ImageView myImageView = ((ImageView)rlayout.getChildAt(t));
				            			if(myImageView.getId() == R.id.close_order){
				            				if(!myImageView.isShown()){
				            					AlphaAnimation anim = new AlphaAnimation(0, 1);
				            					anim.setDuration(300);
				            					myImageView.startAnimation(anim);
				            					myImageView.setVisibility(View.VISIBLE);
				            				}
				            			}
				            		}
				            	}
				            }
				        }
		        	myorderCancel.setBackgroundResource(R.drawable.right_click_button);
		        	isAllOpen = true;
		        }
				
				break;
			}
			default:
				break;
		}
	}
	
	/**
	 * Returns the milliseconds until the broadcast minus 15 minutes. At 10:00, a booking for 10:20
	 * gives 300000, and one for 10:10 gives a negative value. Throws ParseException if the text
	 * does not match yyyy-MM-dd HH:mm:ss.
	 */
	private long calcuTime(String broadcastTime) throws ParseException{
		
		SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date();
		Date broadcastDate = df.parse(broadcastTime);
		// 15 * 60 * 1000 = 900000 ms is the 15-minute margin.
		long second = broadcastDate.getTime()-curDate.getTime()-Integer.parseInt("15")*60*1000;
		return second;
	}
	
	private String formatTime(String broadcastTime){
		Date date=new Date();   
		SimpleDateFormat formatter=new SimpleDateFormat("yyyy-MM-dd");  
		// The booking time carries no date, so today's date is prefixed and seconds are appended
		// to fit calcuTime's pattern.
		String getTime = formatter.format(date)+ " "+ broadcastTime + ":00";
		return getTime;
	}
	
	
	/**
	 * Used both when no booking qualifies and after the last booking is deleted.
	 */
	private void doNoOrderWork(){
		myorderNoList.setVisibility(View.VISIBLE);
		myorderList.setVisibility(View.GONE);
		myorderCancel.setVisibility(View.GONE);
	}

	
	/**
	 * 自定义BaseAdapter的内部类
	 */
	class OrderListAdapter  extends BaseAdapter{
		
		private LayoutInflater mInflater;
		private OrderListAdapter(Context context){
	  		mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return orderList.size();
		}

		@Override
		public Object getItem(int position) {
			return orderList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			OrderBean orderBean = orderList.get(position);
			OrderHolder holder ;
			// Rows are recycled: a new view gets its child views cached in an OrderHolder tag, and
			// a reused view takes them back from that tag.
			if(view == null){
				view = mInflater.inflate(R.layout.myorder_list_item, null);
				holder = new OrderHolder();
				holder.orderTitle = (TextView)view.findViewById(R.id.myorder_list_title);
				holder.orderTime = (TextView)view.findViewById(R.id.myorder_list_time);
				holder.orderDel = (ImageView)view.findViewById(R.id.close_order);
				view.setTag(holder);
			}else{
				holder = (OrderHolder)view.getTag();
			}
			
			holder.orderTitle.setText(orderBean.getBroadcastName());
			holder.orderTime.setText(orderBean.getBroadcastTime());
			// The listener is set again on every bind, so the position it captures always matches
			// the row it currently shows.
			holder.orderDel.setOnClickListener(new View.OnClickListener()
              
              {   
                  @Override 
                  public void onClick(View view)
                  {
                	  
                	  new AlertDialog.Builder(MyOrderActivity.this)    
                	  .setTitle(R.string.order_cencal)
                      .setMessage(R.string.is_order_cencal)
                      .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {    
                          public void onClick(DialogInterface dialog, int whichButton) {    
                        	//清除用户预约信息
                            SharedPreferences settings = getSharedPreferences("CustomerOrderInfo", MODE_PRIVATE);
                            SharedPreferences.Editor editor = settings.edit();
                            // The key is set to "" rather than removed; initData's empty-value
                            // check is what hides it afterwards.
                            editor.putString(orderList.get(position).getBroadcastID(), "");
                            editor.commit();
                            
                            // The booking ID is read before the removal below, because removing
                            // shifts every later position down by one.
                            MessageService.cancelService(MyOrderActivity.this, orderList.get(position).getBroadcastID());
                            
                            dialog.dismiss();
                            orderList.remove(position);
                    	    // Refreshing the adapter rebinds the rows, so later rows get listeners
                    	    // with their new positions.
                    	    olAdapter.notifyDataSetChanged();
                    	    if(orderList.size() == 0){
                    	    	doNoOrderWork();
                    	    }
                    	    
                          }
                      })
                      .setNegativeButton(R.string.no, new DialogInterface.OnClickListener(){  
                    	   public void onClick(DialogInterface dialog, int whichButton){  
                    		   dialog.dismiss();
                    	   }  
                      })
                	  .show();
                	  
                  
                     
                  }
              });
			
			return view;
		}
		
	}
	
	/**
	 * Caches a row's child views so getView does not look them up again on reuse.
	 */
	class OrderHolder {
		TextView orderTitle;									//广播资源标题
		TextView orderTime;										//预约时间
		ImageView orderDel;										//删除单条信息
	}
	
	/**
	 * 比较时间
	 * 
	 *
	 */
	private class TimeComparator implements Comparator<OrderBean>{ 
		
	    public int compare(OrderBean order1, OrderBean order2) {   
	        // Only hours and minutes are compared, so 09:05 sorts before 21:00.
	        SimpleDateFormat sdf=new SimpleDateFormat("HH:mm");  
	        Date date1;
			try {
				date1 = sdf.parse(order1.getBroadcastTime());
				Date date2 =sdf.parse(order2.getBroadcastTime());  
		        return date1.compareTo(date2);
			} catch (ParseException e) {
				e.printStackTrace();
			} 
	        // A time that fails to parse counts as equal to the other time.
	        return 0;
		}  
	}
	
	
	
	

}
