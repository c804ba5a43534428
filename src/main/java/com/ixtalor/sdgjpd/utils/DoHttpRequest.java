/*
 * Runs one GET or POST request on whatever thread executes it, and hands the response text to a
 * listener through a static Handler. The constructor adds fixed fields and session fields from
 * ApplicationHelper to POST form data. run() posts DID_START, gets a client from
 * SSLSocketFactoryEx and executes the request. It then sends the body, or "fail" for a status
 * outside 200–399, or "timeout" for any exception. Every outcome, including those marker strings,
 * arrives as DID_SUCCEED, so callBack runs on the Handler's looper and must tell the markers from
 * real bodies itself.
 */
package com.ixtalor.sdgjpd.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class DoHttpRequest implements Runnable {
	public static final int GET = 0;
	public static final int POST = 1;
	public static final int PUT = 2;
	public static final int DELETE = 3;
	public static final int BITMAP = 4;
	public static final int DID_START = 0;
	public static final int DID_ERROR = 1;
	public static final int DID_SUCCEED = 2;

	private static String Tag = "DoHttpRequest";
	private int method;
	private String url;
	private CallbackListener listener;
	private HttpClient httpClient;
	private List<BasicNameValuePair> postData;

	public DoHttpRequest(int method, String url,
			List<BasicNameValuePair> postData, CallbackListener listener) {
		// Only POST changes the form data, and it extends the caller's list in place. For POST,
		// postData must therefore be non-null and modifiable.
		switch (method) {
		case POST:
			postData.add(new BasicNameValuePair("version", "android-v1.6"));
			postData.add(new BasicNameValuePair("product", "5"));
			// 调用方未传terminal参数时补上默认值
			boolean hasTerminal = false;
			// A caller-supplied terminal pair is kept; the default "1" is added only when no pair
			// is named terminal.
			for (BasicNameValuePair pair : postData) {
				if ("terminal".equals(pair.getName())) {
					hasTerminal = true;
				}
			}
			if(!hasTerminal)
				postData.add(new BasicNameValuePair("terminal", "1"));
			// platformRecordId and virtualId are sent only while ApplicationHelper holds non-null
			// values; GetPushService stores platformRecordId from push replies.
			if (ApplicationHelper.getApplicationHelper().getPlatformRecordId() != null)
			{
				postData.add(new BasicNameValuePair("platformRecordId",
						ApplicationHelper.getApplicationHelper()
								.getPlatformRecordId()));
				
			}
			
			if (ApplicationHelper.getApplicationHelper().getVirtualID() != null)
			{
				postData.add(new BasicNameValuePair("virtualId",
						ApplicationHelper.getApplicationHelper()
								.getVirtualID()));

			}
			

			postData.add(new BasicNameValuePair("os_type", "android"));

			postData.add(new BasicNameValuePair("newlib","vlc"));

		}
		this.method = method;
		this.url = url;
		this.postData = postData;
		this.listener = listener;
	}

	@Override
	public void run() {
		Message msg = Message.obtain(handler, DID_START);
		handler.sendMessage(msg);
		// Each run builds its own client, so no connection state is shared between requests.
		httpClient = SSLSocketFactoryEx.getNewHttpClient();
		try {
			HttpResponse httpResponse;
			// Only GET and POST are handled; any other method value falls to default, sends no
			// result and never calls the listener.
			switch (this.method) {
			case DoHttpRequest.GET:
				HttpGet httpGET = new HttpGet(this.url);
				httpResponse = httpClient.execute(httpGET);
				if (DoHttpRequest.isHttpSuccessExecuted(httpResponse)) {
					String httpEntityContent = EntityUtils.toString(httpResponse
							.getEntity());
					sendMessage(httpEntityContent);

				} else {
					sendMessage("fail");

				}
				break;
			case DoHttpRequest.POST:
				HttpPost httpPost = new HttpPost(this.url);
				httpPost.setEntity(new UrlEncodedFormEntity(this.postData,
						HTTP.UTF_8));
				httpResponse = httpClient.execute(httpPost);
				if (DoHttpRequest.isHttpSuccessExecuted(httpResponse)) {
					String httpEntityContent = EntityUtils.toString(httpResponse
							.getEntity());
					sendMessage(httpEntityContent);
				} else {
					sendMessage("fail");
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			// Any exception from building, executing or reading the request is reported to the
			// listener as the string "timeout".
			sendMessage("timeout");
		} 
	}

	public static interface CallbackListener {
		public void callBack(String callback);
	}

	/**
	 * One Handler serves all requests: the listener travels in msg.obj and the result in the
	 * "callbackkey" bundle entry. This class only ever sends DID_START and DID_SUCCEED.
	 */
	private static final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case DoHttpRequest.DID_START:
				CommonDoBack.print(1, Tag, "Http请求开始");
				break;
			case DoHttpRequest.DID_ERROR:
				CommonDoBack.print(1, Tag, "Http请求返回失败");
				break;
			case DoHttpRequest.DID_SUCCEED:
				CommonDoBack.print(1, Tag, "Http请求返回成功");
				CallbackListener listener = (CallbackListener) msg.obj;
				Bundle bundle = msg.getData();
				// Without a listener, the result is logged as a success and then dropped.
				if (listener != null && bundle != null) {
					String callbackkey = bundle.getString("callbackkey");
					listener.callBack(callbackkey);
				}
				break;
			}
		}
	};

	public static boolean isHttpSuccessExecuted(HttpResponse response) {
		int code = response.getStatusLine().getStatusCode();
		// Counts 2xx and 3xx as success, so 302 passes while 404 or 500 becomes "fail".
		return code > 199 && code < 400;
	}

	private void sendMessage(String httpResult) {
		Message msg = Message.obtain(handler, DoHttpRequest.DID_SUCCEED,
				this.listener);
		Bundle data = new Bundle();
		data.putString("callbackkey", httpResult);
		msg.setData(data);
		handler.sendMessage(msg);
	}
}
