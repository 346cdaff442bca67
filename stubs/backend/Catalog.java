// Backend stand-in for the app's servers: the catalogue as the app reads it (v1 and v2 asset JSON) and the v2 list filters.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Catalog {
	private static final Pattern FILTER = Pattern.compile("(.+)\\[(eq|neq|in|gt|lt)]");

	private final Store store;
	final String host;
	private final Store.User user;

	Catalog(Store store, String host, Store.User user) {
		this.store = store;
		this.host = host;
		this.user = user;
	}

	String kind(JsonObject asset) {
		return asset.get("kind").getAsString();
	}

	int id(JsonObject o) {
		return o.get("id").getAsInt();
	}

	String posterName(JsonObject asset) {
		return (kind(asset).equals("channel") ? "logo_" : "poster_") + id(asset) + ".png";
	}

	//region v1

	JsonObject v1(JsonObject a) {
		String kind = kind(a);
		JsonObject o = new JsonObject();
		o.addProperty("id", id(a));
		o.addProperty("title", a.get("name").getAsString());
		o.addProperty("type", kind.equals("series") ? "package" : kind);
		if (kind.equals("series")) o.addProperty("package_type", "tv_series");
		if (a.has("description")) o.addProperty("description", a.get("description").getAsString());
		if (a.has("year")) o.add("year", a.get("year"));
		if (a.has("duration")) o.add("duration", a.get("duration"));
		if (kind.equals("channel")) o.add("er_lcn", a.get("lcn"));
		o.add("genres", refs(a, "genres", store.genres, true));
		o.add("categories", refs(a, "categories", store.categories, true));
		JsonArray offers = new JsonArray();
		offers.add(object("type", a.get("free").getAsBoolean() ? "free" : "subscription"));
		o.add("offers", offers);
		o.add("package_id", new JsonArray());
		JsonArray resources = new JsonArray();
		resources.add(resource(id(a) * 10 + 1, "poster", "image", "origin://images/" + posterName(a), 1));
		if (!kind.equals("series")) resources.add(resource(id(a) * 10 + 2, "", "stream", null, 0));
		if (a.has("trailer") && a.get("trailer").getAsBoolean())
			resources.add(resource(id(a) * 10 + 3, "trailer", "video", host + "/streams/trailer/" + id(a) + "/manifest.mpd", 0));
		o.add("resources", resources);
		if (a.has("persons")) o.add("persons", persons(a, true));
		if (kind.equals("episode")) {
			JsonObject episode = new JsonObject();
			episode.add("index", a.get("index"));
			episode.add("title", a.get("title"));
			o.add("tv_series_episode", episode);
		}
		if (kind.equals("series")) o.add("series_seasons", seasons(a));
		return o;
	}

	/** Seasons naming their episodes by id (both API versions). */
	JsonArray seasons(JsonObject a) {
		JsonArray seasons = new JsonArray();
		for (JsonElement s : a.getAsJsonArray("seasons")) {
			JsonObject season = new JsonObject();
			season.add("index", s.getAsJsonObject().get("index"));
			JsonArray episodes = new JsonArray();
			for (JsonElement e : s.getAsJsonObject().getAsJsonArray("episodes")) episodes.add(e.getAsJsonObject().get("id"));
			season.add("episodes", episodes);
			seasons.add(season);
		}
		return seasons;
	}

	JsonObject resource(int id, String category, String type, String url, int group) {
		JsonObject r = new JsonObject();
		r.addProperty("id", id);
		r.addProperty("category", category);
		r.addProperty("type", type);
		if (url != null) r.addProperty("url", url);
		r.addProperty("resource_group_id", group);
		return r;
	}

	/** Genre or category references of an asset; v1 spells extid/title, v2 ext_id/name. */
	JsonArray refs(JsonObject a, String key, Map<Integer, JsonObject> table, boolean v1) {
		JsonArray list = new JsonArray();
		for (JsonElement e : a.getAsJsonArray(key)) list.add(ref(table.get(e.getAsInt()), v1));
		return list;
	}

	JsonObject ref(JsonObject item, boolean v1) {
		JsonObject r = new JsonObject();
		r.add("id", item.get("id"));
		r.add(v1 ? "extid" : "ext_id", item.get("ext_id"));
		r.add(v1 ? "title" : "name", item.get("name"));
		r.add("order", item.get("order"));
		return r;
	}

	JsonArray persons(JsonObject a, boolean v1) {
		JsonArray list = new JsonArray();
		for (JsonElement e : a.getAsJsonArray("persons")) {
			JsonObject p = e.getAsJsonObject().deepCopy();
			if (v1) p.add("second_name", p.remove("last_name"));
			else p.addProperty("ext_id", "person_" + p.get("id").getAsInt());
			list.add(p);
		}
		return list;
	}

	/** v1 category with its genres. */
	JsonObject category(JsonObject c, boolean v1) {
		JsonObject o = ref(c, v1);
		JsonArray genres = new JsonArray();
		for (JsonElement g : c.getAsJsonArray("genres")) genres.add(ref(store.genres.get(g.getAsInt()), v1));
		o.add("genres", genres);
		return o;
	}

	//endregion

	//region v2

	JsonObject v2(JsonObject a) {
		String kind = kind(a);
		JsonObject o = new JsonObject();
		o.addProperty("id", id(a));
		o.addProperty("ext_id", kind + "_" + id(a));
		o.add("name", a.get("name"));
		o.addProperty("type", kind);
		if (a.has("description")) o.add("description", a.get("description"));
		if (a.has("year")) o.add("year", a.get("year"));
		if (a.has("duration")) o.add("duration", a.get("duration"));
		if (kind.equals("channel")) o.add("lcn", a.get("lcn"));
		o.add("genres", refs(a, "genres", store.genres, false));
		o.add("categories", refs(a, "categories", store.categories, false));
		JsonArray resources = new JsonArray();
		resources.add(resourceV2(id(a) * 10 + 1, host + "/images/" + posterName(a), "image", "poster", "image", null));
		if (!kind.equals("series"))
			resources.add(resourceV2(id(a) * 10 + 2, null, kind.equals("channel") ? "hls" : "dash", "", "stream", kind.equals("channel") ? "live" : "vod"));
		if (a.has("trailer") && a.get("trailer").getAsBoolean())
			resources.add(resourceV2(id(a) * 10 + 3, host + "/streams/trailer/" + id(a) + "/manifest.mpd", "dash", "trailer", "trailer", "vod"));
		o.add("resources", resources);
		if (a.has("persons")) o.add("persons", persons(a, false));
		if (a.has("rating")) {
			JsonArray ratings = new JsonArray();
			JsonObject rating = object("type", "imdb");
			rating.add("avg_value", a.get("rating"));
			ratings.add(rating);
			o.add("ratings", ratings);
		}
		JsonObject provider = new JsonObject();
		provider.add("id", store.operator.get("id"));
		provider.add("ext_id", store.operator.get("ext_id"));
		provider.add("name", store.operator.get("namel"));
		o.add("provider", provider);
		if (user != null) synchronized (user) {
			o.addProperty("favorite", user.favorites.contains(id(a)));
			if (user.bookmarks.containsKey(id(a))) o.addProperty("bookmark", String.valueOf(user.bookmarks.get(id(a))));
		}
		if (kind.equals("episode")) {
			o.add("episode_index", a.get("index"));
			o.add("season_index", a.get("season"));
		}
		if (kind.equals("series")) o.add("series_seasons", seasons(a));
		return o;
	}

	JsonObject resourceV2(int id, String url, String type, String category, String group, String streamType) {
		JsonObject r = new JsonObject();
		r.addProperty("id", id);
		if (url != null) r.addProperty("url", url);
		r.addProperty("type", type);
		r.addProperty("state", "ready");
		r.addProperty("category", category);
		r.addProperty("group_id", group);
		if (streamType != null) r.addProperty("stream_type", streamType);
		return r;
	}

	/**
	 * Applies the v2 query to a list: every `field[op]=value` pair must hold (eq, neq, in, gt, lt;
	 * dotted fields walk into objects and arrays), then $orderby (comma list, "-" = descending),
	 * $offset and $limit.
	 */
	static List<JsonObject> query(List<JsonObject> items, Map<String, List<String>> params) {
		List<JsonObject> list = new ArrayList<>(items);
		for (Map.Entry<String, List<String>> p : params.entrySet()) {
			Matcher m = FILTER.matcher(p.getKey());
			if (!m.matches()) continue;
			String[] path = m.group(1).split("\\.");
			for (String value : p.getValue()) list.removeIf(item -> !holds(leaves(item, path), m.group(2), value));
		}
		if (params.containsKey("$orderby")) {
			Comparator<JsonObject> order = null;
			for (String field : params.get("$orderby").get(0).split(",")) {
				boolean descending = field.startsWith("-");
				String[] path = field.replaceFirst("^[-+]", "").trim().split("\\.");
				Comparator<JsonObject> c = (x, y) -> compare(first(x, path), first(y, path));
				if (descending) c = c.reversed();
				order = order == null ? c : order.thenComparing(c);
			}
			list.sort(order);
		}
		int offset = params.containsKey("$offset") ? Integer.parseInt(params.get("$offset").get(0)) : 0;
		int limit = params.containsKey("$limit") ? Integer.parseInt(params.get("$limit").get(0)) : Integer.MAX_VALUE;
		offset = Math.min(Math.max(offset, 0), list.size());
		return list.subList(offset, (int) Math.min((long) offset + limit, list.size()));
	}

	static List<String> leaves(JsonElement e, String[] path) {
		List<String> out = new ArrayList<>();
		collect(e, path, 0, out);
		return out;
	}

	private static void collect(JsonElement e, String[] path, int i, List<String> out) {
		if (e == null || e.isJsonNull()) return;
		if (e.isJsonArray()) {
			for (JsonElement item : e.getAsJsonArray()) collect(item, path, i, out);
		} else if (i == path.length) {
			if (e.isJsonPrimitive()) {
				JsonPrimitive p = e.getAsJsonPrimitive();
				out.add(p.isBoolean() ? (p.getAsBoolean() ? "1" : "0") : p.getAsString());
			}
		} else if (e.isJsonObject()) {
			collect(e.getAsJsonObject().get(path[i]), path, i + 1, out);
		}
	}

	private static String first(JsonObject o, String[] path) {
		List<String> l = leaves(o, path);
		return l.isEmpty() ? null : l.get(0);
	}

	private static boolean holds(List<String> leaves, String op, String value) {
		String v = value.equalsIgnoreCase("true") ? "1" : value.equalsIgnoreCase("false") ? "0" : value;
		switch (op) {
			case "eq":
				for (String l : leaves) if (compare(l, v) == 0) return true;
				return false;
			case "neq":
				for (String l : leaves) if (compare(l, v) == 0) return false;
				return true;
			case "in":
				for (String l : leaves) for (String one : v.split(",")) if (compare(l, one.trim()) == 0) return true;
				return false;
			case "gt":
				for (String l : leaves) if (compare(l, v) > 0) return true;
				return false;
			default:
				for (String l : leaves) if (compare(l, v) < 0) return true;
				return false;
		}
	}

	/** Numbers compare as numbers, anything else as text (dates share one format, so text order is time order). */
	static int compare(String a, String b) {
		if (a == null || b == null) return a == null ? (b == null ? 0 : -1) : 1;
		try {
			return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
		} catch (NumberFormatException e) {
			return a.compareToIgnoreCase(b);
		}
	}

	//endregion

	static JsonObject object(String key, String value) {
		JsonObject o = new JsonObject();
		o.addProperty(key, value);
		return o;
	}
}
