/*
 * First step of sign-up: checks the phone number the user typed and asks the server to send an SMS
 * code to it. onClick validates the number and calls sendSMSCode, which posts the request through
 * the thread pool. SendSMSCodeListener reads the result code. On code 100 it opens the SMS code
 * screen with the number and closes this one; otherwise it toasts the server's message.
 */
package com.ixtalor.sdgjpd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixtalor.sdgjpd.utils.ApplicationHelper;
import com.ixtalor.sdgjpd.utils.DoHttpRequest;
import com.ixtalor.sdgjpd.utils.ParseXMLTools;
import com.ixtalor.sdgjpd.utils.PreventContinuousClick;
import com.ixtalor.sdgjpd.utils.ThreadPoolUtils;
import com.ixtalor.sdgjpd.utils.Verification;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 注册第一步：输入手机号，获取短信验证码后进入短信验证页面
 */
public class RegistrationActivity extends Activity implements View.OnClickListener {

	/**
	 * Used as the duration argument of every Toast in this class.
	 */
	private int SHOWTIME = 3000;
	private ImageView registration_title_back;
	private EditText registration_phonenum;
	private Button registration_getCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registration);
		init();
	}

	public void init() {
		registration_title_back = (ImageView) findViewById(R.id.registration_title_back);
		registration_phonenum = (EditText) findViewById(R.id.registration_phonenum);
		registration_getCode = (Button) findViewById(R.id.registration_getCode);

		registration_title_back.setOnClickListener(this);
		registration_getCode.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.registration_title_back:
			finish();
			break;
		case R.id.registration_getCode:
			// A tap that isFastDoubleClick rejects does nothing, so quick repeated taps send only
			// one request.
			if (!PreventContinuousClick.isFastDoubleClick()) {
				String phone = registration_phonenum.getText().toString();
				// The checks run in order: empty input first, then the format check in
				// Verification. Each failure shows its own toast and stops before any request is
				// made.
				if (phone.length() == 0) {
					Toast.makeText(this, R.string.registration_phone_tishi, SHOWTIME).show();
					break;
				}
				if (!new Verification().Verification_phone(phone)) {
					Toast.makeText(this, R.string.registration_checkphone, SHOWTIME).show();
					break;
				}
				sendSMSCode(phone);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 获取短信验证码
	 */
	public void sendSMSCode(String phone) {
		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		postData.add(new BasicNameValuePair("cls", "Customer_resendSms"));
		postData.add(new BasicNameValuePair("username", phone));
		// Without a virtual ID the field is sent as "0", so the request always carries it.
		if (ApplicationHelper.getApplicationHelper().getVirtualID() != null) {
			postData.add(new BasicNameValuePair("virtualID", ApplicationHelper.getApplicationHelper().getVirtualID()));
		} else {
			postData.add(new BasicNameValuePair("virtualID", "0"));
		}
		postData.add(new BasicNameValuePair("is_plus_pv", "false"));
		DoHttpRequest request = new DoHttpRequest(1,
				"http://api.service.example/ajax/DealRequest.do", postData, new SendSMSCodeListener(phone));
		ThreadPoolUtils.execute(request);
	}

	// 短信发出后进入短信验证页面，否则提示服务器返回的信息
	class SendSMSCodeListener implements DoHttpRequest.CallbackListener {
		private String phone;

		SendSMSCodeListener(String phone) {
			this.phone = phone;
		}

		@Override
		public void callBack(String result) {
			// Only "fail" is filtered here, and any other text goes to the XML parser. If parsing
			// or the integer conversion throws, the exception is printed and nothing is shown.
			if (!result.equals("fail")) {
				try {
					String code = ParseXMLTools.getResultCode(result).get("code").toString();
					// Example: a reply with code 100 opens RegisterSMSCodeActivity with the
					// "phoneNum" extra and finishes this activity. Any other code, such as 101,
					// shows the reply's message element instead.
					if (Integer.parseInt(code) == 100) {
						Intent intent = new Intent(RegistrationActivity.this, RegisterSMSCodeActivity.class);
						intent.putExtra("phoneNum", phone);
						startActivity(intent);
						finish();
					} else {
						String message = ParseXMLTools.getAppointParam(result, "message").get("message");
						Toast.makeText(RegistrationActivity.this, message, SHOWTIME).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
