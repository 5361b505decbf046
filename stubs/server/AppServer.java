package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's servers: the API at {base}/{x}.sp?method={action}, the SSO ticket
 * endpoint, the gate's local Wi-Fi API and the security API. One small HTTP server on 127.0.0.1
 * (the JDK's com.sun.net.httpserver); its state is in memory, seeded from stubs/server/data.json.
 * Each area's endpoints are in a class of its own that installs them.
 */
public final class AppServer {

	/** One endpoint: computes the reply (a JSONObject, or byte[] for a file) from the request and the state. */
	public interface Api {
		Object handle(Request request) throws Exception;
	}

	/** A request: its path, query, form (url-encoded or multipart) fields and files. */
	public static final class Request {
		public final String httpMethod;
		public final String path;
		public final Map<String, String> query = new LinkedHashMap<>();
		public final Map<String, String> form = new LinkedHashMap<>();
		public final Map<String, byte[]> files = new LinkedHashMap<>();
		public final byte[] body;

		Request(String httpMethod, String path, byte[] body) {
			this.httpMethod = httpMethod;
			this.path = path;
			this.body = body;
		}

		/** A form field, else a query parameter; null when neither has it. */
		public String param(String key) {
			return form.containsKey(key) ? form.get(key) : query.get(key);
		}
	}

	private static final String DATA_FILE = "stubs/server/data.json";

	/** The state: the seed data, changed by the requests. */
	public final JSONObject data;
	private final HttpServer mServer;
	private final Map<String, Api> mApis = new HashMap<>();
	private final Map<String, Api> mPathApis = new LinkedHashMap<>();

	private AppServer(int port) throws Exception {
		data = new JSONObject(new String(Files.readAllBytes(new File(DATA_FILE).toPath()), StandardCharsets.UTF_8));
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mServer.createContext("/", this::serve);
		UserApi.install(this);
		ImApi.install(this);
		GateWifiApi.install(this);
		VoipApi.install(this);
		SecurityApi.install(this);
		WebApi.install(this);
		AccountApi.install(this);
		// after VoipApi: the gate endpoints own openDoorByGate (door stations are gates too)
		GateApi.install(this);
	}

	/** Starts the server on 127.0.0.1 at port (0: a free port). */
	public static AppServer start(int port) throws Exception {
		AppServer server = new AppServer(port);
		server.mServer.start();
		return server;
	}

	public int getPort() {
		return mServer.getAddress().getPort();
	}

	public void stop() {
		mServer.stop(0);
	}

	/** An endpoint {x}.sp?method={action}. */
	public void register(String sp, String action, Api api) {
		mApis.put(sp + "?" + action, api);
	}

	/** An endpoint for every path that starts with prefix (the ticket endpoint, the gate's API). */
	public void registerPath(String prefix, Api api) {
		mPathApis.put(prefix, api);
	}

	/** The reply {result: 0} with the given fields. */
	public static JSONObject ok(Object... keyValues) throws Exception {
		JSONObject reply = new JSONObject().put("result", 0);
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			reply.put((String) keyValues[i], keyValues[i + 1]);
		}
		return reply;
	}

	/** The reply {result, message} of a refused request. */
	public static JSONObject fail(int result, String message) throws Exception {
		return new JSONObject().put("result", result).put("message", message);
	}

	/** The element of the array data[name] whose key equals value, or null. */
	public JSONObject find(String name, String key, String value) {
		JSONArray array = data.optJSONArray(name);
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			if (item != null && value != null && value.equals(item.optString(key, null))) {
				return item;
			}
		}
		return null;
	}

	/** The elements of the array data[name] whose key equals value, in their order. */
	public List<JSONObject> findAll(String name, String key, String value) {
		List<JSONObject> result = new ArrayList<>();
		JSONArray array = data.optJSONArray(name);
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			if (item != null && value != null && value.equals(item.optString(key, null))) {
				result.add(item);
			}
		}
		return result;
	}

	private void serve(HttpExchange exchange) throws IOException {
		Object reply;
		int status = 200;
		try {
			Request request = read(exchange);
			Api api = null;
			String path = request.path;
			if (path.endsWith(".sp")) {
				String sp = path.substring(path.lastIndexOf('/') + 1);
				api = mApis.get(sp + "?" + request.query.get("method"));
			}
			for (Map.Entry<String, Api> entry : mPathApis.entrySet()) {
				if (api == null && path.startsWith(entry.getKey())) {
					api = entry.getValue();
				}
			}
			if (api == null) {
				status = 404;
				reply = fail(-404, "no such endpoint: " + path + "?" + exchange.getRequestURI().getRawQuery());
			} else {
				synchronized (this) {
					reply = api.handle(request);
				}
			}
			System.out.println("[AppServer] " + request.httpMethod + " " + exchange.getRequestURI() + " " + request.form.keySet() + " -> "
					+ (reply instanceof byte[] ? ((byte[]) reply).length + " bytes" : reply));
		} catch (Exception e) {
			status = 500;
			reply = "{\"result\":-500,\"message\":\"" + e + "\"}";
		}
		byte[] bytes = reply instanceof byte[] ? (byte[]) reply : String.valueOf(reply).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", reply instanceof byte[] ? "application/octet-stream" : "application/json;charset=utf-8");
		exchange.getResponseHeaders().set("Reply-Timestamp", String.valueOf(System.currentTimeMillis()));
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static Request read(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		byte[] body;
		try (InputStream in = exchange.getRequestBody()) {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			for (int n; (n = in.read(chunk)) != -1; ) {
				buffer.write(chunk, 0, n);
			}
			body = buffer.toByteArray();
		}
		Request request = new Request(exchange.getRequestMethod(), uri.getPath(), body);
		parsePairs(uri.getRawQuery(), request.query);
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", ""), request);
		} else if (body.length > 0) {
			parsePairs(new String(body, StandardCharsets.UTF_8).trim(), request.form);
		}
		return request;
	}

	private static void parsePairs(String text, Map<String, String> into) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
	}

	/** Each part: headers, a blank line, the content; a part with a filename is a file. */
	private static void parseMultipart(byte[] body, String boundary, Request request) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split("--" + boundary)) {
			int split = part.indexOf("\r\n\r\n");
			if (split < 0) {
				continue;
			}
			String headers = part.substring(0, split);
			String content = part.substring(split + 4);
			if (content.endsWith("\r\n")) {
				content = content.substring(0, content.length() - 2);
			}
			String name = attribute(headers, "name");
			if (name == null) {
				continue;
			}
			byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
			if (attribute(headers, "filename") != null) {
				request.files.put(name, bytes);
			} else {
				request.form.put(name, new String(bytes, StandardCharsets.UTF_8));
			}
		}
	}

	private static String attribute(String headers, String key) {
		int at = headers.indexOf(" " + key + "=\"");
		if (at < 0) {
			at = headers.indexOf(";" + key + "=\"");
		}
		if (at < 0) {
			return null;
		}
		int start = at + key.length() + 3;
		return headers.substring(start, headers.indexOf('"', start));
	}
}
