/*
 * Shows a feedback form where the user picks one of four feedback types, writes text of up to 100
 * characters and gives a phone number, an email address or both. On start it asks the server for
 * the customer's stored phone and email and fills them in. On submit, onClick checks the inputs in
 * a fixed order and then calls sendFeedBack, which posts the form on a pool thread.
 * SendBackListener reads the reply's result code and passes a message to mHandler, which shows the
 * outcome and closes the screen on success.
 */
package com.ixtalor.sdgjpd;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtalor.sdgjpd.pojo.EmptyContentsBean;
import com.ixtalor.sdgjpd.pojo.PhoneBean;
import com.ixtalor.sdgjpd.pojo.XMLHeaderBean;
import com.ixtalor.sdgjpd.utils.ApplicationHelper;
import com.ixtalor.sdgjpd.utils.DoHttpRequest;
import com.ixtalor.sdgjpd.utils.ParseXMLTools;
import com.ixtalor.sdgjpd.utils.ThreadPoolUtils;
import com.ixtalor.sdgjpd.utils.Verification;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * One listener handles every click on the screen by switching on the view id, so each clickable
 * view set up in init must also have a case here.
 */
public class FeedBackActivity extends Activity implements View.OnClickListener{
	
	private ImageView feed_back_title_back,feed_back_title_click,feedbacktypeimage1,feedbacktypeimage2,
	feedbacktypeimage3,feedbacktypeimage4;
	private TextView ffeedbacktypetext1,ffeedbacktypetext2,ffeedbacktypetext3,ffeedbacktypetext4,feedback_num;
	private EditText feedback_con,feedback_phone_con,feedback_emal_con;
	/**
	 * Holds the parsed body of the submit reply; only the header code from the same parse is read.
	 */
	private List<EmptyContentsBean> ectList;
	/**
	 * feedType is 1 to 4 and picks the type string in sendFeedBack. maxNum caps the feedback text.
	 * textLength is the last accepted length, and submit is refused while it is 0.
	 */
	private int feedType=1,maxNum=100,textLength=0;
	/**
	 * Filled by CallBackListener; only its first entry is used, to prefill the contact fields.
	 */
	private List<PhoneBean> phoneList;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feed_back);
		init();
		// Runs after init because its callback writes into feedback_phone_con and
		// feedback_emal_con, which init looks up.
		getPhoneNum();
	}
	private void init(){
		feed_back_title_back=(ImageView)findViewById(R.id.feed_back_title_back);
		feed_back_title_click=(ImageView)findViewById(R.id.feed_back_title_click);
		feedbacktypeimage1=(ImageView)findViewById(R.id.feedbacktypeimage1);
		ffeedbacktypetext1=(TextView)findViewById(R.id.ffeedbacktypetext1);
		feedbacktypeimage2=(ImageView)findViewById(R.id.feedbacktypeimage2);
		ffeedbacktypetext2=(TextView)findViewById(R.id.ffeedbacktypetext2);
		feedbacktypeimage3=(ImageView)findViewById(R.id.feedbacktypeimage3);
		ffeedbacktypetext3=(TextView)findViewById(R.id.ffeedbacktypetext3);
		feedbacktypeimage4=(ImageView)findViewById(R.id.feedbacktypeimage4);
		ffeedbacktypetext4=(TextView)findViewById(R.id.ffeedbacktypetext4);
		feed_back_title_back.setOnClickListener(this);
		feed_back_title_click.setOnClickListener(this);
		feedbacktypeimage1.setOnClickListener(this);
		ffeedbacktypetext1.setOnClickListener(this);
		feedbacktypeimage2.setOnClickListener(this);
		ffeedbacktypetext2.setOnClickListener(this);
		feedbacktypeimage3.setOnClickListener(this);
		ffeedbacktypetext3.setOnClickListener(this);
		feedbacktypeimage4.setOnClickListener(this);
		ffeedbacktypetext4.setOnClickListener(this);
		feedback_num=(TextView)findViewById(R.id.feedback_num);
		feedback_con=(EditText)findViewById(R.id.feedback_con);
		feedback_con.addTextChangedListener(new TextWatcher() {
	        // temp is set in onTextChanged, which the platform calls before afterTextChanged, so
	        // the length check sees the edited text.
	        private CharSequence temp;//当前输入的文本   
	        private int selectionStart ;   
	        private int selectionEnd ;  
			@Override
			public void afterTextChanged(Editable s) {
				selectionStart = feedback_con.getSelectionStart();   
		        selectionEnd = feedback_con.getSelectionEnd(); 	
		        // Example with maxNum 100: typing a 101st character gives length 101, so the
		        // character before the cursor is deleted. setText then fires the watcher again
		        // with 100 characters, and that pass takes the else branch and shows 100/100.
		        if (temp.length() > maxNum) {   
		            // 超出字数上限时删除刚输入的字符
		            s.delete(selectionStart-1, selectionEnd);   
		            int tempSelection = selectionStart-1;  
		            feedback_con.setText(s);   
		            // setText moves the cursor, so it is put back one place left of where the
		            // typed character was.
		            feedback_con.setSelection(tempSelection);  
		        }else{
		        	textLength=temp.length();
		        	// Only lengths within the limit reach textLength, so the submit check never
		        	// sees an over-long value.
		        	feedback_num.setText(String.valueOf(temp.length())+"/100");
		        }
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				 // Only records the new text; the limit is enforced after the change has been
				 // applied.
				 temp = s;
			}
	    });
		feedback_phone_con=(EditText)findViewById(R.id.feedback_phone_con);
		feedback_emal_con=(EditText)findViewById(R.id.feedback_emal_con);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.feed_back_title_back:
			finish();
			break;
		case R.id.feed_back_title_click:
			// Checks run in this order: text present, at least one contact, email format if an
			// email is given, then phone format if a phone is given. Example: an empty email and a
			// phone of "abc" skip the email check, fail the phone check and show prompt 4 without
			// sending.
			if(textLength==0){
				Toast.makeText(this, R.string.feedbackprompt1, 3000).show();
			}else{
				if(feedback_phone_con.length()==0&&feedback_emal_con.length()==0){
					Toast.makeText(this, R.string.feedbackprompt2, 3000).show();
				}else{
					if(feedback_emal_con.length()>0){
						Verification verf=new Verification();
						if(!verf.Verification_emal(feedback_emal_con.getText().toString())){
							Toast.makeText(this, R.string.feedbackprompt3, 3000).show();
						}else{
							if(feedback_phone_con.length()>0){
								Verification verf1=new Verification();
								if(!verf1.Verification_phone(feedback_phone_con.getText().toString())){
									Toast.makeText(this, R.string.feedbackprompt4, 3000).show();
								}else{
									sendFeedBack();
								}
							}else{
								sendFeedBack();
							}
						}
					}else{
						if(feedback_phone_con.length()>0){
							Verification verf1=new Verification();
							if(!verf1.Verification_phone(feedback_phone_con.getText().toString())){
								Toast.makeText(this, R.string.feedbackprompt4, 3000).show();
							}else{
								sendFeedBack();
							}
						}else{
							sendFeedBack();
						}
					}
				}
			}
			break;
		// The icon and the label of each type do the same thing. The chosen icon gets radiobtn2
		// and the other three get radiobtn1, so exactly one looks selected.
		case R.id.feedbacktypeimage1:
			feedType=1;
			feedbacktypeimage2.setImageResource(R.drawable.radiobtn1);
			feedbacktypeimage3.setImageResource(R.drawable.radiobtn1);
			feedbacktypeimage4.setImageResource(R.drawable.radiobtn1);
			feedbacktypeimage1.setImageResource(R.drawable.radiobtn2);
			break;
		case R.id.ffeedbacktypetext1:
			feedType=1;
			feedbacktypeimage2.setImageResource(R.drawable.radiobtn1);
			feedbacktypeimage3.setImageResource(R.drawable.radiobtn1);
			feedbacktypeimage4.setImageResource(R.drawable.radiobtn1);
			feedbacktypeimage1.setImageResource(R.drawable.radiobtn2);
			break;
		case R.id.feedbacktypeimage2:
			feedType=2;
			feedbacktypeimage1.setImageResource(R.drawable.radiobtn1);
			feedbacktypeimage3.setImageResource(R.drawable.radiobtn1);
			feedbacktypeimage4.setImageResource(R.drawable.radiobtn1);
			feedbacktypeimage2.setImageResource(R.drawable.radiobtn2);
			break;
		case R.id.ffeedbacktypetext2:
			feedType=2;
			feedbacktypeimage1.setImageResource(R.drawable.radiobtn1);
			feedbacktypeimage3.setImageResource(R.drawable.radiobtn1);
			feedbacktypeimage4.setImageResource(R.drawable.radiobtn1);
			feedbacktypeimage2.setImageResource(R.drawable.radiobtn2);
			break;
		case R.id.feedbacktypeimage3:
			feedType=3;
			feedbacktypeimage1.setImageResource(R.drawable.radiobtn1);
			feedbacktypeimage2.setImageResource(R.drawable.radiobtn1);
			feedbacktypeimage4.setImageResource(R.drawable.radiobtn1);
			feedbacktypeimage3.setImageResource(R.drawable.radiobtn2);
			break;
		case R.id.ffeedbacktypetext3:
			feedType=3;
			feedbacktypeimage1.setImageResource(R.drawable.radiobtn1);
			feedbacktypeimage2.setImageResource(R.drawable.radiobtn1);
			feedbacktypeimage4.setImageResource(R.drawable.radiobtn1);
			feedbacktypeimage3.setImageResource(R.drawable.radiobtn2);
			break;
		case R.id.feedbacktypeimage4:
			feedType=4;
			feedbacktypeimage1.setImageResource(R.drawable.radiobtn1);
			feedbacktypeimage2.setImageResource(R.drawable.radiobtn1);
			feedbacktypeimage3.setImageResource(R.drawable.radiobtn1);
			feedbacktypeimage4.setImageResource(R.drawable.radiobtn2);
			break;
		case R.id.ffeedbacktypetext4:
			feedType=4;
			feedbacktypeimage1.setImageResource(R.drawable.radiobtn1);
			feedbacktypeimage2.setImageResource(R.drawable.radiobtn1);
			feedbacktypeimage3.setImageResource(R.drawable.radiobtn1);
			feedbacktypeimage4.setImageResource(R.drawable.radiobtn2);
			break;
		default:
			break;
		}
	}
	
	/**
	 * A Handler built without a Looper is bound to the thread that creates the activity, so the
	 * toasts and finish run there. what 1 means the submit was accepted and closes the screen, and
	 * what 0 means it was rejected.
	 */
	private Handler mHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {			
			switch(msg.what){
			case 0:
				Toast.makeText(FeedBackActivity.this, "提交失败，请过会再试", 3000).show();
				break;
			case 1:
				Toast.makeText(FeedBackActivity.this, "您的反馈已经成功提交", 3000).show();
				finish();
				break;
			}
		};
	};
	
	/**
	 * Parses the submit reply into xmlHeaderBean. A header code of 100 sends message 1 and any
	 * other number sends 0. With no code, no message is sent. A code that is not a number makes
	 * parseInt throw, the exception is only printed, and no message is sent.
	 */
	class SendBackListener implements DoHttpRequest.CallbackListener{
		@Override
		public void callBack(String result) {
			ectList=new ArrayList<EmptyContentsBean>();
			XMLHeaderBean xmlHeaderBean=new XMLHeaderBean();
			ectList = (List<EmptyContentsBean>) ParseXMLTools.TNTResolveXML(xmlHeaderBean,EmptyContentsBean.class,result);
			// resultSet is a static field of ParseXMLTools set by the parse. The "no_code" toast
			// does not stop the code check below.
			if(ParseXMLTools.resultSet.equals("no_code")){
				Toast.makeText(FeedBackActivity.this, "服务器连接超时，请稍后再试", Toast.LENGTH_SHORT).show();
			}
			try {
				String resultCode=xmlHeaderBean.getCode();
				if(resultCode!=null){
					if(Integer.parseInt(resultCode)==100){
						Message message=new Message();
						message.what=1;
						mHandler.sendMessage(message);
					}else{
						Message message=new Message();
						message.what=0;
						mHandler.sendMessage(message);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			
		}
	}
	
	/**
	 * Builds the form fields for the submit request. feedType can only be 1 to 4 here, since it
	 * starts at 1 and onClick sets only those values. Phone and email are sent even when empty,
	 * because onClick only requires one of them.
	 */
	public void sendFeedBack(){
		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		postData.add(new BasicNameValuePair("cls","Feedback_add"));
		if(feedType==1){
			postData.add(new BasicNameValuePair("type","Newbie"));
		}else if(feedType==2){
			postData.add(new BasicNameValuePair("type","Feedback"));
		}else if(feedType==3){
			postData.add(new BasicNameValuePair("type","Content"));
		}else if(feedType==4){
			postData.add(new BasicNameValuePair("type","Other"));
		}
		postData.add(new BasicNameValuePair("content",feedback_con.getText().toString()));
		postData.add(new BasicNameValuePair("phone",feedback_phone_con.getText().toString()));
		postData.add(new BasicNameValuePair("email",feedback_emal_con.getText().toString()));
		postData.add(new BasicNameValuePair("is_plus_pv","false"));
		postData.add(new BasicNameValuePair("customerID", ApplicationHelper.getApplicationHelper().getCustomer().getCustomerID()));
		// Joins build facts into one string, each as "name-value", separated by "|".
		postData.add(new BasicNameValuePair("deviceDesc",
											"Product-" + Build.PRODUCT 
											+ "|VERSION_CODES.BASE-"+ Build.VERSION_CODES.BASE
											+ "|system-"+ Build.DISPLAY 
											+ "|MODEL-"+ Build.MODEL 
											+ "|BRAND-"+ Build.BRAND
											+ "|CPU_ABI-" + Build.CPU_ABI
											+ "|SDK-" + Build.VERSION.SDK
											+ "|VERSION.RELEASE-"+ Build.VERSION.RELEASE
											));
		// The request runs on a pool thread through ThreadPoolUtils, and its reply reaches
		// SendBackListener.callBack.
		DoHttpRequest Request=new DoHttpRequest(1,"http://api.example/ajax/DealRequest.do", postData, new SendBackListener());
		ThreadPoolUtils.execute(Request);
	}
	
	/**
	 * Asks the server for the phone and email stored for the current customer, so the user does
	 * not have to type them again.
	 */
	public void getPhoneNum(){
		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		postData.add(new BasicNameValuePair("cls","Customer"));
		postData.add(new BasicNameValuePair("method","getPhoneAndEmail"));
		postData.add(new BasicNameValuePair("customerID", ApplicationHelper.getApplicationHelper().getCustomer().getCustomerID()));
		postData.add(new BasicNameValuePair("is_plus_pv","false"));
		// Same endpoint and request style as sendFeedBack, but its reply goes to CallBackListener.
		DoHttpRequest Request=new DoHttpRequest(1,"http://api.example/ajax/DealRequest.do", postData, new CallBackListener());
		ThreadPoolUtils.execute(Request);
	}
	
	/**
	 * Prefills the contact fields from the first parsed PhoneBean, but only when the list is not
	 * empty and the header code is 100. Any exception, including a non-numeric code, is printed
	 * and leaves the fields as they were.
	 */
	class CallBackListener implements DoHttpRequest.CallbackListener{
		@Override
		public void callBack(String result) {
			phoneList = new ArrayList<PhoneBean>();
			XMLHeaderBean xmlHeaderBean=new XMLHeaderBean();
			phoneList = (List<PhoneBean>) ParseXMLTools.TNTResolveXML(xmlHeaderBean,PhoneBean.class,result);
			if(ParseXMLTools.resultSet.equals("no_code")){
				Toast.makeText(FeedBackActivity.this, "服务器连接超时，请稍后再试", Toast.LENGTH_SHORT).show();
			}
			if(phoneList!=null&&phoneList.size()>0){
				 try {
					String resultCode=xmlHeaderBean.getCode();
					if(resultCode!=null){
						if(Integer.parseInt(resultCode)==100){
							PhoneBean mPhoneBean=phoneList.get(0);
							feedback_phone_con.setText(mPhoneBean.getPhone());
							// An email value ending in "null" is left out, so the email field
							// keeps its current text, while the phone is always copied.
							if(!mPhoneBean.getEmail().endsWith("null")){
								feedback_emal_con.setText(mPhoneBean.getEmail());
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
}
