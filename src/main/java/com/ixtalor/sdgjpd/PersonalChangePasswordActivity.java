/*
 * Lets the signed-in customer change the password. onClick checks the three fields locally,
 * sendChangePassword posts an updatePassword request on the thread pool, and
 * sendChangePasswordListener handles the parsed reply. On code 100 the new password is saved to
 * the CustomerLoginInfo preferences and the screen closes. Any other code shows the server's
 * message.
 */
package com.ixtalor.sdgjpd;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixtalor.sdgjpd.pojo.EmptyContentsBean;
import com.ixtalor.sdgjpd.pojo.XMLHeaderBean;
import com.ixtalor.sdgjpd.utils.ApplicationHelper;
import com.ixtalor.sdgjpd.utils.DoHttpRequest;
import com.ixtalor.sdgjpd.utils.ParseXMLTools;
import com.ixtalor.sdgjpd.utils.PreventContinuousClick;
import com.ixtalor.sdgjpd.utils.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class PersonalChangePasswordActivity extends Activity implements
		View.OnClickListener {
	private int SHOWTIME = 3000;
	private ImageView presonal_changepsd_title_back, presonal_changepsd_send;
	private EditText presonal_changepsd_code_edit, presonal_changepsd_new_edit,
			presonal_changepsd_confirm_edit;
	private List<EmptyContentsBean> ectList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_change_password);
		init();
	}

	public void init() { // 初始化
		presonal_changepsd_title_back = (ImageView) findViewById(R.id.presonal_changepsd_title_back);
		presonal_changepsd_send = (ImageView) findViewById(R.id.presonal_changepsd_send);
		presonal_changepsd_code_edit = (EditText) findViewById(R.id.presonal_changepsd_code_edit);
		presonal_changepsd_new_edit = (EditText) findViewById(R.id.presonal_changepsd_new_edit);
		presonal_changepsd_confirm_edit = (EditText) findViewById(R.id.presonal_changepsd_confirm_edit);

		presonal_changepsd_title_back.setOnClickListener(this);
		presonal_changepsd_send.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.presonal_changepsd_title_back: // 退出
			finish();
			break;
		case R.id.presonal_changepsd_send: // 提交
			// Taps that PreventContinuousClick reports as a fast repeat are dropped before any
			// check or request.
			if (!PreventContinuousClick.isFastDoubleClick()) {
				int nowCodelength = presonal_changepsd_code_edit.getText()
						.length();
				int newCodelength = presonal_changepsd_new_edit.getText()
						.length();
				if (nowCodelength == 0) {
					Toast.makeText(this,
							R.string.presonal_changepsd_nowcode_toast,
							SHOWTIME).show();
					break;
				} else {
					// Lengths from 6 to 16 inclusive pass. For example, 5 or 17 characters show
					// the error, and break leaves the switch, so nothing is sent.
					if (nowCodelength < 6 || nowCodelength > 16) {
						Toast.makeText(this,
								R.string.presonal_changepsd_nowcode_cuowu,
								SHOWTIME).show();
						break;
					}
				}
				if (newCodelength == 0) {
					Toast.makeText(this,
							R.string.presonal_changepsd_newcode_toast,
							SHOWTIME).show();
					break;
				}
				// The new password follows the same 6 to 16 length rule as the current one.
				if (newCodelength < 6 || newCodelength > 16) {
					Toast.makeText(this,
							R.string.registration_setpass_pawd_checkcode,
							SHOWTIME).show();
					break;
				}
				// The confirmation must equal the new password exactly. It needs no separate
				// length check, because equal text has the same length.
				if (!presonal_changepsd_confirm_edit.getText().toString()
						.equals(presonal_changepsd_new_edit.getText().toString())) {
					Toast.makeText(this,
							R.string.presonal_changepsd_confirmcode_toast,
							SHOWTIME).show();
					break;
				}
				sendChangePassword();
			}
			break;
		default:
			break;
		}

	}

	public void sendChangePassword() { // 发包

		String customerID = ApplicationHelper.getApplicationHelper()
				.getCustomer().getCustomerID();
		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		postData.add(new BasicNameValuePair("cls", "Customer"));
		postData.add(new BasicNameValuePair("method", "updatePassword"));
		postData.add(new BasicNameValuePair("customerID", customerID));
		postData.add(new BasicNameValuePair("oldPassword",
				presonal_changepsd_code_edit.getText().toString()));
		postData.add(new BasicNameValuePair("password",
				presonal_changepsd_new_edit.getText().toString()));
		// When the helper holds no virtual ID, "0" is sent instead.
		if (ApplicationHelper.getApplicationHelper().getVirtualID() != null) {
			postData.add(new BasicNameValuePair("virtualID",
					ApplicationHelper.getApplicationHelper().getVirtualID()));
		} else {
			postData.add(new BasicNameValuePair("virtualID", "0"));
		}
		postData.add(new BasicNameValuePair("is_plus_pv", "true"));

		// The reply is handed to sendChangePasswordListener.
		DoHttpRequest changePasswordRequest = new DoHttpRequest(1, "http://mbp.tvportal.example/ajax/DealRequest.do",
				postData, new sendChangePasswordListener());
		ThreadPoolUtils.execute(changePasswordRequest);

	}

	class sendChangePasswordListener implements DoHttpRequest.CallbackListener { // 发包监听器

		@Override
		public void callBack(String result) {
			ectList = new ArrayList<EmptyContentsBean>();
			XMLHeaderBean xmlHeaderBean = new XMLHeaderBean();
			// As with the detail request, the header lands in xmlHeaderBean and resultSet is read
			// right after the parse.
			ectList = (List<EmptyContentsBean>) ParseXMLTools.TNTResolveXML(
					xmlHeaderBean, EmptyContentsBean.class, result);
			if (ParseXMLTools.resultSet.equals("no_code")) {
				Toast.makeText(PersonalChangePasswordActivity.this,
						"服务器连接超时，请稍后再试", Toast.LENGTH_SHORT).show();
			}
			String code = xmlHeaderBean.getCode();
			// A null code leaves the screen open, with at most the timeout toast shown.
			if (code != null) {
				if (Integer.parseInt(code) == 100) {
					Toast.makeText(PersonalChangePasswordActivity.this,
							R.string.presonal_changepsd_change_success,
							Toast.LENGTH_SHORT).show();
					// 保存新密码
					SharedPreferences customerLoginInfoPref = getSharedPreferences(
							"CustomerLoginInfo", MODE_PRIVATE);
					SharedPreferences.Editor editor = customerLoginInfoPref.edit();
					// The new password is read from the field when the reply arrives, not when the
					// request was sent.
					editor.putString("password",
							presonal_changepsd_new_edit.getText().toString());
					editor.commit();
					// finish runs after commit, so the saved password is stored before the screen
					// closes.
					finish();
				} else {
					Toast.makeText(PersonalChangePasswordActivity.this,
							xmlHeaderBean.getMessage(), Toast.LENGTH_SHORT)
							.show();
				}

			}
		}

	}

}
