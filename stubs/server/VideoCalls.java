// Stand-in for the channel's backend: the calls of the players (live stream address, the videos
// that play on, the episode lists, visits and shares) and Weibo's statuses/update.json.
package server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import server.Reply.Fault;
import server.StandInServer.Handler;
import server.StandInServer.Request;

class VideoCalls {

	/** Items per page of Video_thePeriodList2nd. */
	static final int PAGE_SIZE = 10;

	static void register(Map<String, Handler> calls) {
		calls.put("LiveVideo_getLiveVideoUrl02", VideoCalls::liveUrl);
		calls.put("Video.getColumnMediaList", VideoCalls::columnMedia);
		calls.put("Video_thePeriodList2nd", VideoCalls::period);
		calls.put("Video.visit", VideoCalls::visit);
		calls.put("Customer.share", VideoCalls::share);
	}

	/** The address of the channel's live stream for the client's system. */
	static Reply liveUrl(Request q) {
		Map<String, String> ch = StartCalls.checkChannel(q);
		String os = q.need("systemOS");
		for (Map<String, String> s : q.channel.list("livestream"))
			if (s.get("channelName").equals(ch.get("channelName")) && s.get("systemOS").equalsIgnoreCase(os))
				return Reply.ok().obj("liveVideoID", ch.get("liveVideoID"), "liveVideoName", ch.get("liveVideoName"),
						"liveUrl", s.get("liveUrl"));
		throw new Fault(Reply.BAD_PARAM, "该系统没有直播流: " + os);
	}

	/** The videos of the column that the video asked for belongs to, newest first (the player plays on down this list). */
	static Reply columnMedia(Request q) {
		Map<String, String> col = column(q);
		if (!"video".equals(q.need("type")))
			throw new Fault(Reply.BAD_PARAM, "不支持的类型: " + q.get("type"));
		if (!col.get("columnID").equals(video(q, "videoID").get("columnID")))
			throw new Fault(Reply.BAD_PARAM, "视频不属于该栏目: " + q.get("videoID"));
		return Reply.ok().page(videos(q, col.get("columnID")), null, 0);
	}

	/**
	 * The episode list of a video's column, newest first, in pages counted from the video: page 0
	 * starts at it, pages 1, 2, … follow it and pages -1, -2, … come before it. The last item of
	 * the column is followed by an end marker (<end>true</end> alone); a page with nothing in it
	 * has no item.
	 */
	static Reply period(Request q) {
		if (!"video".equals(q.need("programType")))
			throw new Fault(Reply.BAD_PARAM, "不支持的类型: " + q.get("programType"));
		String page = q.need("page");
		if (!page.matches("-?\\d+"))
			throw new Fault(Reply.BAD_PARAM, "page 不是数字: " + page);
		Map<String, String> v = video(q, "videoId");
		List<Map<String, String>> all = videos(q, v.get("columnID"));
		int at = 0;
		while (!all.get(at).get("videoID").equals(v.get("videoID")))
			at++;
		int n = Integer.parseInt(page), from = Math.max(0, at + n * PAGE_SIZE), to = Math.min(all.size(), at + (n + 1) * PAGE_SIZE);
		Reply r = Reply.ok();
		for (int i = from; i < to; i++) {
			Map<String, String> e = all.get(i);
			r.obj("videoId", e.get("videoID"), "videoName", e.get("videoName"), "playTime", e.get("playTime"),
					"program", e.get("columnID"), "videoUrl", e.get("videoUrl"), "isMonth", e.get("isMonth"));
		}
		if (from < to && to == all.size())
			r.obj("end", "true");
		return r;
	}

	/** Counts one play of a video (and of its column). */
	static Reply visit(Request q) {
		StartCalls.checkChannel(q);
		if (!"video".equals(q.need("programType")))
			throw new Fault(Reply.BAD_PARAM, "不支持的类型: " + q.get("programType"));
		Map<String, String> v = video(q, "videoID");
		if (!v.get("columnID").equals(q.need("columnID")))
			throw new Fault(Reply.BAD_PARAM, "视频不属于该栏目: " + q.get("columnID"));
		Map<String, String> stored = q.channel.stored("video", "videoID", v.get("videoID"));
		stored.put("playCount", String.valueOf(Integer.parseInt(stored.get("playCount")) + 1));
		q.channel.count("visits." + v.get("columnID"), 1);
		return Reply.ok().obj("videoID", v.get("videoID"), "playCount", stored.get("playCount"));
	}

	/** Records that a customer shared a programme to Sina Weibo or WeChat. */
	static Reply share(Request q) {
		StartCalls.checkChannel(q);
		String who = q.need("customerID"), to = q.need("shareType");
		if (q.channel.stored("account", "customerID", who) == null)
			throw new Fault(Reply.BAD_PARAM, "用户不存在: " + who);
		if (!to.equals("sina") && !to.equals("weixin"))
			throw new Fault(Reply.BAD_PARAM, "不支持的分享平台: " + to);
		q.channel.table("share").add(Reply.fields("customerID", who, "shareType", to, "content", q.need("content"),
				"programType", q.get("programType"), "time", Channel.now("yyyy-MM-dd HH:mm:ss")));
		return Reply.ok().obj("shareCount", String.valueOf(q.channel.count("shares." + who, 1)));
	}

	/** Weibo's statuses/update.json: posts a status for the Weibo user whose token Weibo handed out (JSON answer). */
	static String weiboUpdate(Channel c, Map<String, String> form) {
		String token = form.get("access_token"), status = form.get("status");
		Map<String, String> b = c.stored("weibotoken", "accessToken", token);
		if (token == null || b == null)
			return "{\"error\":\"invalid_access_token\",\"error_code\":21332,\"request\":\"/2/statuses/update.json\"}";
		if (status == null || status.trim().isEmpty())
			return "{\"error\":\"content is null!\",\"error_code\":20008,\"request\":\"/2/statuses/update.json\"}";
		int id = 3500000 + c.count("weiboStatuses", 1);
		c.table("status").add(Reply.fields("id", String.valueOf(id), "uid", b.get("uid"), "text", status));
		return "{\"id\":" + id + ",\"text\":\"" + status.replace("\\", "\\\\").replace("\"", "\\\"")
				+ "\",\"user\":{\"id\":" + b.get("uid") + "}}";
	}

	/** The published videos of a column, newest first, as the players' beans. */
	static List<Map<String, String>> videos(Request q, String columnID) {
		String now = Channel.now("yyyy-MM-dd HH:mm");
		Map<String, String> col = q.channel.find("column", "columnID", columnID);
		List<Map<String, String>> items = new ArrayList<>();
		for (Map<String, String> v : q.channel.list("video"))
			if (v.get("columnID").equals(columnID) && v.get("date").compareTo(now) <= 0)
				items.add(Reply.fields("videoID", v.get("videoID"), "videoName", v.get("videoName"), "playTime", v.get("date"),
						"videoUrl", v.get("videoUrl"), "columnID", columnID, "columnName", col.get("columnName"),
						"videoImage", v.get("videoImage"), "isMonth", col.get("isMonth")));
		items.sort(Comparator.comparing((Map<String, String> v) -> v.get("playTime")).reversed());
		return items;
	}

	/** The column named by columnID; an unknown id is an error. */
	static Map<String, String> column(Request q) {
		Map<String, String> c = q.channel.find("column", "columnID", q.need("columnID"));
		if (c == null)
			throw new Fault(Reply.BAD_PARAM, "没有这个栏目: " + q.get("columnID"));
		return c;
	}

	/** The published video named by the field; an unknown id is an error. */
	static Map<String, String> video(Request q, String field) {
		Map<String, String> v = q.channel.find("video", "videoID", q.need(field));
		if (v == null || v.get("date").compareTo(Channel.now("yyyy-MM-dd HH:mm")) > 0)
			throw new Fault(Reply.BAD_PARAM, "没有这个视频: " + q.get(field));
		return v;
	}
}
