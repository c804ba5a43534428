// Stand-in for the channel's backend: the HTTP server that the app reaches through the hosts
// file (stubs/hosts). It listens on the loopback address, port 80 (every host of the app, whatever
// the Host header says) and port 443 (api.weibo.com, certificate from standin.p12).
//   POST /ajax/DealRequest.do  form fields → XML answer (handler chosen by "cls" or "cls.method")
//   GET  <picture path of channel-data.txt> → a placeholder PNG, one colour per kind of record
//   GET  <path of a download address (appUrl) of channel-data.txt> → a small placeholder file
//   GET/POST <Weibo API path> on the HTTPS side → JSON (HostCalls.registerWeibo)
//   GET/POST /sdgjpd/jsp/login/*.jsp → the account web pages (AccountCalls.page)
// Run alone: java -cp target/classes server.StandInServer [httpPort httpsPort]
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {

	private static final char[] KEYSTORE_PASSWORD = "standin".toCharArray();

	/** Answers one call of /ajax/DealRequest.do. */
	public interface Handler {
		Reply answer(Request q);
	}

	/** The form fields of one call, the device that sent it, and the channel. */
	public static class Request {
		final Map<String, String> params;
		final Channel channel;
		final String virtualId;
		/** A handler may start a new platform record; the answer carries this value. */
		String platformRecordId;

		Request(Map<String, String> params, Channel channel, String[] device) {
			this.params = params;
			this.channel = channel;
			this.virtualId = device[0];
			this.platformRecordId = device[1];
		}

		String get(String name) {
			return params.get(name);
		}

		/** The field, or an error answer when it is missing or empty. */
		String need(String name) {
			String v = params.get(name);
			if (v == null || v.trim().isEmpty())
				throw new Reply.Fault(Reply.BAD_PARAM, "缺少参数 " + name);
			return v.trim();
		}
	}

	/** Answers one call of Weibo's API on the HTTPS side (query and form fields), under the channel's lock. */
	public interface WebHandler {
		Web answer(Channel channel, Map<String, String> params);
	}

	/** An answer of the HTTPS side: JSON with a status, or a redirect. */
	public static class Web {
		final int status;
		final String body, location;

		private Web(int status, String body, String location) {
			this.status = status;
			this.body = body;
			this.location = location;
		}

		static Web json(int status, String body) {
			return new Web(status, body, null);
		}

		static Web redirect(String location) {
			return new Web(302, "", location);
		}
	}

	/** Path on the HTTPS side → handler. */
	private final Map<String, WebHandler> web = new HashMap<>();
	/** "cls" or "cls.method" → handler. */
	private final Map<String, Handler> calls = new HashMap<>();
	final Channel channel;
	private HttpServer http;
	private HttpsServer https;
	private ExecutorService pool;

	private StandInServer() throws IOException {
		channel = new Channel(Channel.open("channel-data.txt"));
		StartCalls.register(calls);
		AccountCalls.register(calls);
		PushCalls.register(calls);
		HostCalls.register(calls);
		HostCalls.registerWeibo(web);
		ContentCalls.register(calls);
		VideoCalls.register(calls);
		web.put("/2/statuses/update.json", (c, p) -> {
			String json = VideoCalls.weiboUpdate(c, p);
			return Web.json(json.contains("\"error_code\"") ? 400 : 200, json);
		});
	}

	/** Starts the server on ports 80 and 443. */
	public static StandInServer start() throws Exception {
		return start(80, 443);
	}

	public static StandInServer start(int httpPort, int httpsPort) throws Exception {
		StandInServer s = new StandInServer();
		InetAddress loopback = InetAddress.getLoopbackAddress();
		s.pool = Executors.newCachedThreadPool();
		s.http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 50);
		s.https = HttpsServer.create(new InetSocketAddress(loopback, httpsPort), 50);
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = Channel.open("standin.p12")) {
			ks.load(in, KEYSTORE_PASSWORD);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, KEYSTORE_PASSWORD);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		s.https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		for (HttpServer server : new HttpServer[] { s.http, s.https }) {
			server.createContext("/", s::serve);
			server.setExecutor(s.pool);
			server.start();
		}
		return s;
	}

	public void stop() {
		http.stop(0);
		https.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) throws Exception {
		final StandInServer s = args.length == 2 ? start(Integer.parseInt(args[0]), Integer.parseInt(args[1])) : start();
		Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
		System.out.println("stand-in server: http on " + s.http.getAddress() + ", https on " + s.https.getAddress());
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String method = ex.getRequestMethod();
			if (path.equals("/ajax/DealRequest.do") && method.equals("POST")) {
				Map<String, String> params = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
				String xml = deal(params);
				log(ex, params.get("cls") + (params.containsKey("method") ? "." + params.get("method") : "") + " → "
						+ xml.substring(xml.indexOf("<code>") + 6, xml.indexOf("</code>")));
				send(ex, 200, "text/xml; charset=UTF-8", xml.getBytes(StandardCharsets.UTF_8));
				return;
			}
			if (ex instanceof HttpsExchange && web.containsKey(path)) {
				String query = ex.getRequestURI().getRawQuery();
				Map<String, String> params = form(query == null ? "" : query);
				form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).forEach(params::putIfAbsent);
				Web w;
				synchronized (channel) {
					w = web.get(path).answer(channel, params);
				}
				log(ex, String.valueOf(w.status));
				if (w.location != null)
					ex.getResponseHeaders().set("Location", w.location);
				send(ex, w.status, "application/json; charset=UTF-8", w.body.getBytes(StandardCharsets.UTF_8));
				return;
			}
			if (path.startsWith("/sdgjpd/jsp/login/")) {
				String query = ex.getRequestURI().getRawQuery();
				Map<String, String> params = form((query == null ? "" : query) + "&"
						+ new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
				String[] page;
				synchronized (channel) {
					page = AccountCalls.page(channel, path.substring(path.lastIndexOf('/') + 1), params, method.equals("POST"));
				}
				if (page != null) {
					log(ex, page[0] == null ? "200" : "302 → " + page[0]);
					if (page[0] != null)
						ex.getResponseHeaders().set("Location", page[0]);
					send(ex, page[0] == null ? 200 : 302, "text/html; charset=UTF-8",
							page[0] == null ? page[1].getBytes(StandardCharsets.UTF_8) : new byte[0]);
					return;
				}
			}
			String kind;
			boolean download;
			synchronized (channel) {
				kind = channel.pictureKind(path.replaceFirst("^/+", ""));
				download = channel.isDownload(path);
			}
			if (kind != null && (method.equals("GET") || method.equals("HEAD"))) {
				send(ex, 200, "image/png", png(colour(kind), 320, 180));
			} else if (download && (method.equals("GET") || method.equals("HEAD"))) {
				log(ex, "200");
				send(ex, 200, "application/vnd.android.package-archive", ("stand-in download " + path + "\n").getBytes(StandardCharsets.UTF_8));
			} else {
				log(ex, "404");
				send(ex, 404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	/** Works out the answer of one call, as XML. */
	String deal(Map<String, String> params) {
		synchronized (channel) {
			Request q = new Request(params, channel, channel.device(params.get("virtualId"), params.get("platformRecordId")));
			String cls = params.get("cls"), method = params.get("method");
			Handler h = method == null ? null : calls.get(cls + "." + method);
			if (h == null)
				h = calls.get(cls);
			Reply reply;
			if (h == null) {
				reply = Reply.error(Reply.UNKNOWN_CALL, "未知的请求 cls=" + cls + (method == null ? "" : " method=" + method));
			} else {
				try {
					reply = h.answer(q);
				} catch (Reply.Fault f) {
					reply = Reply.error(f.code, f.getMessage());
				} catch (RuntimeException e) {
					e.printStackTrace();
					reply = Reply.error(Reply.SERVER_ERROR, "服务器错误 " + e);
				}
			}
			return reply.xml(q.platformRecordId, q.virtualId);
		}
	}

	/** Decodes an application/x-www-form-urlencoded body; the first value of a name wins. */
	static Map<String, String> form(String body) {
		Map<String, String> m = new LinkedHashMap<>();
		for (String pair : body.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			m.putIfAbsent(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return m;
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		// The app's asset pages (file:///android_asset) call the API host from their own origin.
		ex.getResponseHeaders().set("Access-Control-Allow-Origin", "*");
		boolean head = ex.getRequestMethod().equals("HEAD");
		ex.sendResponseHeaders(status, head ? -1 : body.length);
		if (!head) {
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		}
	}

	private static void log(HttpExchange ex, String what) {
		System.out.println("[stand-in] " + ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host")
				+ ex.getRequestURI() + " " + what);
	}

	private static int colour(String kind) {
		switch (kind) {
		case "ad": return 0xE67E22;
		case "splash": return 0x2E86C1;
		case "column": return 0x27AE60;
		case "video": return 0x8E44AD;
		case "host": return 0xE84393;
		case "weibo": return 0xC0392B;
		case "post": return 0xF1948A;
		case "app": return 0x16A085;
		default: return 0x95A5A6;
		}
	}

	/** A PNG of one colour (8-bit RGB). */
	static byte[] png(int rgb, int width, int height) throws IOException {
		ByteArrayOutputStream pixels = new ByteArrayOutputStream();
		DeflaterOutputStream z = new DeflaterOutputStream(pixels);
		for (int y = 0; y < height; y++) {
			z.write(0);
			for (int x = 0; x < width; x++) {
				z.write(rgb >> 16);
				z.write(rgb >> 8);
				z.write(rgb);
			}
		}
		z.close();
		ByteArrayOutputStream header = new ByteArrayOutputStream();
		DataOutputStream h = new DataOutputStream(header);
		h.writeInt(width);
		h.writeInt(height);
		h.write(new byte[] { 8, 2, 0, 0, 0 });
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n' });
		chunk(out, "IHDR", header.toByteArray());
		chunk(out, "IDAT", pixels.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		DataOutputStream d = new DataOutputStream(out);
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		d.writeInt(data.length);
		d.write(t);
		d.write(data);
		d.writeInt((int) crc.getValue());
	}
}
