/*
 * Drives a password-reset screen in two steps: the user asks for an SMS code for a phone number,
 * then submits that code with a new password. Each click is screened for double taps and validated
 * locally before a form POST is built and handed to the thread pool, with a listener object
 * receiving the server's XML reply. A successful code request starts a Timer whose task sends
 * message 1 to mHandler once a second. The handler uses the shared countdown and timer fields to
 * disable the button, show the seconds left and restore the button at the end. A successful reset
 * closes the activity.
 */
package com.ixtalor.sdgjpd;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixtalor.sdgjpd.utils.ApplicationHelper;
import com.ixtalor.sdgjpd.utils.BPUtil;
import com.ixtalor.sdgjpd.utils.DoHttpRequest;
import com.ixtalor.sdgjpd.utils.ParseXMLTools;
import com.ixtalor.sdgjpd.utils.PreventContinuousClick;
import com.ixtalor.sdgjpd.utils.ThreadPoolUtils;
import com.ixtalor.sdgjpd.utils.Verification;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.message.BasicNameValuePair;

/**
 * 忘记密码
 */
public class ForgotPasswordActivity extends Activity implements View.OnClickListener{

	/**
	 * Passed as the duration argument of every Toast on this screen.
	 */
	private int SHOWTIME=3000;
	private ImageView forgotpassword_title_back;
	private Button forgotpasswordinfo_getCode;
	private EditText forgotpassword_phonenum,forgotpassword_codenum,registration_setpass_pawd_edit;
	private ImageView registration_setpass_send;
	/**
	 * Stays null until a code request succeeds; each successful request replaces it with a new
	 * Timer.
	 */
	private Timer timer;

	/**
	 * Shown and then decremented by the handler on every tick; the handler puts it back to 60 when
	 * the countdown ends.
	 */
	private int countdown=60; //60秒后可重新获取验证码
	private BPUtil bpCode ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgot_passwordinfo);
		init();
	}

	@Override
	protected void onDestroy() {
		// The null check covers leaving before any code was sent; cancelling stops further ticks
		// from reaching the handler after the views are gone.
		if(timer != null){
			timer.cancel();
		}
		super.onDestroy();
	}
	public void init(){
		forgotpassword_title_back=(ImageView)findViewById(R.id.forgotpassword_title_back);
		forgotpasswordinfo_getCode=(Button)findViewById(R.id.forgotpasswordinfo_getCode);
		forgotpassword_phonenum=(EditText)findViewById(R.id.forgotpassword_phonenum);
		forgotpassword_codenum=(EditText)findViewById(R.id.forgotpassword_codenum);
		registration_setpass_pawd_edit=(EditText)findViewById(R.id.registration_setpass_pawd_edit);
		registration_setpass_send=(ImageView)findViewById(R.id.registration_setpass_send);
		
		forgotpasswordinfo_getCode.setOnClickListener(this);
		forgotpassword_title_back.setOnClickListener(this);
		registration_setpass_send.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.forgotpassword_title_back:
			finish();
			break;
		case R.id.forgotpasswordinfo_getCode:
			// Fast repeated taps are dropped before any validation or request.
			if (!PreventContinuousClick.isFastDoubleClick()) {
				if(forgotpassword_phonenum.getText().toString().length()==0){
					Toast.makeText(this, R.string.registration_phone_tishi,SHOWTIME).show();
					break;
				}
				if (forgotpassword_phonenum.getText().toString().length()>0) {
					Verification verf = new Verification();
					// A number failing the Verification format check shows a toast and breaks out,
					// so no request is sent.
					if (!verf.Verification_phone(forgotpassword_phonenum.getText().toString())) {
						Toast.makeText(this, R.string.registration_checkphone,SHOWTIME).show();
						break;
					}
				
				}
				// Locks the phone field so the number cannot change while the code request is
				// pending; getPassListener makes it focusable again only when the server rejects
				// the request.
				forgotpassword_phonenum.setFocusable(false);
				getPass();
			}
			break;
		case R.id.registration_setpass_send:
			if (!PreventContinuousClick.isFastDoubleClick()) {
			// Checks run in order: phone present and valid, code present and exactly 6 characters,
			// password present and 6 to 16 characters. The first failure shows a toast and breaks
			// out of the switch, so checkForgotPasswordSMSCode runs only when all pass; for
			// example a code of "12345" stops at the length check.
			if(forgotpassword_phonenum.getText().toString().length()==0){
				Toast.makeText(this, R.string.registration_phone_tishi,SHOWTIME).show();
				break;
			}
			if (forgotpassword_phonenum.getText().toString().length()>0) {
				Verification verf = new Verification();
				if (!verf.Verification_phone(forgotpassword_phonenum.getText().toString())) {
					Toast.makeText(this, R.string.registration_checkphone,SHOWTIME).show();
					break;
				}
			}
			if(forgotpassword_codenum.getText().toString().length()==0){
				Toast.makeText(this, R.string.registration_code_tishi,SHOWTIME).show();
				break;
			}
			if(forgotpassword_codenum.getText().toString().length()!=6){
				Toast.makeText(this, "短信码输入错误，请重新输入", SHOWTIME).show();
				break;
			}
			if(registration_setpass_pawd_edit.getText().length()==0){
				Toast.makeText(this, R.string.registration_setpass_pawd_tishi, SHOWTIME).show();
				break;
			}
			if (registration_setpass_pawd_edit.getText().length()>0) {
				if (registration_setpass_pawd_edit.getText().length()<6
						||registration_setpass_pawd_edit.getText().length()>16) {
					Toast.makeText(this, R.string.registration_setpass_pawd_checkcode, SHOWTIME).show();
					break;
				}
				
			}
			checkForgotPasswordSMSCode();
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Posts the code request for the typed number, and the reply goes to getPassListener. Nothing
	 * here disables the button; the countdown does that once the server answers with success.
	 */
	public void getPass() {
		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
        postData.add(new BasicNameValuePair("cls", "Customer_findPassword"));
        postData.add(new BasicNameValuePair("method","register"));
        postData.add(new BasicNameValuePair("username",forgotpassword_phonenum.getText().toString()));
        // Sends the helper's virtual ID when it has one, else the literal "0".
        if(ApplicationHelper.getApplicationHelper().getVirtualID()!=null){
    		postData.add(new BasicNameValuePair("virtualID", ApplicationHelper.getApplicationHelper().getVirtualID()));
    	}else{
    		postData.add(new BasicNameValuePair("virtualID", "0"));
    	}
        postData.add(new BasicNameValuePair("is_plus_pv","true"));
        DoHttpRequest Request = new DoHttpRequest(1,
				"http://service.example/ajax/DealRequest.do", postData, new getPassListener());
		ThreadPoolUtils.execute(Request);
	}
	/**
	 * Posts the phone, new password and SMS code as the reset request; the reply is handled by
	 * checkForgotPasswordSMSCodeListener.
	 */
	public void checkForgotPasswordSMSCode() {
        List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
        postData.add(new BasicNameValuePair("cls", "Customer_resetPassword"));
        postData.add(new BasicNameValuePair("username",forgotpassword_phonenum.getText().toString()));
        postData.add(new BasicNameValuePair("password",registration_setpass_pawd_edit.getText().toString()));
        postData.add(new BasicNameValuePair("activeCode",forgotpassword_codenum.getText().toString()));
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
			try {
				// Parse errors, a reply without a code entry (toString on null throws) or a
				// non-numeric code are caught and printed, so the user sees no message in those
				// cases.
				Map<String, String> map= ParseXMLTools.getResultCode(result);
				String resultCode=map.get("code").toString();
				if(resultCode!=null){
					// Code 100 closes the screen after a success toast; any other code shows the
					// server's message entry from the same parsed map.
					if(Integer.parseInt(resultCode)==100){//重置成功
						Toast.makeText(ForgotPasswordActivity.this,
								R.string.forgotpassword_sms_set_success,SHOWTIME).show();
						ForgotPasswordActivity.this.finish();
					}else{
						Toast.makeText(ForgotPasswordActivity.this,map.get("message"), SHOWTIME).show();
					}
				}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Created while the activity is constructed, so it handles messages on that thread's looper,
	 * where the views can be updated, even though the Timer sends from its own thread.
	 */
	Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Each tick shows the current value and then decrements it. Starting at 60, the
				// label reads 60 down to 0 over 61 ticks, and the 62nd tick sees -1 and takes this
				// branch.
				if(countdown<0){
					//倒计时结束，恢复获取按钮
					forgotpasswordinfo_getCode.setClickable(true);
					countdown = 60 ;
					forgotpasswordinfo_getCode.setTextSize(10.0F);
					forgotpasswordinfo_getCode.setText("重新获取");
					forgotpasswordinfo_getCode.setBackgroundResource(R.color.register);
			        // A cancelled Timer cannot be scheduled again, which is why getPassListener
			        // builds a new one for every successful request.
			        timer.cancel();
				}else{
					// Keeps the button unclickable for the whole countdown, so a new code cannot
					// be requested until it ends.
					forgotpasswordinfo_getCode.setText("重新获取"+"("+String.valueOf(countdown--)+"s"+")");
					forgotpasswordinfo_getCode.setClickable(false);
					forgotpasswordinfo_getCode.setBackgroundResource(R.color.registerno);
				}
				break;
			default:
				break;
			}
		}
	};
	class getPassListener implements DoHttpRequest.CallbackListener{
		@Override
		public void callBack(String result) {
			if (result != "fail") {
				try {
					Map<String, String> map= ParseXMLTools.getResultCode(result);	
					String resultCode=map.get("code").toString();
					// The message text comes from a separate parse of the reply rather than from
					// the code map.
					Map<String, String> msg=ParseXMLTools.getAppointParam(result, "message");	
					if(resultCode!=null){
						if(Integer.parseInt(resultCode)==100){//发送成功
							Toast.makeText(ForgotPasswordActivity.this,
									R.string.forgotpassword_code_send,SHOWTIME).show();
							// Shows the starting value at once because the first tick comes 400 ms
							// later; ticks then arrive every 1000 ms.
							forgotpasswordinfo_getCode.setText("重新获取"+"（"+String.valueOf(countdown)+"s）");
							timer = new Timer();
							timer.schedule(new myTimerTask(), 400, 1000);
						}else{
							// On rejection the phone field is unlocked and focused again so the
							// user can correct the number that was locked at click time.
							forgotpassword_phonenum.setFocusable(true);
							forgotpassword_phonenum.setFocusableInTouchMode(true);
							forgotpassword_phonenum.requestFocus();
							Toast.makeText(ForgotPasswordActivity.this,msg.get("message"), SHOWTIME).show();
						}
					}
					} catch (Exception e) {
						e.printStackTrace();
					}
			}
		}
	}
	/**
	 * Runs on the Timer's own thread and touches no views; it only posts tick message 1 to
	 * mHandler.
	 */
	class myTimerTask extends TimerTask{
		@Override
		public void run() {
			Message message=new Message();
			message.what=1;
			mHandler.sendMessage(message);
		}
	}
	
}
