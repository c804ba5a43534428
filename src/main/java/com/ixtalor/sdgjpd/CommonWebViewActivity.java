/*
 * Shows one WebView screen whose title, page and behaviour depend on the "fromPage" string extra
 * from the launching activity. onCreate turns that string into a case number with checkFromPage
 * and loads either a remote page, with ApplicationHelper identifiers in its query, or a bundled
 * asset. It then installs a matching WebViewClient and WebChromeClient pair. Every WebViewClient
 * here shares the progressDialog field, replacing it on page start and dismissing it on page
 * finish. Some clients watch for marker URLs to save customer state or preferences and close this
 * screen, and the announcement case fetches its detail over HTTP and injects it through JavaScript
 * once the asset page has loaded.
 */
package com.ixtalor.sdgjpd;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtalor.sdgjpd.pojo.AnnouncementBean;
import com.ixtalor.sdgjpd.utils.ApplicationHelper;
import com.ixtalor.sdgjpd.utils.CommonDoBack;
import com.ixtalor.sdgjpd.utils.DoHttpRequest;
import com.ixtalor.sdgjpd.utils.ParseXMLTools;
import com.ixtalor.sdgjpd.utils.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class CommonWebViewActivity extends Activity {

	private TextView showTitle;
	private ImageView commonExitButton;
	private WebView commonWebview;
	/**
	 * Log tag passed to every CommonDoBack.print call in this activity.
	 */
	private String Tag = "CommonWebViewActivity";
	/**
	 * Kept as a field because CommonWebViewClient reads it again after each page load to decide
	 * whether to fetch announcement detail.
	 */
	String fromPage;
	/**
	 * Shared by all WebViewClients: each page start overwrites it with a new dialog, and each page
	 * finish dismisses whichever one is current.
	 */
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_webview_page);

		// getExtras() must be non-null or this line throws. A missing "fromPage" key gives null,
		// which checkFromPage maps to -1, so the default branch runs and no page is loaded.
		fromPage = getIntent().getExtras().getString("fromPage");
		// Must run before the switch, because every case uses showTitle and commonWebview.
		initLayout();

		// The match is exact and case-sensitive, so "MoreFeedback" gives 3 and any other unknown
		// value gives 0; both 0 and -1 fall through to default.
		switch (checkFromPage(fromPage)) {
		case 1: // 注册页面
			showTitle.setText(getResources().getText(
					R.string.common_title_register));
			commonWebview.setFocusable(true);

			commonWebview.requestFocus();
			// The identifiers are appended as they are, with no URL encoding.
			String registerUrl = "http://s.videoportal.example/sdgjpd/jsp/login/registerImgCode.jsp?virtualID="
					+ ApplicationHelper.getApplicationHelper().getVirtualID()
					+ "&platformRecordId="
					+ ApplicationHelper.getApplicationHelper()
					.getPlatformRecordId();
			commonWebview.loadUrl(registerUrl);

			commonWebview.setWebViewClient(new RegisterWebViewClient());
			commonWebview.setWebChromeClient(new RegisterWebViewChromeClient());
			break;
		case 2: // 帮助中心
			showTitle.setText(getResources().getText(
					R.string.common_title_helpcenter));
			// Only a chrome client is set here, so links use the default WebViewClient behaviour
			// and no progress dialog appears.
			String helpcenterURL = "file:///android_asset/sdgjpd/help.html";
			commonWebview.loadUrl(helpcenterURL);
			commonWebview.setWebChromeClient(new CommonWebViewChromeClient());
			break;
		case 3: // 意见反馈
			// This title button is made visible only in the feedback case.
			ImageView feendBackButton = (ImageView) findViewById(R.id.common_webview_title_click);
			feendBackButton.setVisibility(View.VISIBLE);
			showTitle.setText(getResources().getText(
					R.string.common_title_feedback));
			String feedBackUrl = "file:///android_asset/sdgjpd/feedback.html";
			commonWebview.loadUrl(feedBackUrl);
			commonWebview.setWebViewClient(new FeedBackWebViewClient());
			commonWebview.setWebChromeClient(new FeedBackWebViewChromeClient());
			// Exposes an object named "FeedBack" to the page's scripts, so the page can call
			// FeedBack.finishBack() to close this activity.
			commonWebview.addJavascriptInterface(new Object() {
				@SuppressWarnings("unused")
				public void finishBack() {
					CommonWebViewActivity.this.finish();
				}
			}, "FeedBack");
			// The button does not navigate itself; it calls the page's more_backBk function and
			// leaves the decision to the script, which can end by calling finishBack.
			feendBackButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					commonWebview.loadUrl("javascript:more_backBk()");
				}
			});
			break;
		case 4: // 重置密码
			showTitle.setText(getResources().getText(
					R.string.common_title_resetpass));
			// With no customer ID the URL is loaded bare; otherwise CustomerID, virtualID and
			// platformRecordId are appended as a query string. getCustomer() is expected to be
			// non-null here.
			String resetPassUrl = "http://s.videoportal.example/sdgjpd/jsp/login/resetPass.jsp";
			if (ApplicationHelper.getApplicationHelper().getCustomer()
					.getCustomerID() != null) {
				resetPassUrl += "?CustomerID="
						+ ApplicationHelper.getApplicationHelper()
								.getCustomer().getCustomerID() + "&virtualID="
						+ ApplicationHelper.getApplicationHelper()
								.getVirtualID() + "&platformRecordId="
						+ ApplicationHelper.getApplicationHelper()
								.getPlatformRecordId();
			}
			commonWebview.loadUrl(resetPassUrl);
			commonWebview.setWebViewClient(new ResetPassWebViewClient());
			commonWebview.setWebChromeClient(new CommonWebViewChromeClient());
			break;
		case 5: // 找回密码
			showTitle.setText(getResources().getText(
					R.string.common_title_getpass));
			String getPassUrl = "http://s.videoportal.example/sdgjpd/jsp/login/getPass.jsp?virtualID="
					+ ApplicationHelper.getApplicationHelper().getVirtualID()
					+ "&platformRecordId="
					+ ApplicationHelper.getApplicationHelper()
							.getPlatformRecordId();
			commonWebview.loadUrl(getPassUrl);
			commonWebview.setWebViewClient(new GetPassWebViewClient());
			commonWebview.setWebChromeClient(new GetPassWebViewChromeClient());
			break;
		case 6: // 公告
			showTitle.setText(getResources().getText(
					R.string.common_title_announ));
			String announUrl = "file:///android_asset/sdgjpd/annDetail.html";
			commonWebview.loadUrl(announUrl);
			commonWebview.setWebViewClient(new CommonWebViewClient());
			commonWebview.setWebChromeClient(new CommonWebViewChromeClient());
			break;
		case 7: // 跳转外链
			showTitle.setText(getResources().getText(
					R.string.common_title_outlink));
			// Loads the "url" extra exactly as the caller supplied it.
			String outUrl = getIntent().getExtras().getString("url");
			commonWebview.loadUrl(outUrl);
			commonWebview.setWebViewClient(new CommonWebViewClient());
			commonWebview.setWebChromeClient(new CommonWebViewChromeClient());
			break;
		case 8: // 关于页面
			showTitle.setText(getResources()
					.getText(R.string.more_pdjs_textlable));
			String aboutURL = "file:///android_asset/sdgjpd/about.html";
			commonWebview.loadUrl(aboutURL);
			commonWebview.setWebViewClient(new CommonWebViewClient());
			commonWebview.setWebChromeClient(new CommonWebViewChromeClient());
			break;
		default:
			break;
		}

	}

	/**
	 * Looks up the views and configures the shared WebView settings, which all eight cases rely
	 * on.
	 */
	private void initLayout() {
		showTitle = (TextView) findViewById(R.id.common_webview_title_text);
		commonWebview = (WebView) findViewById(R.id.common_webview);
		commonExitButton = (ImageView) findViewById(R.id.common_webview_title_back);

		// 开启数据库存储功能
		commonWebview.getSettings().setDatabaseEnabled(true);
		// 设置数据库缓存路径
		commonWebview.getSettings().setDatabasePath(
				this.getApplicationContext().getDir("database", Context.MODE_PRIVATE)
						.getPath());

		commonWebview.getSettings().setDomStorageEnabled(true);
		commonWebview.getSettings().setDefaultTextEncodingName("UTF-8");
		// LOAD_NO_CACHE makes every load go to the network rather than a cached copy.
		commonWebview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		commonWebview.getSettings().setSupportZoom(true);

		// 指定网页使用javascript
		commonWebview.getSettings().setJavaScriptEnabled(true);

		commonExitButton
				.setOnClickListener(new CommonWebViewExitOnclickListener());
	}

	/**
	 * 检测从哪个activity过来加载WebView当中
	 */
	private int checkFromPage(String fromPage) {
		if (fromPage == null) {
			return -1;
		} else if ("RegisterPage".equals(fromPage)) {
			// 1 注册页
			return 1;
		} else if ("MoreHelpcenter".equals(fromPage)) {
			// 2 帮助中心
			return 2;
		} else if ("MoreFeedback".equals(fromPage)) {
			// 3 反馈中心
			return 3;
		} else if ("ResetPass".equals(fromPage)) {
			// 4 重置密码
			return 4;
		} else if ("GetpassPage".equals(fromPage)) {
			// 5 找回密码
			return 5;
		} else if ("Announcement".equals(fromPage)) {
			// 6 公告
			return 6;
		} else if ("OutJumpUrl".equals(fromPage)) {
			// 7 跳转外链
			return 7;
		} else if ("About".equals(fromPage)) {
			// 8 关于页面
			return 8;
		} else {
			return 0;
		}
	}

	//退出事件
	class CommonWebViewExitOnclickListener implements OnClickListener {
		@Override
		public void onClick(View view) {
			// 判断当前是否为 userFuwu.jsp 页面
			String currentUrl = commonWebview.getUrl();
			if (currentUrl != null && currentUrl.indexOf("userFuwu.jsp") > 0) {
				commonWebview.goBack();
			} else {
				CommonWebViewActivity.this.finish();
			}
		}
	}

	// 覆盖返回键，在 userFuwu.jsp 页面时网页后退
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// 判断当前是否为 userFuwu.jsp 页面
			String currentUrl = commonWebview.getUrl();
			if (currentUrl != null && currentUrl.indexOf("userFuwu.jsp") > 0) {
				commonWebview.goBack();
			} else {
				return super.onKeyDown(keyCode, event);
			}
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * Shows page alerts as toasts. confirm() releases the script waiting on alert(), and returning
	 * true stops the WebView from showing its own dialog.
	 */
	class CommonWebViewChromeClient extends WebChromeClient {
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			Toast.makeText(CommonWebViewActivity.this, message,
					Toast.LENGTH_SHORT).show();
			result.confirm();
			return true;
		}
	}

	class CommonWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// The dialog is created indeterminate and not cancelable, and the next line makes it
			// cancelable so the user can dismiss it with back.
			progressDialog = ProgressDialog.show(CommonWebViewActivity.this,
					"加载", "页面加载中，请稍后", true, false);
			progressDialog.setCancelable(true);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loads every link in this same WebView instead of handing it to another app;
			// returning true marks the navigation as handled.
			view.loadUrl(url);// 重新加载页面
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Runs on every finished page in the announcement case, including pages reached by
			// links, so each such load sends the detail request again.
			if (checkFromPage(fromPage) == 6) {
				startDoAnnounWork();
			}
			try {
				// Wrapped in try so a failed dismiss, for example with the field still null, is
				// only logged.
				progressDialog.dismiss();
			} catch (Exception e) {
				CommonDoBack.print(3, Tag, "加载控件 null");
			}
			super.onPageFinished(view, url);
		}
	}

	/*****************************************************************************************
	 ***************************** ResetPassWebViewClient *******************************
	 *******************************************************************************************/

	class ResetPassWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			progressDialog = ProgressDialog.show(CommonWebViewActivity.this,
					"加载", "页面加载中，请稍后", true, false);
			progressDialog.setCancelable(true);
			// A URL starting with the marker means the reset succeeded. The new password is the
			// text after the first "password="; for example "…feedbackok.html?password=abc" gives
			// "abc". The URL must contain "password=" for index 1 to exist.
			if (url.startsWith("file:///android_asset/sdgjpd/feedbackok")) {
				String newPass = url.split("password\\=")[1];
				SharedPreferences sharedPreferences = getSharedPreferences(
						"CustomerLoginInfo", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				// Stored under "password" in the "CustomerLoginInfo" preferences; commit() writes
				// it synchronously before the activity finishes.
				editor.putString("password", newPass);
				editor.commit();
				CommonWebViewActivity.this.finish();
			}
			super.onPageStarted(view, url, favicon);

		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);// 重新加载页面
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
				CommonDoBack.print(3, Tag, "加载控件 null");
			}
		}
	}

	/******************************************************************************************
	 ******************************** 注册页面的 **************************************
	 ******************************************************************************************/

	private class RegisterWebViewClient extends WebViewClient {
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			progressDialog = ProgressDialog.show(CommonWebViewActivity.this,
					"加载", "页面加载中，请稍后", true, false);
			progressDialog.setCancelable(true);
			CommonDoBack.print(2, Tag, url);

			// Reaching register.jsp with a customerID parameter is the sign that registration
			// succeeded.
			if (url.startsWith("http://s.videoportal.example/sdgjpd/jsp/login/register.jsp?customerID=")) {
				String customerID = "";
				// The lazy group stops at the next '&', so "…?customerID=123&x=1" yields "123". An
				// ID with no '&' after it does not match, and "" is stored instead. If there are
				// several matches, the loop keeps the last one.
				Pattern p = Pattern.compile("customerID\\=(.+?)\\&");
				Matcher m = p.matcher(url);
				while (m.find()) {
					customerID = m.group(1);
				}
				ApplicationHelper.getApplicationHelper().getCustomer()
						.setCustomerID(customerID);// 注册之后重新赋值用户id号
				// Marks the session as entered, so the app treats the new customer as logged in.
				ApplicationHelper.getApplicationHelper().setSession_enter(true);
				Toast toast = Toast.makeText(CommonWebViewActivity.this, "注册成功",
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
				toast.show();
				CommonWebViewActivity.this.finish();
				// LoginInstance is a static reference to the login screen; it is closed as well so
				// the user does not return to it after registering.
				if (LoginActivity.LoginInstance != null) {
					LoginActivity.LoginInstance.finish();// 销毁登录页
				}
				return;
			}
		}

		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);// 重新加载页面
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
				CommonDoBack.print(3, Tag, "加载控件 null");
			}
		}
	}

	class RegisterWebViewChromeClient extends WebChromeClient {
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			Toast toast = Toast.makeText(CommonWebViewActivity.this, message,
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			toast.show();
			result.confirm();
			return true;
		}
	}

	/**
	 * ***********************************************************************************************
	 ****************************** 意见反馈 ************************************
	 ********************************************************************************************
	 */

	private class FeedBackWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			progressDialog = ProgressDialog.show(CommonWebViewActivity.this,
					"加载", "页面加载中，请稍后", true, false);
			progressDialog.setCancelable(true);
			CommonDoBack.print(2, Tag, url);

			// Reaching the feedbackok asset marks the feedback as sent, and the screen closes.
			if (url.startsWith("file:///android_asset/sdgjpd/feedbackok")) {
				CommonWebViewActivity.this.finish();
			}
		}

		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);// 重新加载页面
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
				CommonDoBack.print(3, Tag, "加载控件 null");
			}
			// The page's get_userInfo function exists only once feedback.html has loaded, so the
			// customer ID, virtualID and platformRecordId are passed here as three double-quoted
			// string arguments.
			if (url.equals("file:///android_asset/sdgjpd/feedback.html")) {
				commonWebview.loadUrl("javascript: get_userInfo(\""
						+ ApplicationHelper.getApplicationHelper().getCustomer()
								.getCustomerID()
						+ "\",\""
						+ ApplicationHelper.getApplicationHelper()
								.getVirtualID()
						+ "\",\""
						+ ApplicationHelper.getApplicationHelper()
								.getPlatformRecordId() + "\")");
			}
			super.onPageFinished(view, url);
		}

	}

	// 在js中调用window.alert所需要的函数
	class FeedBackWebViewChromeClient extends WebChromeClient {
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			Toast toast = Toast.makeText(CommonWebViewActivity.this, message,
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			toast.show();
			result.confirm();
			return true;
		}
	}

	/**
	 * ***********************************************************************************************
	 ***********************************************
	 ********************* 获取密码 *******************************************
	 */

	private class GetPassWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			progressDialog = ProgressDialog.show(CommonWebViewActivity.this,
					"加载", "页面加载中，请稍后", true, false);
			progressDialog.setCancelable(true);
			CommonDoBack.print(2, Tag, url);

			// Any URL containing "finish=true" ends the retrieval flow and closes both this screen
			// and the login screen if it is open.
			if (url.contains("finish=true")) {
				CommonWebViewActivity.this.finish();
				if (LoginActivity.LoginInstance != null) {
					LoginActivity.LoginInstance.finish();// 销毁登录页
				}
			}
		}

		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);// 重新加载页面
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
				CommonDoBack.print(3, Tag, "加载控件 null");
			}

		}
	}

	class GetPassWebViewChromeClient extends WebChromeClient {
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			Toast toast = Toast.makeText(CommonWebViewActivity.this, message,
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			toast.show();
			result.confirm();
			return true;
		}
	}

	/**
	 * *********************************************************************************************
	 ****************** 加载公告的相关操作 *********************************
	 */
	/**
	 * 启动加载公告详细信息的相关操作
	 */
	private void startDoAnnounWork() {
		// The key is spelled "annouonID" and must match the extra the launcher puts in the intent.
		String announID = this.getIntent().getExtras().getString("annouonID");
		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		postData.add(new BasicNameValuePair("cls", "Announcement_view"));
		postData.add(new BasicNameValuePair("announcementId", announID));
		// Posts cls=Announcement_view and the announcement ID. The request runs on the thread
		// pool, and DoHttpRequest hands the response text to AnnounDetailCallBackListener.
		DoHttpRequest announDetailRequest = new DoHttpRequest(
				DoHttpRequest.POST,
				"http://mbp.videoportal.example/ajax/DealRequest.do", postData,
				new AnnounDetailCallBackListener());
		ThreadPoolUtils.execute(announDetailRequest);
	}

	/**
	 * 加载公告的请求
	 */

	class AnnounDetailCallBackListener implements
			DoHttpRequest.CallbackListener {

		@SuppressWarnings("unchecked")
		@Override
		public void callBack(String result) {
			if (result != "fail") {
				try {
					// The response is parsed twice, once for "code" and once for
					// "platformRecordId". Either key missing makes toString() throw, and the catch
					// block below handles it.
					String resultCode = ParseXMLTools.getResultCode(result).get(
							"code").toString();
					String platformRecordId = ParseXMLTools
							.getResultCode(result).get("platformRecordId")
							.toString();
					// The platform record ID is saved before the code is checked, so even a
					// non-100 reply updates it.
					ApplicationHelper.getApplicationHelper()
							.setPlatformRecordId(platformRecordId);
					if (resultCode != null) {
						// Any occurrence of "empty" in the raw response skips rendering entirely.
						if (result.contains("empty")) {
						} else {
							// Only code 100 is rendered, and only the first announcement in the
							// list.
							if (Integer.parseInt(resultCode) == 100) {
								List<AnnouncementBean> announsList = ParseXMLTools
										.getAnnounLists(result);
								if (announsList
										.size() > 0) {
									AnnouncementBean newAnnounBean = announsList
											.get(0);
									newAnnounBean.setContent(newAnnounBean
											.getContent().trim());
									// Entities are decoded in the order &lt;, &quot;, &amp;, &gt;.
									// So "&amp;lt;" ends as "&lt;", but "&amp;gt;" ends as ">",
									// because &gt; is decoded after &amp; has produced it.
									newAnnounBean
											.setContent(newAnnounBean
													.getContent().replaceAll(
															"&lt;", "<"));
									newAnnounBean
											.setContent(newAnnounBean
													.getContent().replaceAll(
															"&quot;", "\""));
									newAnnounBean
											.setContent(newAnnounBean
													.getContent().replaceAll(
															"&amp;", "&"));
									newAnnounBean
											.setContent(newAnnounBean
													.getContent().replaceAll(
															"&gt;", ">"));
									// Carriage returns and line feeds are removed, joining the
									// content onto a single line.
									newAnnounBean.setContent(newAnnounBean
											.getContent().replaceAll("\r", ""));
									newAnnounBean.setContent(newAnnounBean
											.getContent().replaceAll("\n", ""));
									newAnnounBean
											.setContent(newAnnounBean
													.getContent().replaceAll(
															"&nbsp;", " "));

									// This runs after the &quot; decode, so those quotes also end
									// up as single quotes.
									newAnnounBean
											.setContent(newAnnounBean
													.getContent().replaceAll(
															"\"", "'"));

									newAnnounBean
											.setContent(newAnnounBean
													.getContent().replaceAll(

													"/uploadFile/attached",
															"http://s.videoportal.example/uploadFile/attached"));
									// Each value goes into the script as a quoted string; title and
									// time are shown as text, the content as its markup.
									commonWebview
											.loadUrl("javascript:$(\"#title\").text("
													+ JSONObject.quote(newAnnounBean.getTitle())
													+ ")");
									// The "发布时间：" label is joined to the begin time before
									// quoting, so both are inserted together as one string.
									commonWebview
											.loadUrl("javascript:$(\"#time\").text("
													+ JSONObject.quote("发布时间：" + newAnnounBean
															.getBeginTime())
													+ ")");
									commonWebview
											.loadUrl("javascript:$(\"#ann_content_id\").html("
													+ JSONObject.quote(newAnnounBean
															.getContent())
													+ ")");
								}
							}
						}
					}
				} catch (Exception e) {
					// Any parse, lookup or number format failure is logged with the announcement
					// error text and the exception message; nothing is shown in the page.
					CommonDoBack.print(3, Tag, getText(R.string.abnoramal_ann)
							+ e.getMessage());
				}

			}
		}

	}

}
