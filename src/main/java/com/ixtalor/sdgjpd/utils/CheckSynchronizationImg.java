/*
 * Runs in the background to keep one image in the sdgjpdLoad folder in line with an ad ID and an
 * image path, passed in that order as the task's two parameters. When both are non-blank and the
 * storage root exists, the chosen file's name is compared with the ID. If there is no file or the
 * ID differs, the image is downloaded over HTTP and saved as JPEG under a timestamp-plus-ID name,
 * and the other files are then removed. If either check fails, the folder is emptied instead.
 */
package com.ixtalor.sdgjpd.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 
 * 获取网络更新图片并更新
 *
 * 
 */
public class CheckSynchronizationImg extends AsyncTask<String, Void, Void> {
	private static final String Tag = "CheckSynchronizationImg";
	String adID = null;
	String adUrl = null;
	@Override
	protected Void doInBackground(String... params) {
		adID = params[0].toString();
		adUrl = params[1].toString();
		
		if(checkParams(adID,adUrl) && checkSDCardExist()){
			String imgName = checkFileExist();
			// 文件名前14位为时间戳，其后为广告ID
			if(imgName.equals("FILE_NOT_EXISTS")||(!imgName.substring(14).equals(adID))){
				startLoadImg(adUrl);
			}
		}else{
			deleteRemoteSplashAd();
		}

	
		return null;
	}
	
	public void  startLoadImg(String ImgURL) {
		try {
			URL url = new URL("http://img-host.example/"+ImgURL);
			HttpURLConnection  conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5 * 1000);
			conn.setRequestProperty("Accept",  "image/png , */*");
			conn.setRequestProperty("Connection",  "Keep-Alive");
			// Any response other than 200 leaves the stored file as it is, and any exception is
			// printed and then swallowed.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream is = conn.getInputStream();
				try {
					BufferedInputStream bin = new BufferedInputStream(is);
					Bitmap bitmap = BitmapFactory.decodeStream(bin);
					// saveFile builds the file name from adID, so doInBackground must set adID
					// before this call.
					saveFile(bitmap);
				} finally {
					is.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean checkSDCardExist() {
		File sdDir = Environment.getExternalStorageDirectory();// 获取跟目录
		boolean sdCardExist = sdDir.exists();
		return sdCardExist;
	}
	
	/**
	 * Returns the last path segment of the chosen file, or FILE_NOT_EXISTS when the folder is
	 * empty or missing; a missing folder is created.
	 */
	public String checkFileExist() {
		File files = new File(
				Environment.getExternalStorageDirectory().toString() + "/sdgjpdLoad");
		File FileArr[] = null;
		File minFile = null;
		String fileName = "FILE_NOT_EXISTS";
		
		if (files.exists()) {
			FileArr = files.listFiles();
			long date = 0;
			if(FileArr.length!=0){
				date = FileArr[0].lastModified();
			}
			for (File file : FileArr) {
				// date keeps the first file's time for the whole loop, so the result is the last
				// file in listing order that was modified no earlier than the first file.
				if (date <= file.lastModified()) {
					minFile = file;
					String[] str = minFile.toString().split("/");
					int count = str.length - 1;
					fileName = str[count];
				}
			}
			return fileName;
		}else {
			files.mkdir();
			return "FILE_NOT_EXISTS";
		}
	}


	public boolean saveFile(Bitmap bm) throws IOException {  
		  
		File dirFile = new File(Environment.getExternalStorageDirectory().toString() + "/sdgjpdLoad");    //文件存储在SD卡  
	    if(!dirFile.exists()){                //如果文件夹不存在  
	        dirFile.mkdir();                  //创建文件夹  
	    }  
	    Date udate = new Date();
	    final SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");

	    File myCaptureFile = new File(dirFile.toString()+"/"+df.format(udate)+adID);  
	    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));  
	    boolean isSaveSuccess;
	    try {
	    	isSaveSuccess = bm.compress(Bitmap.CompressFormat.JPEG 
	    		, 80, bos);  
	    } finally {
	    	bos.close();
	    }
	    // The other files are deleted only after compress succeeds, so the folder ends up holding
	    // just the new image.
	    if(isSaveSuccess){
	    	// delete previous pic
	    	File[] allFile = dirFile.listFiles();
	    	for (File f : allFile) {
	    		if(!f.equals(myCaptureFile)){
	    			f.delete();
	    		}
			}
	    }
	    return  isSaveSuccess;  
	}  
	/**
	 * Removes the files in the folder but keeps the folder itself.
	 */
	private void deleteRemoteSplashAd(){
		File dirFile = new File(Environment.getExternalStorageDirectory().toString() + "/sdgjpdLoad");    //文件存储在SD卡  
	    if(dirFile.exists()){                //如果文件夹存在  
	    	for (File f : dirFile.listFiles()) {
	    		f.delete();
			}
	    }  
	}
	private boolean checkParams(String... params){
		// Both values must be non-null and non-blank after trimming; for example, ("7", "  ")
		// gives false.
		boolean sResult = (params[0]!=null)&&(params[0].toString().trim().length()>0);
		if(sResult){
			sResult = (params[1]!=null)&&(params[1].toString().trim().length()>0);
		}else{
			sResult = false;
		}
		return sResult;
	}
	private static void print(String msg) {
		Log.i(Tag, msg);
	}
}
