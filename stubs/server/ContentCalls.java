// Stand-in for the channel's backend: the calls of the content screens (recommended videos, the
// column list, a column's page and its videos, a Weibo account's posts).
package server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import server.Reply.Fault;
import server.StandInServer.Handler;
import server.StandInServer.Request;

class ContentCalls {

	/** Items per page of the paged lists. */
	static final int PAGE_SIZE = 10;

	static void register(Map<String, Handler> calls) {
		calls.put("Video.getChannelVideoList", ContentCalls::channelVideos);
		calls.put("Column.list", ContentCalls::columns);
		calls.put("Column.detail", ContentCalls::columnDetail);
		calls.put("Video.getColumnVideoList", ContentCalls::columnVideos);
		calls.put("Video.getMonthList", ContentCalls::months);
		calls.put("Video.getVideoListByMonth", ContentCalls::monthVideos);
	}

	/** The channel's published videos, by play count or newest first, page by page. */
	static Reply channelVideos(Request q) {
		StartCalls.checkChannel(q);
		return page(videos(q, null, null), q.need("page"));
	}

	/** Every column of the channel, in the order of their ids. */
	static Reply columns(Request q) {
		StartCalls.checkChannel(q);
		List<Map<String, String>> cols = q.channel.list("column");
		cols.sort(Comparator.comparingInt(c -> Integer.parseInt(c.get("columnID"))));
		Reply r = Reply.ok();
		for (Map<String, String> c : cols)
			r.obj("columnID", c.get("columnID"), "columnName", c.get("columnName"), "imgURL", c.get("imgURL"),
					"presenterName", c.get("presenterName").replace(",", "、"), "broadcastTime", c.get("broadcastTime"));
		return r;
	}

	/** One column; its hosts as repeated <host>presenterID_name</host>. */
	static Reply columnDetail(Request q) {
		Map<String, String> c = column(q);
		List<String> item = new ArrayList<>(List.of("columnID", c.get("columnID"), "columnName", c.get("columnName"),
				"playTime", c.get("broadcastTime"), "weiboAccount", c.get("weiboAccount"), "imgURL", c.get("imgURL"),
				"isMonth", c.get("isMonth"), "description", c.get("description")));
		String[] ids = c.get("presenterID").split(","), names = c.get("presenterName").split(",");
		List<String> hosts = new ArrayList<>();
		for (int i = 0; i < ids.length; i++)
			if (!ids[i].isEmpty())
				hosts.add(ids[i] + "_" + names[i]);
		if (!hosts.isEmpty()) {
			item.add("host[]");
			item.add(String.join("\n", hosts));
		}
		return Reply.ok().obj(item.toArray(new String[0]));
	}

	/** A column's published videos, newest first, page by page. */
	static Reply columnVideos(Request q) {
		return page(videos(q, column(q).get("columnID"), null), q.need("page"));
	}

	/** The months (yyyy-MM) in which a column has published videos, newest first; <empty/> for none. */
	static Reply months(Request q) {
		TreeSet<String> months = new TreeSet<>(Comparator.reverseOrder());
		for (Map<String, String> v : videos(q, column(q).get("columnID"), null))
			months.add(v.get("playTime").substring(0, 7));
		Reply r = Reply.ok();
		for (String m : months)
			r.obj("month", m);
		return months.isEmpty() ? r.empty() : r;
	}

	/** A column's published videos of one month, newest first, all at once (no end marker: the list has no pages). */
	static Reply monthVideos(Request q) {
		String month = q.need("month");
		if (!month.matches("\\d{4}-\\d\\d"))
			throw new Fault(Reply.BAD_PARAM, "month 应为 yyyy-MM: " + month);
		return all(videos(q, column(q).get("columnID"), month));
	}

	/** The column named by columnID; an unknown id is an error. */
	static Map<String, String> column(Request q) {
		Map<String, String> c = q.channel.find("column", "columnID", q.need("columnID").replaceFirst("^0+(?=.)", ""));
		if (c == null)
			throw new Fault(Reply.BAD_PARAM, "没有这个栏目: " + q.get("columnID"));
		return c;
	}

	/**
	 * The published videos (all, or of one column and month), sorted as the "sort" field asks:
	 * playCounts (most played first) or playTime (newest first).
	 */
	static List<Map<String, String>> videos(Request q, String columnID, String month) {
		String sort = q.get("sort") == null ? "playTime" : q.get("sort"), now = Channel.now("yyyy-MM-dd HH:mm");
		if (!sort.equals("playCounts") && !sort.equals("playTime"))
			throw new Fault(Reply.BAD_PARAM, "不支持的排序: " + sort);
		List<Map<String, String>> items = new ArrayList<>();
		for (Map<String, String> v : q.channel.list("video")) {
			if (v.get("date").compareTo(now) > 0 || columnID != null && !columnID.equals(v.get("columnID"))
					|| month != null && !v.get("date").startsWith(month))
				continue;
			Map<String, String> c = q.channel.find("column", "columnID", v.get("columnID"));
			Map<String, String> item = Reply.fields("videoID", v.get("videoID"), "videoName", v.get("videoName"),
					"columnID", v.get("columnID"), "columnName", c.get("columnName"), "playTime", v.get("date"),
					"videoImage", v.get("videoImage"), "videoUrl", v.get("videoUrl"));
			item.put("playCount", v.get("playCount"));
			items.add(item);
		}
		if (sort.equals("playCounts"))
			items.sort(Comparator.comparingInt((Map<String, String> v) -> Integer.parseInt(v.get("playCount"))).reversed());
		else
			items.sort(Comparator.comparing((Map<String, String> v) -> v.get("playTime")).reversed());
		return items;
	}

	/**
	 * One page of the items (pages count from 1), closed by an item <end>true</end> after the last
	 * page, the marker that these screens drop; a page past the end has no <obj>.
	 */
	static Reply page(List<Map<String, String>> items, String page) {
		if (!page.matches("\\d+"))
			throw new Fault(Reply.BAD_PARAM, "page 不是数字: " + page);
		int from = Math.max(0, Integer.parseInt(page) - 1) * PAGE_SIZE, to = Math.min(items.size(), from + PAGE_SIZE);
		Reply r = all(items.subList(Math.min(from, to), to));
		return from < to && to == items.size() ? r.obj("end", "true") : r;
	}

	/** All the items, in their order. */
	static Reply all(List<Map<String, String>> items) {
		Reply r = Reply.ok();
		for (Map<String, String> m : items) {
			List<String> nameValues = new ArrayList<>();
			m.forEach((k, v) -> { nameValues.add(k); nameValues.add(v); });
			r.obj(nameValues.toArray(new String[0]));
		}
		return r;
	}
}
