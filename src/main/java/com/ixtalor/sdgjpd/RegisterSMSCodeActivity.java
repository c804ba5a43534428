/*
 * Runs the SMS step of registration: it shows the phone number passed in, counts down 60 seconds,
 * and lets the user resend the code or submit the typed code. A Timer posts tick messages to
 * mHandler, which makes every view change for the countdown and for server results.
 * sendSMSCodeAgain and checkSMSCode post form data through DoHttpRequest on ThreadPoolUtils, and
 * their listener classes read the replies. The listeners either post codes 2, 3 or 4 back to
 * mHandler or, when the code is verified, open RegisterSetPassActivity. The timer field is shared
 * by onCreate, the resend click and the handler, and is replaced each time a countdown restarts.
 */
package com.ixtalor.sdgjpd;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtalor.sdgjpd.utils.ApplicationHelper;
import com.ixtalor.sdgjpd.utils.DoHttpRequest;
import com.ixtalor.sdgjpd.utils.ParseXMLTools;
import com.ixtalor.sdgjpd.utils.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.message.BasicNameValuePair;

public class RegisterSMSCodeActivity extends Activity implements View.OnClickListener{

	private TextView register_sms_account_edit,register_sms_countdown,register_sms_againsend;
	private EditText register_sms_code_edit;
	private ImageView registration_sms_back,register_sms_send;
	private LinearLayout register_sms_sending,register_sms_fail;
	private String phoneNUM;
	/**
	 * countdown is the next second value to show and goes back to 60 whenever a countdown
	 * restarts; SHOWTIME is passed as the duration argument of every Toast here.
	 */
	private int countdown = 60,SHOWTIME=3000;
	private Timer timer;
	
	/**
	 * Built along with the activity, so its messages run on that thread and can touch views. The
	 * Timer thread and the listeners only post codes here: 1 is a tick, 2 means the resend was
	 * accepted, 3 means the resend was refused and 4 means the code was rejected.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			
			case 1:
				// Each tick shows the value and then decrements it, so a run shows 60s down to 0s.
				// The tick after 0s finds -1, stops the timer, resets to 60 and swaps the sending
				// panel for the fail panel with its resend link.
				if(countdown < 0){
					
					timer.cancel();
					countdown = 60;
					register_sms_sending.setVisibility(View.GONE);
					register_sms_fail.setVisibility(View.VISIBLE);
				}else{
					register_sms_countdown.setText(String.valueOf(countdown--)+"s");
				}
				break;
			case 2: //短信发送成功
				Toast.makeText(RegisterSMSCodeActivity.this, R.string.registration_sms_againsend_tishi, SHOWTIME).show();
				break;
			case 3://短信发送失败
				Toast.makeText(RegisterSMSCodeActivity.this, "短信未发送成功，请重试", SHOWTIME).show();
				// The timer is cancelled next, so this value only holds until a resend sets
				// countdown back to 60.
				countdown = 0;
				timer.cancel();
				register_sms_sending.setVisibility(View.GONE);
				register_sms_fail.setVisibility(View.VISIBLE);
				break;
				
			case 4:
				Toast.makeText(RegisterSMSCodeActivity.this, "短信码验证失败,请重试", SHOWTIME).show();
				countdown = 0;
				timer.cancel();
				register_sms_sending.setVisibility(View.GONE);
				register_sms_fail.setVisibility(View.VISIBLE);
				break;	
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_sms_code);
		
		init();
		
		// Ticks start 200 ms after creation and repeat every second; init has already shown the
		// starting 60.
		timer = new Timer();
		timer.schedule(new myTimerTask(), 200, 1000);
		
	}

	@Override
	protected void onDestroy() {
		// Stops the timer thread so it no longer posts ticks for the views of a finished activity.
		timer.cancel();
		super.onDestroy();
	}
	
	/**
	 * 初始化UI
	 */
	public void init() {
		Intent intent = getIntent();
		// The value is read under the key "phoneNum" but passed to the next screen under
		// "phoneNUM", which is the key RegisterSetPassActivity reads.
		phoneNUM=intent.getStringExtra("phoneNum");

		
		registration_sms_back = (ImageView)findViewById(R.id.registration_sms_back);
		register_sms_send = (ImageView)findViewById(R.id.register_sms_send);
		register_sms_account_edit = (TextView)findViewById(R.id.register_sms_account_edit);
		register_sms_code_edit = (EditText)findViewById(R.id.register_sms_code_edit);
		register_sms_countdown = (TextView)findViewById(R.id.register_sms_countdown);
		register_sms_againsend = (TextView)findViewById(R.id.register_sms_againsend);
		register_sms_sending = (LinearLayout)findViewById(R.id.register_sms_sending);
		register_sms_fail = (LinearLayout)findViewById(R.id.register_sms_fail);
		
		register_sms_againsend.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);   //添加下划线
		
		
		registration_sms_back.setOnClickListener(this);
		register_sms_countdown.setText(String.valueOf(countdown));
		// Both requests read the username back from this TextView, so they send the same extra as
		// phoneNUM.
		register_sms_account_edit.setText(intent.getStringExtra("phoneNum"));
		register_sms_againsend.setOnClickListener(this);
		register_sms_send.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){  
		//返回
		case R.id.registration_sms_back:
			finish();
			break;
			
		//重新发送
		case R.id.register_sms_againsend:
			// Resetting before the new timer starts makes the first tick show 60s. A new Timer is
			// needed because a cancelled java.util.Timer throws IllegalStateException on schedule,
			// and the handler cancels it whenever a countdown ends or a request fails.
			countdown = 60;
			sendSMSCodeAgain();
			timer = new Timer();
			timer.schedule(new myTimerTask(), 400, 1000);
			register_sms_sending.setVisibility(View.VISIBLE);
			register_sms_fail.setVisibility(View.GONE);
			break;
			
		//验证短信
		case R.id.register_sms_send:
			// An empty code only shows a toast, and no request is sent.
			if (register_sms_code_edit.getText().toString().length() == 0) {
				Toast.makeText(RegisterSMSCodeActivity.this,
						R.string.registration_sms_codeempty, SHOWTIME).show();
			} else {
				checkSMSCode();
			}
			
			break;

		}
	}
	
	/**
	 * 重新发送
	 */
	public void sendSMSCodeAgain(){
		
		//post携带参数
		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		postData.add(new BasicNameValuePair("cls", "Customer_resendSms"));
		postData.add(new BasicNameValuePair("username", register_sms_account_edit.getText().toString()));
		
		DoHttpRequest.CallbackListener callbackListener = new sendSMSCodeAgainListener();
		// When the application helper holds no virtual ID, "0" is sent in its place.
		if (ApplicationHelper.getApplicationHelper().getVirtualID() != null) {
			postData.add(new BasicNameValuePair("virtualID",ApplicationHelper.getApplicationHelper().getVirtualID()));
		}else{
			postData.add(new BasicNameValuePair("virtualID", "0"));
		}
		postData.add(new BasicNameValuePair("is_plus_pv", "false"));
		//创建http请求，使用ThreadPoolUtils线程池
		DoHttpRequest Request = new DoHttpRequest(
				1, "http://api.service.example/ajax/DealRequest.do",
				postData, callbackListener);
		ThreadPoolUtils.execute(Request);
		
	}
	
	/**
	 * 验证短信
	 */
	public void checkSMSCode(){
		
		//post携带参数
		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		postData.add(new BasicNameValuePair("cls", "Customer_checkSms"));
		postData.add(new BasicNameValuePair("username", register_sms_account_edit.getText().toString()));
		postData.add(new BasicNameValuePair("smsCode", register_sms_code_edit.getText().toString()));
		
		DoHttpRequest.CallbackListener callbackListener = new checkSMSCodeListener();
		if (ApplicationHelper.getApplicationHelper().getVirtualID() != null) {
			postData.add(new BasicNameValuePair("virtualID",ApplicationHelper.getApplicationHelper().getVirtualID()));
		}else{
			postData.add(new BasicNameValuePair("virtualID", "0"));
		}
		postData.add(new BasicNameValuePair("is_plus_pv", "true"));
		//创建http请求，使用ThreadPoolUtils线程池
		DoHttpRequest Request = new DoHttpRequest(
				1, "http://api.service.example/ajax/DealRequest.do",
				postData, callbackListener);
		ThreadPoolUtils.execute(Request);
		
	}
	
	//checkSMSCode监听接口实现类
	class checkSMSCodeListener implements DoHttpRequest.CallbackListener {
		@Override
		public void callBack(String json) {
			// If the code is missing or not a number, toString or parseInt throws inside the try.
			// The catch only prints it, so the screen stays as it is.
			if(json != "fail"){
				try {
					//解析返回XML数据
					String code = ParseXMLTools.getResultCode(json).get("code").toString();
					if(code != null){
						if(Integer.parseInt(code) == 100){   //返回码：100 验证成功
							// The phone number goes forward, and this screen is finished so back
							// navigation skips it.
							Intent  intent = new Intent(RegisterSMSCodeActivity.this,RegisterSetPassActivity.class);
							intent.putExtra("phoneNUM", phoneNUM);
							startActivity(intent);
							finish();
						}else{
							Message msg = new Message();
							msg.what = 4;
							mHandler.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	//sendSMSCodeAgain监听接口实现类
	class sendSMSCodeAgainListener implements DoHttpRequest.CallbackListener {
		@Override
		public void callBack(String json) {
			if(json != "fail"){
				try {
					//解析返回XML数据
					String code = ParseXMLTools.getResultCode(json).get("code").toString();
					if(code != null){
						// Code 100 only shows a toast because onClick has already restarted the
						// countdown. Any other code posts 3, which stops that countdown and shows
						// the fail panel.
						if(Integer.parseInt(code) == 100){   //返回码：100 短信已发出
							Message msg = new Message();
							msg.what=2;
							mHandler.sendMessage(msg);
						}else{
							Message msg = new Message();
							msg.what=3;
							mHandler.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Runs on the Timer's own thread, so it only posts code 1 and leaves the view update to
	 * mHandler.
	 */
	class myTimerTask extends TimerTask {
		@Override
		public void run() {
			Message message = new Message();
			message.what = 1;
			mHandler.sendMessage(message);
		}
	}

}
