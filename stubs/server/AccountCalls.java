// Stand-in for the channel's backend: the calls of the account screens (registration, SMS codes,
// passwords, profile, Weibo binding, feedback, recommended apps, one announcement) and the web pages
// that the app opens in its WebView (/sdgjpd/jsp/login/*.jsp). Accounts
// live in the channel's "account" table; an SMS is "sent" by keeping the code for that phone and
// printing it to the log.
package server;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import server.Reply.Fault;
import server.StandInServer.Handler;
import server.StandInServer.Request;

class AccountCalls {

	private static final Random RANDOM = new Random();
	private static final String FEEDBACK_TYPES = "Newbie,Feedback,Content,Other";

	static void register(Map<String, Handler> calls) {
		calls.put("Customer_resendSms", q -> sendSms(q.channel, q.need("username"), false));
		calls.put("Customer_checkSms", AccountCalls::checkSms);
		calls.put("Customer_completeRegister", AccountCalls::completeRegister);
		calls.put("Customer_findPassword", q -> sendSms(q.channel, q.need("username"), true));
		calls.put("Customer.findPassword", q -> sendSms(q.channel, q.need("username"), true));
		calls.put("Customer_resetPassword", AccountCalls::resetPassword);
		calls.put("Customer.resetPassword", AccountCalls::resetPassword);
		calls.put("Customer.updatePassword", AccountCalls::updatePassword);
		calls.put("Customer.detail", AccountCalls::detail);
		calls.put("Customer.getPhoneAndEmail", AccountCalls::phoneAndEmail);
		calls.put("Weibo.unbindAccount", AccountCalls::unbindAccount);
		calls.put("Feedback_add", AccountCalls::feedback);
		calls.put("WapMenu_list", AccountCalls::menu);
		calls.put("Announcement_view", AccountCalls::announcement);
	}

	/**
	 * Keeps a new 6-digit code for the phone and "sends" it (prints it). For a registration the
	 * phone must be new, for a lost password it must belong to an account.
	 */
	static Reply sendSms(Channel c, String phone, boolean forPassword) {
		if (!phone.matches("1\\d{10}"))
			throw new Fault(Reply.BAD_PARAM, "手机号码格式不正确");
		boolean known = c.stored("account", "phone", phone) != null;
		if (forPassword && !known)
			throw new Fault(Reply.BAD_LOGIN, "该手机号尚未注册");
		if (!forPassword && known)
			throw new Fault(Reply.BAD_PARAM, "该手机号已注册");
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		c.table("sms").removeIf(s -> phone.equals(s.get("phone")));
		c.table("sms").add(Reply.fields("phone", phone, "code", code, "purpose", forPassword ? "password" : "register",
				"checked", "false"));
		System.out.println("[stand-in] SMS to " + phone + ": 验证码 " + code);
		return Reply.ok();
	}

	/** The kept SMS record of a phone whose code matches, or a fault. */
	static Map<String, String> sms(Channel c, String phone, String code, String purpose) {
		Map<String, String> s = c.stored("sms", "phone", phone);
		if (s == null || !purpose.equals(s.get("purpose")) || !s.get("code").equals(code))
			throw new Fault(Reply.BAD_PARAM, "短信验证码错误");
		return s;
	}

	static Reply checkSms(Request q) {
		sms(q.channel, q.need("username"), q.need("smsCode"), "register").put("checked", "true");
		return Reply.ok();
	}

	/** Creates the account of a phone whose registration code was checked. */
	static Reply completeRegister(Request q) {
		Map<String, String> acc = createAccount(q.channel, q.need("username"), q.need("password"), q.need("customerName"));
		return Reply.ok().obj("customerId", acc.get("customerID"), "customerName", acc.get("customerName"));
	}

	static Map<String, String> createAccount(Channel c, String phone, String password, String name) {
		Map<String, String> s = c.stored("sms", "phone", phone);
		if (s == null || !"register".equals(s.get("purpose")) || !"true".equals(s.get("checked")))
			throw new Fault(Reply.BAD_PARAM, "请先验证手机号");
		checkPassword(password);
		c.table("sms").remove(s);
		String id = String.valueOf(10000 + c.table("account").size() + 1);
		Map<String, String> acc = Reply.fields("customerID", id, "phone", phone, "password", password,
				"customerName", name, "registerDate", Channel.day(0), "score", "0");
		c.table("account").add(acc);
		return acc;
	}

	/** Sets a new password with the phone's lost-password code (activeCode). */
	static Reply resetPassword(Request q) {
		String phone = q.need("username"), password = q.need("password");
		Map<String, String> s = sms(q.channel, phone, q.need("activeCode"), "password");
		checkPassword(password);
		q.channel.stored("account", "phone", phone).put("password", password);
		q.channel.table("sms").remove(s);
		return Reply.ok();
	}

	static Reply updatePassword(Request q) {
		changePassword(customer(q.channel, q.get("customerID")), q.need("oldPassword"), q.need("password"));
		return Reply.ok();
	}

	static void changePassword(Map<String, String> acc, String oldPassword, String password) {
		if (!oldPassword.equals(acc.get("password")))
			throw new Fault(Reply.BAD_LOGIN, "原密码错误");
		checkPassword(password);
		acc.put("password", password);
	}

	static void checkPassword(String password) {
		if (password.length() < 6 || password.length() > 16)
			throw new Fault(Reply.BAD_PARAM, "密码应为6-16位");
	}

	/** The stored account of a customer id; none (logged out: null or "-1") is an error. */
	static Map<String, String> customer(Channel c, String id) {
		Map<String, String> acc = c.stored("account", "customerID", id);
		if (acc == null)
			throw new Fault(Reply.BAD_PARAM, "用户不存在: " + id);
		return acc;
	}

	/** Name, registration date, score, the level and grade picture of that score, and the Sina bindings. */
	static Reply detail(Request q) {
		Map<String, String> acc = customer(q.channel, q.need("customerID"));
		Map<String, String> profile = q.channel.find("profile", "customerID", acc.get("customerID"));
		String registerDate = acc.containsKey("registerDate") ? acc.get("registerDate") : profile.get("registerDate");
		int score = Integer.parseInt(acc.containsKey("score") ? acc.get("score") : profile.get("score"));
		Map<String, String> grade = null;
		for (Map<String, String> g : q.channel.list("grade"))
			if (score >= Integer.parseInt(g.get("minScore")))
				grade = g;
		int bindings = StartCalls.binding(q.channel, acc.get("customerID"), "sina").isEmpty() ? 0 : 1;
		return Reply.ok().obj("customerName", acc.get("customerName"), "registerDate", registerDate,
				"level", grade.get("level"), "score", String.valueOf(score), "sinaWeiboNum", String.valueOf(bindings),
				"gradeImg", grade.get("gradeImg"));
	}

	static Reply phoneAndEmail(Request q) {
		Map<String, String> acc = customer(q.channel, q.get("customerID"));
		return Reply.ok().obj("phone", acc.get("phone"), "email", acc.get("email"));
	}

	static Reply unbindAccount(Request q) {
		String id = customer(q.channel, q.need("customerID")).get("customerID");
		Map<String, String> b = StartCalls.binding(q.channel, id, q.need("weiboType"));
		if (b.isEmpty())
			throw new Fault(Reply.BAD_PARAM, "没有绑定微博");
		q.channel.table("binding").remove(b);
		return Reply.ok();
	}

	static Reply feedback(Request q) {
		String type = q.need("type"), content = q.need("content");
		if (!List.of(FEEDBACK_TYPES.split(",")).contains(type))
			throw new Fault(Reply.BAD_PARAM, "反馈类型不正确: " + type);
		if (blank(q.get("phone")) && blank(q.get("email")))
			throw new Fault(Reply.BAD_PARAM, "请留下手机或邮箱");
		q.channel.table("feedback").add(Reply.fields("type", type, "content", content, "phone", q.get("phone"),
				"email", q.get("email"), "customerID", q.get("customerID"), "deviceDesc", q.get("deviceDesc"),
				"time", Channel.now("yyyy-MM-dd HH:mm:ss")));
		return Reply.ok();
	}

	/** The entries of a menu of the client (appRecommend: the recommended apps). */
	static Reply menu(Request q) {
		String item = q.need("itemCode");
		if (!item.equals("appRecommend"))
			throw new Fault(Reply.BAD_PARAM, "没有这个菜单: " + item);
		List<Map<String, String>> items = new ArrayList<>();
		for (Map<String, String> a : q.channel.list("app"))
			items.add(Reply.fields("programName", a.get("appName"), "programContent", a.get("appDescription"),
					"programImage", "http://img.tvportal.example/" + a.get("appIcon"), "androidUrl", a.get("appUrl")));
		return Reply.ok().page(items, q.get("page"), 20);
	}

	/** One published announcement. */
	static Reply announcement(Request q) {
		Map<String, String> a = q.channel.find("announcement", "announcementId", q.need("announcementId"));
		if (a == null || a.get("createTime").compareTo(Channel.now("yyyy-MM-dd HH:mm")) > 0)
			throw new Fault(Reply.BAD_PARAM, "公告不存在: " + q.get("announcementId"));
		return Reply.ok().obj("announcementId", a.get("announcementId"), "title", a.get("title"),
				"content", a.get("content"), "createTime", a.get("createTime"));
	}

	// ---------------------------------------------------------------- web pages

	/**
	 * A page under /sdgjpd/jsp/login/: { redirect location or null, html }. GET shows a form,
	 * POST handles it; each flow ends at the address that the app's WebViewClient watches.
	 */
	static String[] page(Channel c, String name, Map<String, String> p, boolean post) {
		String keep = "virtualID=" + enc(p.get("virtualID")) + "&platformRecordId=" + enc(p.get("platformRecordId"));
		try {
			switch (name + (post ? " POST" : "")) {
			case "registerImgCode.jsp":
				return html("注册", form("registerImgCode.jsp", keep, field("phone", "手机号码", "text")));
			case "registerImgCode.jsp POST":
				sendSms(c, value(p, "phone"), false);
				return new String[] { "register.jsp?phone=" + enc(p.get("phone")) + "&" + keep, null };
			case "register.jsp":
				if (p.get("customerID") != null)
					return html("注册成功", "<p>注册成功</p>");
				return html("注册", form("register.jsp", keep + "&phone=" + enc(p.get("phone")),
						field("smsCode", "短信验证码", "text") + field("password", "密码", "password")
								+ field("customerName", "昵称", "text")));
			case "register.jsp POST":
				sms(c, value(p, "phone"), value(p, "smsCode"), "register").put("checked", "true");
				Map<String, String> acc = createAccount(c, p.get("phone"), value(p, "password"), value(p, "customerName"));
				return new String[] { "register.jsp?customerID=" + acc.get("customerID") + "&" + keep, null };
			case "getPass.jsp":
				if ("true".equals(p.get("finish")))
					return html("找回密码", "<p>密码已重置</p>");
				if (p.get("phone") == null)
					return html("找回密码", form("getPass.jsp", keep, field("phone", "手机号码", "text")));
				return html("找回密码", form("getPass.jsp", keep + "&phone=" + enc(p.get("phone")),
						field("activeCode", "短信验证码", "text") + field("password", "新密码", "password")));
			case "getPass.jsp POST":
				if (p.get("activeCode") == null) {
					sendSms(c, value(p, "phone"), true);
					return new String[] { "getPass.jsp?phone=" + enc(p.get("phone")) + "&" + keep, null };
				}
				Map<String, String> s = sms(c, value(p, "phone"), value(p, "activeCode"), "password");
				checkPassword(value(p, "password"));
				c.stored("account", "phone", p.get("phone")).put("password", p.get("password"));
				c.table("sms").remove(s);
				return new String[] { "getPass.jsp?finish=true&" + keep, null };
			case "resetPass.jsp":
				customer(c, p.get("CustomerID"));
				return html("修改密码", form("resetPass.jsp", keep + "&CustomerID=" + enc(p.get("CustomerID")),
						field("oldPassword", "原密码", "password") + field("password", "新密码", "password")));
			case "resetPass.jsp POST":
				changePassword(customer(c, p.get("CustomerID")), value(p, "oldPassword"), value(p, "password"));
				return new String[] { "file:///android_asset/sdgjpd/feedbackok.html?password=" + p.get("password"), null };
			default:
				return null;
			}
		} catch (Fault f) {
			return html("出错了", "<p>" + Reply.escape(f.getMessage()) + "</p><p><a href=\"javascript:history.back()\">返回</a></p>");
		}
	}

	private static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static String value(Map<String, String> p, String name) {
		String v = p.get(name);
		if (blank(v))
			throw new Fault(Reply.BAD_PARAM, "请填写全部内容");
		return v.trim();
	}

	private static String enc(String s) {
		return s == null ? "" : URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	private static String field(String name, String label, String type) {
		return "<p><label>" + label + "<br><input name=\"" + name + "\" type=\"" + type + "\"></label></p>";
	}

	private static String form(String action, String query, String fields) {
		return "<form method=\"post\" action=\"" + action + "?" + Reply.escape(query) + "\">" + fields
				+ "<p><input type=\"submit\" value=\"提交\"></p></form>";
	}

	private static String[] html(String title, String body) {
		return new String[] { null, "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><meta name=\"viewport\" "
				+ "content=\"width=device-width\"><title>" + title + "</title></head><body><h3>" + title + "</h3>" + body
				+ "</body></html>" };
	}
}
