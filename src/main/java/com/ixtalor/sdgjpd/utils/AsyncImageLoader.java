package com.ixtalor.sdgjpd.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * 异步加载图片：先找内存，再找SD卡缓存，都没有时下载到SD卡缓存再显示
 */
public class AsyncImageLoader {
	private String Tag = "AsyncImageLoader";
	private HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();

	/**
	 * 已有图片时直接返回；否则返回 null，下载完成后在UI线程回调 callback（失败时图片为 null）
	 */
	public Drawable loadDrawableToSD(Context context, final String imageUrl, final ImageView imageView,
			final ImageCallbacks callback) {
		if (imageCache.containsKey(imageUrl)) {
			Drawable drawable = imageCache.get(imageUrl).get();
			if (drawable != null) {
				return drawable;
			}
		}
		File cacheDir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
		final File file = new File(cacheDir, imageUrl.replaceAll("[^\\w.]", "_"));
		if (file.exists()) {
			Drawable drawable = Drawable.createFromPath(file.getPath());
			if (drawable != null) {
				imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
				return drawable;
			}
		}
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				Drawable drawable = (Drawable) message.obj;
				if (drawable != null) {
					imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
				}
				callback.imageLoaded(drawable, imageView, imageUrl);
			}
		};
		ThreadPoolUtils.execute(new Runnable() {
			public void run() {
				Drawable drawable = null;
				try {
					downloadToFile(imageUrl, file);
					drawable = Drawable.createFromPath(file.getPath());
				} catch (Exception e) {
					CommonDoBack.print(3, Tag, "图片下载失败" + e.getMessage());
				}
				handler.sendMessage(handler.obtainMessage(0, drawable));
			}
		});
		return null;
	}

	/** 下载图片保存到文件 */
	private void downloadToFile(String imageUrl, File file) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(imageUrl).openConnection();
		connection.setConnectTimeout(30000);
		connection.setReadTimeout(10000);
		try {
			InputStream inputStream = connection.getInputStream();
			FileOutputStream outputStream = new FileOutputStream(file);
			byte[] buffer = new byte[2048];
			int len;
			while ((len = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, len);
			}
			outputStream.close();
			inputStream.close();
		} finally {
			connection.disconnect();
		}
	}

	public interface ImageCallbacks {
		public void imageLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl);
	}
}
