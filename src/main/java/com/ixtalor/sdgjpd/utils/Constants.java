/*
 * Holds app-wide static settings shared by the UI: the running SDK level, five Universal Image
 * Loader display option sets and one shared loading listener. Each option set uses a single
 * drawable for the stub, the empty-URI case and the failure case, and caches loaded images both in
 * memory and on disk, so views that share a set also share the same placeholder and cached
 * bitmaps.
 */
package com.ixtalor.sdgjpd.utils;

import android.os.Build;

import com.ixtalor.sdgjpd.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

public class Constants {
	/** 系统SDK版本号 */
	public static int version = Build.VERSION.SDK_INT;

	/** 微博头像、微博配图 */
	public static DisplayImageOptions DiOptionsTypeOne = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.avatar_weiboliebiao72)// 设置图片下载期间显示的图片
			.showImageForEmptyUri(R.drawable.avatar_weiboliebiao72)// 设置图片Uri为空或是错误的时候显示的图片
			.showImageOnFail(R.drawable.avatar_weiboliebiao72)// 设置图片加载或解码过程中发生错误显示的图片
			.cacheInMemory()
			.cacheOnDisc()
			.build();

	/** 推荐（最新）列表的视频图片 */
	public static DisplayImageOptions DiOptionsTypeTwo = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.list_default_img)
			.showImageForEmptyUri(R.drawable.list_default_img)
			.showImageOnFail(R.drawable.list_default_img)
			.cacheInMemory()
			.cacheOnDisc()
			.build();

	/** 主播头像 */
	public static DisplayImageOptions DiOptionsTypeThree = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.avatar_xingzhubo)
			.showImageForEmptyUri(R.drawable.avatar_xingzhubo)
			.showImageOnFail(R.drawable.avatar_xingzhubo)
			.cacheInMemory()
			.cacheOnDisc()
			.build();

	/** 首页广告大图 */
	public static DisplayImageOptions DiOptionsTypeFour = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.banner)
			.showImageForEmptyUri(R.drawable.banner)
			.showImageOnFail(R.drawable.banner)
			.cacheInMemory()
			.cacheOnDisc()
			.build();

	/** 栏目图片、推荐（最热）列表的视频图片 */
	public static DisplayImageOptions DiOptionsTypeFive = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.bg_lanmu174x114)
			.showImageForEmptyUri(R.drawable.bg_lanmu174x114)
			.showImageOnFail(R.drawable.bg_lanmu174x114)
			.cacheInMemory()
			.cacheOnDisc()
			.build();

	/**
	 * One listener instance is shared by every caller that passes it to the image loader.
	 */
	public static ImageLoadingListener animateFirstListener = new ApplicationHelper.AnimateFirstDisplayListener();
}
