/*
 * Loads the most recently modified file in the sdgjpdLoad folder on external storage as a Bitmap.
 * It returns null when storage is not mounted, when the folder is missing or empty, or when the
 * file cannot be opened. A missing folder is created so that it exists for later downloads.
 */
package com.ixtalor.sdgjpd.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * 
 * 获取存储路径图片
 *
 * 
 */
public class CheckLocalImage{

	public Bitmap checkLocalImage(){
		Bitmap mBitmap = null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File mFile = new File(
					Environment.getExternalStorageDirectory().toString() + "/sdgjpdLoad");
			if (mFile.exists()) {
				File[] mArr = mFile.listFiles();
				File newestFile = null;
				long dateTime = 0;
				if (mArr.length > 0) {
					dateTime = mArr[0].lastModified();
					newestFile = mArr[0];
				}
				if(mArr.length!=0){
					for (File file : mArr) {
						// Because the comparison is <=, the later file in listing order wins when
						// timestamps are equal.
						if (dateTime <= file.lastModified()) {
							dateTime = file.lastModified();
							newestFile = file;
						}
					}
				}

				if (newestFile != null) {
					FileInputStream bFile;
					try {
						bFile = new FileInputStream(newestFile);
						BufferedInputStream bIn = new BufferedInputStream(bFile);
						mBitmap = BitmapFactory.decodeStream(bIn);
					} catch (FileNotFoundException e) {

					}

				}else{
					mBitmap = null;
				}

			}else{
				mFile.mkdir();
			}
		}
		return mBitmap;
	}
}
