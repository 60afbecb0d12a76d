/*
 * Stand-in for the app's JSON API server, which cannot be had here: a small working replacement
 * that the start command and the tests run on this machine (127.0.0.1, a free port; the app finds
 * it through the bfo.host system property). Its data comes from data.json beside it: news, shop
 * items (type 1 shop, 2 flash sale, 3 conversion, 4 lottery), the member, the areas, update info.
 * Times there may be written as now+2h, now-3d, now+30m, now+5s and are read against the current time.
 * Every reply is {"IsSuccess","Message","ReturnCode","ReturnObject"}; lists are filtered and paged
 * by the parameters sent; USERLOGIN sets a session cookie, which the member requests need (else
 * ReturnCode -10401). SHOPBUY and SHOPDRAW check and take the member's balances and log them.
 * Placeholder images under img/ are served at /img/.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

public class ApiServer {

	private static final Path DIR = Paths.get("stubs", "server");
	private static final int UNLOGIN = -10401;
	private static final String[] CURRENCY = { "", "CurrentDq", "CurrentHaomao", "CurrentScore" };
	private static final String[] CURRENCY_NAME = { "", "点券", "豪毛", "积分" };

	private final HttpServer http;
	private final JSONObject data;
	private final Map<String, String> sessions = new HashMap<String, String>(); // cookie -> area name
	private final List<JSONObject> scoreLog = new ArrayList<JSONObject>();
	private final Random random = new Random();

	/** 在本机的空闲端口启动 */
	public static ApiServer start() throws IOException, JSONException {
		return new ApiServer();
	}

	private ApiServer() throws IOException, JSONException {
		data = new JSONObject(new String(Files.readAllBytes(DIR.resolve("data.json")), StandardCharsets.UTF_8));
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/api/", ex -> {
			try {
				reply(ex, "application/json; charset=UTF-8", answer(ex).toString().getBytes(StandardCharsets.UTF_8));
			} catch (JSONException e) {
				reply(ex, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
			}
		});
		http.createContext("/img/", ex -> {
			Path file = DIR.resolve("img").resolve(Paths.get(ex.getRequestURI().getPath()).getFileName());
			if (Files.exists(file)) {
				reply(ex, "image/png", Files.readAllBytes(file));
			} else {
				ex.sendResponseHeaders(404, -1);
				ex.close();
			}
		});
		http.start();
	}

	/** host:port, as the app's bfo.host setting takes it */
	public String getAddress() {
		return "127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** The data the server answers from (and changes), as read from data.json. */
	public JSONObject getData() {
		return data;
	}

	private static void reply(HttpExchange ex, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	private static Map<String, String> params(HttpExchange ex) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = ex.getRequestBody()) {
			in.transferTo(out);
		}
		Map<String, String> p = new HashMap<String, String>();
		for (String pair : out.toString(StandardCharsets.UTF_8).split("&")) {
			int i = pair.indexOf('=');
			if (i > 0)
				p.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
		}
		return p;
	}

	private static int num(Map<String, String> p, String key, int def) {
		try {
			return Integer.parseInt(p.get(key));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private static JSONObject result(boolean ok, String message, int code, Object ret) throws JSONException {
		return new JSONObject().put("IsSuccess", ok).put("Message", message).put("ReturnCode", code).put("ReturnObject", ret);
	}

	private JSONObject answer(HttpExchange ex) throws IOException, JSONException {
		String key = ex.getRequestURI().getPath().substring("/api/".length());
		Map<String, String> p = params(ex);
		String cookie = ex.getRequestHeaders().getFirst("Cookie");
		String area = cookie == null ? null : sessions.get(cookie);
		synchronized (this) {
			switch (key) {
			case "MAINNEWS_LIST":
			case "NEWS_LIST":
				return result(true, "", 0, page(data.getJSONArray("news"), null, p, "pageIndex", "pageSize"));
			case "NEWS_DETAIL": {
				JSONObject news = find(data.getJSONArray("news"), num(p, "id", 0));
				return news == null ? result(false, "该新闻不存在或已删除", 0, "") : result(true, "", 0, copy(news));
			}
			case "SHOPCENTER":
				return shopList(p);
			case "SHOPITEMINFO": {
				JSONObject item = find(data.getJSONArray("items"), num(p, "id", 0));
				return item == null ? result(false, "该商品不存在", 0, "") : result(true, "", 0, copy(item));
			}
			case "USERLOGIN":
				return login(ex, p);
			case "SYSFEEDBACK":
				data.getJSONArray("feedback").put(p.get("content"));
				return result(true, "感谢您的反馈，我们会尽快处理", 0, "");
			case "CHECKVERSION":
				return result(true, "", 0, new JSONArray().put(data.getJSONObject("update")));
			}
			if (area == null)
				return result(false, "请先登录", UNLOGIN, "");
			JSONObject member = data.getJSONObject("member");
			switch (key) {
			case "USERINFO":
				return result(true, "", 0, copy(member).put("AreaName", area));
			case "USERFAVORITENEWS":
				return result(true, "", 0, page(data.getJSONArray("news"), member.getJSONArray("Favorites"), p, "pageIndex", "pageSize"));
			case "USERSCORELOG_LIST":
				return scoreList(p);
			case "SHOPBUY":
				return buy(member, p);
			case "SHOPDRAWCOST":
				return result(true, "", 0, String.valueOf(data.getInt("drawCost")));
			case "SHOPDRAW":
				return draw(member);
			}
			return result(false, "未知的请求", -10500, "");
		}
	}

	private JSONObject login(HttpExchange ex, Map<String, String> p) throws JSONException {
		String sessionId = p.get("sessionId");
		if (sessionId == null || sessionId.isEmpty())
			return result(false, "通行证验证失败", 0, "");
		JSONArray areas = data.getJSONArray("areas");
		for (int i = 0; i < areas.length(); i++) {
			JSONObject a = areas.getJSONObject(i);
			if (a.getInt("AreaId") == num(p, "areaId", 0)) {
				String cookie = "SESSION=" + UUID.randomUUID();
				sessions.put(cookie, a.getString("AreaName"));
				ex.getResponseHeaders().add("Set-Cookie", cookie + "; Path=/");
				return result(true, "登录成功", 0, "");
			}
		}
		return result(false, "所选大区没有您的角色", 0, "");
	}

	private JSONObject shopList(Map<String, String> p) throws JSONException {
		JSONArray items = data.getJSONArray("items");
		JSONArray list = new JSONArray();
		int top = num(p, "top", Integer.MAX_VALUE);
		for (int i = 0; i < items.length() && list.length() < top; i++) {
			JSONObject item = items.getJSONObject(i);
			if (item.getInt("Type") == num(p, "type", 0) && (num(p, "isHot", 0) == 0 || item.optInt("IsHot") == 1))
				list.put(copy(item));
		}
		// 秒杀列表在Message中带上服务器当前时间
		return result(true, num(p, "type", 0) == 2 ? format(new Date()) : "", 0, list);
	}

	private JSONObject buy(JSONObject member, Map<String, String> p) throws JSONException {
		JSONObject item = find(data.getJSONArray("items"), num(p, "id", 0));
		int quantity = num(p, "quantity", 0);
		if (item == null)
			return result(false, "该商品不存在", 0, "");
		if (quantity < 1)
			return result(false, "数量不正确", 0, "");
		int stock = item.getInt("Quantity");
		if (stock != -1 && stock < quantity)
			return result(false, "库存不足", 0, "");
		int currency = item.getInt("CurrencyType");
		int cost = (int) Double.parseDouble(item.getString("UnitPrice")) * quantity;
		if (member.getInt(CURRENCY[currency]) < cost)
			return result(false, "您的" + CURRENCY_NAME[currency] + "不足", 0, "");
		member.put(CURRENCY[currency], member.getInt(CURRENCY[currency]) - cost);
		if (stock != -1)
			item.put("Quantity", stock - quantity);
		boolean exchange = num(p, "type", 1) == 3;
		log(exchange ? 5 : 4, item, quantity, -cost, (exchange ? "兑换" : "购买") + item.getString("ItemName") + "×" + quantity);
		return result(true, "购买成功", 0, String.valueOf(item.getInt("Quantity")));
	}

	private JSONObject draw(JSONObject member) throws JSONException {
		int cost = data.getInt("drawCost");
		if (member.getInt("CurrentHaomao") < cost)
			return result(false, "您的豪毛不足", 0, "");
		List<JSONObject> prizes = new ArrayList<JSONObject>();
		JSONArray items = data.getJSONArray("items");
		for (int i = 0; i < items.length(); i++)
			if (items.getJSONObject(i).getInt("Type") == 4)
				prizes.add(items.getJSONObject(i));
		JSONObject prize = prizes.get(random.nextInt(prizes.size()));
		member.put("CurrentHaomao", member.getInt("CurrentHaomao") - cost);
		log(0, prize, 1, -cost, "豪毛抽奖获得" + prize.getString("ItemName"));
		return result(true, "", prize.getInt("Id"), String.valueOf(member.getInt("CurrentHaomao")));
	}

	private void log(int type, JSONObject item, int quantity, int total, String comment) throws JSONException {
		scoreLog.add(0, new JSONObject().put("Id", scoreLog.size() + 1).put("Type", type).put("ItemName", item.getString("ItemName"))
				.put("Quantity", quantity).put("TotalScore", total).put("Comment", comment).put("CreateTime", format(new Date())));
	}

	private JSONObject scoreList(Map<String, String> p) throws JSONException {
		JSONArray list = new JSONArray();
		int type = num(p, "type", 0), inorout = num(p, "inorout", 0);
		for (JSONObject e : scoreLog) {
			int total = e.getInt("TotalScore");
			if ((type == 0 || e.getInt("Type") == type) && (inorout == 0 || (inorout == 1) == (total > 0)))
				list.put(e);
		}
		return result(true, "", 0, page(list, null, p, "pageindex", "pagesize"));
	}

	/** 分页：pageIndex从1开始；only，不为null时只取其中的Id */
	private JSONArray page(JSONArray all, JSONArray only, Map<String, String> p, String indexKey, String sizeKey) throws JSONException {
		Set<Integer> ids = new HashSet<Integer>();
		for (int i = 0; only != null && i < only.length(); i++)
			ids.add(only.getInt(i));
		int size = num(p, sizeKey, 10), skip = (num(p, indexKey, 1) - 1) * size;
		JSONArray page = new JSONArray();
		for (int i = 0; i < all.length() && page.length() < size; i++) {
			JSONObject o = all.getJSONObject(i);
			if (only == null || ids.contains(o.getInt("Id"))) {
				if (skip-- <= 0)
					page.put(copy(o));
			}
		}
		return page;
	}

	private static JSONObject find(JSONArray all, int id) throws JSONException {
		for (int i = 0; i < all.length(); i++)
			if (all.getJSONObject(i).getInt("Id") == id)
				return all.getJSONObject(i);
		return null;
	}

	/** 复制一条数据：now±N[smhd] 换成时间，/img/ 换成本服务器的图片地址 */
	private JSONObject copy(JSONObject o) throws JSONException {
		JSONObject c = new JSONObject(o.toString());
		for (java.util.Iterator<String> it = o.keys(); it.hasNext();) {
			String k = it.next();
			String v = c.optString(k);
			if (v.startsWith("now")) {
				long unit = v.endsWith("d") ? 86400000L : v.endsWith("h") ? 3600000L : v.endsWith("s") ? 1000L : 60000L;
				long n = v.length() > 3 ? Long.parseLong(v.substring(3, v.length() - 1).replace("+", "")) : 0;
				c.put(k, format(new Date(System.currentTimeMillis() + n * unit)));
			} else if (v.startsWith("/img/")) {
				c.put(k, "http://" + getAddress() + v);
			}
		}
		return c;
	}

	private static String format(Date d) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
	}
}
