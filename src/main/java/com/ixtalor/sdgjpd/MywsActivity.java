/*
 * Shows the signed-in customer's account page. onCreate wires the tappable rows and icons, then
 * initData posts a Customer detail request on the thread pool, and MywsCallBackListener fills the
 * text fields, the grade image and the Weibo icon from the parsed reply. The isBind flag is shared
 * by the detail callback, onActivityResult, dealBindSina and the unbind callback, and it decides
 * whether a tap on the Weibo icon asks to unbind or opens the bind screen. loginOut resets the
 * shared customer's ID, clears the session flag and records the logout in the CustomerLoginInfo
 * preferences before closing.
 */
package com.ixtalor.sdgjpd;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtalor.sdgjpd.pojo.Customer;
import com.ixtalor.sdgjpd.pojo.XMLHeaderBean;
import com.ixtalor.sdgjpd.utils.ApplicationHelper;
import com.ixtalor.sdgjpd.utils.DoHttpRequest;
import com.ixtalor.sdgjpd.utils.ParseXMLTools;
import com.ixtalor.sdgjpd.utils.RemoteImageHelper;
import com.ixtalor.sdgjpd.utils.ThreadPoolUtils;
import com.ixtalor.sdgjpd.weibo.BindSinaWeiboActivity;
import com.weibo.net.Utility;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboParameters;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class MywsActivity extends Activity implements View.OnClickListener{
	private String Tag="MywsActivity";
	private RelativeLayout myOrderButton,resetPassButton,loginOutButton;
	private TextView mywsYhncText,mywsZcsjText,mywsJfdjText,mywsDqjfText;
	private ImageView dqjfImage,bindImage,mywsBack;
	Customer customer;
	private List<Customer> customerList;
	/**
	 * Starts false, so a first tap on the Weibo icon begins binding. It turns true when the detail
	 * reply reports a linked account or a bind screen returns isBind, and false after a successful
	 * unbind.
	 */
	boolean isBind=false;
	/**
	 * Used only for the grade image in the detail callback.
	 */
	RemoteImageHelper lazyImageHelper = new RemoteImageHelper();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myws_page);
		
		// Views must be looked up before the request is sent, because the detail callback writes
		// into them.
		initLayout();
		initData();
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.myws_title_back:
			mywsBack();
			break;
		case R.id.wdyy_layout_id:
			Intent wdyyIntent = new Intent(MywsActivity.this,MyOrderActivity.class);
			startActivityForResult(wdyyIntent, 2); 
			break;
		case R.id.myws_bind_img:
			dealBindSina();
			break;
		case R.id.xgmm_layout_id:
			Intent intent = new Intent(MywsActivity.this,CommonWebViewActivity.class);
			intent.putExtra("fromPage", "ResetPass");
			startActivityForResult(intent, 2); 
			break;
		case R.id.tcdl_layout_id:
			loginOut();
			break;
		default:
			break;
		}
	}
	/**
	 * 返回 RESULT_OK 时，根据 isBind 更新绑定状态
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only resultCode is checked, so a RESULT_OK reply from any screen launched here (request
		// codes 1 and 2) is handled the same way. Such a reply must carry an Intent with extras.
		// Here the flag can only switch the icon on, never off.
		switch (resultCode) {
		case RESULT_OK:
			if(data.getExtras().getBoolean("isBind")){
				changeBindImg(true);
				isBind = true;
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	private void initLayout() {
		myOrderButton = (RelativeLayout)findViewById(R.id.wdyy_layout_id);
		resetPassButton = (RelativeLayout)findViewById(R.id.xgmm_layout_id);
		loginOutButton = (RelativeLayout)findViewById(R.id.tcdl_layout_id);
		
		mywsYhncText = (TextView) findViewById(R.id.myws_yhnc_right);
		mywsZcsjText = (TextView)findViewById(R.id.myws_zcsj_right);
		mywsJfdjText = (TextView)findViewById(R.id.myws_jfdj_right);
		mywsDqjfText = (TextView)findViewById(R.id.myws_dqjf_right);
		dqjfImage = (ImageView)findViewById(R.id.myws_jfdj_img);
		bindImage = (ImageView)findViewById(R.id.myws_bind_img);
		mywsBack  = (ImageView)findViewById(R.id.myws_title_back);
		
		myOrderButton.setOnClickListener(this);
		resetPassButton.setOnClickListener(this);
		loginOutButton.setOnClickListener(this);
		bindImage.setOnClickListener(this);
		mywsBack.setOnClickListener(this);
	}
	/**
	 * 退出登录，
	 */
	private void loginOut() { 
		 //退出时，把session 置为 -1
		 ApplicationHelper.getApplicationHelper().getCustomer().setCustomerID("-1");
		 ApplicationHelper.getApplicationHelper().setSession_enter(false);
		 Toast.makeText(this, "已退出登录", Toast.LENGTH_LONG).show();
		 
		 SharedPreferences customerLoginInfoPref = this.getSharedPreferences("CustomerLoginInfo", MODE_PRIVATE); 
	     // commit writes synchronously, so the logout flag is stored before the activity finishes.
	     customerLoginInfoPref.edit().putBoolean("isloginout", true).commit(); //保存退出时的状态
		 
		finish();
	
	}

	private void initData(){
	    String customerID = ApplicationHelper.getApplicationHelper().getCustomer().getCustomerID();
		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		postData.add(new BasicNameValuePair("cls","Customer"));
		postData.add(new BasicNameValuePair("method","detail"));
		postData.add(new BasicNameValuePair("customerID",customerID));
		// The cls and method pairs select the server handler, and the customer ID is read at call
		// time. The reply goes to MywsCallBackListener.
		DoHttpRequest detailRequest = new DoHttpRequest(1,"http://mbp.tvportal.example/ajax/DealRequest.do",postData, new MywsCallBackListener());
		ThreadPoolUtils.execute(detailRequest);
	}
	private void dealBindSina() {
		if(isBind){
			new AlertDialog.Builder(this).setTitle(R.string.confirm).setMessage(R.string.is_bind_cencal).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
					postData.add(new BasicNameValuePair("cls","Weibo"));
					postData.add(new BasicNameValuePair("method","unbindAccount"));
					postData.add(new BasicNameValuePair("customerID",ApplicationHelper.getApplicationHelper().getCustomer().getCustomerID()));
					postData.add(new BasicNameValuePair("weiboType","sina"));
					postData.add(new BasicNameValuePair("weiboKey","sdgjpd"));
					DoHttpRequest unbindSinaWeiboRequest = new DoHttpRequest(1,"http://mbp.tvportal.example/ajax/DealRequest.do",postData, new UnbindSinaWeiboCallBackListener());
					ThreadPoolUtils.execute(unbindSinaWeiboRequest);
					
					// The token and uid are cleared as soon as the user confirms, whatever the
					// server replies. The icon and isBind change only in
					// UnbindSinaWeiboCallBackListener.
					ApplicationHelper.getApplicationHelper().getCustomer().setAccessToken(null);
					ApplicationHelper.getApplicationHelper().getCustomer().setUid(null);
				}
			}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
				// Declining leaves the binding and the icon untouched.
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).show();
		}else{
			// Builds an OAuth2 authorize URL that asks for a token response. BindSinaWeiboActivity
			// receives the URL with the customer ID, and its outcome comes back through
			// onActivityResult under request code 1.
			WeiboParameters parameters = new WeiboParameters();
			parameters.add("client_id", "YOUR_SINA_APP_KEY");  
			parameters.add("response_type", "token");
			parameters.add("redirect_uri", "http://s.tvportal.example/sdgjpd/jsp/weixin/liveVideo.jsp");
			parameters.add("display", "mobile");
			String url = Weibo.URL_OAUTH2_ACCESS_AUTHORIZE + "?"
					+ Utility.encodeUrl(parameters);
			
			Intent bindIntent = new Intent(this,BindSinaWeiboActivity.class);
			bindIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			bindIntent.putExtra("customerId", ApplicationHelper.getApplicationHelper().getCustomer().getCustomerID());
			bindIntent.putExtra("url", url);
			startActivityForResult(bindIntent, 1);
		}
	}
	
	/**
	 * The parameter shadows the field. This method only swaps the icon, so callers set the isBind
	 * field themselves.
	 */
	private void changeBindImg(boolean isBind) {
		if(isBind){
			bindImage.setImageResource(R.drawable.weibo_on);
		}else{
			bindImage.setImageResource(R.drawable.weibo_off);
		}
	}
 
	/**
	 * 退出我的微视，返回上一页
	 */
	private void mywsBack() {
		finish();
	}
	
	private class MywsCallBackListener implements DoHttpRequest.CallbackListener{

		@Override
		public void callBack(String result) {
			customerList = new ArrayList<Customer>();
			XMLHeaderBean xmlHeaderBean = new XMLHeaderBean();
			// TNTResolveXML fills xmlHeaderBean with the reply header and returns the parsed
			// Customer rows. The list created above is replaced by this result.
			customerList =  (List<Customer>) ParseXMLTools.TNTResolveXML(xmlHeaderBean, Customer.class, result);
			// resultSet is static state left by the parse just above, so it is read right after
			// that call. The timeout toast does not stop the steps below.
			if(ParseXMLTools.resultSet.equals("no_code")){
				Toast.makeText(MywsActivity.this, "服务器连接超时，请稍后再试",Toast.LENGTH_SHORT).show();
			}
			
			if(customerList != null && customerList.size() > 0){
				String code =  xmlHeaderBean.getCode();
				// The fields are filled only when the header code is 100. An empty list or any
				// other code leaves the page as laid out.
				if(code != null && Integer.parseInt(code) == 100){
					customer = customerList.get(0);
					// The parsed customer takes the session's customer ID, so it matches the ID
					// used for requests.
					customer.setCustomerID(ApplicationHelper.getApplicationHelper().getCustomer().getCustomerID());
					mywsYhncText.setText(customer.getCustomerName());
					mywsZcsjText.setText(customer.getRegisterDate());
					mywsJfdjText.setText(customer.getLevel());
					mywsDqjfText.setText(customer.getScore());
					
					// The count arrives as text. For example, "2" marks the account as bound,
					// while "0" leaves isBind and the icon unchanged.
					if(Integer.valueOf(customer.getSinaWeiboNum()) > 0){
						isBind = true;
						changeBindImg(isBind);
					}
					// The grade image path from the reply is appended to a fixed host prefix.
					lazyImageHelper.loadImage(dqjfImage, "http://s.tvportal.example/" + customer.getGradeImg(), true);
				}
			}
		}
	}
	class UnbindSinaWeiboCallBackListener implements DoHttpRequest.CallbackListener{
		@Override
		public void callBack(String result) {
			// A literal "fail" result, any exception while parsing, or a code other than 100 all
			// end in the failure toast at the bottom.
			if(!result.equals("fail")){
				try{
					String code = ParseXMLTools.getResultCode(result).get("code");
					// getResultCode parses the reply a second time. platformRecordId is stored
					// whenever it is present, even when the code is not 100.
					String platformRecordId = ParseXMLTools.getResultCode(result).get("platformRecordId");
					if(platformRecordId != null){
						ApplicationHelper.getApplicationHelper().setPlatformRecordId(platformRecordId);
					}
					if(code != null && Integer.parseInt(code) == 100){
						Toast.makeText(MywsActivity.this,
								"解除绑定成功", Toast.LENGTH_SHORT).show();
						isBind = false;
						changeBindImg(isBind);
						// Returning here skips the failure toast.
						return;
					}
				}catch (Exception e) {
				}
			}
			Toast.makeText(MywsActivity.this, "解除绑定失败，请重试", Toast.LENGTH_SHORT).show();
		}
	}
}
