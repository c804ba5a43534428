/*
 * Loads images from URLs on a thread pool and shows them in ImageViews. loadImage queues a
 * download task. The pool thread stores a non-null drawable in the shared cache and sends it
 * through a Handler made on the calling thread, which sets it on the view. A cached image is shown
 * at once, but a download is still queued and replaces it when it succeeds.
 */
package com.ixtalor.sdgjpd.utils;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class RemoteImageHelper {
	private String Tag = "RemoteImageHelper";
	
	private Map<String,Drawable> cache = null;
	private BlockingQueue<Runnable> queue = null;
	private ThreadPoolExecutor executor = null;
	
	//初始化
	public RemoteImageHelper(){
		// Pool threads write the map while the UI thread reads it.
		cache = Collections.synchronizedMap(new HashMap<String,Drawable>());
		//设置线程池初始容量为5，最大容量为15，活跃时间为180秒。
		queue = new LinkedBlockingQueue<Runnable>();
		// Because the queue is unbounded, tasks wait in it once five threads are busy.
		// ThreadPoolExecutor creates threads beyond the core size only when the queue refuses a
		// task.
		executor = new ThreadPoolExecutor(5, 15, 180, TimeUnit.SECONDS, queue);
	}
	
	public void loadImage(final ImageView imageView,final String urlString,boolean useCache){
		if(useCache&&cache.containsKey(urlString)){ //如果启用缓存，并且缓存中有该图片
			imageView.setImageDrawable(cache.get(urlString));
		}
		CommonDoBack.print(1,Tag,"Image url:"+urlString);
		// new Handler() binds to the calling thread's Looper, so loadImage must run on a thread
		// that has one, normally the UI thread, where handleMessage then runs.
		final Handler handler = new Handler() {
		    @Override
		    public void handleMessage(Message message) {
		        imageView.setImageDrawable((Drawable) message.obj);
		    }
		};
		
		Runnable runnable = new Runnable(){
			@Override
			public void run() {
				Drawable drawable = null;
				try{
					drawable =download(urlString);
					if(drawable != null) cache.put(urlString, drawable);
				}catch(Exception e){
					CommonDoBack.print(3,Tag,"Image download failed"+ e.getMessage());
				}
				// A failed download posts nothing, so the image already shown stays.
				if(drawable != null){
					Message msg = handler.obtainMessage(1,drawable);
					handler.sendMessage(msg);
				}
			}
		};
		executor.execute(runnable);
	}
	
	/**
	 * Returns null when opening the connection or the stream fails, and the error is only logged.
	 * Drawable.createFromStream can also return null for data it cannot decode.
	 */
	private Drawable download(String urlString)throws Exception{
		Drawable draw = null;
		boolean flag = false;
		InputStream inputStream = null;
		HttpURLConnection connection = null;
		try{
			URL url = new URL(urlString);
			connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(10000);
			connection.setRequestMethod("GET");
			connection.setRequestProperty("Accept", 
	                "image/gif, image/x-xbitmap, image/jpeg, image/pjpeg, image/png , */*"); 
		    connection.setRequestProperty("Connection", "Keep-Alive");
		    connection.setRequestProperty("Referer", url.toString());
		    connection.setRequestProperty("Charset", "UTF-8");
			
		    connection.connect();
			inputStream = connection.getInputStream();
			flag = true;
		}catch(Exception e){
			 CommonDoBack.print(3,Tag,e.getMessage());
		}finally{
			// flag is true only after getInputStream has succeeded, so decoding runs only on an
			// open stream. The connection is closed in either case.
			if(flag){
				draw = Drawable.createFromStream(inputStream, "src");
				inputStream.close();
			}
			if(connection!=null) connection.disconnect();
		}
		return draw;
	}
	
	public Map<String,Drawable> getCache(){
		return cache;
	}
}
