// Stand-in for the platform's servers (user login, passport login, login notice, M-coin promotion
// config, statistics, pay orders): one small HTTP server on 127.0.0.1 that computes each answer
// from the request and from the accounts, promotion and notice in platform-data.json, in the
// envelope the SDK reads ({"errno", "errmsg", "data"}). The SDK reaches it when the system
// property htp.server is set to url().
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Answers each request by path, reading parameters merged from the query string and the form body,
 * where body values replace query values of the same name. A login at /app/user/login stores an
 * MD5 token per uid, and later calls depend on it: the passport cookie is derived from that token,
 * and /app/pay/order refuses a uid whose token does not match, so a login must come first.
 * Statistics and accepted orders pile up per path for records(). Failures become errno 500 in a
 * normal HTTP 200 reply.
 */
public final class PlatformServer implements HttpHandler {
	private final HttpServer server;
	private final JSONObject data;
	/** uid -> the token issued at its last login */
	private final Map<String, String> tokens = new ConcurrentHashMap<String, String>();
	/** path -> the parameters of each statistics record or pay order received there */
	private final Map<String, List<Map<String, String>>> records = new ConcurrentHashMap<String, List<Map<String, String>>>();

	private PlatformServer(JSONObject data) throws IOException {
		this.data = data;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this);
		server.start();
	}

	public static PlatformServer start() throws IOException, JSONException {
		InputStream in = PlatformServer.class.getResourceAsStream("platform-data.json");
		return new PlatformServer(new JSONObject(new String(readAll(in), "UTF-8")));
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public JSONArray accounts() throws JSONException {
		return data.getJSONArray("accounts");
	}

	public List<Map<String, String>> records(String path) {
		List<Map<String, String>> list = records.get(path);
		return list == null ? new ArrayList<Map<String, String>>() : list;
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
		params.putAll(parse(new String(readAll(exchange.getRequestBody()), "UTF-8")));
		try {
			if (path.startsWith("/app/pay/alipay/")) {
				send(exchange, "text/html", "<html><head><title>支付宝支付</title></head><body>订单 "
						+ path.substring(16) + "</body></html>");
				return;
			}
			send(exchange, "application/json", answer(exchange, path, params).toString());
		} catch (Exception e) {
			send(exchange, "application/json", "{\"errno\":500,\"errmsg\":" + JSONObject.quote(e.toString()) + "}");
		}
	}

	private JSONObject answer(HttpExchange exchange, String path, Map<String, String> params) throws Exception {
		if (path.equals("/app/user/login")) {
			JSONObject account = account(params.get("name"), params.get("password"));
			if (account == null) {
				return envelope(1001, "用户名或密码错误", null);
			}
			String uid = account.getString("uid");
			String time = String.valueOf(System.currentTimeMillis() / 1000);
			String token = md5(uid + ":" + time + ":" + params.get("app_id"));
			tokens.put(uid, token);
			return envelope(0, "登录成功", new JSONObject().put("uid", uid).put("time", time).put("token", token));
		}
		if (path.equals("/login/submit")) {
			String name = params.get("passport_51_user");
			JSONObject account = account(name, params.get("passport_51_password"));
			if (account == null) {
				return envelope(1, "用户名或密码错误", null);
			}
			exchange.getResponseHeaders().add("Set-Cookie", "passport_51="
					+ md5(name + ":" + tokens.get(account.getString("uid"))) + "; Path=/");
			return envelope(0, "ok", null);
		}
		if (path.startsWith("/app/news/gonggao/get/")) {
			String[] parts = (path.substring(22) + "/ ").split("/");
			String userId = parts[1].trim();
			String name = "";
			for (int i = 0; i < accounts().length(); i++) {
				if (accounts().getJSONObject(i).getString("uid").equals(userId)) {
					name = accounts().getJSONObject(i).getString("name");
				}
			}
			return envelope(0, "ok", new JSONObject().put("html",
					String.format(data.getString("notice"), parts[0], userId, name)));
		}
		if (path.equals("/app/mbact/config")) {
			return envelope(0, "ok", data.getJSONObject("promotion"));
		}
		if (path.startsWith("/stat/")) {
			record(path, params);
			return envelope(0, "ok", null);
		}
		if (path.equals("/app/pay/order")) {
			String uid = params.get("uid");
			if (uid == null || !String.valueOf(tokens.get(uid)).equals(params.get("token"))) {
				return envelope(3001, "请先登录", null);
			}
			int amount;
			try {
				amount = Integer.parseInt(params.get("amount"));
			} catch (NumberFormatException e) {
				amount = 0;
			}
			if (amount < 1) {
				return envelope(3002, "金额必须不小于1元", null);
			}
			record(path, params);
			String orderNo = "HT" + (params.containsKey("order_id") ? params.get("order_id") : System.currentTimeMillis());
			return envelope(0, "ok", new JSONObject().put("order_no", orderNo).put("amount", amount)
					.put("token_id", md5(orderNo + ":" + params.get("pay_channel")))
					.put("tn", String.valueOf(Long.parseLong(md5(orderNo).substring(0, 12), 16)))
					.put("pay_url", url() + "/app/pay/alipay/" + orderNo));
		}
		return envelope(404, "not found: " + path, null);
	}

	private JSONObject account(String name, String password) throws JSONException {
		for (int i = 0; i < accounts().length(); i++) {
			JSONObject account = accounts().getJSONObject(i);
			if (account.getString("name").equals(name) && account.getString("password").equals(password)) {
				return account;
			}
		}
		return null;
	}

	private void record(String path, Map<String, String> params) {
		List<Map<String, String>> list = records.get(path);
		if (list == null) {
			list = new ArrayList<Map<String, String>>();
			records.put(path, list);
		}
		list.add(params);
	}

	private static JSONObject envelope(int errno, String errmsg, JSONObject payload) throws JSONException {
		return new JSONObject().put("errno", errno).put("errmsg", errmsg).put("data", payload);
	}

	private static Map<String, String> parse(String query) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		if (query != null && query.length() > 0) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
							URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return params;
	}

	private static void send(HttpExchange exchange, String type, String body) throws IOException {
		byte[] bytes = body.getBytes("UTF-8");
		exchange.getResponseHeaders().add("Content-Type", type + "; charset=UTF-8");
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	private static String md5(String text) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}
}
