/*
 * Handles the last registration step: it collects a password, its confirmation and a nickname for
 * the phone number received from RegisterSMSCodeActivity. onClick runs the checks in a fixed
 * order, tracks the agreement checkbox in isread, and calls Register only when every check passes.
 * Register posts a completeRegister request through DoHttpRequest on ThreadPoolUtils.
 * RegisterListener reads the reply, and on success it stores the returned customer ID in the
 * ApplicationHelper singleton and closes both this screen and the login screen.
 */
package com.ixtalor.sdgjpd;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtalor.sdgjpd.utils.ApplicationHelper;
import com.ixtalor.sdgjpd.utils.DoHttpRequest;
import com.ixtalor.sdgjpd.utils.ParseXMLTools;
import com.ixtalor.sdgjpd.utils.PreventContinuousClick;
import com.ixtalor.sdgjpd.utils.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class RegisterSetPassActivity extends Activity implements View.OnClickListener{

	private ImageView registration_setprass_back,register_setpass_read,registration_setpass_send;
	private EditText registration_setpass_pawd_edit,registration_setpass_confirm_edit,registration_setpass_nickname_edit;
	private TextView registration_setpass_agreement,register_setpass_readme;
	/**
	 * Read from the "phoneNUM" extra in onCreate before init runs, and sent as the username.
	 */
	private String phoneNUM;
	/**
	 * Starts true, so the agreement counts as accepted until the user clears it; true goes with
	 * drawable radiobtn2 and false with radiobtn1.
	 */
	private boolean isread = true;
	private int SHOWTIME = 3000;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_set_pass);
		Intent intent = getIntent();
		phoneNUM=intent.getStringExtra("phoneNUM");
		init();
	}
	
	/**
	 * 初始化UI
	 */
	public void init() {
		registration_setprass_back = (ImageView) findViewById(R.id.registration_setprass_back);
		registration_setpass_agreement = (TextView) findViewById(R.id.registration_setpass_agreement);
		registration_setpass_agreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);   //添加下划线
		registration_setpass_pawd_edit = (EditText) findViewById(R.id.registration_setpass_pawd_edit);
		registration_setpass_confirm_edit = (EditText) findViewById(R.id.registration_setpass_confirm_edit);
		registration_setpass_nickname_edit = (EditText) findViewById(R.id.registration_setpass_nickname_edit);
		register_setpass_read = (ImageView) findViewById(R.id.register_setpass_read);
		register_setpass_readme = (TextView) findViewById(R.id.register_setpass_readme);
		registration_setpass_send = (ImageView) findViewById(R.id.registration_setpass_send);
		
		registration_setprass_back.setOnClickListener(this);
		register_setpass_read.setOnClickListener(this);
		register_setpass_readme.setOnClickListener(this);
		registration_setpass_send.setOnClickListener(this);
		registration_setpass_agreement.setOnClickListener(this);
	}
	
	
	/**
	 * 注册相关监听器
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		//注册
		case R.id.registration_setpass_send:
			// The checks run only when isFastDoubleClick returns false; otherwise the tap does
			// nothing.
			if(!PreventContinuousClick.isFastDoubleClick()){
				if (registration_setpass_pawd_edit.getText().length() == 0) {
					Toast.makeText(RegisterSetPassActivity.this,
							R.string.registration_setpass_pawd_tishi, SHOWTIME).show();
				} else {
					// Both bounds are inclusive, so 6 and 16 characters pass while 5 or 17 show
					// the length toast.
					if (registration_setpass_pawd_edit.getText().length() < 6
								|| registration_setpass_pawd_edit.getText().length() > 16) {
						Toast.makeText(RegisterSetPassActivity.this,
									R.string.registration_setpass_pawd_checkcode,
									SHOWTIME).show();
					} else {
						// The two fields are compared as strings, and only after the length check,
						// so a short password reports its length before any mismatch.
						if (!registration_setpass_pawd_edit.getText().toString()
									.equals(registration_setpass_confirm_edit.getText().toString())) {
								Toast.makeText(RegisterSetPassActivity.this,
										R.string.registration_setpass_inconsistent,
										SHOWTIME).show();
						} else {
							if (registration_setpass_nickname_edit.getText().length() == 0) {
									Toast.makeText(
											RegisterSetPassActivity.this,
											R.string.registration_setpass_nickname_check_null,
											SHOWTIME).show();
							} else {
									// Nickname bounds are inclusive too: 2 to 10 characters pass,
									// so a single character shows the check toast.
									if (registration_setpass_nickname_edit.getText().length() < 2
													|| registration_setpass_nickname_edit.getText().length() > 10) {
										Toast
												.makeText(
														RegisterSetPassActivity.this,
														R.string.registration_setpass_nickname_check,
														SHOWTIME).show();
									} else {
										// Only after all five field checks pass does the agreement
										// state choose between sending the request and showing a
										// reminder toast.
										if (isread) {
											Register();
										} else {
											Toast
													.makeText(
															RegisterSetPassActivity.this,
															R.string.registration_setpass_isreadme,
															SHOWTIME).show();

										}
									}
							}
					}
				}
			}
			}
			break;
			
		//返回
		case R.id.registration_setprass_back:
			finish();
			break;
			
		//是否同意大众协议
		case R.id.register_setpass_read:
			// Flips isread and the matching image. The readme label below runs the same toggle, so
			// tapping the box or its label changes the box.
			if (isread) {
				isread = false;
				register_setpass_read.setImageResource(R.drawable.radiobtn1);
			} else {
				isread = true;
				register_setpass_read.setImageResource(R.drawable.radiobtn2);
			}
			break;
			
			
		//同意 
		case R.id.register_setpass_readme:
			if (isread) {
				isread = false;
				register_setpass_read.setImageResource(R.drawable.radiobtn1);
			} else {
				isread = true;
				register_setpass_read.setImageResource(R.drawable.radiobtn2);
			}
			break;
			
		//注册大众协议
		case R.id.registration_setpass_agreement:
			// Opening the agreement also marks it accepted and sets the image to match, but it
			// never clears it.
			if (!isread) {
				isread = true;
				register_setpass_read.setImageResource(R.drawable.radiobtn2);
			}
			//注册大众协议页
			Intent  intent = new Intent(this,AgreementActivity.class);
			startActivity(intent);
			break;
		}
	}
	
	
	/**
	 * 注册
	 */
	public void Register(){
		
		//post携带参数
		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		postData.add(new BasicNameValuePair("cls", "Customer_completeRegister"));
		// The username is the phone number from the intent, not a field on this screen; the
		// password and nickname are sent as typed, without trimming.
		postData.add(new BasicNameValuePair("username", phoneNUM));
		postData.add(new BasicNameValuePair("password", registration_setpass_pawd_edit.getText().toString()));
		postData.add(new BasicNameValuePair("customerName", registration_setpass_nickname_edit.getText().toString()));
		DoHttpRequest.CallbackListener callbackListener = new RegisterListener();
		
		// "0" is sent when the application helper holds no virtual ID.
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
	
	
	//Register监听接口实现类
	class RegisterListener implements DoHttpRequest.CallbackListener {
		@Override
		public void callBack(String json) {
			if(json != "fail"){
				try {
					
					//解析返回XML数据
					String code = ParseXMLTools.getResultCode(json).get("code").toString();
					if(code != null){
						if(Integer.parseInt(code) == 100){   //返回码：100 注册成功
							// If the code is 100 but the reply has no customerId, nothing happens:
							// there is no toast and the screen stays open.
							if(ParseXMLTools.getAppointParam(json, "customerId").get("customerId") != null){
								//通过单例，把 CustomerId放入ApplicationHelper对象
								ApplicationHelper.getApplicationHelper().getCustomer().setCustomerID(ParseXMLTools.getAppointParam(json, "customerId").get("customerId").toString()); 
								Toast toast = Toast.makeText(RegisterSetPassActivity.this, "注册成功", Toast.LENGTH_SHORT); 
								toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0); 
								toast.show();
								// This screen is finished and then the static LoginActivity
								// instance, when one is set, so the user does not land back on
								// login after registering.
								finish();
								
								//注册成功后，结束登陆界面
								if(LoginActivity.LoginInstance != null)
								{ 
								LoginActivity.LoginInstance.finish(); 
								} 
							}
						}else{
							// Any code other than 100 shows the failure text and also closes this
							// screen.
							Toast.makeText(RegisterSetPassActivity.this, R.string.registration_setpass_failure, Toast.LENGTH_SHORT).show();
							finish();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
