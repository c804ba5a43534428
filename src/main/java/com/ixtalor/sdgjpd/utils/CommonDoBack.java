/*
 * Static helpers shared by the app's screens: a level-based log wrapper, a login test on the
 * customer ID that ApplicationHelper holds, a launcher for the video players, and requests that
 * report user actions to the server. Each reporting method builds a list of name/value pairs whose
 * "cls" (and usually "method") value names the server action. It wraps that list in a POST
 * DoHttpRequest to URL with a null callback and hands it to ThreadPoolUtils, so it returns at once
 * and ignores the answer. getSinaFace instead sends a GET whose callback stores the body in the
 * cache directory. Methods that send a customerID read it from ApplicationHelper at the moment of
 * the call.
 */
package com.ixtalor.sdgjpd.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;

import com.ixtalor.sdgjpd.pojo.VideoBean;
import com.ixtalor.sdsjt.player.videoPlayer.VideoPlayActivity;
import com.ixtalor.sdsjt.player.videoPlayer.VideoVitamioPlayerActivity;

import io.vov.vitamio.LibsChecker;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

/**
 * 公共处理方法
 */
public class CommonDoBack {
	/**
	 * Log tag used for getSinaFace's failure message.
	 */
	private static String Tag = "CommonDoBack";
	/**
	 * Every POST in this class goes to this one address; the "cls" pair in each body is what tells
	 * the server which action to run.
	 */
	private static final String URL = "http://api.example/ajax/DealRequest.do";

	/**
	 * 打印日志：1 信息，2 调试，其他为错误
	 */
	public static void print(int level, String tag, String msg) {
		// Any level other than 1 or 2 logs as an error; getSinaFace passes 3 for this reason.
		switch (level) {
		case 1:
			Log.i(tag, msg);
			break;
		case 2:
			Log.d(tag, msg);
			break;
		default:
			Log.e(tag, msg);
			break;
		}
	}

	/**
	 * 高版本SDK不允许在主线程访问网络，这里放开限制
	 */
	public static void solveHighSDKNetworkWork() {
		// StrictMode thread policies apply to the calling thread only, so this lifts the disk and
		// network checks just for the thread that runs it.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
	}

	/**
	 * 判断当前是否登录：退出登录时customerID置为"-1"
	 */
	public static boolean checkNowIsLogin() {
		String customerID = ApplicationHelper.getApplicationHelper().getCustomer().getCustomerID();
		// A null ID is treated as logged out, the same as the "-1" marker.
		return customerID != null && !customerID.equals("-1");
	}

	/**
	 * 播放点播视频：SDK 10及以下用Vitamio播放器；正在播放的播放器（如从其节目单点播）随之关闭
	 */
	public static void playVideo(Activity activity, String type, VideoBean video) {
		Intent intent = new Intent();
		if (Constants.version <= Build.VERSION_CODES.GINGERBREAD_MR1) {
			// If the check returns false, the method returns before any running player is closed
			// or any activity is started.
			if (!LibsChecker.checkVitamioLibs(activity))
				return;
			intent.setClass(activity, VideoVitamioPlayerActivity.class);
		} else {
			intent.setClass(activity, VideoPlayActivity.class);
		}
		Bundle bundle = new Bundle();
		// The type travels inside a nested Bundle under "mediaInfo", so a reader must fetch that
		// bundle first and then this exact key.
		bundle.putString("meidatype", type);
		intent.putExtra("mediaInfo", bundle);
		intent.putExtra("video", video);
		// Both static instances are checked because either player may be the one on screen. The
		// exit call comes before startActivity, so the old player is told to leave before the new
		// one is launched.
		if (VideoPlayActivity.videoPlayerInstance != null)
			VideoPlayActivity.videoPlayerInstance.playNextExitPlayer();
		if (VideoVitamioPlayerActivity.videoPlayerInstance != null)
			VideoVitamioPlayerActivity.videoPlayerInstance.playNextExitPlayer();
		activity.startActivity(intent);
	}

	/**
	 * 获取新浪微博表情，保存到缓存目录的 sdgjpdsinaface 文件
	 */
	public static void getSinaFace() {
		DoHttpRequest request = new DoHttpRequest(DoHttpRequest.GET,
				"https://api.weibo.com/2/emotions.json?source=YOUR_WEIBO_APP_KEY&type=face",
				null, new DoHttpRequest.CallbackListener() {
					public void callBack(String result) {
						Context context = ApplicationHelper.getApplicationHelper();
						// getExternalCacheDir gives null when shared storage is unavailable, so
						// the internal cache directory is used instead.
						File cacheDir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
						try {
							// The parse only validates the body. A body that is not a JSON array
							// throws here, before the file is opened, so an error answer does not
							// replace a list saved earlier.
							new JSONArray(result);
							// FileWriter without the append flag replaces the whole file each
							// time.
							FileWriter fw = new FileWriter(new File(cacheDir, "sdgjpdsinaface"));
							fw.write(result);
							fw.close();
						} catch (Exception e) {
							print(3, Tag, "获取表情失败" + e.getMessage());
						}
					}
				});
		ThreadPoolUtils.execute(request);
	}

	/**
	 * 统计站内广告点击
	 */
	public static void innerAdsAddClick(String positions, String advertisementId) {
		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		postData.add(new BasicNameValuePair("cls", "Advertisement_addClick"));
		postData.add(new BasicNameValuePair("channelName", "sdgjpd"));
		postData.add(new BasicNameValuePair("positions", positions));
		postData.add(new BasicNameValuePair("advertisementId", advertisementId));
		// The null callback means the server's answer is never read, and a failed click report
		// goes unnoticed here.
		ThreadPoolUtils.execute(new DoHttpRequest(DoHttpRequest.POST, URL, postData, null));
	}

	/**
	 * 关注微博后通知服务器
	 */
	public static void attentionWeibo(String uid) {
		ThreadPoolUtils.execute(new DoHttpRequest(DoHttpRequest.POST, URL, weiboData("attention", uid), null));
	}

	/**
	 * 评论微博后通知服务器
	 */
	public static void commitWeibo() {
		ThreadPoolUtils.execute(new DoHttpRequest(DoHttpRequest.POST, URL, weiboData("comment", null), null));
	}

	/**
	 * 转发微博后通知服务器
	 */
	public static void transmitWeibo() {
		ThreadPoolUtils.execute(new DoHttpRequest(DoHttpRequest.POST, URL, weiboData("transmit", null), null));
	}

	/**
	 * Shared body for the three Weibo notices. The uid pair is added only when non-null, so
	 * "comment" and "transmit", which pass null, send no uid field at all.
	 */
	private static List<BasicNameValuePair> weiboData(String method, String uid) {
		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		postData.add(new BasicNameValuePair("cls", "Weibo"));
		postData.add(new BasicNameValuePair("method", method));
		postData.add(new BasicNameValuePair("customerID", ApplicationHelper.getApplicationHelper().getCustomer().getCustomerID()));
		postData.add(new BasicNameValuePair("weiboType", "sina"));
		if (uid != null) {
			postData.add(new BasicNameValuePair("uid", uid));
		}
		return postData;
	}

	/**
	 * 预约直播节目：预约信息已由调用方写入 CustomerOrderInfo（值为 节目名_播放时间_月-日），
	 * 提醒由随后启动的 MessageService 在节目开始前15分钟发出，这里不再另设闹钟（否则提醒两次）
	 */
	public static void addTip(String broadcastID) {
		print(1, Tag, "预约直播节目 " + broadcastID);
	}

	/**
	 * 统计访问视频
	 */
	public static void startVisitVideo(String type, String videoID, String columnID) {
		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		postData.add(new BasicNameValuePair("cls", "Video"));
		postData.add(new BasicNameValuePair("method", "visit"));
		postData.add(new BasicNameValuePair("channelName", "sdgjpd"));
		postData.add(new BasicNameValuePair("programType", type));
		postData.add(new BasicNameValuePair("videoID", videoID));
		postData.add(new BasicNameValuePair("columnID", columnID));
		postData.add(new BasicNameValuePair("customerID", ApplicationHelper.getApplicationHelper().getCustomer().getCustomerID()));
		ThreadPoolUtils.execute(new DoHttpRequest(DoHttpRequest.POST, URL, postData, null));
	}

	/**
	 * 记录用户分享：platform 分享平台（sina/weixin），channel 频道，type 节目类型（video/liveVideo）
	 */
	public static void customerShare(String platform, String content, String channel, String type) {
		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		postData.add(new BasicNameValuePair("cls", "Customer"));
		postData.add(new BasicNameValuePair("method", "share"));
		postData.add(new BasicNameValuePair("customerID", ApplicationHelper.getApplicationHelper().getCustomer().getCustomerID()));
		postData.add(new BasicNameValuePair("shareType", platform));
		postData.add(new BasicNameValuePair("content", content));
		postData.add(new BasicNameValuePair("channelName", channel));
		postData.add(new BasicNameValuePair("programType", type));
		ThreadPoolUtils.execute(new DoHttpRequest(DoHttpRequest.POST, URL, postData, null));
	}
}
