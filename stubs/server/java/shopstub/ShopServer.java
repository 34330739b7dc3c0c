// Stand-in for the shop server (test scope): in-process HTTP on 127.0.0.1:8083 under /mall4.6.16/, state seeded from seed.json.
package shopstub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Function;

import javax.imageio.ImageIO;

public class ShopServer {

	static final String BASE = "http://127.0.0.1:8083/mall4.6.16";
	private static final String CONTEXT = "/mall4.6.16/";
	// the bound server is kept JVM-wide, so a test sandbox that loads this class again rebinds nothing
	private static final String SERVER_KEY = "shopstub.server";
	private static final Map<String, Function<Req, String>> ROUTES = new HashMap<>();
	// replies that a test sets for an endpoint until reset(); null stands for a server error
	private static final Map<String, String> ANSWERS = new HashMap<>();
	private static HttpServer server;

	static List<JSONObject> types, goods, shops, adverts, deliveries, payments, customers, addresses, comments,
			orders, favourites, browses, feedbacks;
	static JSONObject index, extend, version;
	private static int lastId;

	static {
		Catalogue.routes(ROUTES);
		Accounts.routes(ROUTES);
		Orders.routes(ROUTES);
	}

	/** Binds 127.0.0.1:8083 once per JVM and serves from the seed. */
	public static synchronized void start() {
		if (server != null) {
			// a test class in another sandbox may have taken the context over with its copy of this class
			server.removeContext(CONTEXT);
			server.createContext(CONTEXT, ShopServer::handle);
			return;
		}
		reset();
		HttpServer s = (HttpServer) System.getProperties().get(SERVER_KEY);
		try {
			if (s == null) {
				s = HttpServer.create();
				for (int tries = 0;; tries++) {
					try {
						s.bind(new InetSocketAddress("127.0.0.1", 8083), 0);
						break;
					} catch (BindException e) {
						// another run on this machine may hold the port for a while
						if (tries == 60) {
							throw e;
						}
						Thread.sleep(1000);
					}
				}
				s.setExecutor(Executors.newCachedThreadPool(r -> {
					Thread t = new Thread(r, "shopstub");
					t.setDaemon(true);
					return t;
				}));
				s.start();
				System.getProperties().put(SERVER_KEY, s);
			} else {
				s.removeContext(CONTEXT);
			}
		} catch (IOException | InterruptedException e) {
			throw new IllegalStateException("shop server cannot bind 127.0.0.1:8083: " + e, e);
		}
		s.createContext(CONTEXT, ShopServer::handle);
		server = s;
	}

	/** For a test: path answers reply as it is (null: a server error) until reset(). */
	public static synchronized void answer(String path, String reply) {
		ANSWERS.put(path, reply);
	}

	/** Puts every list back to the seed; times in the seed are offsets from now. */
	public static synchronized void reset() {
		ANSWERS.clear();
		JSONObject seed;
		try (InputStream in = ShopServer.class.getResourceAsStream("/shopstub/seed.json")) {
			seed = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		long now = System.currentTimeMillis();
		lastId = 100;
		types = list(seed, "types");
		goods = list(seed, "goods");
		shops = list(seed, "shops");
		adverts = list(seed, "adverts");
		deliveries = list(seed, "deliveries");
		payments = list(seed, "payments");
		customers = list(seed, "customers");
		addresses = list(seed, "addresses");
		comments = list(seed, "comments");
		index = seed.getJSONObject("index");
		extend = seed.getJSONObject("extend");
		version = seed.getJSONObject("version");
		for (JSONObject g : goods) {
			if (g.containsKey("endHours")) {
				g.put("endTime", now + g.getLongValue("endHours") * 3600_000L);
			}
		}
		for (JSONObject c : comments) {
			c.put("time", now - c.getLongValue("daysAgo") * 86400_000L);
		}
		favourites = new ArrayList<>();
		browses = new ArrayList<>();
		feedbacks = new ArrayList<>();
		orders = new ArrayList<>();
		Orders.seed(list(seed, "orders"), now);
	}

	private static List<JSONObject> list(JSONObject seed, String key) {
		return new ArrayList<>(seed.getJSONArray(key).toJavaList(JSONObject.class));
	}

	private static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring(CONTEXT.length());
		String type = "text/plain; charset=UTF-8";
		int status = 200;
		byte[] out;
		try {
			Function<Req, String> route = ROUTES.get(path);
			String answer;
			synchronized (ShopServer.class) {
				if (ANSWERS.containsKey(path) && ANSWERS.get(path) == null) {
					throw new IllegalStateException("a test fails " + path);
				}
				answer = ANSWERS.get(path);
			}
			if (answer != null) {
				out = answer.getBytes(StandardCharsets.UTF_8);
			} else if (route != null) {
				Req q = new Req(ex.getRequestURI().getRawQuery(),
						new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
				synchronized (ShopServer.class) {
					out = route.apply(q).getBytes(StandardCharsets.UTF_8);
				}
			} else if (path.endsWith(".png")) {
				out = png(path);
				type = "image/png";
			} else {
				status = 404;
				out = ("no such endpoint: " + path).getBytes(StandardCharsets.UTF_8);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			status = 500;
			out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	/** A small solid picture, its colour taken from the path. */
	private static byte[] png(String path) throws IOException {
		BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		int rgb = 0x404040 | (path.hashCode() & 0xbfbfbf);
		for (int y = 0; y < 48; y++) {
			for (int x = 0; x < 48; x++) {
				img.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(img, "png", bytes);
		return bytes.toByteArray();
	}

	/** A request: query and form parameters, or a JSON body, or a bare text body. */
	static final class Req {
		final Map<String, String> form = new HashMap<>();
		final String body;
		Object json;

		Req(String query, String body) {
			this.body = body.trim();
			parseForm(query);
			if (this.body.startsWith("{") || this.body.startsWith("[")) {
				json = JSON.parse(this.body);
			} else if (this.body.contains("=")) {
				parseForm(this.body);
			}
		}

		private void parseForm(String s) {
			if (s == null) {
				return;
			}
			for (String pair : s.split("&")) {
				int i = pair.indexOf('=');
				if (!pair.isEmpty()) {
					form.put(decode(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : decode(pair.substring(i + 1)));
				}
			}
		}

		private static String decode(String s) {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		}

		/** A parameter from the form or the JSON object; "" when missing or "null". */
		String get(String key) {
			String v = form.get(key);
			if (v == null && json instanceof JSONObject) {
				v = ((JSONObject) json).getString(key);
			}
			return v == null || v.equals("null") ? "" : v.trim();
		}

		JSONObject obj() {
			return json instanceof JSONObject ? (JSONObject) json : null;
		}
	}

	static String newId() {
		return String.valueOf(++lastId);
	}

	static JSONObject find(List<JSONObject> list, String key, String value) {
		for (JSONObject o : list) {
			if (value != null && value.equals(o.getString(key))) {
				return o;
			}
		}
		return null;
	}

	/** Seed paths become URLs on this server. */
	static String url(String path) {
		return path == null || path.startsWith("http") ? path : BASE + path;
	}

	static BigDecimal money(Object v) {
		return new BigDecimal(String.valueOf(v)).setScale(2, RoundingMode.HALF_UP);
	}

	static String time(long t) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(t));
	}

	static String json(Object o) {
		return JSON.toJSONString(o);
	}

	/** An ordered object from key/value pairs, null values left out. */
	static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject(true);
		for (int i = 0; i < kv.length; i += 2) {
			if (kv[i + 1] != null) {
				o.put((String) kv[i], kv[i + 1]);
			}
		}
		return o;
	}
}
