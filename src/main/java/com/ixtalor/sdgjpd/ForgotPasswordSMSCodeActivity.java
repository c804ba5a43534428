/*
 * Lets the user finish a password reset for the phone number passed in the launching Intent's
 * "phone" extra, by entering the SMS code and a new password twice. A Timer started in onCreate
 * sends message 1 each second to mHandler, which counts down from 60. When time runs out, the
 * handler swaps the sending panel for a failure panel with a resend link. The resend listener
 * reports both of its outcomes, and the reset listener its failures, to mHandler as message codes
 * 2 to 4. The countdown and timer fields are shared by the click handler, the handler and the
 * listeners, and resending resets the countdown and creates a new Timer.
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
import com.ixtalor.sdgjpd.utils.PreventContinuousClick;
import com.ixtalor.sdgjpd.utils.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.message.BasicNameValuePair;

public class ForgotPasswordSMSCodeActivity extends Activity implements View.OnClickListener{

	private ImageView forgotpassword_sms_title_back,forgotpassword_sms_send;
	private EditText forgotpassword_sms_code_edit,forgotpassword_sms_new_edit,
		forgotpassword_sms_confirm_edit;
	private LinearLayout forgotpassword_sms_sending,forgotpassword_sms_fail;
	private TextView forgotpassword_sms_countdown,forgotpassword_sms_againsend;
	/**
	 * Created in onCreate and again on each resend, so it is never null when onDestroy cancels it.
	 */
	private Timer timer;
	private String phone;
	/**
	 * Messages 3 and 4 set it to 0, and a resend click sets it back to 60.
	 */
	private int countdown=60; //60秒没收到短信,出现重试界面
	private int SHOWTIME=3000;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgot_password_smscode);
		Intent intent = this.getIntent();
		// Used as the username in both requests; it is read once here and cannot be edited on this
		// screen.
		phone = intent.getStringExtra("phone");
		init();
		timer = new Timer();
		// First tick after 200 ms, then one every 1000 ms, so the countdown starts almost as soon
		// as the screen opens.
		timer.schedule(new myTimerTask(), 200, 1000);
	}

	@Override
	protected void onDestroy() {
		timer.cancel();
		super.onDestroy();
	}
	public void init(){
		forgotpassword_sms_code_edit=(EditText)findViewById(R.id.forgotpassword_sms_code_edit);
		forgotpassword_sms_new_edit=(EditText)findViewById(R.id.forgotpassword_sms_new_edit);
		forgotpassword_sms_confirm_edit=(EditText)findViewById(R.id.forgotpassword_sms_confirm_edit);
		forgotpassword_sms_sending=(LinearLayout)findViewById(R.id.forgotpassword_sms_sending);
		forgotpassword_sms_fail=(LinearLayout)findViewById(R.id.forgotpassword_sms_fail);
		forgotpassword_sms_send=(ImageView)findViewById(R.id.forgotpassword_sms_send);
		forgotpassword_sms_countdown=(TextView)findViewById(R.id.forgotpassword_sms_countdown);
		forgotpassword_sms_againsend=(TextView)findViewById(R.id.forgotpassword_sms_againsend);
		// Underlines the resend link text through its Paint flags.
		forgotpassword_sms_againsend.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		forgotpassword_sms_title_back=(ImageView)findViewById(R.id.forgotpassword_sms_title_back);
		forgotpassword_sms_send.setOnClickListener(this);
		forgotpassword_sms_againsend.setOnClickListener(this);
		forgotpassword_sms_title_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.forgotpassword_sms_title_back:
			finish();
			break;
		case R.id.forgotpassword_sms_againsend:
			if (!PreventContinuousClick.isFastDoubleClick()) {
			// A cancelled Timer cannot be scheduled again, so each resend builds a new one. The
			// counter is reset first so that the first tick, which fires with no delay, shows 60.
			countdown=60;
			sendForgotPasswordSMSCodeAgain();
			timer = new Timer();
			timer.schedule(new myTimerTask(), 0, 1000);
			forgotpassword_sms_sending.setVisibility(View.VISIBLE);
			forgotpassword_sms_fail.setVisibility(View.GONE);
			}
			break;
		case R.id.forgotpassword_sms_send:
			if (!PreventContinuousClick.isFastDoubleClick()) {
			// Checks run in order: code present, new password present and 6 to 16 characters,
			// confirmation equal to the new password. The first failure shows a toast and breaks;
			// the code's length is not checked on this screen. For example, new "abc123" with
			// confirmation "abc124" stops at the equality check.
			if(forgotpassword_sms_code_edit.getText().toString().length()==0){
				Toast.makeText(this, R.string.registration_sms_codeempty,SHOWTIME).show();
				break;
			}
			if(forgotpassword_sms_new_edit.getText().length()==0){
				Toast.makeText(this, R.string.forgotpassword_sms_code_new_toast, SHOWTIME).show();
			break;
			}
			// Empty and out-of-range passwords share the same toast message.
			if (forgotpassword_sms_new_edit.getText().length()>0) {
				if (forgotpassword_sms_new_edit.getText().length()<6
						||forgotpassword_sms_new_edit.getText().length()>16) {
					Toast.makeText(this, R.string.forgotpassword_sms_code_new_toast, SHOWTIME).show();
				break;
				}
			}
			if(!forgotpassword_sms_confirm_edit.getText().toString()
					.equals(forgotpassword_sms_new_edit.getText().toString())){
				Toast.makeText(this, R.string.forgotpassword_sms_code_confirm_toast, SHOWTIME).show();
				break;
			}
			checkForgotPasswordSMSCode();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Asks the server to send the code again for the stored phone, and the reply goes to
	 * sendSMSCodeAgainListener. Unlike the reset request, this one carries no is_plus_pv field.
	 */
	public void sendForgotPasswordSMSCodeAgain(){
		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
        postData.add(new BasicNameValuePair("cls", "Customer"));
        postData.add(new BasicNameValuePair("method","findPassword"));
        postData.add(new BasicNameValuePair("username",phone));
        if(ApplicationHelper.getApplicationHelper().getVirtualID()!=null){
    		postData.add(new BasicNameValuePair("virtualID", ApplicationHelper.getApplicationHelper().getVirtualID()));
    	}else{
    		postData.add(new BasicNameValuePair("virtualID", "0"));
    	}
        DoHttpRequest Request = new DoHttpRequest(1,
				"http://service.example/ajax/DealRequest.do", postData, new sendSMSCodeAgainListener());
		ThreadPoolUtils.execute(Request);
	}
	/**
	 * Sends the reset request with the stored phone, the new password and the typed code. On
	 * success the listener closes the screen; otherwise it posts message 4.
	 */
	public void checkForgotPasswordSMSCode() {
        List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
        postData.add(new BasicNameValuePair("cls", "Customer"));
        postData.add(new BasicNameValuePair("method","resetPassword"));
        postData.add(new BasicNameValuePair("username",phone));
        postData.add(new BasicNameValuePair("password",forgotpassword_sms_new_edit.getText().toString()));
        postData.add(new BasicNameValuePair("activeCode",forgotpassword_sms_code_edit.getText().toString()));
        if(ApplicationHelper.getApplicationHelper().getVirtualID()!=null){
    		postData.add(new BasicNameValuePair("virtualID", ApplicationHelper.getApplicationHelper().getVirtualID()));
    	}else{
    		postData.add(new BasicNameValuePair("virtualID", "0"));
    	}
        postData.add(new BasicNameValuePair("is_plus_pv","true"));
        DoHttpRequest Request = new DoHttpRequest(1,
				"http://service.example/ajax/DealRequest.do", postData, new checkForgotPasswordSMSCodeListener());
		ThreadPoolUtils.execute(Request);
	}
	class checkForgotPasswordSMSCodeListener implements DoHttpRequest.CallbackListener{
		@Override
		public void callBack(String result) {
			if (result != "fail") {
			// Parse errors, or a reply with no code entry, are printed and swallowed, so no toast
			// or panel change follows.
			try {
				Map<String, String> map= ParseXMLTools.getResultCode(result);
				String resultCode=map.get("code").toString();
				if(resultCode!=null){
					if(Integer.parseInt(resultCode)==100){//重置成功
						Toast.makeText(ForgotPasswordSMSCodeActivity.this,
								R.string.forgotpassword_sms_set_success,SHOWTIME).show();
						ForgotPasswordSMSCodeActivity.this.finish();
					}else{
						// Failure is routed through mHandler as message 4, which stops the
						// countdown and shows the failure panel with the resend link.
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
	Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Each tick shows the value and then decrements it. From 60 the label reads 60s to
				// 0s over 61 ticks, and the next tick sees -1, stops the Timer and shows the
				// failure panel.
				if(countdown<0){
					timer.cancel();
					countdown = 60 ;
					forgotpassword_sms_sending.setVisibility(View.GONE);
					forgotpassword_sms_fail.setVisibility(View.VISIBLE);
				}else{
					forgotpassword_sms_countdown.setText(String.valueOf(countdown--)+"s");
				}
				break;
			case 2:
				Toast.makeText(ForgotPasswordSMSCodeActivity.this, R.string.registration_sms_againsend_tishi,SHOWTIME).show();
				break;
			// Comes from a rejected resend. The timer stops and the failure panel returns so the
			// user can try again; the resend click restores countdown to 60 before the next run.
			case 3:
				Toast.makeText(ForgotPasswordSMSCodeActivity.this, "短信未发送成功，请重试",SHOWTIME).show();
				timer.cancel();
				countdown = 0;
				forgotpassword_sms_sending.setVisibility(View.GONE);
				forgotpassword_sms_fail.setVisibility(View.VISIBLE);
				break;
			// Same panel change after a failed code check, so the next step offered is requesting
			// a new code.
			case 4:
				Toast.makeText(ForgotPasswordSMSCodeActivity.this, "短信码验证失败,请重试",SHOWTIME).show();
				timer.cancel();
				countdown = 0;
				forgotpassword_sms_sending.setVisibility(View.GONE);
				forgotpassword_sms_fail.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Runs on the Timer thread and only posts tick message 1; all view changes happen in mHandler.
	 */
	class myTimerTask extends TimerTask{
		@Override
		public void run() {
			Message message=new Message();
			message.what=1;
			mHandler.sendMessage(message);
		}
	}
	/**
	 * Code 100 posts message 2, which only shows a toast while the countdown keeps running; any
	 * other code posts message 3.
	 */
	class sendSMSCodeAgainListener implements DoHttpRequest.CallbackListener{
		@Override
		public void callBack(String result) {
			if (result != "fail") {
				try {
					Map<String, String> map= ParseXMLTools.getResultCode(result);	
					String resultCode=map.get("code").toString();
					if(resultCode!=null){
						if(Integer.parseInt(resultCode)==100){//发送成功
							Message msg = new Message();
							msg.what = 2;
							mHandler.sendMessage(msg);
						}else{
							Message msg = new Message();
							msg.what = 3;
							mHandler.sendMessage(msg);
						}
					}
					} catch (Exception e) {
						e.printStackTrace();
					}
			}
		}
	}
}
