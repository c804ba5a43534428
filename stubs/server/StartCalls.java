// Stand-in for the channel's backend: the calls of the start path (Splash and Home screens).
package server;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.Reply.Fault;
import server.StandInServer.Handler;
import server.StandInServer.Request;

class StartCalls {

	static void register(Map<String, Handler> calls) {
		calls.put("InstallRecords_addAndroid02", StartCalls::install);
		calls.put("Advertisement_list42", StartCalls::ads);
		calls.put("Advertisement_addClick", StartCalls::adClick);
		calls.put("Customer.login", StartCalls::autoLogin);
		calls.put("Customer_login", StartCalls::login);
		calls.put("Weibo.queryBindInfor", StartCalls::bindInfo);
		calls.put("Column.updateCounts", StartCalls::updateCounts);
		calls.put("Announcement_queryNewAnnouncementList", StartCalls::announcements);
		calls.put("Broadcast_nowList02", StartCalls::liveGuide);
	}

	/** Records a launch (a new platform record) and answers the splash ad and the current app version. */
	static Reply install(Request q) {
		Channel c = q.channel;
		checkChannel(q);
		Map<String, String> version = c.find("version", "systemName", q.need("systemName"));
		if (version == null)
			throw new Fault(Reply.BAD_PARAM, "没有这个系统的客户端: " + q.get("systemName"));
		q.platformRecordId = c.newRecord(q.virtualId);
		Map<String, String> rec = new LinkedHashMap<>();
		rec.put("platformRecordId", q.platformRecordId);
		rec.put("virtualId", q.virtualId);
		for (String k : new String[] { "channelName", "platformVersion", "loginCount", "systemName", "systemVersion", "model" })
			if (q.get(k) != null)
				rec.put(k, q.get(k));
		rec.put("time", Channel.now("yyyy-MM-dd HH:mm:ss"));
		c.table("install").add(rec);
		c.count("launches", 1);
		if ("1".equals(q.get("loginCount")))
			c.count("installs", 1);
		List<Map<String, String>> splash = c.list("splash");
		Map<String, String> ad = splash.isEmpty() ? new LinkedHashMap<>() : splash.get(0);
		return Reply.ok().obj("advertisementID", ad.get("advertisementID"), "advertisementUrl", ad.get("advertisementUrl"),
				"appName", version.get("appName"), "verCode", version.get("verCode"),
				"appDescription", version.get("appDescription"), "appUrl", version.get("appUrl"));
	}

	/** The ads of one position, in their order. */
	static Reply ads(Request q) {
		String position = q.need("position");
		List<Map<String, String>> items = new ArrayList<>();
		List<Map<String, String>> ads = q.channel.list("ad");
		ads.sort(Comparator.comparingInt(a -> Integer.parseInt(a.get("sort"))));
		for (Map<String, String> a : ads)
			if (List.of(a.get("positions").split(",")).contains(position))
				items.add(pick(a, "advertisementId", "advName", "adveUrl", "positions", "targetUrl", "targetType", "showTypeLimit"));
		return Reply.ok().page(items, q.get("page"), 20);
	}

	/** Counts a click on an in-app ad of a position. */
	static Reply adClick(Request q) {
		checkChannel(q);
		String id = q.need("advertisementId"), position = q.need("positions");
		Map<String, String> ad = q.channel.find("ad", "advertisementId", id);
		if (ad == null || !List.of(ad.get("positions").split(",")).containsAll(List.of(position.split(","))))
			throw new Fault(Reply.BAD_PARAM, "没有这个广告: " + id + " " + position);
		return Reply.ok().obj("advertisementId", id, "clicks", String.valueOf(q.channel.count("adClick." + id, 1)));
	}

	/** Auto-login of Splash and Home: customer (phone, user name or e-mail) and password. */
	static Reply autoLogin(Request q) {
		Map<String, String> acc = account(q.channel, q.need("customer"), q.need("password"));
		Map<String, String> b = binding(q.channel, acc.get("customerID"), "sina");
		return Reply.ok().obj("customerID", acc.get("customerID"), "customerName", acc.get("customerName"),
				"weiboShareId", b.get("weiboShareId"), "accessToken", b.get("accessToken"), "uid", b.get("uid"));
	}

	/** LoginActivity's login: username and password; it reads <customerId>. */
	static Reply login(Request q) {
		Map<String, String> acc = account(q.channel, q.need("username"), q.need("password"));
		return Reply.ok().obj("customerId", acc.get("customerID"), "customerName", acc.get("customerName"));
	}

	/** The Weibo binding of a customer, or <empty/> when unbound. */
	static Reply bindInfo(Request q) {
		String id = q.need("customerID");
		if (q.channel.stored("account", "customerID", id) == null)
			throw new Fault(Reply.BAD_PARAM, "用户不存在: " + id);
		Map<String, String> b = binding(q.channel, id, q.need("weiboType"));
		if (b.isEmpty())
			return Reply.ok().empty();
		return Reply.ok().obj("weiboShareId", b.get("weiboShareId"), "accessToken", b.get("accessToken"), "uid", b.get("uid"));
	}

	/** Per column, the number of videos published since yesterday; only columns that have some. */
	static Reply updateCounts(Request q) {
		checkChannel(q);
		String since = Channel.day(-1), now = Channel.now("yyyy-MM-dd HH:mm");
		List<Map<String, String>> items = new ArrayList<>();
		for (Map<String, String> col : q.channel.list("column")) {
			int n = 0;
			for (Map<String, String> v : q.channel.list("video"))
				if (v.get("columnID").equals(col.get("columnID")) && v.get("date").compareTo(since) >= 0
						&& v.get("date").compareTo(now) <= 0)
					n++;
			if (n > 0)
				items.add(Reply.fields("columnID", col.get("columnID"), "updateCounts", String.valueOf(n)));
		}
		return Reply.ok().page(items, q.get("page"), 20);
	}

	/** Published announcements of a type, newest first. */
	static Reply announcements(Request q) {
		String type = q.need("type"), now = Channel.now("yyyy-MM-dd HH:mm");
		List<Map<String, String>> items = new ArrayList<>();
		for (Map<String, String> a : q.channel.list("announcement"))
			if (a.get("type").equals(type) && a.get("createTime").compareTo(now) <= 0)
				items.add(pick(a, "announcementId", "title", "content", "createTime"));
		items.sort(Comparator.comparing((Map<String, String> a) -> a.get("createTime")).reversed());
		return Reply.ok().page(items, q.get("page"), 10);
	}

	/**
	 * The live guide from the programme now on air to the end of today; tomorrow's first
	 * programmes follow when fewer than two are left, so there is always a "now" and a "next".
	 */
	static Reply liveGuide(Request q) {
		Map<String, String> channel = checkChannel(q);
		List<Map<String, String>> guide = q.channel.list("programme");
		guide.sort(Comparator.comparing(p -> p.get("time")));
		Calendar cal = Calendar.getInstance();
		int nowMinute = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
		int first = 0;
		for (int i = 0; i < guide.size(); i++)
			if (minute(guide.get(i).get("time")) <= nowMinute)
				first = i;
		List<Map<String, String>> items = new ArrayList<>();
		for (int day = 0, i = first; day == 0 || items.size() < 2; i++) {
			if (i == guide.size()) {
				if (items.size() >= 2)
					break;
				day = 1;
				i = 0;
			}
			Map<String, String> p = guide.get(i);
			boolean onAir = items.isEmpty();
			int startsIn = day * 1440 + minute(p.get("time")) - nowMinute;
			int mmdd = Integer.parseInt(Channel.day(day).substring(5).replace("-", ""));
			items.add(Reply.fields("BroadcastID", String.valueOf(mmdd * 100 + Integer.parseInt(p.get("id"))),
					"BroadcastName", p.get("BroadcastName"), "playTime", p.get("time"),
					"LiveVideoID", channel.get("liveVideoID"), "LiveVideoName", channel.get("liveVideoName"),
					"isNowPlay", String.valueOf(onAir), "orderStatus", onAir || startsIn <= 15 ? "cannot" : "can"));
		}
		return Reply.ok().page(items, q.get("page"), 50);
	}

	/** The channel named by channelName; an unknown name is an error. */
	static Map<String, String> checkChannel(Request q) {
		Map<String, String> ch = q.channel.find("channel", "channelName", q.need("channelName"));
		if (ch == null)
			throw new Fault(Reply.BAD_PARAM, "没有这个频道: " + q.get("channelName"));
		return ch;
	}

	/** The account that logs in with phone, user name or e-mail and this password. */
	static Map<String, String> account(Channel c, String who, String password) {
		for (Map<String, String> acc : c.table("account"))
			if (who.equals(acc.get("phone")) || who.equals(acc.get("username")) || who.equals(acc.get("email"))) {
				if (!password.equals(acc.get("password")))
					throw new Fault(Reply.BAD_LOGIN, "密码错误");
				c.count("logins", 1);
				c.count("logins." + acc.get("customerID"), 1);
				return acc;
			}
		throw new Fault(Reply.BAD_LOGIN, "用户不存在");
	}

	/** The customer's binding of this Weibo type, or an empty map. */
	static Map<String, String> binding(Channel c, String customerID, String weiboType) {
		for (Map<String, String> b : c.table("binding"))
			if (customerID.equals(b.get("customerID")) && weiboType.equals(b.get("weiboType")))
				return b;
		return new LinkedHashMap<>();
	}

	/** The named fields of a record, in this order. */
	static Map<String, String> pick(Map<String, String> rec, String... names) {
		Map<String, String> m = new LinkedHashMap<>();
		for (String n : names)
			if (rec.get(n) != null)
				m.put(n, rec.get(n));
		return m;
	}

	private static int minute(String hhmm) {
		return Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(3, 5));
	}
}
