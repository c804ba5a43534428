/*
 * Parses Weibo-style JSON responses into the app's bean types: whether a target user follows back,
 * a list of comments, a list of reposts, and an error pair. The two list parsers also store the
 * response's total_number in static fields. A caller should therefore read comment_Number or
 * reporst_Number only after the matching parse call, and a later call overwrites the value.
 */
package com.ixtalor.sdgjpd.utils;

import com.ixtalor.sdgjpd.pojo.ErrorCodeBean;
import com.ixtalor.sdgjpd.pojo.WeiComListBean;
import com.ixtalor.sdgjpd.pojo.WeiRepListBean;
import com.ixtalor.sdgjpd.pojo.WeiboUserbean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
	/**
	 * Holds total_number from the last getListWeibo response that had a comments key; it stays
	 * null until such a call.
	 */
	public static String comment_Number;
	public static String reporst_Number;

	/**
	 * 获取是否是好友
	 * @throws JSONException
	 */
	public static boolean getFollowedBy(String JsonString) throws JSONException{
		JSONObject json = new JSONObject(JsonString);
		boolean followedby;
		// A missing or JSON-null target yields false instead of an exception. A present target
		// must carry a boolean followed_by, or JSONException propagates to the caller.
		if(json.isNull("target")){
			followedby = false;
		}else{
			followedby = json.getJSONObject("target").getBoolean("followed_by");
		}
		return followedby;
	}
	/**
	 * 获取评论
	 * @throws Exception
	 */
	public static List<WeiComListBean> getListWeibo(String JsonString)throws Exception {
		JSONArray comments;
		List<WeiComListBean> mLists = new ArrayList<WeiComListBean>();
		try {
			JSONObject json = new JSONObject(JsonString);
			// A missing or null comments key returns null rather than an empty list, and leaves
			// comment_Number unchanged.
			if(json.isNull("comments")){
				return mLists = null;
			}

			comments = json.getJSONArray("comments");
			 // Stored in comment_Number for callers to read after this call returns.
			 comment_Number = json.getString("total_number");
			String text;

			JSONObject user;
			if (comments != null) {
				// Each comment becomes one bean holding its text, its creation time and a user
				// with only name and avatar URL; a missing field throws into the catch below.
				for (int i = 0; i < comments.length(); i++) {
					JSONObject c = comments.getJSONObject(i);
					text = c.getString("text");
					String created_at = c.getString("created_at");
					user = c.getJSONObject("user");
					String name = user.getString("name");
					String url = user.getString("profile_image_url");
					WeiComListBean WList = new WeiComListBean();
					WList.setText(text);
					WList.setCreated_at(created_at);
					WeiboUserbean weiboUser = new WeiboUserbean();
					weiboUser.setName(name);
					weiboUser.setProfile_image_url(url);
					WList.setUser(weiboUser);
					mLists.add(WList);
				}
			} else {
				mLists = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return mLists;

	}

	/**
	 * 获取转发列表
	 * @throws Exception
	 */
	public static List<WeiRepListBean> getListRep(String JsonString)
			throws Exception {
		JSONArray reposts;
		List<WeiRepListBean> mLists = new ArrayList<WeiRepListBean>();
		try {
			JSONObject json = new JSONObject(JsonString);
			if(json.isNull("reposts")){
				return mLists = null;
			}

			reposts = json.getJSONArray("reposts");
			reporst_Number = json.getString("total_number");
			String content;

			JSONObject user;
			if (reposts != null) {
				for (int i = 0; i < reposts.length(); i++) {
					JSONObject c = reposts.getJSONObject(i);
					content = c.getString("text");
					String created_at = c.getString("created_at");
					user = c.getJSONObject("user");
					// Unlike comments, reposts take the author's screen_name rather than name.
					String name = user.getString("screen_name");
					String url = user.getString("profile_image_url");
					WeiRepListBean WList = new WeiRepListBean();
					WList.setContent(content);
					WList.setCreated_at(created_at);
					WList.setProfile_image_url(url);
					WList.setScreen_name(name);
					mLists.add(WList);
				}
			} else {
				mLists = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return mLists;

	}

	/**
	 * 获取错误，判断是否出错
	 * @throws Exception
	 */
	public static ErrorCodeBean getError(String JsonString) throws Exception {
		ErrorCodeBean error = new ErrorCodeBean();
		
		// If error_code or error is absent, the exception is swallowed and the bean comes back
		// with neither field set by this method. A normal success response therefore returns an
		// empty bean.
		try {
			JSONObject json = new JSONObject(JsonString);
				String error_code = json.getString("error_code");
				String errors = json.getString("error");
				error.setError(errors);
				error.setError_code(error_code);
				
		} catch (Exception e) {
			e.printStackTrace();
		}

		return error;

	}

}
