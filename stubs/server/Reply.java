// Stand-in for the channel's backend: one XML answer of /ajax/DealRequest.do.
// <root><rtn>code, message, platformRecordId, virtualId, totalCount</rtn><obj>…</obj>…</root>;
// the header comes before the first <obj> (ParseXMLTools reads it there), <obj><empty/></obj>
// stands for "nothing", and the last item of the last page carries <end>true</end>. An item's
// name "tag[]" writes one <tag> per line of its value.
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Reply {

	public static final String OK = "100";
	/** A parameter is missing or names nothing that exists. */
	public static final String BAD_PARAM = "101";
	/** Unknown user or wrong password. */
	public static final String BAD_LOGIN = "102";
	/** No handler for this cls / method. */
	public static final String UNKNOWN_CALL = "400";
	/** The handler failed. */
	public static final String SERVER_ERROR = "500";

	/** Thrown by a handler to answer with an error code and message. */
	public static class Fault extends RuntimeException {
		final String code;

		public Fault(String code, String message) {
			super(message);
			this.code = code;
		}
	}

	private final String code;
	private final String message;
	private String totalCount;
	/** A null item is written as <obj><empty/></obj>. */
	private final List<Map<String, String>> objs = new ArrayList<>();

	private Reply(String code, String message) {
		this.code = code;
		this.message = message;
	}

	public static Reply ok() {
		return new Reply(OK, "成功");
	}

	public static Reply error(String code, String message) {
		return new Reply(code, message);
	}

	/** Adds one item from name/value pairs; a null value leaves its tag out; a name ending in "[]" is a list, one value a line. */
	public Reply obj(String... nameValues) {
		objs.add(fields(nameValues));
		return this;
	}

	/** An item from name/value pairs, in this order; a null value leaves its tag out. */
	public static Map<String, String> fields(String... nameValues) {
		Map<String, String> m = new LinkedHashMap<>();
		for (int i = 0; i + 1 < nameValues.length; i += 2)
			if (nameValues[i + 1] != null)
				m.put(nameValues[i], nameValues[i + 1]);
		return m;
	}

	/** Adds "nothing". */
	public Reply empty() {
		objs.add(null);
		return this;
	}

	/**
	 * Adds one page of the items (all of them when page is null; pages count from 1), with
	 * totalCount, <end>true</end> in the last item of the last page, and <empty/> for none.
	 */
	public Reply page(List<Map<String, String>> items, String page, int pageSize) {
		totalCount = String.valueOf(items.size());
		int from = 0, to = items.size();
		if (page != null) {
			if (!page.trim().matches("-?\\d+"))
				throw new Fault(BAD_PARAM, "page 不是数字: " + page);
			int n = Math.max(1, Integer.parseInt(page.trim()));
			from = Math.min(items.size(), (n - 1) * pageSize);
			to = Math.min(items.size(), from + pageSize);
		}
		if (from == to)
			return empty();
		for (int i = from; i < to; i++) {
			Map<String, String> m = new LinkedHashMap<>(items.get(i));
			if (i == items.size() - 1)
				m.put("end", "true");
			objs.add(m);
		}
		return this;
	}

	public String xml(String platformRecordId, String virtualId) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><root><rtn>");
		tag(sb, "code", code);
		tag(sb, "message", message);
		tag(sb, "platformRecordId", platformRecordId);
		tag(sb, "virtualId", virtualId);
		if (totalCount != null)
			tag(sb, "totalCount", totalCount);
		sb.append("</rtn>");
		for (Map<String, String> m : objs) {
			sb.append("<obj>");
			if (m == null)
				sb.append("<empty/>");
			else
				for (Map.Entry<String, String> e : m.entrySet())
					if (e.getKey().endsWith("[]")) // a list: one tag per line of the value
						for (String v : e.getValue().split("\n"))
							tag(sb, e.getKey().substring(0, e.getKey().length() - 2), v);
					else
						tag(sb, e.getKey(), e.getValue());
			sb.append("</obj>");
		}
		return sb.append("</root>").toString();
	}

	private static void tag(StringBuilder sb, String name, String value) {
		sb.append('<').append(name).append('>').append(escape(value)).append("</").append(name).append('>');
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
