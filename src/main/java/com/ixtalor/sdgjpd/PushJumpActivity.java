/*
 * Handles the notification payload in the "pushInfor" extra. If no MainActivity instance exists,
 * it restarts the app through SplashActivity and passes the payload along. Otherwise it brings
 * MainActivity to the front when the app is in the foreground, then calls dealPushJump. It
 * finishes in both cases.
 */
package com.ixtalor.sdgjpd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 处理推送跳转
 * 
 */
public class PushJumpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String pushInfor = getIntent().getStringExtra("pushInfor");
		if (MainActivity.sdgjMainInstance == null) {//无启动实体		
			//重新启动应用，并携带此跳转信息
			Intent intent = new Intent(PushJumpActivity.this,SplashActivity.class);
			intent.putExtra("pushInfor", pushInfor);
			startActivity(intent);
			finish();
		} else {
			if (MainActivity.sdgjMainInstance.isAppOnForeground()) {//处于前台
				Intent intent = new Intent(PushJumpActivity.this,MainActivity.class);
				// CLEAR_TOP closes any activities above the running MainActivity so that it shows.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|
						Intent.FLAG_ACTIVITY_CLEAR_TOP);	
				startActivity(intent);
			}
			// Runs whether or not the app was in the foreground.
			MainActivity.sdgjMainInstance.dealPushJump(pushInfor);
			finish();//处理完后结束
		}
	}

}
