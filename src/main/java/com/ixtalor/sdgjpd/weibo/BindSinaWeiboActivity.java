/*
 * Runs the Sina Weibo authorization page in a WebView and watches for navigation to the
 * redirect_uri taken from the start URL. When that address is reached, dealRedirect pulls
 * access_token and uid from it, stores them on the current customer and posts a bind request
 * through the shared thread pool. The callback shows the outcome and finishes the activity,
 * setting RESULT_OK with isBind only when the server's result code is 100.
 */
package com.ixtalor.sdgjpd.weibo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.ixtalor.sdgjpd.R;
import com.ixtalor.sdgjpd.pojo.Customer;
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

/**
 * 绑定新浪微博：WebView中打开授权页面，授权后跳转到redirect_uri并带回access_token和uid，
 * 保存到当前用户并通知服务器，返回 RESULT_OK 和 isBind=true
 */
public class BindSinaWeiboActivity extends Activity {

	private String Tag = "BindSinaWeiboActivity";
	private WebView bindWebView;
	private String customerId;		//用户ID
	private String redirectUri;		//授权后跳转的地址

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sina_bind_page);

		customerId = getIntent().getStringExtra("customerId");
		String url = getIntent().getStringExtra("url");
		// The redirect address is read from the authorization URL itself, so the caller must
		// include redirect_uri in it.
		redirectUri = Uri.parse(url).getQueryParameter("redirect_uri");

		bindWebView = (WebView) findViewById(R.id.sina_bind_webview);
		bindWebView.getSettings().setJavaScriptEnabled(true);
		bindWebView.setWebViewClient(new BindWebViewClient());
		bindWebView.loadUrl(url);
	}

	class BindWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.startsWith(redirectUri)) {
				dealRedirect(url);
			} else {
				view.loadUrl(url);
			}
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// 授权页直接重定向到回调地址时在这里取出授权信息
			if (url.startsWith(redirectUri)) {
				view.stopLoading();
				dealRedirect(url);
				return;
			}
			super.onPageStarted(view, url, favicon);
		}
	}

	// 从回调地址取出access_token和uid，保存并通知服务器；没有授权信息（如用户取消）则关闭
	private void dealRedirect(String url) {
		// E.g. a redirect ending in #access_token=abc&uid=42 gives abc and 42.
		String accessToken = getUrlParam(url, "access_token");
		String uid = getUrlParam(url, "uid");
		// A missing value, such as when authorization is refused, closes the activity without
		// setting a result.
		if (accessToken == null || uid == null) {
			finish();
			return;
		}
		Customer customer = ApplicationHelper.getApplicationHelper().getCustomer();
		// The token is stored on the customer before the server has confirmed the bind.
		customer.setAccessToken(accessToken);
		customer.setUid(uid);

		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		postData.add(new BasicNameValuePair("cls", "Weibo"));
		postData.add(new BasicNameValuePair("method", "bindAccount"));
		postData.add(new BasicNameValuePair("customerID", customerId));
		postData.add(new BasicNameValuePair("weiboType", "sina"));
		postData.add(new BasicNameValuePair("weiboKey", "sdgjpd"));
		postData.add(new BasicNameValuePair("accessToken", accessToken));
		postData.add(new BasicNameValuePair("uid", uid));
		DoHttpRequest bindSinaWeiboRequest = new DoHttpRequest(DoHttpRequest.POST, "http://mbp.tvportal.example/ajax/DealRequest.do",
				postData, new BindSinaWeiboCallBackListener());
		ThreadPoolUtils.execute(bindSinaWeiboRequest);
	}

	// 取出回调地址中（?或#之后）的参数
	private String getUrlParam(String url, String name) {
		// The match stops at the next & or #, and the value is returned as it appears in the URL,
		// without decoding.
		Matcher m = Pattern.compile("[?#&]" + name + "=([^&#]+)").matcher(url);
		if (m.find()) {
			return m.group(1);
		}
		return null;
	}

	class BindSinaWeiboCallBackListener implements DoHttpRequest.CallbackListener {
		@Override
		public void callBack(String result) {
			boolean isBind = false;
			// The literal result fail marks a failed request; any other result is parsed, and a
			// parse failure is logged and counts as not bound.
			if (!result.equals("fail")) {
				try {
					String code = ParseXMLTools.getResultCode(result).get("code").toString();
					isBind = Integer.parseInt(code) == 100;
				} catch (Exception e) {
					CommonDoBack.print(3, Tag, getText(R.string.abnormal_resolve_bindweibo) + e.getMessage());
				}
			}
			if (isBind) {
				Toast.makeText(BindSinaWeiboActivity.this, "绑定成功", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.putExtra("isBind", true);
				setResult(RESULT_OK, intent);
			} else {
				Toast.makeText(BindSinaWeiboActivity.this, "绑定失败，请重试", Toast.LENGTH_SHORT).show();
			}
			finish();
		}
	}
}
