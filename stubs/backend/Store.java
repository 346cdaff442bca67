// Backend stand-in for the app's servers: its data (data.json) and in-memory state (users, tokens, favourites, records, ...).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

class Store {
	static final long TOKEN_LIFETIME = 24L * 3600 * 1000;
	/** Schedules are cut into fixed slots counted from this instant (2024-01-01T00:00:00Z). */
	static final long EPOCH = 1704067200000L;
	static final int CHANNEL_SLOTS = 10_000_000;

	final JsonObject data;
	final JsonObject operator;
	final Map<Integer, JsonObject> assets = new LinkedHashMap<>();
	final Map<Integer, JsonObject> categories = new LinkedHashMap<>();
	final Map<Integer, JsonObject> genres = new LinkedHashMap<>();
	final List<JsonObject> channels = new ArrayList<>();

	final Map<String, User> users = new ConcurrentHashMap<>();
	final Map<String, Token> tokens = new ConcurrentHashMap<>();
	final Map<Integer, Pending> registrations = new ConcurrentHashMap<>();
	final Map<Integer, Pending> resets = new ConcurrentHashMap<>();
	final Map<String, String> lastCodes = new ConcurrentHashMap<>();
	final AtomicInteger ids = new AtomicInteger(1);
	private final SecureRandom random = new SecureRandom();

	static class User {
		final String msisdn;
		volatile String password, language;
		final LinkedHashSet<Integer> favorites = new LinkedHashSet<>();
		final LinkedHashMap<Integer, Long> bookmarks = new LinkedHashMap<>();
		volatile String pin = "0000";
		volatile boolean parental;
		final LinkedHashSet<Integer> blocked = new LinkedHashSet<>();
		final List<Rec> records = Collections.synchronizedList(new ArrayList<Rec>());
		final List<Integer> purchases = new ArrayList<>();

		User(String msisdn, String password, String language) {
			this.msisdn = msisdn;
			this.password = password;
			this.language = language;
		}
	}

	/** kind: nar (after NAR login), sso (after v1 login), device, subscriber. */
	static class Token {
		final String value, kind;
		final User user;
		volatile long expires;

		Token(String value, String kind, User user, long expires) {
			this.value = value;
			this.kind = kind;
			this.user = user;
			this.expires = expires;
		}
	}

	static class Pending {
		final int id;
		final String msisdn, password, language, code;

		Pending(int id, String msisdn, String password, String language, String code) {
			this.id = id;
			this.msisdn = msisdn;
			this.password = password;
			this.language = language;
			this.code = code;
		}
	}

	/** A recording of one schedule slot. */
	static class Rec {
		final int id, scheduleId;
		final boolean recur;

		Rec(int id, int scheduleId, boolean recur) {
			this.id = id;
			this.scheduleId = scheduleId;
			this.recur = recur;
		}
	}

	/** One programme of a channel, computed from the channel's slot length and programme list. */
	static class Slot {
		final JsonObject channel;
		final int index;
		final long slot, start, end;
		final String title;

		Slot(JsonObject channel, int index, long slot) {
			this.channel = channel;
			this.index = index;
			this.slot = slot;
			long length = slotLength(channel);
			this.start = EPOCH + slot * length;
			this.end = start + length;
			JsonArray programs = channel.getAsJsonArray("programs");
			this.title = programs.get((int) (slot % programs.size())).getAsString();
		}

		int id() {
			return (index + 1) * CHANNEL_SLOTS + (int) slot;
		}

		int programId() {
			return channel.get("id").getAsInt() * 100 + (int) (slot % channel.getAsJsonArray("programs").size());
		}

		int channelId() {
			return channel.get("id").getAsInt();
		}
	}

	Store() {
		data = new JsonParser().parse(new InputStreamReader(Store.class.getResourceAsStream("/backend/data.json"), StandardCharsets.UTF_8)).getAsJsonObject();
		operator = data.getAsJsonObject("operator");
		for (JsonElement e : data.getAsJsonArray("users")) {
			JsonObject u = e.getAsJsonObject();
			users.put(u.get("msisdn").getAsString(), new User(u.get("msisdn").getAsString(), u.get("password").getAsString(), u.get("language").getAsString()));
		}
		for (JsonElement e : data.getAsJsonArray("categories")) categories.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
		for (JsonElement e : data.getAsJsonArray("genres")) genres.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
		for (JsonElement e : data.getAsJsonArray("channels")) {
			JsonObject c = e.getAsJsonObject();
			c.addProperty("kind", "channel");
			c.addProperty("free", true);
			channels.add(c);
			assets.put(c.get("id").getAsInt(), c);
		}
		for (JsonElement e : data.getAsJsonArray("movies")) {
			e.getAsJsonObject().addProperty("kind", "movie");
			assets.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
		}
		for (JsonElement e : data.getAsJsonArray("series")) {
			JsonObject s = e.getAsJsonObject();
			s.addProperty("kind", "series");
			assets.put(s.get("id").getAsInt(), s);
			for (JsonElement season : s.getAsJsonArray("seasons")) {
				for (JsonElement ep : season.getAsJsonObject().getAsJsonArray("episodes")) {
					JsonObject episode = ep.getAsJsonObject();
					episode.addProperty("kind", "episode");
					episode.addProperty("series", s.get("id").getAsInt());
					episode.addProperty("season", season.getAsJsonObject().get("index").getAsInt());
					episode.addProperty("name", s.get("name").getAsString() + ": " + episode.get("title").getAsString());
					for (String key : new String[]{"year", "genres", "categories", "free", "persons", "rating"})
						episode.add(key, s.get(key));
					episode.addProperty("description", episode.get("title").getAsString() + " - " + s.get("description").getAsString());
					assets.put(episode.get("id").getAsInt(), episode);
				}
			}
		}
	}

	//region users and tokens

	static String digits(String msisdn) {
		return msisdn == null ? "" : msisdn.replaceAll("[^0-9]", "");
	}

	User user(String msisdn) {
		return users.get(digits(msisdn));
	}

	Token issue(String kind, User user) {
		String value = kind.substring(0, 3) + Long.toHexString(random.nextLong() & Long.MAX_VALUE) + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
		Token token = new Token(value, kind, user, System.currentTimeMillis() + TOKEN_LIFETIME);
		tokens.put(value, token);
		return token;
	}

	/** The live token with this value and one of the kinds, or null. */
	Token token(String value, String... kinds) {
		Token token = value == null ? null : tokens.get(value);
		if (token == null || token.expires < System.currentTimeMillis()) return null;
		for (String kind : kinds) if (kind.equals(token.kind)) return token;
		return null;
	}

	String newCode(String msisdn) {
		String code = String.format("%04d", random.nextInt(10000));
		lastCodes.put(digits(msisdn), code);
		System.err.println("[backend] SMS to +" + digits(msisdn) + ": your code is " + code);
		return code;
	}

	//endregion

	//region schedules

	static long slotLength(JsonObject channel) {
		return channel.get("slot_minutes").getAsLong() * 60_000L;
	}

	/** Programmes of the channel that overlap [from, to), in time order. */
	List<Slot> slots(JsonObject channel, long from, long to) {
		List<Slot> list = new ArrayList<>();
		long length = slotLength(channel);
		int index = channels.indexOf(channel);
		for (long k = Math.floorDiv(from - EPOCH, length); EPOCH + k * length < to; k++)
			if (EPOCH + (k + 1) * length > from) list.add(new Slot(channel, index, k));
		return list;
	}

	Slot slot(int scheduleId) {
		int index = scheduleId / CHANNEL_SLOTS - 1;
		if (index < 0 || index >= channels.size()) return null;
		return new Slot(channels.get(index), index, scheduleId % CHANNEL_SLOTS);
	}

	boolean catchUp(Slot slot, long now) {
		return slot.channel.get("catchup").getAsBoolean() && slot.end <= now
				&& slot.end > now - operator.get("catchup_hours").getAsLong() * 3600_000L;
	}

	/** Record state as Record.State numbers it: 1 scheduled, 2 recording, 3 finished. */
	static int recordState(Slot slot, long now) {
		return now < slot.start ? 1 : now < slot.end ? 2 : 3;
	}

	static String isoLocal(long time) {
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").format(new Date(time));
	}

	static long parseIsoLocal(String value) throws Exception {
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").parse(value).getTime();
	}

	//endregion
}
