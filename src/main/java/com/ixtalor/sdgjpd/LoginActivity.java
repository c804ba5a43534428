/*
 * Runs the login screen: it binds the form, raises the keyboard for the username field, and fills
 * the form from the saved login in the "CustomerLoginInfo" preferences. A login tap checks the
 * network and the input, then posts the username and password through DoHttpRequest on
 * ThreadPoolUtils. LoginCallBackListener reads the reply. On code 100 with a customer ID, it saves
 * or clears the stored login, puts the ID and session flag into ApplicationHelper, then starts a
 * second request. LoginDoneGetBindInforCallBackListener copies any Weibo binding from that reply
 * into the same shared customer.
 */
package com.ixtalor.sdgjpd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtalor.sdgjpd.pojo.Customer;
import com.ixtalor.sdgjpd.pojo.XMLHeaderBean;
import com.ixtalor.sdgjpd.utils.ApplicationHelper;
import com.ixtalor.sdgjpd.utils.CommonDoBack;
import com.ixtalor.sdgjpd.utils.DoHttpRequest;
import com.ixtalor.sdgjpd.utils.ParseXMLTools;
import com.ixtalor.sdgjpd.utils.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.message.BasicNameValuePair;

public class LoginActivity extends Activity implements View.OnClickListener{
	
	/**
	 * Log tag passed to CommonDoBack.print when the login reply cannot be parsed.
	 */
	private String Tag = "LoginActivity";
	private ImageView titleBackButton;						//登录页导航返回按钮
	private ImageButton titleRegisterButton;				//注册按钮
	private EditText usernameText;							//用户名
	private EditText passText;								//用户密码
	private CheckBox isAutoSave;							//自动保存登录信息
	private ImageButton loginButton;						//登录按钮
	private TextView resetPassButton;						//忘记密码
	
	/**
	 * Static handle to the live screen, assigned in onCreate only after init has bound every view;
	 * this class only writes it.
	 */
	public static LoginActivity LoginInstance; 				//本页实例
	
	/**
	 * Replaced on every bind-info reply; only its first element is read.
	 */
	private List<Customer> customerList;							//包含用户对象的集合
	
	/**
	 * Filled by login() from the text boxes and read again by doSaveCustomerInfor in the callback,
	 * so what gets saved is exactly what was sent, even if the boxes change meanwhile.
	 */
	String username = null;									//用户输入的用户名
	String password = null;									//用户输入的用户密码
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_page);
		init();
		LoginInstance = this;
	}

	/**
	 * 布局初始化，自动弹出EditText，并读取已保存的登录信息
	 */
	private void init(){
		
		titleBackButton = (ImageView)findViewById(R.id.login_title_back);
		
		titleRegisterButton = (ImageButton)findViewById(R.id.login_title_register);
		usernameText = (EditText)findViewById(R.id.login_username_edit_text);
		passText = (EditText)findViewById(R.id.login_pass_edit_text);
		isAutoSave = (CheckBox)findViewById(R.id.login_autosave_checkbox);
		loginButton = (ImageButton)findViewById(R.id.login_button);
		
		resetPassButton = (TextView)findViewById(R.id.login_resetpass_text);
		// Underlines the forgot-password text by replacing the paint flags with the underline
		// flag.
		resetPassButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		
		titleBackButton.setOnClickListener(this);
		titleRegisterButton.setOnClickListener(this);
		usernameText.setOnClickListener(this);
		passText.setOnClickListener(this);
		isAutoSave.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		resetPassButton.setOnClickListener(this);
		
		usernameText.requestFocus();
		//延迟弹出软键盘
		Timer timer = new Timer();
		// The task runs once, 300 ms later, on the Timer's own thread; cancelling the timer inside
		// it ends that thread.
		timer.schedule(new TimerTask()
		{
			public void run()
			{
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
				imm.showSoftInput(usernameText,InputMethodManager.SHOW_FORCED);
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager.HIDE_IMPLICIT_ONLY);	
				timer.cancel();
			}
		}, 300);
		
		// Reads the same file and keys that doSaveCustomerInfor writes. A blank username, as left
		// by clearCustomerInfor, skips the prefill and leaves the checkbox unchecked.
		SharedPreferences settings = getSharedPreferences("CustomerLoginInfo", MODE_PRIVATE);
 		String username = settings.getString("username", "");
 		String password = settings.getString("password", "");
 		if(username.length() > 0){
 			usernameText.setText(username);
 			passText.setText(password);
 			isAutoSave.setChecked(true);
 		}
	}
	 
	/**
	 * 页面按钮点击处理
	 */
	@Override
	public void onClick(View v) {
		// Each branch that leaves the page hides the keyboard first, using the password box's
		// window token.
		InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
		switch(v.getId()){
			case R.id.login_title_back:						//登录页返回按钮
				inputManager.hideSoftInputFromWindow(passText.getWindowToken(), 0);
				loginPageExit();
				break;
			case R.id.login_resetpass_text:					//忘记密码
				inputManager.hideSoftInputFromWindow(passText.getWindowToken(), 0);
				loginToResetpass();
				break;
			case R.id.login_button:							//登录
				// If the window is set to keep the keyboard always visible, it is switched to
				// hidden before the request goes out.
				if(this.getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE){
					getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
				}
				// When offline, no request is sent and only a centred toast appears.
				if(isNetworkConnected(this)){
					login();
				}else{
					Toast toast = Toast.makeText(this, "当前网络不可用",Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
					toast.show();
				}
				break;
			case R.id.login_title_register:					//注册按钮
				inputManager.hideSoftInputFromWindow(passText.getWindowToken(), 0);
				loginToRegister();
				break;
			default:
				break;
		}
	}
	
	/**
	 * 检查用户输入的登录信息，信息完整时发送登录请求，否则提示用户
	 */
	private void login(){
		username = usernameText.getText().toString(); 			//用户名
		password = passText.getText().toString(); 				//密码
		// The tag is 0 when both fields are filled, 1 when the username is empty, and 2 when only
		// the password is empty.
		int tag = checkLoginInfor(username,password);			//不同的tag根据以下的判断进行不同的执行代码
		switch (tag) {
			// The request runs on the thread pool, and its reply reaches
			// LoginCallBackListener.callBack; this method returns at once.
			case 0: //用户名和密码均不为空，发送登录请求
				List<BasicNameValuePair> requestData = new ArrayList<BasicNameValuePair>();
				requestData.add(new BasicNameValuePair("cls", "Customer_login"));
				requestData.add(new BasicNameValuePair("username", username));
				requestData.add(new BasicNameValuePair("password", password));
				DoHttpRequest dohttpRequest_Login = new DoHttpRequest(1,"http://api.broadcast.example/ajax/DealRequest.do",requestData,new LoginCallBackListener());
				ThreadPoolUtils.execute(dohttpRequest_Login);
				break;	
			case 1:
				//如果用户名为空，则显示用户名不能为空信息, 以Toast的形式显示
				Toast toast1 = Toast.makeText(this, "请输入用户名",Toast.LENGTH_SHORT);
				toast1.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
				toast1.show();
				break;
			case 2:
				//如果用户密码为空，则是显示用户密码不能为空信息, 以Toast的形式显示
				Toast toast2 = Toast.makeText(this, "请输入密码",Toast.LENGTH_SHORT);
				toast2.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
				toast2.show();
				break;
		}
	}
	
	/**
	 * @param username
	 * @param password
	 * @return 0,无错误；1,用户名为空；2,密码为空
	 */
	private int checkLoginInfor(String username,String password){
		// The username is checked first, so ("", "") gives 1, ("a", "") gives 2 and ("a", "b")
		// gives 0; null counts as empty.
		int tag = 0;
		if(null == username || username.length() == 0){
			tag = 1;
		}
		else if(null == password || password.length() == 0){
			tag = 2;
		}
		return tag;
	}
	
	/**
	 * 本地保存用户登录信息函数
	 * 当用户选择了保存登录信息的选项，并且登录成功时，将用户的登录信息保存起来
	 */
	private void doSaveCustomerInfor() {
		SharedPreferences settings = getSharedPreferences("CustomerLoginInfo", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("username", username);
		editor.putString("password", password);
		// Each successful save also resets isloginout to false; nothing in this class reads that
		// key.
		editor.putBoolean("isloginout", false);
		editor.commit();
	}
	
	/**
	 * 清除本地用户信息
	 * 当用户登录成功但未选择保存登录信息时，本地信息清除
	 */
	private void clearCustomerInfor() {
		// Blanks only the two credential keys and leaves isloginout as it was; the blank username
		// is what stops init from prefilling next time.
		SharedPreferences settings = getSharedPreferences("CustomerLoginInfo", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("username", "");
		editor.putString("password", "");
		editor.commit();
	} 
	
	/**
	 * 登录页面关闭，直接关闭，不提示
	 */
	private void loginPageExit(){
		finish();	
	}
	
	/**
	 *登录页面跳转到注册页面
	 */
	private void loginToRegister(){
		Intent intent = new Intent(this,RegistrationActivity.class);
		startActivity(intent);
	}
	
	/**
	 * 忘记密码跳转到密码找回页面
	 */
	private void loginToResetpass(){
		Intent registerIntent = new Intent(this,ForgotPasswordActivity.class);
		registerIntent.putExtra("fromPage", "GetpassPage");
		startActivity(registerIntent);
	}
	
	/**
	 * 登录完成调用查询帐号绑定微博信息接口，判断是否绑定微博
	 */
	private void loginGetCustomerQueryBindInfor(){
		// Sends the customer ID held in ApplicationHelper, so it must run after the login callback
		// has stored that ID, which is the only place that calls it.
		List<BasicNameValuePair> requestData = new ArrayList<BasicNameValuePair>();
		requestData.add(new BasicNameValuePair("cls", "Weibo"));
		requestData.add(new BasicNameValuePair("method", "queryBindInfor"));
		requestData.add(new BasicNameValuePair("customerID", ApplicationHelper.getApplicationHelper().getCustomer().getCustomerID()));
		requestData.add(new BasicNameValuePair("weiboType", "sina"));
		DoHttpRequest dohttpRequest_QueryBindInfor = new DoHttpRequest(1,"http://api.broadcast.example/ajax/DealRequest.do",requestData,new LoginDoneGetBindInforCallBackListener());
		ThreadPoolUtils.execute(dohttpRequest_QueryBindInfor);
	}
	
	/**
	 * @param page 页面的实例
	 * @return true,网络可用；false,网络不可用
	 */
	public boolean isNetworkConnected(Context page){
		// Returns false for a null context or when there is no active network; otherwise it
		// returns whether the active network is available.
		if (page != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) page
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}
	
	/**
	 *客户登录的接口回调
	 *根据ParseXMLTools.getResultCode函数返回的返回参数来判断登录是否成功，登录成功写入session信息，否则提示账号或密码错误
	 *根据用户对自动保存选项的选择情况，来决定是否保存用户登录信息
	 */
	private class LoginCallBackListener implements DoHttpRequest.CallbackListener{
		public void callBack(String doHttpRequestResult){
			// A reply that is exactly "fail" skips all parsing, so the user sees no message and
			// the screen stays open.
			boolean failResult=doHttpRequestResult.equals("fail");
		
			try {
				if(!failResult){
					// The code and platformRecordId both come from getResultCode. The record ID is
					// stored only when the reply carries one.
					String resultCode = ParseXMLTools.getResultCode(doHttpRequestResult).get("code").toString();
					String platformRecordId = ParseXMLTools.getResultCode(doHttpRequestResult).get("platformRecordId");
					if(platformRecordId != null){
						ApplicationHelper.getApplicationHelper().setPlatformRecordId(platformRecordId);
					}
					String customerID = null;
					if(null != ParseXMLTools.getAppointParam(doHttpRequestResult,"customerId").get("customerId")){
						customerID =ParseXMLTools.getAppointParam(doHttpRequestResult,"customerId").get("customerId").toString();
					}
					if(resultCode != null){
						// A code that is not numeric throws NumberFormatException. The catch below
						// turns it into the same "wrong account or password" toast.
						int retCode = Integer.parseInt(resultCode);							//将String型的resultCode，转化为int型
						// Success needs both code 100 and a non-empty customerId. For example,
						// code 100 with no customerId falls to the error toast.
						if(retCode == 100 && customerID != null && !"".equals(customerID)){
							//判断用户是否选择了自动保存登录信息
							if(isAutoSave.isChecked()){
								doSaveCustomerInfor();
							}else{
								clearCustomerInfor();
							}
							//登录成功，将用户ID写入ApplicationHelper类中
							ApplicationHelper.getApplicationHelper().getCustomer().setCustomerID(customerID);
							ApplicationHelper.getApplicationHelper().setSession_enter(true);
							loginGetCustomerQueryBindInfor();
							InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
							inputManager.hideSoftInputFromWindow(passText.getWindowToken(), 0);
							finish();
						}
						else{
							Toast toast = Toast.makeText(LoginActivity.this,"账号或密码错误",Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
							toast.show();
						}
					}
				}
			}
			//异常捕获
			catch (Exception e) {
				// Any exception while parsing the reply is logged at level 3 and shown to the user
				// as a wrong account or password.
				CommonDoBack.print(3, Tag, getText(R.string.abnormal_resolve)+ e.getMessage());
				Toast toast = Toast.makeText(LoginActivity.this,"账号或密码错误",Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
				toast.show();
			}
		}
	}
	
	/**
	 * 登录完成查询微博绑定状态的接口回调
	 * @param requestResult 绑定信息
	 * 判断是否绑定参与节目的微博
	 */
	class LoginDoneGetBindInforCallBackListener implements
			DoHttpRequest.CallbackListener {
		
		@Override
		public void callBack(String requestResult) {
			customerList = new ArrayList<Customer>();
			XMLHeaderBean xmlHeaderBean = new XMLHeaderBean();
			// The result is cast to a list of Customer because Customer.class is what is passed
			// in; the header bean handed over alongside is where the reply code is read from
			// afterwards.
			customerList = (List<Customer>) ParseXMLTools
					.TNTResolveXML(xmlHeaderBean, Customer.class,
							requestResult);

			// ParseXMLTools.resultSet is shared static state. The timeout toast does not stop
			// processing, and the list check below still gates any update.
			if (ParseXMLTools.resultSet.equals("no_code")) {
				Toast.makeText(LoginActivity.this,
						"服务器连接超时，请稍后再试", Toast.LENGTH_SHORT).show();
			}
			if (customerList != null && customerList.size() > 0) {
				String resultCode = xmlHeaderBean.getCode();
				if (resultCode != null) {
					int retCode = Integer
							.parseInt(resultCode); // 将String型的resultCode，转化为int型
					if (retCode == 100) {
						Customer customerBean = customerList.get(0);
						// The binding is copied only when all three Weibo fields are present.
						// Otherwise the shared customer keeps whatever Weibo values it already
						// had.
						if (customerBean != null && customerBean.getWeiboShareId() != null
								&& customerBean.getAccessToken() != null
								&& customerBean.getUid() != null) {
							ApplicationHelper
									.getApplicationHelper()
									.getCustomer()
									.setWeiboShareId(
											customerBean.getWeiboShareId());
							ApplicationHelper
									.getApplicationHelper()
									.getCustomer()
									.setAccessToken(
											customerBean.getAccessToken());
							ApplicationHelper.getApplicationHelper()
									.getCustomer().setUid(customerBean.getUid());
						}
					}
				}
			}
		}
	}
	
	
}
