/*
 * Reacts to connectivity broadcasts. It shows a toast when a mobile data connection is up and
 * records in the static netCanUse flag whether any active network is available. It then
 * rebroadcasts the result under the NetPlayTip action with a netStatus extra of "netCanUse" or
 * "netNOUse". When no network is available and one of the app's own activities is on top, it also
 * opens ErrorActivity.
 */
package com.ixtalor.sdgjpd.utils;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import com.ixtalor.sdgjpd.ErrorActivity;

import java.util.List;

/**
 * Describe:网络状态变更广播接收器
 */
public class NetStateRecevier extends BroadcastReceiver {
	String Tag = "NetStateRecevier";
	/**
	 * Updated on every received broadcast; it stays true until the first broadcast that reports no
	 * network.
	 */
	public static boolean netCanUse = true;// 标志网络是否可用，在其他地方要根据这个标志来判断
	public static String NetPlayTip = "com.sdjjgb.NetPlayTip";// 网络状态广播的action名称
	public SharedPreferences settings;

	@Override
	public void onReceive(Context context, Intent intent) {
		// 获取CONNECTIVITY_SERVICE
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// 获取ConnectivityManager对象对应的NetworkInfo对象
		NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
		NetworkInfo mobNetInfo = connManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// The mobile check is independent of the availability check below, so the toast shows
		// whenever mobile data is connected, even if another network is also up.
		if (mobNetInfo != null && mobNetInfo.isConnected()) {
			 Toast toast = Toast.makeText(context, "亲，您正在用2G/3G网络奥",
			 2500);
			 toast.show();
		}

		// getActiveNetworkInfo returns null when there is no default network, which is treated as
		// having no network.
		if (networkInfo != null && networkInfo.isAvailable()) {// 网络可用
			String name = networkInfo.getTypeName();
			Log.d(Tag, "当前网络名称：" + name);
			netCanUse = true;
			dealHaveNetWork(context, intent);
		} else {
			Log.d(Tag, "没有可用网络");
			netCanUse = false;
			dealNoNetWork(context, intent);
		}
	}

	/**
	 * 网络活动描述：处理有网络状态，发送网络状态广播
	 * 
	 * @param context
	 * @param intent
	 */
	private void dealHaveNetWork(Context context, Intent intent) {
		Intent intent1 = new Intent(NetPlayTip);
		intent1.putExtra("netStatus", "netCanUse");
		context.sendBroadcast(intent1);
	}

	/**
	 * 网络活动描述：没有网络状态处理
	 * 
	 * @param context
	 * @param intent
	 */
	private void dealNoNetWork(Context context, Intent intent) {
		Intent intent1 = new Intent(NetPlayTip);
		intent1.putExtra("netStatus", "netNOUse");
		context.sendBroadcast(intent1);
		if (isRunningForeground(context)) {// 判断程序是否在前台运行
			// The received connectivity intent is reused and retargeted to ErrorActivity.
			// FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an Activity.
			intent.setClass(context, ErrorActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			
		}
	}

	/**
	 * 判断app是否在前台运行,true在,false不在
	 * @param context
	 * @return
	 */
	public boolean isRunningForeground(Context context) { 
        String packageName = context.getPackageName();  
        String topActivityClassName=getTopActivityName(context); 
        System.out.println("packageName="+packageName+",topActivityClassName="+topActivityClassName); 
        // Foreground means the top activity's class name starts with this package name. For
        // example, top activity com.ixtalor.sdgjpd.ErrorActivity gives true, while any other app's
        // activity gives false.
        if (packageName!=null && topActivityClassName!=null && topActivityClassName.startsWith(packageName)) { 
            System.out.println("---> isRunningForeGround"); 
            return true; 
        } else { 
            System.out.println("---> isRunningBackGround"); 
            return false; 
        } 
    }  

	  /**
	    * 获取top activity class name
	    * @param context
	    * @return
	    */
	    public String getTopActivityName(Context context) {  
	        String topActivityClassName = null;  
	        ActivityManager activityManager =(ActivityManager)(context.getSystemService(android.content.Context.ACTIVITY_SERVICE)) ;  
	        // Asks for only the most recent task, whose topActivity is the screen currently shown.
	        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1) ;
	        if(runningTaskInfos != null){
	            ComponentName f=runningTaskInfos.get(0).topActivity;
	            topActivityClassName=f.getClassName();  
	        }
	      return topActivityClassName;
	    } 
}
