/*
 * Stand-in for the app's web service, which can't be had here. A small HTTP server (JDK alone)
 * that answers the app's /webservice/ calls with the envelope its parsers read:
 * {"error_code": 0, "error_message": ..., "contents": ...}, error_code 0 for success. It keeps
 * its users and what the app posts in memory, seeded from data.json beside it, identifies the user
 * of a call by the oauth_token of its Authorization header, stores uploaded files and serves them
 * back under /files/. Each area of the app registers its calls from its own *Endpoints class.
 *
 * Run alone: java -cp target/test-classes standin.WebServiceStandIn <port>
 * In a test: WebServiceStandIn.start(0) on a free port of 127.0.0.1; url() gives its address.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebServiceStandIn {

	/** One call of the service: returns the envelope's contents, or a Raw reply. */
	public interface Endpoint {
		Object handle(Call call) throws Failure;
	}

	/** A refused call: its code and message go into the envelope. */
	public static class Failure extends Exception {
		final int code;

		public Failure(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	/** A reply sent as it is, outside the envelope (e.g. the maps services' formats), by default with HTTP 200. */
	public static class Raw {
		final int status;
		final String contentType;
		final byte[] body;

		public Raw(String contentType, String body) {
			this(200, contentType, body);
		}

		public Raw(int status, String contentType, String body) {
			this.status = status;
			this.contentType = contentType;
			this.body = body.getBytes(StandardCharsets.UTF_8);
		}
	}

	/** A file part of a multipart call. */
	public static class Upload {
		public final String filename;
		public final byte[] bytes;

		Upload(String filename, byte[] bytes) {
			this.filename = filename;
			this.bytes = bytes;
		}
	}

	/** An account: its profile as the app reads it, its password, session and points. */
	public static class User {
		public final Map<String, Object> profile;
		public String password;
		public String token;
		public String secret;
		public int points;
		public final List<Map<String, Object>> pointsHistory = new ArrayList<>();
		/** What the app's areas keep per user, by name. */
		public final Map<String, Object> state = new LinkedHashMap<>();

		User(Map<String, Object> profile, String password) {
			this.profile = profile;
			this.password = password;
		}

		public String email() {
			return (String) profile.get("email");
		}

		@SuppressWarnings("unchecked")
		public List<Map<String, Object>> list(String name) {
			return (List<Map<String, Object>>) state.computeIfAbsent(name, k -> new ArrayList<>());
		}
	}

	/** The request of one call. */
	public class Call {
		/** The part of the path after the route, e.g. the id of "punch_cards/punch/<id>". */
		public final String arg;
		public final Map<String, String> params;
		public final Map<String, Upload> files;
		final String token;
		/** The envelope's error_message on success; some screens show it. */
		public String message = "Success";

		Call(String arg, Map<String, String> params, Map<String, Upload> files, String token) {
			this.arg = arg;
			this.params = params;
			this.files = files;
			this.token = token;
		}

		public String param(String name) {
			return params.get(name);
		}

		/** The param's value; a missing or blank one refuses the call. */
		public String required(String name) throws Failure {
			String value = params.get(name);
			if (value == null || value.trim().isEmpty()) {
				throw new Failure(2, "Missing " + name.replace('_', ' ') + ".");
			}
			return value.trim();
		}

		/** The user whose token the call carries; none refuses the call. */
		public User user() throws Failure {
			User user = userOrNull();
			if (user == null) {
				throw new Failure(3, "Please log in first.");
			}
			return user;
		}

		public User userOrNull() {
			return token == null ? null : userByToken(token);
		}

		/** Stores the file part of that name and returns the address it is served at, or null. */
		public String saveFile(String name) {
			Upload upload = files.get(name);
			return upload == null ? null : WebServiceStandIn.this.saveFile(upload);
		}

		/** Stores the parts name[0], name[1], ... in order and returns their addresses. */
		public List<String> saveFiles(String name) {
			List<String> urls = new ArrayList<>();
			for (int i = 0; files.containsKey(name + "[" + i + "]"); i++) {
				urls.add(saveFile(name + "[" + i + "]"));
			}
			return urls;
		}
	}

	private static final Pattern TOKEN = Pattern.compile("oauth_token=\"([^\"]*)\"");

	final Map<String, Endpoint> routes = new LinkedHashMap<>();
	final Map<String, Object> data;
	final List<User> users = new ArrayList<>();
	private final File filesDir;
	private HttpServer server;

	@SuppressWarnings("unchecked")
	public WebServiceStandIn() throws IOException {
		try (InputStream in = WebServiceStandIn.class.getResourceAsStream("/data.json")) {
			data = (Map<String, Object>) Json.parse(new String(readAll(in), StandardCharsets.UTF_8));
		}
		filesDir = Files.createTempDirectory("standin-files").toFile();
		filesDir.deleteOnExit();
		AccountEndpoints.register(this);

		CenterEndpoints.register(this);

		VehicleEndpoints.register(this);

		DocumentEndpoints.register(this);

		ServiceEndpoints.register(this);

		RewardEndpoints.register(this);

		ContentEndpoints.register(this);

		SafetyEndpoints.register(this);

		ShopToolEndpoints.register(this);
	}

	public static WebServiceStandIn start(int port) throws IOException {
		WebServiceStandIn standIn = new WebServiceStandIn();
		standIn.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		standIn.server.createContext("/", standIn::serve);
		standIn.server.setExecutor(Executors.newCachedThreadPool());
		standIn.server.start();
		return standIn;
	}

	public static void main(String[] args) throws IOException {
		WebServiceStandIn standIn = start(Integer.parseInt(args[0]));
		System.out.println("Web service stand-in at " + standIn.url());
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public void route(String path, Endpoint endpoint) {
		routes.put(path, endpoint);
	}

	@SuppressWarnings("unchecked")
	public List<Map<String, Object>> list(String key) {
		return (List<Map<String, Object>>) data.get(key);
	}

	@SuppressWarnings("unchecked")
	public Map<String, Object> map(String key) {
		return (Map<String, Object>) data.get(key);
	}

	public synchronized User userByToken(String token) {
		for (User user : users) {
			if (token.equals(user.token)) {
				return user;
			}
		}
		return null;
	}

	public synchronized User userByEmail(String email) {
		for (User user : users) {
			if (user.email().equalsIgnoreCase(email.trim())) {
				return user;
			}
		}
		return null;
	}

	/** A new account with an empty garage and no shop chosen. */
	public synchronized User addUser(String email, String password, String firstName, String lastName, String phone) {
		Map<String, Object> profile = new LinkedHashMap<>();
		profile.put("user_id", String.valueOf(users.size() + 1));
		profile.put("email", email.trim());
		profile.put("first_name", firstName);
		profile.put("last_name", lastName);
		profile.put("full_name", (firstName + " " + lastName).trim());
		profile.put("birthday", null);
		profile.put("phone", phone);
		profile.put("rewards", map("rewards_blurb"));
		profile.put("user_address", new LinkedHashMap<>(map("no_address")));
		profile.put("user_center", map("no_store"));
		profile.put("user_vehicles", new ArrayList<Map<String, Object>>());
		User user = new User(profile, password);
		users.add(user);
		return user;
	}

	/** The shop of that number, as the app reads it, or null. */
	public Map<String, Object> store(String number) {
		for (Map<String, Object> store : list("stores")) {
			if (String.valueOf(store.get("number")).equals(number)) {
				return store;
			}
		}
		return null;
	}

	/** The user's shop number, or null when none is chosen. */
	@SuppressWarnings("unchecked")
	public String storeNumber(User user) {
		Object number = ((Map<String, Object>) user.profile.get("user_center")).get("number");
		return number == null ? null : number.toString();
	}

	/** The reply of the calls that return the user (UserInfoParser). */
	public Map<String, Object> userResponse(User user, boolean withToken) {
		Map<String, Object> contents = new LinkedHashMap<>();
		contents.put("recommend_available", user.state.getOrDefault("recommend_available", Boolean.TRUE));
		contents.put("recommended_reminder", user.state.getOrDefault("recommended_reminder", 0));
		if (withToken) {
			Map<String, Object> token = new LinkedHashMap<>();
			token.put("oauth_token", user.token);
			token.put("oauth_token_secret", user.secret);
			contents.put("token", token);
		}
		contents.put("user", user.profile);
		return contents;
	}

	synchronized String saveFile(Upload upload) {
		try {
			String name = UUID.randomUUID() + "-" + new File(upload.filename).getName().replaceAll("[^A-Za-z0-9._-]", "_");
			Files.write(new File(filesDir, name).toPath(), upload.bytes);
			return url() + "/files/" + name;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The bytes of a file served under /files/, by its address; null if unknown. */
	public byte[] fileAt(String url) throws IOException {
		File file = new File(filesDir, url.substring(url.lastIndexOf('/') + 1));
		return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
	}

	/** True when no call is being answered and none came for the given time. */
	public boolean quietFor(long millis) {
		return inFlight.get() == 0 && System.currentTimeMillis() - lastCall > millis;
	}

	private final AtomicInteger inFlight = new AtomicInteger();
	private volatile long lastCall;

	private void serve(HttpExchange exchange) throws IOException {
		inFlight.incrementAndGet();
		lastCall = System.currentTimeMillis();
		try {
			String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
			if (path.startsWith("/files/")) {
				byte[] file = fileAt(path);
				send(exchange, file == null ? 404 : 200, "application/octet-stream", file == null ? new byte[0] : file);
				return;
			}
			if (path.startsWith("/images/")) {
				try (InputStream in = WebServiceStandIn.class.getResourceAsStream(path)) {
					send(exchange, in == null ? 404 : 200, "image/png", in == null ? new byte[0] : readAll(in));
				}
				return;
			}
			path = path.replaceAll("^/|/$", "").replaceFirst("^webservice/", "");
			Map<String, String> params = new LinkedHashMap<>();
			Map<String, Upload> files = new LinkedHashMap<>();
			readParams(exchange, params, files);
			String auth = exchange.getRequestHeaders().getFirst("Authorization");
			Matcher m = auth == null ? null : TOKEN.matcher(auth);
			String token = m != null && m.find() ? m.group(1) : null;
			String route = path;
			while (!routes.containsKey(route) && route.contains("/")) {
				route = route.substring(0, route.lastIndexOf('/'));
			}
			Endpoint endpoint = routes.get(route);
			Map<String, Object> envelope = new LinkedHashMap<>();
			if (endpoint == null) {
				envelope.put("error_code", 1);
				envelope.put("error_message", "Unknown call " + path + ".");
			} else {
				Call call = new Call(route.equals(path) ? "" : path.substring(route.length() + 1), params, files, token);
				try {
					Object contents;
					synchronized (this) {
						contents = endpoint.handle(call);
					}
					if (contents instanceof Raw) {
						send(exchange, ((Raw) contents).status, ((Raw) contents).contentType, ((Raw) contents).body);
						return;
					}
					envelope.put("error_code", 0);
					envelope.put("error_message", call.message);
					envelope.put("contents", contents);
				} catch (Failure f) {
					envelope.put("error_code", f.code);
					envelope.put("error_message", f.getMessage());
				}
			}
			String body = Json.write(envelope).replace("{base}", url());
			send(exchange, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			lastCall = System.currentTimeMillis();
			inFlight.decrementAndGet();
		}
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** The query's params, then the body's: url-encoded fields, or multipart fields and files. */
	private static void readParams(HttpExchange exchange, Map<String, String> params, Map<String, Upload> files) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			readForm(query, params);
		}
		byte[] body = readAll(exchange.getRequestBody());
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
			readMultipart(body, boundary, params, files);
		} else if (body.length > 0) {
			readForm(new String(body, StandardCharsets.UTF_8), params);
		}
	}

	private static void readForm(String form, Map<String, String> params) throws IOException {
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");
	private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

	private static void readMultipart(byte[] body, String boundary, Map<String, String> params, Map<String, Upload> files) {
		// ISO-8859-1 keeps one char per byte, so the file parts' bytes survive the text search.
		String text = new String(body, StandardCharsets.ISO_8859_1);
		int start = text.indexOf(boundary);
		while (start >= 0) {
			int headersStart = start + boundary.length() + 2;
			int next = text.indexOf("\r\n" + boundary, headersStart);
			if (next < 0) {
				break;
			}
			int headersEnd = text.indexOf("\r\n\r\n", headersStart);
			String headers = text.substring(headersStart, headersEnd);
			String content = text.substring(headersEnd + 4, next);
			Matcher name = NAME.matcher(headers);
			Matcher filename = FILENAME.matcher(headers);
			if (name.find()) {
				if (filename.find()) {
					files.put(name.group(1), new Upload(filename.group(1), content.getBytes(StandardCharsets.ISO_8859_1)));
				} else {
					params.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
				}
			}
			start = next + 2;
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
