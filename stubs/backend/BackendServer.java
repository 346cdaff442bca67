// Backend stand-in for the app's servers: a small HTTP server on this machine answering every address the app calls.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Start: `BackendServer.main([port])` (default 8080) or, in tests, `start(0)` (a free port) and
 * `stop()`. The app reaches it with the system property `sotalcloud.server=http://127.0.0.1:<port>`.
 * Test hooks: `lastSmsCode(msisdn)`, `language(msisdn)`, `expireTokens()`, `vastEnabled(on)`, `addFinishedRecording(msisdn, channelId)`, `removeRecordings(msisdn)`.
 */
public class BackendServer {
	private static HttpServer server;
	private static Store store;

	/** Who may call a route: anyone, a device or subscriber token, a subscriber token, or also the NAR login token. */
	private enum Auth { NONE, DEVICE, USER, NAR }

	private interface Handler {
		Object handle(Req r) throws Exception;
	}

	private static class Route {
		final String method, path;
		final Auth auth;
		final boolean pairs;
		final Handler handler;

		Route(String method, String path, Auth auth, boolean pairs, Handler handler) {
			this.method = method;
			this.path = path;
			this.auth = auth;
			this.pairs = pairs;
			this.handler = handler;
		}
	}

	/** An answer that is not JSON. */
	private static class Raw {
		final String type;
		final byte[] body;

		Raw(String type, byte[] body) {
			this.type = type;
			this.body = body;
		}

		Raw(String type, String body) {
			this(type, body.getBytes(StandardCharsets.UTF_8));
		}
	}

	static class ApiError extends Exception {
		final int status;

		ApiError(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	/** One request: its parameters merged from query, path pairs, form and JSON body. */
	static class Req {
		String method, host;
		List<String> rest = new ArrayList<>();
		final Map<String, List<String>> params = new LinkedHashMap<>();
		JsonObject json = new JsonObject();
		Store.Token token;
		Store.User user;

		void add(String key, String value) {
			params.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
		}

		String p(String key) {
			List<String> v = params.get(key);
			return v == null || v.isEmpty() ? null : v.get(0);
		}

		String need(String key) throws ApiError {
			String v = p(key);
			if (v == null || v.isEmpty()) throw new ApiError(400, "missing parameter " + key);
			return v;
		}

		int number(String key) throws ApiError {
			try {
				return Integer.parseInt(need(key).trim());
			} catch (NumberFormatException e) {
				throw new ApiError(400, "invalid parameter " + key);
			}
		}

		/** All values of the key, comma lists split. */
		List<String> all(String key) {
			List<String> out = new ArrayList<>();
			for (String v : params.getOrDefault(key, Collections.<String>emptyList()))
				for (String one : v.split(",")) if (!one.trim().isEmpty()) out.add(one.trim());
			return out;
		}

		/** A nested object of the JSON body (or a JSON text in a form field). */
		JsonObject object(String key) throws ApiError {
			JsonElement e = json.get(key);
			try {
				if (e == null && p(key) != null) e = new JsonParser().parse(p(key));
			} catch (Exception ignored) {
			}
			if (e == null || !e.isJsonObject()) throw new ApiError(400, "missing parameter " + key);
			return e.getAsJsonObject();
		}
	}

	private static final List<Route> routes = new ArrayList<>();

	private static void route(String method, String path, Auth auth, boolean pairs, Handler handler) {
		routes.add(new Route(method, path, auth, pairs, handler));
	}

	static {
		//region sign-in, registration, password reset (fixed addresses)
		route("POST", "/nar/v1/login", Auth.NONE, false, BackendServer::narLogin);
		route("PATCH", "/nar/v1/users/me", Auth.NAR, false, BackendServer::usersMe);
		route("POST", "/nar/v1/registrations", Auth.NONE, false, BackendServer::registrations);
		route("POST", "/nar/v1/password-resets", Auth.NONE, false, BackendServer::passwordResets);
		route("GET", "/sdp/v2/platforms", Auth.USER, false, BackendServer::platforms);
		route("GET", "/v4/spreadsheets", Auth.NONE, false, BackendServer::sheet);
		//endregion
		//region tokens
		route("GET", "/sdp/v2/auth/device", Auth.NONE, false, BackendServer::deviceToken);
		route("GET", "/sdp/v1/auth/device", Auth.NONE, false, BackendServer::deviceToken);
		route("GET", "/sdp/v2/auth/subscriber", Auth.DEVICE, false, r -> subscriberToken(r, "nar", "nar"));
		route("GET", "/sdp/v1/auth/subscriber", Auth.DEVICE, false, r -> subscriberToken(r, "cloud.v2", "sso"));
		route("POST", "/sdp/v1/auth/sso", Auth.NONE, false, BackendServer::ssoKey);
		route("POST", "/sdp/v2/auth/token", Auth.NONE, false, BackendServer::passwordGrant);
		route("GET", "/sdp/v2/operator", Auth.DEVICE, false, BackendServer::operator);
		route("GET", "/sdp/v2/structure", Auth.NONE, false, BackendServer::structure);
		//endregion
		//region catalogue
		route("GET", "/sdp/v1/origins", Auth.USER, false, BackendServer::origins);
		route("GET", "/sdp/v1/assets", Auth.USER, true, BackendServer::assetsV1);
		route("GET", "/sdp/v2/assets", Auth.USER, false, BackendServer::assetsV2);
		route("GET", "/sdp/v1/categories", Auth.USER, true, r -> lookup(r, "categories"));
		route("GET", "/sdp/v1/genres", Auth.USER, true, r -> lookup(r, "genres"));
		route("GET", "/sdp/v2/categories", Auth.USER, false, BackendServer::categoriesV2);
		route("GET", "/sdp/v1/schedules", Auth.USER, false, BackendServer::schedulesV1);
		route("GET", "/sdp/v2/schedules", Auth.USER, false, BackendServer::schedulesV2);
		route("GET", "/sdp/v2/banners", Auth.USER, false, BackendServer::banners);
		route("GET", "/sdp/v1/search", Auth.USER, false, BackendServer::search);
		route("GET", "/sdp/v1/purchases", Auth.USER, true, BackendServer::purchases);
		//endregion
		//region favourites, bookmarks, parental control
		route("GET", "/sdp/v1/favorites", Auth.USER, false, BackendServer::favorites);
		route("POST", "/sdp/v1/favorites/add", Auth.USER, true, r -> favorite(r, true));
		route("POST", "/sdp/v1/favorites/remove", Auth.USER, true, r -> favorite(r, false));
		route("GET", "/sdp/v1/bookmarks", Auth.USER, false, BackendServer::bookmarks);
		route("POST", "/sdp/v1/bookmarks/add", Auth.USER, false, BackendServer::addBookmark);
		route("GET", "/sdp/v1/parental/state", Auth.USER, false, BackendServer::parentalState);
		route("GET", "/sdp/v1/parental/pin", Auth.USER, false, r -> {
			checkPin(r, "pin");
			return parentalState(r);
		});
		route("POST", "/sdp/v1/parental/enable", Auth.USER, false, r -> parental(r, true));
		route("POST", "/sdp/v1/parental/disable", Auth.USER, false, r -> parental(r, false));
		route("POST", "/sdp/v1/parental/edit", Auth.USER, false, BackendServer::editPin);
		route("POST", "/sdp/v1/parental/channels/add", Auth.USER, false, r -> blockList(r, true));
		route("POST", "/sdp/v1/parental/channels/remove", Auth.USER, false, r -> blockList(r, false));
		//endregion
		//region streams and records
		route("GET", "/sdp/v1/links/video", Auth.USER, false, BackendServer::videoLink);
		route("GET", "/sdp/v1/links/catchup", Auth.USER, false, BackendServer::catchUpLink);
		route("GET", "/sdp/v1/links/record", Auth.USER, false, BackendServer::recordLink);
		route("GET", "/sdp/v1/records", Auth.USER, false, BackendServer::records);
		route("GET", "/sdp/v1/records/devices", Auth.USER, false, BackendServer::recordDevices);
		route("GET", "/sdp/v1/records/limit", Auth.USER, false, r -> object("limit", store.operator.get("record_limit")));
		route("POST", "/sdp/v1/records/add", Auth.USER, false, BackendServer::addRecord);
		route("POST", "/sdp/v1/records/delete", Auth.USER, false, BackendServer::deleteRecord);
		//endregion
		//region media served to the player and to image views, pages
		route("GET", "/streams", Auth.NONE, false, BackendServer::streams);
		route("GET", "/vast.xml", Auth.NONE, false, BackendServer::vast);
		route("GET", "/ads", Auth.NONE, false, r -> new Raw("video/mp4", Manifests.mp4Box("ftyp")));
		route("GET", "/images", Auth.NONE, false, BackendServer::image);
		route("GET", "/public", Auth.NONE, false, BackendServer::image);
		route("GET", "/portal", Auth.NONE, false, BackendServer::portal);
		route("GET", "/agreement", Auth.NONE, false, r -> new Raw("text/html; charset=utf-8",
				"<html><body><h1>" + store.operator.get("namel").getAsString() + " - terms of use</h1><p>Use of the service is subject to these terms.</p></body></html>"));
		//endregion
	}

	//region lifecycle and test hooks

	/** Starts the server on the port (0 = a free one) and returns the port it listens on. */
	public static synchronized int start(int port) throws Exception {
		stop();
		store = new Store();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", BackendServer::serve);
		server.setExecutor(Executors.newCachedThreadPool(runnable -> {
			Thread thread = new Thread(runnable, "backend");
			thread.setDaemon(true);
			return thread;
		}));
		server.start();
		return server.getAddress().getPort();
	}

	public static synchronized void stop() {
		if (server != null) server.stop(0);
		server = null;
	}

	/** The last SMS code sent to this phone number (registration or password reset), or null. */
	public static String lastSmsCode(String msisdn) {
		return store == null ? null : store.lastCodes.get(Store.digits(msisdn));
	}

	/** The language the backend holds for this phone number's user (e.g. "EN"), or null. */
	public static String language(String msisdn) {
		Store.User user = store == null ? null : store.user(msisdn);
		return user == null ? null : user.language;
	}

	/** Makes every issued token expired, so the next call with one is answered 401. */
	public static void expireTokens() {
		if (store != null) for (Store.Token token : store.tokens.values()) token.expires = 0;
	}

	/** Gives the user a finished recording: the channel's programme that ended last, as if recorded while it ran. */
	public static void addFinishedRecording(String msisdn, int channelId) throws Exception {
		long now = System.currentTimeMillis();
		Store.Slot running = store.slots(channel(channelId), now, now + 1).get(0);
		store.users.get(Store.digits(msisdn)).records.add(new Store.Rec(store.ids.getAndIncrement(), running.id() - 1, false));
	}

	public static void removeRecordings(String msisdn) {
		store.users.get(Store.digits(msisdn)).records.clear();
	}

	/** Forgets what the user watched. */
	public static void clearBookmarks(String msisdn) {
		store.users.get(Store.digits(msisdn)).bookmarks.clear();
	}

	/** Turns the operator's VAST pre-roll (its vast_enabled) on or off. */
	public static void vastEnabled(boolean on) {
		store.operator.addProperty("vast_enabled", on);
	}

	public static void main(String[] args) throws Exception {
		int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("[backend] listening on http://127.0.0.1:" + port + " (run the app with -Dsotalcloud.server=http://127.0.0.1:" + port + ")");
		Thread.currentThread().join();
	}

	//endregion

	//region HTTP

	private static void serve(HttpExchange exchange) {
		int status = 200;
		String type = "application/json; charset=utf-8";
		byte[] body;
		try {
			try {
				Object answer = dispatch(exchange);
				if (answer instanceof Raw) {
					type = ((Raw) answer).type;
					body = ((Raw) answer).body;
				} else body = answer.toString().getBytes(StandardCharsets.UTF_8);
			} catch (ApiError e) {
				status = e.status;
				body = error(e.getMessage()).toString().getBytes(StandardCharsets.UTF_8);
			} catch (NumberFormatException e) {
				status = 400;
				body = error("invalid parameter: " + e.getMessage()).toString().getBytes(StandardCharsets.UTF_8);
			} catch (Exception e) {
				status = 500;
				body = error(String.valueOf(e)).toString().getBytes(StandardCharsets.UTF_8);
				e.printStackTrace();
			}
			if (status >= 400) System.err.println("[backend] " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status + " " + new String(body, StandardCharsets.UTF_8));
			exchange.getResponseHeaders().set("Content-Type", type);
			boolean head = exchange.getRequestMethod().equals("HEAD");
			exchange.sendResponseHeaders(status, head ? -1 : body.length);
			if (!head) try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			exchange.close();
		}
	}

	static JsonObject error(String message) {
		JsonObject o = new JsonObject();
		o.add("error", Catalog.object("message", message));
		return o;
	}

	private static Object dispatch(HttpExchange exchange) throws Exception {
		String method = exchange.getRequestMethod().equals("HEAD") ? "GET" : exchange.getRequestMethod();
		String path = exchange.getRequestURI().getRawPath();
		Route found = null;
		boolean pathKnown = false;
		for (Route route : routes)
			if (path.equals(route.path) || path.startsWith(route.path + "/")) {
				pathKnown = true;
				if (route.method.equals(method) && (found == null || route.path.length() > found.path.length())) found = route;
			}
		if (found == null) throw new ApiError(pathKnown ? 405 : 404, pathKnown ? "method not allowed" : "page not found");

		Req r = new Req();
		r.method = method;
		String host = exchange.getRequestHeaders().getFirst("Host");
		r.host = "http://" + (host != null ? host : "127.0.0.1:" + server.getAddress().getPort());
		for (String segment : path.substring(found.path.length()).split("/"))
			if (!segment.isEmpty()) r.rest.add(URLDecoder.decode(segment.replace("+", "%2B"), "UTF-8"));
		if (found.pairs) for (int i = 0; i + 1 < r.rest.size(); i += 2) r.add(r.rest.get(i), r.rest.get(i + 1));
		form(r, exchange.getRequestURI().getRawQuery());
		byte[] bytes = read(exchange.getRequestBody());
		String text = new String(bytes, StandardCharsets.UTF_8).trim();
		if (text.startsWith("{")) {
			r.json = new JsonParser().parse(text).getAsJsonObject();
			for (Map.Entry<String, JsonElement> e : r.json.entrySet())
				if (e.getValue().isJsonPrimitive()) r.add(e.getKey(), e.getValue().getAsString());
		} else form(r, text);

		authorize(r, found.auth, exchange.getRequestHeaders().getFirst("Authorization"));
		return found.handler.handle(r);
	}

	private static void authorize(Req r, Auth auth, String header) throws ApiError {
		String value = header != null && header.startsWith("Bearer ") ? header.substring(7).trim() : null;
		if (auth == Auth.NONE) {
			r.token = store.token(value, "device", "subscriber", "nar");
			r.user = r.token == null ? null : r.token.user;
			return;
		}
		if (value == null) throw new ApiError(401, "authorization required");
		r.token = auth == Auth.DEVICE ? store.token(value, "device", "subscriber")
				: auth == Auth.NAR ? store.token(value, "subscriber", "nar") : store.token(value, "subscriber");
		if (r.token == null) throw new ApiError(401, store.tokens.containsKey(value) ? "token expired" : "invalid token");
		r.user = r.token.user;
	}

	private static void form(Req r, String text) throws Exception {
		if (text == null || text.isEmpty()) return;
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			r.add(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	private static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
		return out.toByteArray();
	}

	static JsonObject object(String key, JsonElement value) {
		JsonObject o = new JsonObject();
		o.add(key, value);
		return o;
	}

	static JsonObject data(JsonElement value) {
		return object("data", value);
	}

	static JsonArray array(List<JsonObject> items) {
		JsonArray array = new JsonArray();
		for (JsonObject item : items) array.add(item);
		return array;
	}

	static JsonObject result() {
		JsonObject o = new JsonObject();
		o.addProperty("result", 1);
		return o;
	}

	//endregion

	//region sign-in, registration, password reset

	private static void checkMsisdn(String msisdn) throws ApiError {
		if (!msisdn.matches("\\+?[0-9 ()-]{9,20}") || Store.digits(msisdn).length() < 9 || Store.digits(msisdn).length() > 15)
			throw new ApiError(400, "incorrect nar msisdn format");
	}

	private static void checkPassword(String password) throws ApiError {
		if (password.length() < 6) throw new ApiError(400, "subscriber password is too short");
		if (!password.matches(".*[0-9].*") || !password.matches(".*[^0-9].*")) throw new ApiError(400, "password is too weak");
	}

	private static Object narLogin(Req r) throws Exception {
		String msisdn = r.need("msisdn");
		checkMsisdn(msisdn);
		Store.User user = store.user(msisdn);
		if (user == null) throw new ApiError(401, "invalid subscriber nar msisdn");
		if (!user.password.equals(r.need("password"))) throw new ApiError(401, "invalid subscriber nar password");
		return data(new com.google.gson.JsonPrimitive(store.issue("nar", user).value));
	}

	private static Object usersMe(Req r) throws Exception {
		String language = r.p("language");
		if (language != null) {
			if (!store.operator.getAsJsonArray("localization_languages").toString().toLowerCase().contains("\"" + language.toLowerCase() + "\""))
				throw new ApiError(400, "unsupported language " + language);
			r.user.language = language.toUpperCase();
		}
		JsonObject me = new JsonObject();
		me.addProperty("msisdn", r.user.msisdn);
		me.addProperty("language", r.user.language);
		return data(me);
	}

	private static Object registrations(Req r) throws Exception {
		if (r.rest.isEmpty()) {
			JsonObject user = r.object("user");
			String msisdn = user.has("msisdn") ? user.get("msisdn").getAsString() : "";
			String password = user.has("password") ? user.get("password").getAsString() : "";
			checkMsisdn(msisdn);
			if (store.user(msisdn) != null) throw new ApiError(409, "already registered");
			checkPassword(password);
			int id = store.ids.getAndIncrement();
			String language = user.has("language") ? user.get("language").getAsString() : "EN";
			store.registrations.put(id, new Store.Pending(id, Store.digits(msisdn), password, language, store.newCode(msisdn)));
			return data(pending(id, "pending"));
		}
		Store.Pending pending = pendingOf(r, store.registrations, "finish", "registration");
		if (!pending.code.equals(r.need("code").trim())) throw new ApiError(400, "invalid registration code");
		if (store.user(pending.msisdn) != null) throw new ApiError(409, "already registered");
		store.users.put(pending.msisdn, new Store.User(pending.msisdn, pending.password, pending.language));
		store.registrations.remove(pending.id);
		return data(pending(pending.id, "finished"));
	}

	private static Object passwordResets(Req r) throws Exception {
		if (r.rest.isEmpty()) {
			JsonObject user = r.object("user");
			String msisdn = user.has("msisdn") ? user.get("msisdn").getAsString() : "";
			checkMsisdn(msisdn);
			if (store.user(msisdn) == null) throw new ApiError(404, "invalid subscriber nar msisdn");
			int id = store.ids.getAndIncrement();
			store.resets.put(id, new Store.Pending(id, Store.digits(msisdn), null, null, store.newCode(msisdn)));
			return data(pending(id, "pending"));
		}
		Store.Pending pending = pendingOf(r, store.resets, "acknowledge", "password reset");
		if (!pending.code.equals(r.need("code").trim())) throw new ApiError(400, "invalid password reset code");
		String password = r.need("password");
		checkPassword(password);
		store.user(pending.msisdn).password = password;
		store.resets.remove(pending.id);
		return data(pending(pending.id, "acknowledged"));
	}

	private static Store.Pending pendingOf(Req r, Map<Integer, Store.Pending> table, String command, String what) throws ApiError {
		if (r.rest.size() != 3 || !r.rest.get(1).equals("commands") || !r.rest.get(2).equals(command)) throw new ApiError(404, "page not found");
		Store.Pending pending = null;
		try {
			pending = table.get(Integer.parseInt(r.rest.get(0)));
		} catch (NumberFormatException ignored) {
		}
		if (pending == null) throw new ApiError(404, "unknown " + what + " " + r.rest.get(0));
		return pending;
	}

	private static JsonObject pending(int id, String state) {
		JsonObject o = new JsonObject();
		o.addProperty("id", id);
		o.addProperty("state", state);
		return o;
	}

	private static Object platforms(Req r) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonElement e : store.data.getAsJsonArray("platforms")) {
			JsonObject p = e.getAsJsonObject().deepCopy();
			p.remove("client_id");
			p.addProperty("app_url", r.host + "/apps/" + p.get("type").getAsString());
			list.add(p);
		}
		return data(array(Catalog.query(list, r.params)));
	}

	/** Google-sheet shaped tables: /v4/spreadsheets/<id>/values/<locale|styles>. */
	private static Object sheet(Req r) throws ApiError {
		// Here any spreadsheet id gives the same tables, no API key is checked, and the range must
		// be exactly locale or styles, else 404. In the Google Sheets API values.get, the id picks
		// the spreadsheet, the range is in A1 notation, and a call with neither an API key nor
		// OAuth is refused.
		if (r.rest.size() != 3 || !r.rest.get(1).equals("values")) throw new ApiError(404, "page not found");
		String name = r.rest.get(2);
		JsonObject source = store.data.getAsJsonObject(name.equals("locale") ? "locale" : name.equals("styles") ? "styles" : "-");
		if (source == null) throw new ApiError(404, "page not found");
		boolean locale = name.equals("locale");
		JsonArray rows = new JsonArray();
		rows.add(row(locale ? "locale_id" : "style_id", source.getAsJsonArray(locale ? "codes" : "ids")));
		rows.add(row(source.get("version").getAsString(), source.getAsJsonArray(locale ? "names" : "titles")));
		for (Map.Entry<String, JsonElement> e : source.getAsJsonObject(locale ? "strings" : "colors").entrySet())
			rows.add(row(e.getKey(), e.getValue().getAsJsonArray()));
		JsonObject o = new JsonObject();
		o.addProperty("range", name + "!A1:" + (char) ('A' + rows.get(0).getAsJsonArray().size() - 1) + rows.size());
		o.addProperty("majorDimension", "ROWS");
		o.add("values", rows);
		return o;
	}

	private static JsonArray row(String key, JsonArray cells) {
		JsonArray row = new JsonArray();
		row.add(key);
		row.addAll(cells);
		return row;
	}

	//endregion

	//region tokens, operator, structure

	private static Store.Token deviceOrFail(String clientId) throws ApiError {
		for (JsonElement p : store.data.getAsJsonArray("platforms"))
			if (p.getAsJsonObject().get("client_id").getAsString().equals(clientId)) return store.issue("device", null);
		throw new ApiError(400, "invalid client id");
	}

	private static Object deviceToken(Req r) throws Exception {
		r.need("device_id");
		return object("token", new com.google.gson.JsonPrimitive(deviceOrFail(r.need("client_id")).value));
	}

	private static Object subscriberToken(Req r, String system, String keyKind) throws Exception {
		if (store.token(r.need("auth_token"), "device") == null) throw new ApiError(401, "invalid token");
		if (!system.equals(r.need("sso_system"))) throw new ApiError(400, "unknown sso system " + r.p("sso_system"));
		Store.Token key = store.token(r.need("sso_key"), keyKind);
		if (key == null) throw new ApiError(401, "invalid credentials");
		return object("token", new com.google.gson.JsonPrimitive(store.issue("subscriber", key.user).value));
	}

	private static Store.User credentials(Req r) throws ApiError {
		Store.User user = store.user(r.need("username"));
		if (user == null || !user.password.equals(r.need("password"))) throw new ApiError(401, "invalid credentials");
		return user;
	}

	private static Object ssoKey(Req r) throws Exception {
		Store.User user = credentials(r);
		String operator = r.p("operator_ext_id");
		if (operator != null && !operator.equals(store.operator.get("ext_id").getAsString())) throw new ApiError(400, "No operators");
		JsonObject candidate = new JsonObject();
		candidate.add("title", store.operator.get("namel"));
		candidate.add("ext_id", store.operator.get("ext_id"));
		JsonArray platforms = new JsonArray();
		for (JsonElement e : store.data.getAsJsonArray("platforms")) {
			JsonObject p = new JsonObject();
			p.add("ext_id", e.getAsJsonObject().get("type"));
			p.add("client_id", e.getAsJsonObject().get("client_id"));
			p.addProperty("logo_url", r.host + "/images/logo_operator.png");
			platforms.add(p);
		}
		candidate.add("platforms", platforms);
		JsonArray candidates = new JsonArray();
		candidates.add(candidate);
		JsonObject o = object("candidates", candidates);
		o.addProperty("sso", store.issue("sso", user).value);
		return o;
	}

	private static Object passwordGrant(Req r) throws Exception {
		if (!"password".equals(r.p("grant_type"))) throw new ApiError(400, "unsupported grant type");
		Store.User user = credentials(r);
		deviceOrFail(r.need("client_id"));
		return data(new com.google.gson.JsonPrimitive(store.issue("subscriber", user).value));
	}

	private static Object operator(Req r) {
		JsonObject o = store.operator.deepCopy();
		o.remove("record_limit");
		o.remove("catchup_hours");
		o.remove("vod_audio");
		o.remove("vod_subtitles");
		o.addProperty("customer_portal_url", r.host + "/portal?token=%token%");
		o.addProperty("user_agreement", r.host + "/agreement");
		if (o.get("vast_enabled").getAsBoolean()) o.addProperty("vast_url", r.host + "/vast.xml");
		return data(o);
	}

	private static Object structure(Req r) {
		JsonObject s = store.data.getAsJsonObject("structure");
		JsonObject d = new JsonObject();
		d.add("style.json", new JsonObject());
		d.add("menu.json", s.get("menu"));
		JsonObject o = data(d);
		o.add("phone", s.get("phone"));
		o.add("tablet", s.get("tablet"));
		return o;
	}

	//endregion

	//region catalogue

	private static Object origins(Req r) {
		JsonObject origin = new JsonObject();
		origin.addProperty("id", 1);
		origin.addProperty("extid", "images");
		origin.addProperty("url", r.host);
		origin.addProperty("cdn_url", r.host);
		JsonArray groups = new JsonArray();
		groups.add(1);
		origin.add("resource_groups", groups);
		JsonArray list = new JsonArray();
		list.add(origin);
		return object("origins", list);
	}

	private static boolean has(JsonObject asset, String key, int id) {
		for (JsonElement e : asset.getAsJsonArray(key)) if (e.getAsInt() == id) return true;
		return false;
	}

	/** v1 list: id (list), category_id, genre_id, type (+ package_type), exclude, enum=offset,limit. */
	private static Object assetsV1(Req r) throws Exception {
		Catalog c = new Catalog(store, r.host, r.user);
		List<String> ids = r.all("id"), types = r.all("type");
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject a : store.assets.values()) {
			JsonObject v = c.v1(a);
			if (!ids.isEmpty() && !ids.contains(String.valueOf(c.id(a)))) continue;
			if (ids.isEmpty() && c.kind(a).equals("episode") && !types.contains("episode")) continue;
			if (!types.isEmpty() && !types.contains(v.get("type").getAsString())) continue;
			if (r.p("package_type") != null && !r.p("package_type").equals(v.has("package_type") ? v.get("package_type").getAsString() : null)) continue;
			if (r.p("category_id") != null && !has(a, "categories", r.number("category_id"))) continue;
			if (r.p("genre_id") != null && !has(a, "genres", r.number("genre_id"))) continue;
			if (r.p("exclude") != null && c.id(a) == r.number("exclude")) continue;
			list.add(v);
		}
		if (types.contains("channel")) list.sort((x, y) -> Integer.compare(x.get("er_lcn").getAsInt(), y.get("er_lcn").getAsInt()));
		List<String> page = r.all("enum");
		if (page.size() == 2) {
			int offset = Math.min(Integer.parseInt(page.get(0)), list.size());
			list = list.subList(offset, Math.min(offset + Integer.parseInt(page.get(1)), list.size()));
		}
		return object("collection", array(list));
	}

	/** v2 list with the OData-like filters; $expand decides whether resources are included. */
	private static Object assetsV2(Req r) {
		Catalog c = new Catalog(store, r.host, r.user);
		List<JsonObject> all = new ArrayList<>();
		for (JsonObject a : store.assets.values())
			if (!c.kind(a).equals("episode") || r.params.containsKey("id[in]") || r.params.containsKey("id[eq]") || "episode".equals(r.p("type[eq]")))
				all.add(c.v2(a));
		List<JsonObject> list = Catalog.query(all, r.params);
		boolean resources = false;
		for (String expand : r.params.getOrDefault("$expand", Collections.<String>emptyList()))
			resources |= expand.equals("*") || expand.contains("resources");
		if (!resources) for (JsonObject o : list) o.remove("resources");
		return data(array(list));
	}

	/** v1 categories/genres: /title/<text> (title contains, any case) or /extid/<ext id>. */
	private static Object lookup(Req r, String table) {
		Catalog c = new Catalog(store, r.host, r.user);
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject item : (table.equals("categories") ? store.categories : store.genres).values()) {
			if (r.p("extid") != null && !item.get("ext_id").getAsString().equalsIgnoreCase(r.p("extid"))) continue;
			if (r.p("title") != null && !item.get("name").getAsString().toLowerCase().contains(r.p("title").toLowerCase())) continue;
			list.add(table.equals("categories") ? c.category(item, true) : c.ref(item, true));
		}
		list.sort((x, y) -> Integer.compare(x.get("order").getAsInt(), y.get("order").getAsInt()));
		return object("collection", array(list));
	}

	/** v2 categories, or one category by ext id: /sdp/v2/categories/<ext id>. */
	private static Object categoriesV2(Req r) throws ApiError {
		Catalog c = new Catalog(store, r.host, r.user);
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject item : store.categories.values()) list.add(c.category(item, false));
		if (!r.rest.isEmpty()) {
			for (JsonObject item : list) if (item.get("ext_id").getAsString().equals(r.rest.get(0))) return data(item);
			throw new ApiError(404, "page not found");
		}
		return data(array(Catalog.query(list, r.params)));
	}

	private static JsonObject channel(int id) throws ApiError {
		JsonObject a = store.assets.get(id);
		if (a == null || !a.get("kind").getAsString().equals("channel")) throw new ApiError(400, "invalid asset id");
		return a;
	}

	private static JsonObject program(Catalog c, Store.Slot s, boolean v1) {
		JsonObject p = new JsonObject();
		p.addProperty("id", s.programId());
		p.addProperty(v1 ? "title" : "name", s.title);
		p.addProperty("type", "program");
		p.addProperty("description", s.title + " on " + s.channel.get("name").getAsString());
		p.addProperty("duration", (s.end - s.start) / 1000);
		p.addProperty("is_series", false);
		p.add("persons", new JsonArray());
		JsonArray resources = new JsonArray();
		String picture = "program_" + s.programId() + ".png";
		resources.add(v1 ? c.resource(s.programId() * 10 + 1, "poster", "image", "origin://images/" + picture, 1)
				: c.resourceV2(s.programId() * 10 + 1, c.host + "/images/" + picture, "image", "poster", "image", null));
		p.add("resources", resources);
		return p;
	}

	/**
	 * v1: programmes of each channel_id that start inside [start_from, start_to) (unix seconds);
	 * a window of no length (ChannelRequest.loadCurrentProgram) asks for the one on air then.
	 */
	private static Object schedulesV1(Req r) throws Exception {
		Catalog c = new Catalog(store, r.host, r.user);
		long now = System.currentTimeMillis();
		long from = Long.parseLong(r.need("start_from")) * 1000, to = Long.parseLong(r.need("start_to")) * 1000;
		boolean onAir = to <= from;
		to = Math.min(Math.max(from + 1, to), from + 14L * 24 * 3600 * 1000);
		JsonArray channels = new JsonArray();
		for (String id : r.all("channel_id")) {
			JsonObject channel = channel(Integer.parseInt(id));
			JsonArray schedule = new JsonArray();
			for (Store.Slot s : store.slots(channel, from, to)) {
				if (s.start < from && !onAir) continue;
				JsonObject item = new JsonObject();
				item.addProperty("id", s.id());
				item.addProperty("title", s.title);
				item.addProperty("type", "schedule");
				item.addProperty("description", s.title + " on " + channel.get("name").getAsString());
				item.addProperty("channel_id", s.channelId());
				item.addProperty("start_time", s.start / 1000);
				item.addProperty("end_time", s.end / 1000);
				item.addProperty("duration", (s.end - s.start) / 1000);
				item.addProperty("is_catchup_available", store.catchUp(s, now));
				item.add("resources", program(c, s, true).get("resources"));
				item.add("program", program(c, s, true));
				schedule.add(item);
			}
			JsonObject o = new JsonObject();
			o.addProperty("id", channel.get("id").getAsInt());
			o.add("schedule", schedule);
			channels.add(o);
		}
		return object("channels", channels);
	}

	/** v2: programmes of live.id[in] filtered by end_time[gt]/[lt] (local-time ISO), ordered by start. */
	private static Object schedulesV2(Req r) throws Exception {
		Catalog c = new Catalog(store, r.host, r.user);
		long now = System.currentTimeMillis();
		long from = now - 7L * 24 * 3600 * 1000, to = now + 7L * 24 * 3600 * 1000;
		if (r.p("end_time[gt]") != null) from = Store.parseIsoLocal(r.p("end_time[gt]"));
		if (r.p("end_time[lt]") != null) to = Store.parseIsoLocal(r.p("end_time[lt]"));
		to = Math.min(Math.max(to, from + 1), from + 14L * 24 * 3600 * 1000);
		boolean expand = false;
		for (String e : r.params.getOrDefault("$expand", Collections.<String>emptyList())) expand |= e.equals("*") || e.contains("program");
		List<JsonObject> list = new ArrayList<>();
		for (String id : r.all("live.id[in]")) {
			JsonObject channel = channel(Integer.parseInt(id));
			for (Store.Slot s : store.slots(channel, from, to)) {
				JsonObject item = new JsonObject();
				item.addProperty("id", s.id());
				item.addProperty("live_id", s.channelId());
				item.add("live", Catalog.object("name", channel.get("name").getAsString()));
				item.getAsJsonObject("live").addProperty("id", s.channelId());
				item.addProperty("start_time", Store.isoLocal(s.start));
				item.addProperty("end_time", Store.isoLocal(s.end));
				item.addProperty("name", s.title);
				item.addProperty("description", s.title + " on " + channel.get("name").getAsString());
				item.addProperty("catchup", store.catchUp(s, now));
				if (expand) item.add("program", program(c, s, false));
				list.add(item);
			}
		}
		list.sort((x, y) -> x.get("start_time").getAsString().compareTo(y.get("start_time").getAsString()));
		return data(array(Catalog.query(list, r.params)));
	}

	private static Object banners(Req r) {
		boolean pictures = false;
		for (String e : r.params.getOrDefault("$expand", Collections.<String>emptyList())) pictures |= e.equals("*") || e.contains("pictures");
		List<JsonObject> list = new ArrayList<>();
		for (JsonElement e : store.data.getAsJsonArray("banners")) {
			JsonObject b = e.getAsJsonObject();
			JsonObject o = new JsonObject();
			o.add("id", b.get("id"));
			o.add("name", b.get("name"));
			o.addProperty("url", "asset://" + b.get("asset").getAsInt());
			o.add("tags", b.get("tags"));
			if (pictures) {
				JsonArray pictureList = new JsonArray();
				pictureList.add(Catalog.object("url", r.host + "/images/banner_" + b.get("id").getAsInt() + ".png"));
				o.add("pictures", pictureList);
			}
			list.add(o);
		}
		return data(array(Catalog.query(list, r.params)));
	}

	/**
	 * Channels, movies and series with a title word that equals the text, or with a trailing *
	 * starts with the text before it (any case; no text: all), in the category/genre if given.
	 */
	private static Object search(Req r) throws Exception {
		Catalog c = new Catalog(store, r.host, r.user);
		String text = r.p("text") == null ? "" : r.p("text").toLowerCase();
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject a : store.assets.values()) {
			if (c.kind(a).equals("episode") || !titleMatches(a.get("name").getAsString(), text)) continue;
			if (r.p("category_id") != null && !has(a, "categories", r.number("category_id"))) continue;
			if (r.p("genre_id") != null && !has(a, "genres", r.number("genre_id"))) continue;
			list.add(c.v1(a));
		}
		return object("collection", array(list));
	}

	private static boolean titleMatches(String title, String text) {
		if (text.isEmpty()) return true;
		boolean partial = text.endsWith("*");
		String start = partial ? text.substring(0, text.length() - 1) : text;
		for (String word : title.toLowerCase().split("[^\\p{L}\\p{N}]+"))
			if (partial ? word.startsWith(start) : word.equals(start)) return true;
		return false;
	}

	/** Purchases of the user (active=1: the ones in force); nothing is ever bought here, so none. */
	private static Object purchases(Req r) {
		JsonArray list = new JsonArray();
		for (int id : r.user.purchases) {
			JsonObject p = new JsonObject();
			p.addProperty("asset_id", id);
			JsonObject offer = new JsonObject();
			offer.add("assets", new JsonArray());
			p.add("offer", offer);
			list.add(p);
		}
		return object("collection", list);
	}

	//endregion

	//region favourites, bookmarks, parental control

	private static JsonObject asset(int id) throws ApiError {
		JsonObject a = store.assets.get(id);
		if (a == null) throw new ApiError(400, "invalid asset id");
		return a;
	}

	private static Object favorites(Req r) {
		Catalog c = new Catalog(store, r.host, r.user);
		JsonArray list = new JsonArray();
		synchronized (r.user) {
			for (int id : r.user.favorites)
				list.add("id".equals(r.p("select")) ? object("id", new com.google.gson.JsonPrimitive(id)) : c.v1(store.assets.get(id)));
		}
		return object("favorites", list);
	}

	private static Object favorite(Req r, boolean add) throws Exception {
		int id = r.number("asset_id");
		asset(id);
		synchronized (r.user) {
			if (add) r.user.favorites.add(id);
			else r.user.favorites.remove(id);
		}
		return result();
	}

	private static Object bookmarks(Req r) {
		JsonArray list = new JsonArray();
		synchronized (r.user) {
			for (Map.Entry<Integer, Long> e : r.user.bookmarks.entrySet()) {
				JsonObject b = new JsonObject();
				b.addProperty("asset_id", e.getKey());
				b.addProperty("position", e.getValue());
				list.add(b);
			}
		}
		return object("bookmarks", list);
	}

	private static Object addBookmark(Req r) throws Exception {
		int id = r.number("asset_id");
		asset(id);
		long position = Long.parseLong(r.need("position").trim());
		if (position < 0) throw new ApiError(400, "invalid parameter position");
		synchronized (r.user) {
			r.user.bookmarks.remove(id);
			r.user.bookmarks.put(id, position);
		}
		return result();
	}

	private static Object parentalState(Req r) {
		JsonObject status = new JsonObject();
		status.addProperty("state", r.user.parental);
		status.addProperty("device_id", 1);
		JsonArray channels = new JsonArray();
		synchronized (r.user) {
			for (int id : r.user.blocked) channels.add(id);
		}
		status.add("channels", channels);
		JsonObject o = object("status", status);
		o.addProperty("pin", r.user.pin);
		return o;
	}

	private static void checkPin(Req r, String key) throws ApiError {
		if (!r.user.pin.equals(r.need(key))) throw new ApiError(403, "invalid pin");
	}

	private static Object parental(Req r, boolean enable) throws Exception {
		checkPin(r, "pin");
		if (r.number("device_id") != 1) throw new ApiError(400, "invalid device id");
		r.user.parental = enable;
		return result();
	}

	private static Object editPin(Req r) throws Exception {
		checkPin(r, "old_pin");
		if (!r.need("new_pin").matches("[0-9]{4}")) throw new ApiError(400, "invalid pin format");
		r.user.pin = r.need("new_pin");
		return result();
	}

	private static Object blockList(Req r, boolean add) throws Exception {
		checkPin(r, "pin");
		int id = channel(r.number("channel_id")).get("id").getAsInt();
		synchronized (r.user) {
			if (add) r.user.blocked.add(id);
			else r.user.blocked.remove(id);
		}
		return result();
	}

	//endregion

	//region streams and records

	private static JsonObject url(String url) {
		return object("url", new com.google.gson.JsonPrimitive(url));
	}

	/** /sdp/v1/links/video/<asset_id>/<resource_id>: the stream of that resource, if the user may watch it. */
	private static Object videoLink(Req r) throws Exception {
		if (r.rest.size() != 2) throw new ApiError(404, "page not found");
		JsonObject a;
		int resource;
		try {
			a = asset(Integer.parseInt(r.rest.get(0)));
			resource = Integer.parseInt(r.rest.get(1));
		} catch (NumberFormatException e) {
			throw new ApiError(400, "invalid asset id");
		}
		int id = a.get("id").getAsInt();
		String kind = a.get("kind").getAsString();
		boolean trailer = resource == id * 10 + 3 && a.has("trailer") && a.get("trailer").getAsBoolean();
		if (!trailer && (resource != id * 10 + 2 || kind.equals("series"))) throw new ApiError(400, "invalid resource id");
		if (trailer) return url(r.host + "/streams/trailer/" + id + "/manifest.mpd");
		if (!a.get("free").getAsBoolean() && !r.user.purchases.contains(id)) throw new ApiError(403, "no entitlement");
		return url(r.host + (kind.equals("channel") ? "/streams/live/" + id + "/master.m3u8" : "/streams/vod/" + id + "/manifest.mpd"));
	}

	private static Object catchUpLink(Req r) throws Exception {
		Store.Slot s = store.slot(r.number("epg_schedule_item_id"));
		if (s == null) throw new ApiError(404, "page not found");
		if (!store.catchUp(s, System.currentTimeMillis())) throw new ApiError(403, "catch-up not available");
		return url(r.host + "/streams/catchup/" + s.id() + "/master.m3u8");
	}

	private static Store.Rec rec(Req r, int id) throws ApiError {
		synchronized (r.user.records) {
			for (Store.Rec rec : r.user.records) if (rec.id == id) return rec;
		}
		throw new ApiError(404, "unknown recording " + id);
	}

	private static Object recordLink(Req r) throws Exception {
		Store.Rec rec = rec(r, r.number("recording_id"));
		if (Store.recordState(store.slot(rec.scheduleId), System.currentTimeMillis()) == 1) throw new ApiError(409, "recording not started");
		return url(r.host + "/streams/record/" + rec.id + "/master.m3u8");
	}

	private static Object records(Req r) {
		Catalog c = new Catalog(store, r.host, r.user);
		long now = System.currentTimeMillis();
		JsonArray list = new JsonArray();
		synchronized (r.user.records) {
			for (Store.Rec rec : r.user.records) {
				Store.Slot s = store.slot(rec.scheduleId);
				JsonObject o = new JsonObject();
				o.addProperty("id", rec.id);
				o.addProperty("title", s.title);
				o.addProperty("type", "record");
				o.addProperty("description", s.title + " on " + s.channel.get("name").getAsString());
				o.addProperty("start_time", s.start / 1000);
				o.addProperty("duration", (s.end - s.start) / 1000);
				o.addProperty("device_id", 1);
				o.add("lcn", s.channel.get("lcn"));
				o.addProperty("recur", rec.recur);
				o.addProperty("state", Store.recordState(s, now));
				o.addProperty("channel_id", s.channelId());
				o.addProperty("epg_schedule_item_id", s.id());
				JsonObject program = program(c, s, true);
				o.add("resources", program.get("resources"));
				o.add("epg_program", program);
				list.add(o);
			}
		}
		return object("schedule", list);
	}

	private static Object recordDevices(Req r) {
		JsonObject device = new JsonObject();
		device.addProperty("id", 1);
		device.addProperty("name", "Cloud recorder");
		device.addProperty("type", "npvr");
		JsonArray list = new JsonArray();
		list.add(device);
		return object("devices", list);
	}

	private static Object addRecord(Req r) throws Exception {
		if (!store.operator.get("npvr").getAsBoolean()) throw new ApiError(403, "no entitlement");
		if (r.number("device_id") != 1) throw new ApiError(400, "invalid device id");
		Store.Slot s = store.slot(r.number("epg_schedule_item_id"));
		if (s == null) throw new ApiError(404, "page not found");
		if (s.end <= System.currentTimeMillis()) throw new ApiError(409, "programme already ended");
		synchronized (r.user.records) {
			int limit = store.operator.get("record_limit").getAsInt();
			for (Store.Rec rec : r.user.records) if (rec.scheduleId == s.id()) return object("id", new com.google.gson.JsonPrimitive(rec.id));
			if (limit > 0 && r.user.records.size() >= limit) throw new ApiError(409, "record limit reached");
			Store.Rec rec = new Store.Rec(store.ids.getAndIncrement(), s.id(), "1".equals(r.p("recur")));
			r.user.records.add(rec);
			return object("id", new com.google.gson.JsonPrimitive(rec.id));
		}
	}

	private static Object deleteRecord(Req r) throws Exception {
		Store.Rec rec = rec(r, r.number("recording_id"));
		r.user.records.remove(rec);
		return result();
	}

	/**
	 * /streams/{live|catchup|record}/<id>/{master.m3u8|video_*.m3u8|audio_*.m3u8|*.ts} and
	 * /streams/{vod|trailer}/<id>/{manifest.mpd|text_<lang>.vtt|<representation>/{init.mp4|<n>.m4s}}.
	 */
	private static Object streams(Req r) throws Exception {
		if (r.rest.size() < 3) throw new ApiError(404, "page not found");
		String kind = r.rest.get(0), file = r.rest.get(r.rest.size() - 1);
		int id = Integer.parseInt(r.rest.get(1));
		String base = r.host + "/streams/" + kind + "/" + id + "/";
		long now = System.currentTimeMillis();
		long duration;
		boolean complete = true;
		List<String> audio;
		String title;
		switch (kind) {
			case "live":
				JsonObject channel = channel(id);
				duration = -1;
				audio = strings(channel.getAsJsonArray("audio"));
				title = channel.get("name").getAsString();
				break;
			case "catchup":
			case "record":
				Store.Slot s = store.slot(kind.equals("catchup") ? id : recordSchedule(id));
				if (s == null) throw new ApiError(404, "page not found");
				duration = (Math.min(s.end, now) - s.start) / 1000;
				complete = s.end <= now;
				audio = strings(s.channel.getAsJsonArray("audio"));
				title = s.title;
				break;
			case "vod":
			case "trailer":
				JsonObject a = asset(id);
				if (a.get("kind").getAsString().equals("channel") || a.get("kind").getAsString().equals("series")) throw new ApiError(404, "page not found");
				duration = kind.equals("trailer") ? 120 : a.get("duration").getAsLong();
				audio = strings(store.operator.getAsJsonArray("vod_audio"));
				title = a.get("name").getAsString();
				break;
			default:
				throw new ApiError(404, "page not found");
		}
		if (file.endsWith(".m3u8") && !kind.equals("vod") && !kind.equals("trailer")) {
			if (file.equals("master.m3u8")) return new Raw("application/vnd.apple.mpegurl", Manifests.hlsMaster(base, audio, languageNames(audio)));
			return new Raw("application/vnd.apple.mpegurl", Manifests.hlsMedia(base, file.substring(0, file.length() - 5), duration, complete, now));
		}
		if (file.endsWith(".ts")) return new Raw("video/mp2t", Manifests.tsSegment());
		if (file.equals("manifest.mpd") && (kind.equals("vod") || kind.equals("trailer")))
			return new Raw("application/dash+xml", Manifests.dash(base, duration, audio, strings(store.operator.getAsJsonArray("vod_subtitles"))));
		if (file.endsWith(".vtt")) return new Raw("text/vtt; charset=utf-8", Manifests.vtt(title, file.replaceAll("^text_|\\.vtt$", "")));
		if (file.equals("init.mp4")) return new Raw("video/mp4", Manifests.mp4Box("ftyp"));
		if (file.endsWith(".m4s")) return new Raw("video/iso.segment", Manifests.mp4Box("styp"));
		throw new ApiError(404, "page not found");
	}

	/** The operator's VAST tag (vast_url): one linear pre-roll of five seconds. */
	private static Object vast(Req r) {
		return new Raw("application/xml", "<VAST version=\"3.0\"><Ad id=\"preroll-1\"><InLine><AdTitle>" + store.operator.get("namel").getAsString()
				+ " promo</AdTitle><Creatives><Creative><Linear><Duration>00:00:05.000</Duration><MediaFiles><MediaFile type=\"video/mp4\">"
				+ r.host + "/ads/preroll.mp4</MediaFile></MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>");
	}

	private static int recordSchedule(int recordId) {
		for (Store.User user : store.users.values())
			synchronized (user.records) {
				for (Store.Rec rec : user.records) if (rec.id == recordId) return rec.scheduleId;
			}
		return -1;
	}

	private static List<String> strings(JsonArray array) {
		List<String> list = new ArrayList<>();
		for (JsonElement e : array) list.add(e.getAsString());
		return list;
	}

	/** Audio rendition names from the locale table's language names (the code itself if unknown). */
	private static List<String> languageNames(List<String> codes) {
		List<String> known = strings(store.data.getAsJsonObject("locale").getAsJsonArray("codes"));
		List<String> names = strings(store.data.getAsJsonObject("locale").getAsJsonArray("names"));
		List<String> out = new ArrayList<>();
		for (String code : codes) out.add(known.contains(code) ? names.get(known.indexOf(code)) : code);
		return out;
	}

	/** /images/<name>.png or, through the origin, /public/r<name>.png[/<w>x<h>:crop]: a one-colour PNG. */
	private static Object image(Req r) throws ApiError {
		if (r.rest.isEmpty()) throw new ApiError(404, "page not found");
		String name = r.rest.get(0).replaceFirst("^r", "");
		if (!name.endsWith(".png")) throw new ApiError(404, "page not found");
		int width = name.startsWith("banner") ? 900 : name.startsWith("logo") ? 256 : 400;
		int height = name.startsWith("banner") ? 450 : name.startsWith("logo") ? 256 : 600;
		if (r.rest.size() > 1 && r.rest.get(1).matches("[0-9]+x[0-9]+(:crop)?")) {
			String[] size = r.rest.get(1).replace(":crop", "").split("x");
			width = Math.max(1, Math.min(2048, Integer.parseInt(size[0])));
			height = Math.max(1, Math.min(2048, Integer.parseInt(size[1])));
		}
		int hash = name.hashCode();
		int rgb = 0x404040 | (hash & 0xBFBFBF);
		return new Raw("image/png", Manifests.png(width, height, rgb));
	}

	/** The customer portal the purchase screen opens (customer_portal_url with the token). */
	private static Object portal(Req r) throws ApiError {
		Store.Token token = store.token(r.p("token"), "subscriber", "nar");
		if (token == null) throw new ApiError(401, "invalid token");
		StringBuilder b = new StringBuilder("<html><body><h1>").append(store.operator.get("namel").getAsString()).append("</h1><p>Account +")
				.append(token.user.msisdn).append("</p><p>Active purchases: ").append(token.user.purchases.size()).append("</p><ul>");
		for (JsonObject a : store.assets.values())
			if (!a.get("free").getAsBoolean() && !a.get("kind").getAsString().equals("episode"))
				b.append("<li>").append(a.get("name").getAsString()).append(" - subscription</li>");
		return new Raw("text/html; charset=utf-8", b.append("</ul></body></html>").toString());
	}

	//endregion
}
