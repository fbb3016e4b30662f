// Stand-in for the app's backend server (the real one can't be had): JDK HTTP server, in-memory state seeded from seed.json.
package com.welleno.stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

/**
 * The app posts form-encoded requests to Base + "/api/...", uploads multipart files to Base + "/ajaxfileupload"
 * (and "/batch"), and loads pictures from Base + "/app/images/<saveName>@<suffix>". Every /api answer is the
 * envelope {success, info, ...}. Tests start it with {@link #start(int)} and read state through the static accessors.
 */
public class StubServer {
	/** Uploads with a file part larger than this answer HTTP 413. */
	public static int maxUploadBytes = 4 * 1024 * 1024;
	/** Paths (e.g. "/api/share/list", "/ajaxfileupload/batch") that a test has broken: they answer HTTP 500, as a failed server or network would. */
	public static final Set<String> broken = ConcurrentHashMap.newKeySet();

	private static volatile StubServer current;

	final Db db;
	final Path files;
	private final HttpServer http;
	private final Map<String, Handler> routes = new HashMap<>();
	private int uploads;

	interface Handler {
		/** Answers the extra keys of a successful envelope (or null); throws Fail for success:false. */
		JSONObject handle(Req r) throws Exception;
	}

	/** An answer with success:false and this info. */
	static class Fail extends RuntimeException {
		Fail(String info) {
			super(info);
		}
	}

	/** One request: its parameters, the state, and the user named by userId (checked against token when both are sent). */
	static class Req {
		final Map<String, String> p;
		final Db db;
		JSONObject user;

		Req(Map<String, String> p, Db db) {
			this.p = p;
			this.db = db;
		}

		boolean has(String k) {
			String v = p.get(k);
			return v != null && !v.trim().isEmpty() && !v.equals("null");
		}

		String s(String k) {
			return has(k) ? p.get(k).trim() : null;
		}

		String s(String k, String def) {
			return has(k) ? p.get(k).trim() : def;
		}

		int i(String k, int def) {
			try {
				return has(k) ? Integer.parseInt(p.get(k).trim()) : def;
			} catch (NumberFormatException e) {
				return def;
			}
		}

		/** A required number. */
		int need(String k) {
			if (!has(k)) throw new Fail("缺少参数" + k);
			try {
				return Integer.parseInt(p.get(k).trim());
			} catch (NumberFormatException e) {
				throw new Fail("参数有误：" + k);
			}
		}

		/** A required text. */
		String text(String k, String what) {
			if (!has(k)) throw new Fail(what + "不能为空");
			return p.get(k).trim();
		}

		JSONObject me() {
			if (user == null) throw new Fail("请先登录");
			return user;
		}

		/** The rows from startIndex (an offset), at most pageSize of them; all rows when pageSize is not sent. */
		JSONArray page(List<JSONObject> rows) {
			return page(rows, x -> x);
		}

		/** The page of rows, each shown as the view makes it: views are built only for the rows returned. */
		JSONArray page(List<JSONObject> rows, Function<JSONObject, JSONObject> view) {
			int from = Math.max(0, i("startIndex", 0)), size = i("pageSize", 0);
			int to = size > 0 ? Math.min(rows.size(), from + size) : rows.size();
			JSONArray a = new JSONArray();
			for (int k = from; k < to; k++) a.add(view.apply(rows.get(k)));
			return a;
		}
	}

	static JSONObject ok(Object... kv) {
		JSONObject o = new JSONObject(true);
		for (int k = 0; k < kv.length; k += 2) o.put((String) kv[k], kv[k + 1]);
		return o;
	}

	private StubServer(int port) throws IOException {
		try (InputStream in = StubServer.class.getResourceAsStream("seed.json")) {
			if (in == null) throw new IOException("seed.json is not on the classpath");
			db = new Db(in);
		}
		files = Files.createTempDirectory("stubserver");
		files.toFile().deleteOnExit();
		AccountApi.register(this);
		PostApi.register(this);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::serve);
		http.start();
	}

	void on(String path, Handler h) {
		routes.put(path, h);
	}

	/** Starts a server on the port with freshly seeded state; it becomes the one the static accessors read. */
	public static synchronized StubServer start(int port) throws IOException {
		current = new StubServer(port);
		return current;
	}

	public void stop() {
		http.stop(0);
		broken.clear();
		if (current == this) current = null;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** The last SMS code issued to the phone for the type (0 register, 1 forgotten password, 2 authentication). */
	public static String lastCode(String phone, int type) {
		synchronized (current.db) {
			return current.db.codes.get(phone + "#" + type);
		}
	}

	/**
	 * The live rows of a state table (users, authentics, bills, orders, messages, shares, helps, trades, comments,
	 * praises, circles, members, contents, parcels, news, openRecords, ...). Hold the lock of {@link #lock()} when changing them.
	 */
	public static JSONArray table(String name) {
		synchronized (current.db) {
			return current.db.t(name);
		}
	}

	/** The lock the request handling holds while it reads or changes the state. */
	public static Object lock() {
		return current.db;
	}

	/** The user row with this phone (password, token, sip fields), or null. */
	public static JSONObject user(String phone) {
		synchronized (current.db) {
			return current.db.user(phone);
		}
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (broken.contains(path)) {
				ex.getRequestBody().readAllBytes();
				send(ex, 500, "application/json;charset=UTF-8", ok("success", false, "info", "broken by the test"));
				return;
			}
			if (path.startsWith("/app/images/")) {
				image(ex, path.substring("/app/images/".length()));
				return;
			}
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			if (path.startsWith("/ajaxfileupload")) {
				upload(ex, path, type, body);
				return;
			}
			Handler h = routes.get(path);
			if (h == null) {
				send(ex, 404, "application/json;charset=UTF-8", ok("success", false, "info", "no such path " + path));
				return;
			}
			Map<String, String> p = new HashMap<>();
			form(ex.getRequestURI().getRawQuery(), p);
			if (!type.startsWith("multipart/")) form(new String(body, StandardCharsets.UTF_8), p);
			JSONObject out;
			synchronized (db) {
				out = call(h, new Req(p, db));
			}
			send(ex, 200, "application/json;charset=UTF-8", out);
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "application/json;charset=UTF-8", ok("success", false, "info", String.valueOf(e)));
		}
	}

	private JSONObject call(Handler h, Req r) throws Exception {
		try {
			if (r.has("userId")) {
				r.user = db.get("users", r.i("userId", -1));
				if (r.has("token") && (r.user == null || !r.s("token").equals(r.user.getString("token"))))
					throw new Fail("登录已失效，请重新登录");
			}
			JSONObject extra = h.handle(r);
			JSONObject out = ok("success", true, "info", "操作成功");
			if (extra != null) out.putAll(extra);
			return out;
		} catch (Fail f) {
			return ok("success", false, "info", f.getMessage());
		} catch (NumberFormatException e) {
			return ok("success", false, "info", "参数有误");
		}
	}

	private static void form(String s, Map<String, String> p) {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			int eq = kv.indexOf('=');
			if (eq <= 0) continue;
			p.put(URLDecoder.decode(kv.substring(0, eq), StandardCharsets.UTF_8),
					URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	/** Keeps every multipart "file" part under a new save name: {success, saveName} for one, {success, list:[{saveName}]} for /batch. */
	private void upload(HttpExchange ex, String path, String type, byte[] body) throws IOException {
		List<byte[]> parts = new ArrayList<>();
		List<String> names = new ArrayList<>();
		int b = type.indexOf("boundary=");
		if (b >= 0) multipart(body, ("--" + type.substring(b + 9).replace("\"", "").split(";")[0].trim()).getBytes(StandardCharsets.ISO_8859_1), parts, names);
		for (byte[] part : parts)
			if (part.length > maxUploadBytes) {
				send(ex, 413, "application/json;charset=UTF-8", ok("success", false, "info", "文件太大"));
				return;
			}
		JSONArray list = new JSONArray();
		synchronized (this) {
			for (int k = 0; k < parts.size(); k++) {
				String name = names.get(k), ext = name.lastIndexOf('.') > 0 ? name.substring(name.lastIndexOf('.')).replaceAll("[^.A-Za-z0-9]", "") : ".jpg";
				String save = "up" + System.currentTimeMillis() + "_" + (++uploads) + ext;
				Files.write(files.resolve(save), parts.get(k));
				list.add(ok("saveName", save));
			}
		}
		JSONObject out;
		if (path.equals("/ajaxfileupload/batch")) out = ok("success", true, "info", "上传成功", "list", list);
		else if (list.isEmpty()) out = ok("success", false, "info", "没有收到文件");
		else out = ok("success", true, "info", "上传成功", "saveName", ((JSONObject) list.get(0)).getString("saveName"));
		send(ex, 200, "application/json;charset=UTF-8", out);
	}

	/** Splits a multipart body; keeps the parts named "file" with their file names. */
	private static void multipart(byte[] body, byte[] boundary, List<byte[]> parts, List<String> names) {
		int at = indexOf(body, boundary, 0);
		while (at >= 0) {
			int start = at + boundary.length + 2; // past the boundary and its CRLF
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int next = indexOf(body, boundary, start);
			if (headEnd < 0 || next < 0) return;
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			int end = next - 2; // the CRLF before the next boundary
			if (head.contains("name=\"file\"") && end >= headEnd + 4) {
				int f = head.indexOf("filename=\"");
				names.add(f < 0 ? "" : head.substring(f + 10, head.indexOf('"', f + 10)));
				byte[] data = new byte[end - headEnd - 4];
				System.arraycopy(body, headEnd + 4, data, 0, data.length);
				parts.add(data);
			}
			at = next;
		}
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer:
		for (int k = Math.max(0, from); k <= a.length - b.length; k++) {
			for (int j = 0; j < b.length; j++) if (a[k + j] != b[j]) continue outer;
			return k;
		}
		return -1;
	}

	/** Serves an uploaded file; everything from '@' on (the image-server resize suffix) is ignored. */
	private void image(HttpExchange ex, String name) throws IOException {
		name = URLDecoder.decode(name, StandardCharsets.UTF_8);
		if (name.indexOf('@') >= 0) name = name.substring(0, name.indexOf('@'));
		Path f = files.resolve(name).normalize();
		if (name.isEmpty() || !f.startsWith(files) || !Files.isRegularFile(f)) {
			send(ex, 404, "text/plain", null);
			return;
		}
		String lower = name.toLowerCase();
		send(ex, 200, lower.endsWith(".png") ? "image/png" : lower.endsWith(".gif") ? "image/gif" : "image/jpeg", Files.readAllBytes(f));
	}

	private static void send(HttpExchange ex, int status, String type, Object body) throws IOException {
		byte[] out = body == null ? new byte[0] : body instanceof byte[] ? (byte[]) body : JSON.toJSONString(body).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(out);
		}
		ex.close();
	}

	public static void main(String[] args) throws IOException {
		StubServer s = start(Integer.parseInt(args[0]));
		System.out.println("server stand-in on http://127.0.0.1:" + s.port());
	}
}
