/*
 * Sends HTTP requests through a client from SSLSocketFactoryEx and returns the response body as a
 * String. doPost adds fixed fields and ApplicationHelper's identifiers to the form before posting,
 * and doPostInBackground runs it off the UI thread. The status code is not checked, so the body of
 * an error response is returned like any other.
 */
package com.ixtalor.sdgjpd.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import android.app.Activity;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class SynDoHttpRequest {
	
	public static String doPost(String url, List<BasicNameValuePair> postData) throws ClientProtocolException, IOException, Exception{
		
		HttpClient httpClient = SSLSocketFactoryEx.getNewHttpClient();
		
		
	    // The caller's list is changed in place. It must be modifiable, and posting the same list
	    // again repeats these fields.
	    postData.add(new BasicNameValuePair("version", "android-v1.6"));
		postData.add(new BasicNameValuePair("product", "5"));
		boolean hasTerminal = false;
		for(BasicNameValuePair pair : postData){
			if("terminal".equals(pair.getName())){
				hasTerminal = true;
				break;
			}
		}
		// terminal defaults to "1" only when the caller did not supply one.
		if(!hasTerminal){
			postData.add(new BasicNameValuePair("terminal", "1"));
		}
		
		// Each id is added only when ApplicationHelper holds a non-null value, for example one
		// that ParseXMLTools took from a reply header.
		if(ApplicationHelper.getApplicationHelper().getPlatformRecordId() != null){
			postData.add(new BasicNameValuePair("platformRecordId", ApplicationHelper.getApplicationHelper().getPlatformRecordId()));
		}
		
		if(ApplicationHelper.getApplicationHelper().getVirtualID() != null){
			postData.add(new BasicNameValuePair("virtualId", ApplicationHelper.getApplicationHelper().getVirtualID()));
		}
		
		postData.add(new BasicNameValuePair("os_type", "android"));
		postData.add(new BasicNameValuePair("newlib", "vlc"));
		
		
		HttpPost post = new HttpPost(url);
		//让参数支持中文，并将参数进行编码  
		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(postData, "UTF-8");  
		post.setEntity(entity);  
		
		HttpResponse response = httpClient.execute(post);  
		return EntityUtils.toString(response.getEntity());  
	}	
	
	/**
	 * Posts on the thread pool and hands the answer (null when the post throws) to the listener
	 * on the activity's UI thread.
	 */
	public static void doPostInBackground(final Activity activity, final String url,
			final List<BasicNameValuePair> postData, final DoHttpRequest.CallbackListener listener) {
		ThreadPoolUtils.execute(new Runnable() {
			public void run() {
				String answer = null;
				try {
					answer = doPost(url, postData);
				} catch (Exception e) {
				}
				final String result = answer;
				activity.runOnUiThread(new Runnable() {
					public void run() {
						listener.callBack(result);
					}
				});
			}
		});
	}
	
	public static String doGet(String url) throws ClientProtocolException, IOException, Exception{
		HttpClient httpClient = SSLSocketFactoryEx.getNewHttpClient();
		HttpGet httpGet = new HttpGet(url);
		HttpResponse httpResponse = httpClient.execute(httpGet);
		return EntityUtils.toString(httpResponse.getEntity());
		
	}
	
	/**
	 * Copies the stream in reads of up to 2048 bytes until read returns -1, then closes it. If a
	 * read throws, the stream stays open.
	 */
	public static byte[] readStream(InputStream is) throws Exception{
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		byte[] buffer = new byte[2048];
		int len;
		while((len=is.read(buffer)) != -1) {
			os.write(buffer,0, len);
		}
		is.close();
		return os.toByteArray();
	}
}
