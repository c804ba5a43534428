// Stand-in for the channel's backend: the push server's call (push.example), which hands a device
// the newest push message after the last one it has.
package server;

import java.util.Map;

import server.Reply.Fault;
import server.StandInServer.Handler;
import server.StandInServer.Request;

class PushCalls {

	static void register(Map<String, Handler> calls) {
		calls.put("SendNotifi_searchMessage", PushCalls::searchMessage);
	}

	/**
	 * The push message with the highest id above pushInforID (the device's last one), or <empty/>.
	 * pushinforContent is the payload the phones get: {"aps":{"badge":1,"alert":"…","url":"…"}}.
	 */
	static Reply searchMessage(Request q) {
		String last = q.need("pushInforID");
		if (!last.matches("\\d+"))
			throw new Fault(Reply.BAD_PARAM, "pushInforID 不是数字: " + last);
		Map<String, String> newest = null;
		for (Map<String, String> p : q.channel.list("push"))
			if (id(p) > Long.parseLong(last) && (newest == null || id(p) > id(newest)))
				newest = p;
		if (newest == null)
			return Reply.ok().empty();
		String payload = "{\"aps\":{\"badge\":1,\"alert\":\"" + newest.get("alert") + "\",\"url\":\"" + newest.get("url") + "\"}}";
		return Reply.ok().obj("pushinforID", newest.get("pushinforID"), "pushinforContent", payload,
				"pushTime", newest.get("pushTime"));
	}

	private static long id(Map<String, String> push) {
		return Long.parseLong(push.get("pushinforID"));
	}
}
