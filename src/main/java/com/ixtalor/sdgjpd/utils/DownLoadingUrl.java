/*
 * Holds one static map from Integer keys to Long values that any code may read and change.
 */
package com.ixtalor.sdgjpd.utils;

import java.util.HashMap;

/**
 * 存放正在下载的视频URL
 */
public class DownLoadingUrl {

	public static HashMap<Integer,Long> downloadingmap = new HashMap<Integer,Long>();

}
