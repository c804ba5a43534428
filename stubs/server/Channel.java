// Stand-in for the channel's backend: the data set read from channel-data.txt and the state that
// users change (accounts, SMS codes, Weibo bindings, feedback, follows, comments, counters).
package server;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Channel {

	/** kind → records; each record keeps its fields in file order. */
	private final Map<String, List<Map<String, String>>> tables = new HashMap<>();
	private final Map<String, Integer> counters = new HashMap<>();
	/** virtualId → platformRecordId, and back. */
	private final Map<String, String> recordOfDevice = new HashMap<>();
	private final Map<String, String> deviceOfRecord = new HashMap<>();

	private static final Pattern RELATIVE = Pattern.compile("@([+-]?\\d+)( \\d\\d:\\d\\d)?");

	Channel(InputStream in) throws IOException {
		for (String kind : new String[] { "account", "binding", "sms", "feedback", "follow", "comment", "install" })
			tables.put(kind, new ArrayList<>());
		BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		Map<String, String> rec = null;
		for (String line; (line = r.readLine()) != null;) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			if (line.startsWith("[") && line.endsWith("]")) {
				rec = new LinkedHashMap<>();
				table(line.substring(1, line.length() - 1)).add(rec);
			} else if (rec != null && line.indexOf('=') > 0) {
				int eq = line.indexOf('=');
				rec.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim().replace("\\n", "\n"));
			}
		}
		r.close();
	}

	/** Opens a file of the stand-in: from -Dstandin.dir, else stubs/server/, else the class path. */
	static InputStream open(String name) throws IOException {
		File f = new File(System.getProperty("standin.dir", "stubs/server"), name);
		if (f.isFile())
			return new FileInputStream(f);
		InputStream in = Channel.class.getResourceAsStream(name);
		if (in == null)
			throw new IOException("stand-in file not found: " + f.getAbsolutePath());
		return in;
	}

	/** The records of a kind as stored, for changing them. */
	List<Map<String, String>> table(String kind) {
		return tables.computeIfAbsent(kind, k -> new ArrayList<>());
	}

	/** Copies of the records of a kind, with the relative dates worked out for today. */
	List<Map<String, String>> list(String kind) {
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> rec : table(kind)) {
			Map<String, String> copy = new LinkedHashMap<>();
			for (Map.Entry<String, String> e : rec.entrySet())
				copy.put(e.getKey(), resolve(e.getValue()));
			out.add(copy);
		}
		return out;
	}

	/** The first record of a kind whose field equals the value, or null. */
	Map<String, String> find(String kind, String field, String value) {
		for (Map<String, String> rec : list(kind))
			if (value != null && value.equals(rec.get(field)))
				return rec;
		return null;
	}

	/** The stored record (not a copy) of a kind whose field equals the value, or null. */
	Map<String, String> stored(String kind, String field, String value) {
		for (Map<String, String> rec : table(kind))
			if (value != null && value.equals(rec.get(field)))
				return rec;
		return null;
	}

	/** Adds delta to a counter and returns the new value. */
	int count(String name, int delta) {
		return counters.merge(name, delta, Integer::sum);
	}

	int counter(String name) {
		return counters.getOrDefault(name, 0);
	}

	/** The platformRecordId of the calling device; a device that sends no virtualId gets a new one. */
	String[] device(String virtualId, String recordId) {
		if (virtualId == null && recordId != null)
			virtualId = deviceOfRecord.get(recordId);
		if (virtualId == null)
			virtualId = "V" + (100000 + count("virtualId", 1));
		if (!recordOfDevice.containsKey(virtualId))
			newRecord(virtualId);
		return new String[] { virtualId, recordOfDevice.get(virtualId) };
	}

	/** Starts a new platform record for a device (one per launch) and returns its id. */
	String newRecord(String virtualId) {
		String recordId = String.valueOf(500000 + count("platformRecordId", 1));
		recordOfDevice.put(virtualId, recordId);
		deviceOfRecord.put(recordId, virtualId);
		return recordId;
	}

	/** The kind of the record that names this picture path, or null when no record names it. */
	String pictureKind(String path) {
		if (!path.matches(".+\\.(png|jpg|jpeg|gif)"))
			return null;
		for (Map.Entry<String, List<Map<String, String>>> t : tables.entrySet())
			for (Map<String, String> rec : t.getValue())
				for (String value : rec.values())
					if (value != null && List.of(value.split(",")).contains(path))
						return t.getKey();
		return null;
	}

	/** Whether a download address (appUrl) of the data set has this path. */
	boolean isDownload(String path) {
		for (List<Map<String, String>> t : tables.values())
			for (Map<String, String> rec : t)
				if (rec.get("appUrl") != null && rec.get("appUrl").replaceFirst("^\\w+://[^/]*", "").equals(path))
					return true;
		return false;
	}

	/** "@D" → today+D as yyyy-MM-dd, "@D HH:mm" → yyyy-MM-dd HH:mm; other values unchanged. */
	static String resolve(String value) {
		Matcher m = RELATIVE.matcher(value);
		if (!m.matches())
			return value;
		String day = day(Integer.parseInt(m.group(1)));
		return m.group(2) == null ? day : day + m.group(2);
	}

	/** Today plus some days, as yyyy-MM-dd. */
	static String day(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, offset);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	static String now(String pattern) {
		return new SimpleDateFormat(pattern).format(Calendar.getInstance().getTime());
	}
}
