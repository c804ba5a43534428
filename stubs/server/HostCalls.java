// Stand-in for the channel's backend: the calls of the star-host, micro-live and Weibo screens, and,
// on the HTTPS side, the part of Weibo's JSON API (api.weibo.com) that these screens use, with
// Weibo's sign-in page. What users do on Weibo (tokens, follows, comments, reposts) is kept in memory.
package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import server.Reply.Fault;
import server.StandInServer.Handler;
import server.StandInServer.Request;
import server.StandInServer.Web;
import server.StandInServer.WebHandler;

class HostCalls {

	/** Where the app finds the pictures of Weibo (the app shows these URLs as they come). */
	private static final String PICTURES = "http://s.tvportal.example/";

	static void register(Map<String, Handler> calls) {
		calls.put("Host.list", HostCalls::hosts);
		calls.put("Host.detail", HostCalls::host);
		calls.put("PresenterWeibo.list", HostCalls::accountPosts);
		calls.put("PresenterWeibo.detail", HostCalls::post);
		calls.put("ChannelWeibo.list", HostCalls::channelPosts);
		calls.put("OfficialWeibo.list", HostCalls::officialAccounts);
		calls.put("Weibo.bindAccount", HostCalls::bind);
		calls.put("Weibo.attention", q -> weiboAction(q, "attention"));
		calls.put("Weibo.comment", q -> weiboAction(q, "comment"));
		calls.put("Weibo.transmit", q -> weiboAction(q, "transmit"));
	}

	static void registerWeibo(Map<String, WebHandler> web) {
		web.put("/oauth2/authorize", HostCalls::authorize);
		web.put("/2/friendships/show.json", HostCalls::friendship);
		web.put("/2/friendships/create.json", (c, p) -> follow(c, p, true));
		web.put("/2/friendships/destroy.json", (c, p) -> follow(c, p, false));
		web.put("/2/comments/create.json", HostCalls::comment);
		web.put("/2/statuses/repost.json", HostCalls::repost);
		web.put("/2/comments/show.json", (c, p) -> replies(c, p, "comment", "comments"));
		web.put("/2/statuses/repost_timeline.json", (c, p) -> replies(c, p, "repost", "reposts"));
		web.put("/2/emotions.json", HostCalls::emotions);
	}

	// ---------------------------------------------------------------- the app's server

	/** The hosts by presenterID, 5 a page: columns, Weibo followers and latest post. */
	static Reply hosts(Request q) {
		StartCalls.checkChannel(q);
		List<Map<String, String>> items = new ArrayList<>();
		List<Map<String, String>> hosts = q.channel.list("host");
		hosts.sort(Comparator.comparingInt(h -> Integer.parseInt(h.get("presenterID"))));
		for (Map<String, String> h : hosts) {
			Map<String, String> w = account(q.channel, h.get("weiboAccount"));
			List<Map<String, String>> posts = w == null ? List.of() : posts(q.channel, w);
			items.add(Reply.fields("presenterID", h.get("presenterID"), "presenterName", h.get("presenterName"),
					"presenterImage", h.get("presenterImage"), "weiboAccount", w == null ? null : w.get("uid"),
					"followersCount", w == null ? null : followers(q.channel, w),
					"columNameList", String.join("、", columns(q.channel, h).values()),
					"lastWeibo", posts.isEmpty() ? null : posts.get(0).get("weiboText")));
		}
		return page(items, q.need("page"), 5);
	}

	/** One host: the columns as "<3-digit columnID>_<name>", the photos, and the Weibo account (its uid). */
	static Reply host(Request q) {
		StartCalls.checkChannel(q);
		Map<String, String> h = q.channel.find("host", "presenterID", q.need("presenterID"));
		if (h == null)
			throw new Fault(Reply.BAD_PARAM, "没有这个主持人: " + q.get("presenterID"));
		Map<String, String> w = account(q.channel, h.get("weiboAccount"));
		List<String> colum = new ArrayList<>();
		for (Map.Entry<String, String> c : columns(q.channel, h).entrySet())
			colum.add(String.format("%03d_%s", Integer.parseInt(c.getKey()), c.getValue()));
		return Reply.ok().obj("presenterName", h.get("presenterName"), "introduction", h.get("introduction"),
				"presenterImage", h.get("presenterImage"), "weiboAccount", w == null ? null : w.get("uid"),
				"followersCount", w == null ? null : followers(q.channel, w),
				"colum[]", colum.isEmpty() ? null : String.join("\n", colum),
				"image[]", h.get("photos").isEmpty() ? null : h.get("photos").replace(",", "\n"));
	}

	/** The posts of one Weibo account (named by its uid or account name), newest first, 10 a page. */
	static Reply accountPosts(Request q) {
		Map<String, String> w = account(q.channel, q.need("weiboAccount"));
		if (w == null)
			throw new Fault(Reply.BAD_PARAM, "没有这个微博账号: " + q.get("weiboAccount"));
		List<Map<String, String>> items = new ArrayList<>();
		for (Map<String, String> p : posts(q.channel, w))
			items.add(postItem(q.channel, w, p));
		return page(items, q.need("page"), 10);
	}

	/** One post, with its pictures. */
	static Reply post(Request q) {
		Map<String, String> p = q.channel.find("post", "weiboID", q.need("weiboID"));
		if (p == null)
			throw new Fault(Reply.BAD_PARAM, "没有这条微博: " + q.get("weiboID"));
		Map<String, String> w = q.channel.find("weibo", "offcialID", p.get("offcialID"));
		return Reply.ok().obj("weiboDataID", p.get("weiboID"), "weiboID", p.get("weiboID"), "belongName", w.get("belongName"),
				"weiboText", p.get("weiboText"), "thumbnailPic", picture(p.get("thumbnailPic")),
				"bmiddlePic", picture(p.get("bmiddlePic")), "originalPic", picture(p.get("originalPic")),
				"offcialID", w.get("uid"), "followersCount", followers(q.channel, w),
				"profileImageURL", PICTURES + w.get("profileImageURL"), "createdTime", p.get("createdTime"));
	}

	/**
	 * The channel's micro-live: the posts of all its Weibo accounts, newest first, 10 a page; with
	 * sinceID, only those newer than that post (all of them, no paging; <empty/> for none).
	 */
	static Reply channelPosts(Request q) {
		StartCalls.checkChannel(q);
		List<Map<String, String>> items = new ArrayList<>();
		String since = null;
		if (q.get("sinceID") != null) {
			Map<String, String> p = q.channel.find("post", "weiboID", q.need("sinceID"));
			if (p == null)
				throw new Fault(Reply.BAD_PARAM, "没有这条微博: " + q.get("sinceID"));
			since = p.get("createdTime");
		}
		List<Map<String, String>> posts = q.channel.list("post");
		posts.sort(Comparator.comparing((Map<String, String> p) -> p.get("createdTime")).reversed());
		for (Map<String, String> p : posts)
			if (since == null || p.get("createdTime").compareTo(since) > 0)
				items.add(postItem(q.channel, q.channel.find("weibo", "offcialID", p.get("offcialID")), p));
		if (since != null) {
			Reply r = Reply.ok();
			for (Map<String, String> m : items) {
				List<String> nv = new ArrayList<>();
				m.forEach((k, v) -> Collections.addAll(nv, k, v));
				r.obj(nv.toArray(new String[0]));
			}
			return items.isEmpty() ? r.empty() : r;
		}
		return page(items, q.need("page"), 10);
	}

	/** The official Weibo accounts (those of no host), by offcialID, 3 a page, with their latest post. */
	static Reply officialAccounts(Request q) {
		StartCalls.checkChannel(q);
		List<Map<String, String>> items = new ArrayList<>();
		for (Map<String, String> w : q.channel.list("weibo")) {
			if (q.channel.find("host", "weiboAccount", w.get("weiboAccount")) != null)
				continue;
			List<Map<String, String>> posts = posts(q.channel, w);
			items.add(Reply.fields("offcialID", w.get("uid"), "belongName", w.get("belongName"),
					"followersCount", followers(q.channel, w), "lastWeibo", posts.isEmpty() ? null : posts.get(0).get("weiboText"),
					"profileImageURL", PICTURES + w.get("profileImageURL")));
		}
		return page(items, q.need("page"), 3);
	}

	/** Binds a Weibo account to a customer: the token must be one that Weibo's sign-in handed out for that uid. */
	static Reply bind(Request q) {
		String id = q.need("customerID"), type = q.need("weiboType");
		if (q.channel.stored("account", "customerID", id) == null)
			throw new Fault(Reply.BAD_PARAM, "用户不存在: " + id);
		Map<String, String> user = q.channel.find("weibotoken", "accessToken", q.need("accessToken"));
		if (user == null || !user.get("uid").equals(q.need("uid")))
			throw new Fault(Reply.BAD_PARAM, "微博授权无效");
		Map<String, String> b = StartCalls.binding(q.channel, id, type);
		if (b.isEmpty())
			q.channel.table("binding").add(b);
		b.put("customerID", id);
		b.put("weiboType", type);
		b.put("uid", user.get("uid"));
		b.put("weiboShareId", String.valueOf(77100 + q.channel.count("weiboShareId", 1)));
		b.put("accessToken", user.get("accessToken"));
		return Reply.ok();
	}

	/** Records a follow, comment or repost that a bound customer made on Weibo. */
	static Reply weiboAction(Request q, String action) {
		String id = q.need("customerID");
		if (q.channel.stored("account", "customerID", id) == null)
			throw new Fault(Reply.BAD_PARAM, "用户不存在: " + id);
		if (StartCalls.binding(q.channel, id, q.need("weiboType")).isEmpty())
			throw new Fault(Reply.BAD_PARAM, "没有绑定微博");
		q.channel.count("weibo." + action + "." + id, 1);
		return Reply.ok();
	}

	/**
	 * One page of the items; after the last item comes an item of its own, <obj><end>true</end></obj>,
	 * which these screens take as the end marker and drop.
	 */
	static Reply page(List<Map<String, String>> items, String page, int size) {
		items.add(Reply.fields("end", "true"));
		return Reply.ok().page(items, page, size);
	}

	/** The Weibo account with this uid or account name, or null. */
	static Map<String, String> account(Channel c, String idOrName) {
		if (idOrName == null || idOrName.isEmpty())
			return null;
		Map<String, String> w = c.find("weibo", "uid", idOrName);
		return w != null ? w : c.find("weibo", "weiboAccount", idOrName);
	}

	/** The posts of an account, newest first. */
	static List<Map<String, String>> posts(Channel c, Map<String, String> w) {
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> p : c.list("post"))
			if (p.get("offcialID").equals(w.get("offcialID")))
				out.add(p);
		out.sort(Comparator.comparing((Map<String, String> p) -> p.get("createdTime")).reversed());
		return out;
	}

	static Map<String, String> postItem(Channel c, Map<String, String> w, Map<String, String> p) {
		return Reply.fields("weiboID", p.get("weiboID"), "weiboDataID", p.get("weiboID"), "belongName", w.get("belongName"),
				"weiboText", p.get("weiboText"), "createdTime", p.get("createdTime"), "source", p.get("source"),
				"thumbnailPic", picture(p.get("thumbnailPic")), "profileImageURL", PICTURES + w.get("profileImageURL"),
				"followersCount", followers(c, w), "offcialID", w.get("uid"));
	}

	/** A picture's URL, or the text "null" when there is none (as the app expects). */
	static String picture(String path) {
		return path == null || path.isEmpty() ? "null" : PICTURES + path;
	}

	/** The account's followers: those of the data plus the follows made through the stand-in. */
	static String followers(Channel c, Map<String, String> w) {
		int n = Integer.parseInt(w.get("followersCount"));
		for (Map<String, String> f : c.table("follow"))
			if (f.get("target").equals(w.get("uid")))
				n++;
		return String.valueOf(n);
	}

	/** columnID → name of the host's columns, in the host's order. */
	static Map<String, String> columns(Channel c, Map<String, String> h) {
		Map<String, String> out = new LinkedHashMap<>();
		for (String id : h.get("columnID").split(","))
			if (!id.isEmpty())
				out.put(id, c.find("column", "columnID", id).get("columnName"));
		return out;
	}

	// ---------------------------------------------------------------- Weibo (api.weibo.com)

	/**
	 * Weibo's sign-in (implicit grant): hands out a token for a new Weibo user and redirects to the
	 * redirect_uri with access_token, expires_in and uid after "#".
	 */
	static Web authorize(Channel c, Map<String, String> p) {
		String redirect = p.get("redirect_uri");
		if (p.get("client_id") == null || redirect == null || !"token".equals(p.get("response_type")))
			return error(400, "21323", "invalid_request", "/oauth2/authorize");
		int n = c.count("weiboUser", 1);
		String uid = String.valueOf(5300000000L + n);
		c.table("weibouser").add(new LinkedHashMap<>(Map.of("uid", uid, "screen_name", "微博用户" + uid,
				"avatar", "upload/weibo/u" + uid + ".png")));
		c.table("weibotoken").add(new LinkedHashMap<>(Map.of("accessToken", "2.00standin-" + uid + "-" + n, "uid", uid)));
		return Web.redirect(redirect + "#access_token=2.00standin-" + uid + "-" + n + "&remind_in=157679999&expires_in=157679999&uid=" + uid);
	}

	/** followed_by of target: whether the source (the token's user unless given) follows the target. */
	static Web friendship(Channel c, Map<String, String> p) {
		String path = "/2/friendships/show.json", me = user(c, p);
		if (me == null)
			return tokenError(p, path);
		String source = p.getOrDefault("source_id", me), target = p.get("target_id");
		if (weiboUser(c, source) == null || weiboUser(c, target) == null)
			return error(400, "20003", "User does not exists!", path);
		return Web.json(200, "{\"source\":" + relation(c, source, target) + ",\"target\":" + relation(c, target, source) + "}");
	}

	/** Follows or unfollows uid as the token's user; Weibo answers the user followed or unfollowed. */
	static Web follow(Channel c, Map<String, String> p, boolean create) {
		String path = create ? "/2/friendships/create.json" : "/2/friendships/destroy.json", me = user(c, p);
		if (me == null)
			return tokenError(p, path);
		String target = p.get("uid");
		if (weiboUser(c, target) == null)
			return error(400, "20003", "User does not exists!", path);
		Map<String, String> f = following(c, me, target);
		if (create && f != null)
			return error(403, "20506", "Already followed", path);
		if (!create && f == null)
			return error(403, "20522", "Not followed", path);
		if (create)
			c.table("follow").add(new LinkedHashMap<>(Map.of("uid", me, "target", target)));
		else
			c.table("follow").remove(f);
		return Web.json(200, userJson(c, target));
	}

	/** A comment on a post by the token's user. */
	static Web comment(Channel c, Map<String, String> p) {
		String path = "/2/comments/create.json", me = user(c, p);
		if (me == null)
			return tokenError(p, path);
		if (p.get("comment") == null || p.get("comment").isEmpty())
			return error(400, "10016", "miss required parameter (comment) , see doc for more info.", path);
		Map<String, String> post = c.find("post", "weiboID", p.get("id"));
		if (post == null)
			return error(400, "20101", "Target weibo does not exist!", path);
		return Web.json(200, addReply(c, "comment", me, post, p.get("comment")));
	}

	/** A repost of a post by the token's user (its text may be empty); is_comment=1 comments it too. */
	static Web repost(Channel c, Map<String, String> p) {
		String path = "/2/statuses/repost.json", me = user(c, p);
		if (me == null)
			return tokenError(p, path);
		Map<String, String> post = c.find("post", "weiboID", p.get("id"));
		if (post == null)
			return error(400, "20101", "Target weibo does not exist!", path);
		String text = p.getOrDefault("status", "").isEmpty() ? "转发微博" : p.get("status");
		if ("1".equals(p.get("is_comment")))
			addReply(c, "comment", me, post, text);
		return Web.json(200, addReply(c, "repost", me, post, text));
	}

	/** The comments or reposts of a post, newest first, with total_number. */
	static Web replies(Channel c, Map<String, String> p, String kind, String name) {
		String path = kind.equals("comment") ? "/2/comments/show.json" : "/2/statuses/repost_timeline.json";
		if (user(c, p) == null)
			return tokenError(p, path);
		if (c.find("post", "weiboID", p.get("id")) == null)
			return error(400, "20101", "Target weibo does not exist!", path);
		List<Map<String, String>> items = new ArrayList<>();
		for (Map<String, String> r : c.list(kind))
			if (r.get("statusId").equals(p.get("id")))
				items.add(r);
		items.sort(Comparator.comparing((Map<String, String> r) -> r.get("createdTime")).reversed()
				.thenComparing(r -> -Long.parseLong(r.get("id"))));
		StringBuilder sb = new StringBuilder("{\"" + name + "\":[");
		for (int i = 0; i < items.size(); i++)
			sb.append(i > 0 ? "," : "").append(replyJson(c, items.get(i)));
		return Web.json(200, sb.append("],\"total_number\":").append(items.size()).append("}").toString());
	}

	/** Weibo's emoticons of a type (face by default), for an app key (source) or a token. */
	static Web emotions(Channel c, Map<String, String> p) {
		if (p.get("source") == null && user(c, p) == null)
			return tokenError(p, "/2/emotions.json");
		String type = p.getOrDefault("type", "face");
		StringBuilder sb = new StringBuilder("[");
		if (type.equals("face"))
			for (Map<String, String> e : c.list("emotion"))
				sb.append(sb.length() > 1 ? "," : "").append("{\"phrase\":").append(quote(e.get("phrase")))
						.append(",\"type\":\"face\",\"url\":").append(quote(PICTURES + e.get("url")))
						.append(",\"hot\":false,\"common\":true,\"category\":").append(quote(e.get("category")))
						.append(",\"icon\":").append(quote(PICTURES + e.get("url")))
						.append(",\"value\":").append(quote(e.get("phrase"))).append("}");
		return Web.json(200, sb.append("]").toString());
	}

	/** The uid that the request's access_token stands for, or null. */
	static String user(Channel c, Map<String, String> p) {
		String token = p.get("access_token");
		if (token == null)
			return null;
		Map<String, String> t = c.find("weibotoken", "accessToken", token);
		return t == null ? null : t.get("uid");
	}

	static Web tokenError(Map<String, String> p, String path) {
		return p.get("access_token") == null ? error(403, "21301", "auth faild!", path)
				: error(401, "21332", "invalid_access_token", path);
	}

	static Web error(int status, String code, String error, String path) {
		return Web.json(status, "{\"error\":" + quote(error) + ",\"error_code\":" + code + ",\"request\":" + quote(path) + "}");
	}

	/** A Weibo user: screen_name and avatar (a channel account, or a [weibouser]), or null. */
	static String[] weiboUser(Channel c, String uid) {
		Map<String, String> w = c.find("weibo", "uid", uid);
		if (w != null)
			return new String[] { w.get("belongName"), w.get("profileImageURL") };
		Map<String, String> u = c.find("weibouser", "uid", uid);
		return u == null ? null : new String[] { u.get("screen_name"), u.get("avatar") };
	}

	static Map<String, String> following(Channel c, String uid, String target) {
		for (Map<String, String> f : c.table("follow"))
			if (f.get("uid").equals(uid) && f.get("target").equals(target))
				return f;
		return null;
	}

	static String relation(Channel c, String uid, String other) {
		return "{\"id\":" + uid + ",\"screen_name\":" + quote(weiboUser(c, uid)[0]) + ",\"following\":"
				+ (following(c, uid, other) != null) + ",\"followed_by\":" + (following(c, other, uid) != null) + "}";
	}

	static String userJson(Channel c, String uid) {
		String[] u = weiboUser(c, uid);
		return "{\"id\":" + uid + ",\"idstr\":\"" + uid + "\",\"screen_name\":" + quote(u[0]) + ",\"name\":" + quote(u[0])
				+ ",\"profile_image_url\":" + quote(PICTURES + u[1]) + ",\"followers_count\":"
				+ (c.find("weibo", "uid", uid) == null ? "0" : followers(c, c.find("weibo", "uid", uid))) + "}";
	}

	static String addReply(Channel c, String kind, String uid, Map<String, String> post, String text) {
		Map<String, String> r = new LinkedHashMap<>();
		r.put("id", String.valueOf((kind.equals("comment") ? 70100 : 80100) + c.count(kind + "Id", 1)));
		r.put("statusId", post.get("weiboID"));
		r.put("uid", uid);
		r.put("text", text);
		r.put("createdTime", Channel.now("yyyy-MM-dd HH:mm"));
		c.table(kind).add(r);
		return replyJson(c, r);
	}

	static String replyJson(Channel c, Map<String, String> r) {
		String created;
		try {
			created = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US)
					.format(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(Channel.resolve(r.get("createdTime"))));
		} catch (java.text.ParseException e) {
			throw new IllegalStateException(e);
		}
		return "{\"created_at\":" + quote(created) + ",\"id\":" + r.get("id") + ",\"text\":" + quote(r.get("text"))
				+ ",\"user\":" + userJson(c, r.get("uid")) + "}";
	}

	static String quote(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (char ch : s.toCharArray())
			if (ch == '"' || ch == '\\')
				sb.append('\\').append(ch);
			else if (ch < 0x20)
				sb.append(String.format("\\u%04x", (int) ch));
			else
				sb.append(ch);
		return sb.append('"').toString();
	}
}
