/*
 * A stand-in for the shop server, used by the tests and the start command.
 * It serves the shop's JSON API (/api/<action>.action) and generated PNG
 * images, starting from seed.json and keeping all changes in memory only.
 */
package shopstub;

import com.sun.net.httpserver.*;
import org.json.*;

import java.awt.image.BufferedImage;
import java.io.*;
import java.math.*;
import java.net.*;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;
import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;

public class ShopServer implements HttpHandler {
	private static final String JSON_TYPE = "application/json; charset=UTF-8";
	private static final Pattern API = Pattern.compile("/api/(.+)\\.action");
	private static final Pattern IMAGE = Pattern.compile("/images/([A-Za-z0-9_\\-]+)\\.png");

	/** A failed call: becomes {"status":"error","message":...}. */
	private static class Fail extends Exception {
		Fail(String message) { super(message); }
	}

	/** Everything the server remembers about one member. */
	private static class Member {
		JSONObject seed; // username, password, rank, point
		final Map<String, Integer> cart = new LinkedHashMap<>(); // product id -> quantity
		final List<JSONObject> addresses = new ArrayList<>();
		final List<JSONObject> orders = new ArrayList<>(); // newest first
		final List<JSONObject> inbox = new ArrayList<>(); // newest first
		final List<JSONObject> outbox = new ArrayList<>(); // newest first
	}

	private final HttpServer server;
	private final ExecutorService pool;
	private final SecureRandom random = new SecureRandom();
	private final String sign, imageBase;
	private final JSONArray banners, categories;
	private final Map<String, JSONObject> products = new LinkedHashMap<>();
	private final Map<String, Member> members = new HashMap<>();
	private final Map<String, Member> sessions = new HashMap<>();
	private int nextAddressId = 1, nextOrderId = 1, nextMessageId = 1;
	private String failAction;
	private int failSkip;

	public static ShopServer start() {
		return start(0);
	}

	/** Starts on 127.0.0.1 at the given port (0 = any free port) with fresh state. */
	public static ShopServer start(int port) {
		try {
			return new ShopServer(port);
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("Cannot start the shop stub", e);
		}
	}

	public static void main(String[] args) {
		ShopServer shop = start(args.length > 0 ? Integer.parseInt(args[0]) : 8088);
		System.out.println("Shop stub listening on 127.0.0.1:" + shop.port());
	}

	private ShopServer(int port) throws IOException, JSONException {
		JSONObject seed;
		try (InputStream in = ShopServer.class.getResourceAsStream("/shopstub/seed.json")) {
			if (in == null) throw new IOException("/shopstub/seed.json is not on the class path");
			seed = new JSONObject(new String(in.readAllBytes(), UTF_8));
		}
		sign = seed.getString("sign");
		imageBase = seed.getString("imageBase");
		banners = seed.getJSONArray("banners");
		categories = seed.getJSONArray("categories");
		JSONArray list = seed.getJSONArray("products");
		for (int i = 0; i < list.length(); i++) {
			products.put(list.getJSONObject(i).getString("id"), list.getJSONObject(i));
		}
		list = seed.getJSONArray("members");
		for (int i = 0; i < list.length(); i++) {
			Member m = new Member();
			m.seed = list.getJSONObject(i);
			JSONArray inbox = m.seed.getJSONArray("inbox");
			for (int j = 0; j < inbox.length(); j++) {
				m.inbox.add(inbox.getJSONObject(j));
				nextMessageId = Math.max(nextMessageId, Integer.parseInt(inbox.getJSONObject(j).getString("id")) + 1);
			}
			m.inbox.sort((a, b) -> b.optString("date").compareTo(a.optString("date")));
			members.put(m.seed.getString("username"), m);
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		server.createContext("/", this);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "shop-stub");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(pool);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** Makes this JVM's HTTP clients send every http:// request here. */
	public void useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port()));
	}

	/** Drops every session, as if the server had expired them. */
	public synchronized void forgetSessions() {
		sessions.clear();
	}

	/** Lets the next skip calls of the action through, then answers the one after with a server error. */
	public synchronized void failCall(String action, int skip) {
		failAction = action;
		failSkip = skip;
	}

	public synchronized void setOrderStatus(String orderId, String orderStatus, String paymentStatus, String shippingStatus) {
		for (Member m : members.values()) {
			JSONObject order = byId(m.orders, orderId);
			if (order == null) continue;
			try {
				order.put("order_status", orderStatus).put("payment_status", paymentStatus).put("shipping_status", shippingStatus);
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
			return;
		}
		throw new IllegalArgumentException("No order " + orderId);
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			byte[] body = exchange.getRequestBody().readAllBytes();
			String path = exchange.getRequestURI().getPath();
			Matcher image = IMAGE.matcher(path == null ? "" : path);
			Matcher api = API.matcher(path == null ? "" : path);
			if (image.matches()) {
				send(exchange, 200, "image/png", png(image.group(1)));
			} else if (api.matches()) {
				Map<String, String> form = parseForm(exchange.getRequestURI().getRawQuery());
				form.putAll(parseForm(new String(body, UTF_8)));
				JSONObject reply = call(api.group(1), form, sessionIds(exchange), exchange.getResponseHeaders());
				int code = reply == null ? 404 : 200;
				if (reply == null) reply = error("Unknown action " + api.group(1));
				send(exchange, code, JSON_TYPE, reply.toString().getBytes(UTF_8));
			} else {
				send(exchange, 404, JSON_TYPE, error("Not found").toString().getBytes(UTF_8));
			}
		} catch (Exception e) {
			if (exchange.getResponseCode() != -1) throw e instanceof IOException ? (IOException) e : new IOException(e);
			send(exchange, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(UTF_8));
		} finally {
			exchange.close();
		}
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, bytes.length);
		exchange.getResponseBody().write(bytes);
	}

	/** Runs one API action; null when there is no such action. */
	private synchronized JSONObject call(String action, Map<String, String> form, List<String> sessionIds, Headers out) throws JSONException {
		Member m = null;
		for (String id : sessionIds) {
			if (m == null) m = sessions.get(id);
		}
		if (action.equals(failAction) && failSkip-- == 0) {
			failAction = null;
			throw new IllegalStateException("The shop failed");
		}
		try {
			if (m == null && action.matches("(cart_item|address|order|message)!.*")) throw new Fail("Please login first");
			switch (action) {
			case "member!ajaxLogin": return login(form, out);
			case "home_two!listPic": return ok(obj("picList", banners));
			case "home_two!listProduct":
				return productPage(new ArrayList<>(products.values()), number(form, "pageIndex", 1), number(form, "pageSize", 10));
			case "category!list": return ok(obj("productCategoryList", categoryList(categories)));
			case "category!detail":
				return ok(obj("productCategoryList", categoryList(category(form.get("id")).optJSONArray("children"))));
			case "product!list": return productList(form);
			case "product!detail": return ok(obj("detail", detail(product(form.get("id")))));
			case "product!desc":
				JSONObject p = product(form.get("id"));
				return ok(obj("detail", obj("desc", p.optString("desc"), "remark", p.optString("remark"))));
			case "cart_item!ajaxAdd": return cartAdd(m, form);
			case "cart_item!ajaxList": return cartList(m);
			case "cart_item!ajaxEdit": return cartEdit(m, form);
			case "cart_item!ajaxDelete":
				if (m.cart.remove(form.get("id")) == null) throw new Fail("Item not in cart");
				return ok(obj("totalQuantity", cartQuantity(m), "totalPrice", money(cartTotal(m))));
			case "address!list": return ok(obj("list", new JSONArray(m.addresses)));
			case "address!save": return addressSave(m, form);
			case "order!save": return orderSave(m, form);
			case "order!list": return orderList(m);
			case "order!detail": return ok(found(byId(m.orders, form.get("id")), "Order not found"));
			case "message!inbox": return ok(obj("list", new JSONArray(m.inbox)));
			case "message!outbox": return ok(obj("list", new JSONArray(m.outbox)));
			case "message!content":
				JSONObject msg = message(m, form.get("id"));
				msg.put("read", true);
				return obj("status", "success", "content", msg.optString("content"));
			case "message!save": return messageSave(m, form);
			case "message!delete":
				msg = message(m, form.get("id"));
				if (!m.inbox.remove(msg)) m.outbox.remove(msg);
				return obj("status", "success");
			default: return null;
			}
		} catch (Fail e) {
			return error(e.getMessage());
		}
	}

	private JSONObject login(Map<String, String> form, Headers out) throws Fail, JSONException {
		Member m = members.get(form.get("member.username"));
		if (m == null || !m.seed.optString("password").equals(form.get("member.password"))) throw new Fail("Username or password is wrong");
		byte[] bytes = new byte[16];
		random.nextBytes(bytes);
		StringBuilder id = new StringBuilder();
		for (byte b : bytes) id.append(String.format("%02X", b));
		sessions.put(id.toString(), m);
		out.add("Set-Cookie", "JSESSIONID=" + id + "; Path=/");
		return ok(obj("point", m.seed.optString("point"), "rank", m.seed.optString("rank")));
	}

	private JSONObject productList(Map<String, String> form) throws Fail, JSONException {
		List<JSONObject> found = new ArrayList<>();
		String id = form.get("id");
		if (id != null && !id.isEmpty()) {
			JSONObject cat = category(id);
			List<String> ids = new ArrayList<>();
			ids.add(id);
			JSONArray children = cat.optJSONArray("children");
			for (int i = 0; children != null && i < children.length(); i++) ids.add(children.getJSONObject(i).getString("id"));
			for (JSONObject p : products.values()) {
				if (ids.contains(p.optString("category"))) found.add(p);
			}
		} else {
			String keyword = form.get("pager.keyword") == null ? "" : form.get("pager.keyword").trim().toLowerCase(Locale.ROOT);
			for (JSONObject p : products.values()) {
				if (!keyword.isEmpty() && p.optString("name").toLowerCase(Locale.ROOT).contains(keyword)) found.add(p);
			}
		}
		return productPage(found, number(form, "pager.pageNumber", 1), number(form, "pager.pageSize", 10));
	}

	private JSONObject productPage(List<JSONObject> list, int page, int size) throws JSONException {
		if (page < 1) page = 1;
		if (size < 1) size = 10;
		JSONArray out = new JSONArray();
		for (long i = (long) (page - 1) * size; i < list.size() && i < (long) page * size; i++) {
			JSONObject p = list.get((int) i);
			out.put(obj("id", p.optString("id"), "name", p.optString("name"), "pic_url", pictures(p).get(0),
					"price", p.optString("price"), "sign", sign, "store", p.optString("store")));
		}
		return ok(obj("productList", out));
	}

	private JSONObject detail(JSONObject p) throws JSONException {
		JSONObject d = obj("sign", sign, "images", String.join(";", pictures(p)));
		for (String key : new String[] {"id", "name", "price", "warehouse", "country", "region", "store", "model", "minQuantity"}) {
			d.put(key, p.optString(key));
		}
		return d;
	}

	/** The product's picture URLs in their small form. */
	private List<String> pictures(JSONObject p) {
		List<String> urls = new ArrayList<>();
		JSONArray pics = p.optJSONArray("pictures");
		for (int i = 0; pics != null && i < pics.length(); i++) urls.add(imageBase + pics.optString(i) + "_small.png");
		return urls;
	}

	private JSONObject cartAdd(Member m, Map<String, String> form) throws Fail, JSONException {
		String id = product(form.get("id")).optString("id");
		int quantity = number(form, "quantity", 1);
		if (quantity < 1) throw new Fail("Quantity must be at least 1");
		m.cart.merge(id, quantity, Integer::sum);
		return obj("status", "success", "totalPrice", money(cartTotal(m)));
	}

	private JSONObject cartList(Member m) throws JSONException {
		JSONArray list = new JSONArray();
		for (Map.Entry<String, Integer> line : m.cart.entrySet()) {
			JSONObject p = products.get(line.getKey());
			list.put(obj("productId", line.getKey(), "name", p.optString("name"), "pic", pictures(p).get(0),
					"price", p.optString("price"), "sign", sign, "quantity", String.valueOf(line.getValue())));
		}
		return ok(obj("totalQuantity", cartQuantity(m), "totalPrice", money(cartTotal(m)), "list", list));
	}

	private JSONObject cartEdit(Member m, Map<String, String> form) throws Fail, JSONException {
		String id = form.get("id");
		if (!m.cart.containsKey(id)) throw new Fail("Item not in cart");
		int quantity = number(form, "quantity", 0);
		if (quantity < 1) throw new Fail("Quantity must be at least 1");
		m.cart.put(id, quantity);
		return obj("status", "success", "totalQuantity", cartQuantity(m), "totalPrice", money(cartTotal(m)));
	}

	private int cartQuantity(Member m) {
		int sum = 0;
		for (int q : m.cart.values()) sum += q;
		return sum;
	}

	private BigDecimal cartTotal(Member m) {
		BigDecimal sum = BigDecimal.ZERO;
		for (Map.Entry<String, Integer> line : m.cart.entrySet()) {
			sum = sum.add(new BigDecimal(products.get(line.getKey()).optString("price")).multiply(BigDecimal.valueOf(line.getValue())));
		}
		return sum;
	}

	private JSONObject addressSave(Member m, Map<String, String> form) throws Fail, JSONException {
		String[][] fields = {{"name", "name"}, {"regionName", "region"}, {"countryName", "country"},
				{"detail", "detail"}, {"zip", "zip"}, {"tel", "tel"}};
		JSONObject address = obj("id", String.valueOf(nextAddressId));
		for (String[] f : fields) {
			String value = form.get("address." + f[0]);
			if (value == null || value.trim().isEmpty()) throw new Fail("Please fill in the " + f[1]);
			address.put(f[1], value.trim());
		}
		nextAddressId++;
		m.addresses.add(address);
		return obj("status", "success");
	}

	private JSONObject orderSave(Member m, Map<String, String> form) throws Fail, JSONException {
		if (m.cart.isEmpty()) throw new Fail("Cart is empty");
		if (byId(m.addresses, form.get("address")) == null) throw new Fail("Address not found");
		JSONArray items = new JSONArray();
		for (Map.Entry<String, Integer> line : m.cart.entrySet()) {
			JSONObject p = products.get(line.getKey());
			String price = p.optString("price"), quantity = String.valueOf(line.getValue());
			items.put(obj("id", line.getKey(), "name", p.optString("name"), "sign", sign, "price", price,
					"quantity", quantity, "buyPrice", price, "buyQuantity", quantity));
		}
		Date now = new Date();
		String id = String.valueOf(nextOrderId);
		String sn = new SimpleDateFormat("yyyyMMdd", Locale.US).format(now) + String.format(Locale.US, "%06d", nextOrderId++);
		m.orders.add(0, obj("id", id, "sn", sn, "date", date(now), "price", money(cartTotal(m)),
				"quantity", String.valueOf(cartQuantity(m)), "order_status", "unprocessed",
				"payment_status", "unpaid", "shipping_status", "unshipped", "items", items));
		m.cart.clear();
		return ok(obj("orderId", id));
	}

	private JSONObject orderList(Member m) throws JSONException {
		JSONArray list = new JSONArray();
		for (JSONObject o : m.orders) {
			list.put(obj("id", o.optString("id"), "sn", o.optString("sn"), "sign", sign, "price", o.optString("price"),
					"quantity", o.optString("quantity"), "date", o.optString("date")));
		}
		return ok(obj("list", list));
	}

	private static JSONObject message(Member m, String id) throws Fail {
		JSONObject msg = byId(m.inbox, id);
		return found(msg != null ? msg : byId(m.outbox, id), "Message not found");
	}

	private JSONObject messageSave(Member m, Map<String, String> form) throws Fail, JSONException {
		String title = form.get("message.title"), content = form.get("message.content");
		if (title == null || title.trim().isEmpty()) throw new Fail("Please fill in the title");
		if (content == null || content.trim().isEmpty()) throw new Fail("Please fill in the content");
		m.outbox.add(0, obj("id", String.valueOf(nextMessageId++), "title", title, "content", content,
				"date", date(new Date()), "read", true));
		return obj("status", "success");
	}

	private JSONObject product(String id) throws Fail {
		return found(products.get(id), "Product not found");
	}

	private static JSONObject found(JSONObject o, String failure) throws Fail {
		if (o == null) throw new Fail(failure);
		return o;
	}

	/** A top-level category or a child of one. */
	private JSONObject category(String id) throws Fail, JSONException {
		for (int i = 0; i < categories.length(); i++) {
			JSONObject top = categories.getJSONObject(i);
			if (top.getString("id").equals(id)) return top;
			JSONArray children = top.optJSONArray("children");
			for (int j = 0; children != null && j < children.length(); j++) {
				if (children.getJSONObject(j).getString("id").equals(id)) return children.getJSONObject(j);
			}
		}
		throw new Fail("Category not found");
	}

	private static JSONArray categoryList(JSONArray cats) throws JSONException {
		JSONArray out = new JSONArray();
		for (int i = 0; cats != null && i < cats.length(); i++) {
			out.put(obj("id", cats.getJSONObject(i).getString("id"), "name", cats.getJSONObject(i).getString("name")));
		}
		return out;
	}

	private static JSONObject byId(List<JSONObject> list, String id) {
		for (JSONObject o : list) {
			if (o.optString("id").equals(id)) return o;
		}
		return null;
	}

	private static JSONObject obj(Object... keysAndValues) throws JSONException {
		JSONObject o = new JSONObject();
		for (int i = 0; i < keysAndValues.length; i += 2) o.put((String) keysAndValues[i], keysAndValues[i + 1]);
		return o;
	}

	private static JSONObject ok(JSONObject data) throws JSONException {
		return obj("status", "success", "data", data);
	}

	private static JSONObject error(String message) throws JSONException {
		return obj("status", "error", "message", message);
	}

	private static String money(BigDecimal value) {
		return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	private static String date(Date when) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(when);
	}

	private static int number(Map<String, String> form, String key, int fallback) throws Fail {
		String value = form.get(key);
		if (value == null || value.trim().isEmpty()) return fallback;
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			throw new Fail("Invalid " + key);
		}
	}

	private static Map<String, String> parseForm(String text) {
		Map<String, String> form = new HashMap<>();
		if (text == null) return form;
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			form.put(URLDecoder.decode(key, UTF_8), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
		}
		return form;
	}

	private static List<String> sessionIds(HttpExchange exchange) {
		List<String> ids = new ArrayList<>();
		List<String> headers = exchange.getRequestHeaders().get("Cookie");
		for (int i = 0; headers != null && i < headers.size(); i++) {
			for (String part : headers.get(i).split(";")) {
				if (part.trim().startsWith("JSESSIONID=")) ids.add(part.trim().substring("JSESSIONID=".length()));
			}
		}
		return ids;
	}

	/** A solid mid-tone PNG whose colour comes from the name. */
	private static byte[] png(String name) throws IOException {
		boolean banner = name.startsWith("banner");
		int width = banner ? 362 : name.endsWith("_big") ? 240 : 120, height = banner ? 200 : width;
		int hash = name.hashCode();
		int rgb = (64 + (hash & 0x7f)) << 16 | (64 + (hash >> 8 & 0x7f)) << 8 | (64 + (hash >> 16 & 0x7f));
		int[] pixels = new int[width * height];
		Arrays.fill(pixels, rgb);
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		image.setRGB(0, 0, width, height, pixels, 0, width);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
