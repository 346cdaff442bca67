/*
 * Models a playable video item that can be built in two ways. The JSON constructor reads the
 * server response through the project's JSON wrapper, and subclasses adjust it through parseTitle.
 * mapFunctionV2 instead lets Gson fill the annotated fields from a "data" array and then calls
 * initV1Data, which derives resourceStore, packageIDList and isFree from those fields. Filter,
 * subtitle and favourite helpers then read the shared fields no matter which path built the
 * object.
 */
package ru.dalviza.sotalcloud.Menu.Assets;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.dalviza.sotalcloud.Net.Favorite;
import ru.dalviza.sotalcloud.Utility.AppLog;
import ru.dalviza.sotalcloud.Utility.Data.Date.DateService;
import ru.dalviza.sotalcloud.Utility.Data.JSON;

public class BaseVideoAsset extends BaseAsset {


    public final int id;
    @SerializedName("ext_id")
    public String extid;
    @SerializedName("name")
    @NonNull
    public String title;
    @SerializedName("type")
    @NonNull
    public final String type;
    @SerializedName("description")
    @Nullable
    public final String description;
    @NonNull
    public ResourceStore resourceStore;
    @NonNull
    @SerializedName("genres")
    public List<Genre> genreList = new ArrayList<>();
    @NonNull
    @SerializedName("categories")
    public List<Category> categoryList = new ArrayList<>();
    @NonNull
    public List<Integer> packageIDList = new ArrayList<>();
    public final int year;
    public final long duration;
    public final @Nullable
    Integer ageRating;

    public boolean isFree;

    @NonNull
    @SerializedName("packages")
    public List<SeriesPackage> packages = new ArrayList<>();

    public boolean instantPlay = false;

    public MovieLanguages movieLanguages = null;

    /**
     * Shared by every mapFunctionV2 call to deserialize items.
     */
    static Gson gson = new Gson();

    /**
     * Builds a locally created asset rather than a parsed one: its type is "custom", it is free,
     * it has no resources or genres, and ageRating is null.
     */
    protected BaseVideoAsset(int id, @NonNull String title, @Nullable String description, int year, long duration) {
        this.id = id;
        this.extid = "";
        this.title = title;
        this.type = "custom";
        this.description = description;
        this.resourceStore = new ResourceStore();
        genreList = new ArrayList<>();
        categoryList = new ArrayList<>();
        this.year = year;
        this.duration = duration;
        this.isFree = true;
        this.ageRating = null;
    }

    public BaseVideoAsset(JSON json) throws Exception {
        id = json.getInt("id");
        // parseTitle is overridable and runs inside this superclass constructor, so an override
        // must not read fields of its own subclass, which are not yet assigned at this point.
        title = parseTitle(json);
        type = json.getString("type", "custom");
        description = json.getString("description", null);
        resourceStore = new ResourceStore(json.getJSON("resources"));
        genreList = Genre.parseList(json.getJSON("genres"), Genre.class);
        categoryList = Category.parseList(json.getJSON("categories"), Category.class);
        year = json.getInt("year", 0);
        // Stored as the raw value multiplied by DateService.Second; for example 90 becomes 90 *
        // DateService.Second, and a missing duration stays 0.
        duration = json.getLong("duration", 0L) * DateService.Second;
        ageRating = null;
        JSON packages = json.getJSON("package_id");
        for (int i = 0; i < packages.length(); i++) {
            // Non-integer or null entries yield null and are skipped, so packageIDList may be
            // shorter than package_id.
            Integer packageID = packages.getInteger(i, null);
            if (packageID != null) {
                packageIDList.add(packageID);
            }
        }
        JSON offers = json.getJSON("offers");
        boolean isFree = false;
        // The asset counts as free if any offer has type "free", compared ignoring case; for
        // example [{"type":"paid"},{"type":"FREE"}] gives true, and an empty offers array gives
        // false.
        for (int i = 0; i < offers.length(); i++) {
            JSON offer = offers.getJSON(i);
            if ("free".equalsIgnoreCase(offer.getString("type", null))) {
                isFree = true;
            }
        }
        this.isFree = isFree;
    }

    @NonNull
    public static Function<JSON, List<BaseVideoAsset>> mapFunction() {
        return new Function<JSON, List<BaseVideoAsset>>() {
            @Override
            public List<BaseVideoAsset> apply(@NonNull JSON json) throws Exception {
                return BaseVideoAsset.parseList(getInfoList(json));
            }
        };
    }

    @NonNull
    public static Function<JSON, List<BaseVideoAsset>> mapFunctionV2() {
        return new Function<JSON, List<BaseVideoAsset>>() {
            @Override
            public List<BaseVideoAsset> apply(@NonNull JSON json) throws Exception {
                try {
                    // The wrapper is reparsed as an org.json object so the "data" array can be
                    // walked element by element and each element handed to Gson as text.
                    JSONObject jsonObject = new JSONObject(json.toString());
                    JSONArray arrayJson = jsonObject.getJSONArray("data");
                    List<BaseVideoAsset> items = new ArrayList<>();
                    BaseVideoAsset item = null;
                    for (int i = 0; i < arrayJson.length(); i++) {
                        try {
                            JSONObject itemJson = arrayJson.getJSONObject(i);
                            String type = itemJson.getString("type");
                            // The "type" field chooses the concrete class, compared ignoring case;
                            // any other value falls back to a plain BaseVideoAsset.
                            if (type.equalsIgnoreCase("movie")) {
                                item = gson.fromJson(itemJson.toString(), Movie.class);
                            } else if (type.equalsIgnoreCase("channel")) {
                                item = gson.fromJson(itemJson.toString(), Channel.class);
                            } else if (type.equalsIgnoreCase("series")) {
                                item = gson.fromJson(itemJson.toString(), SeriesPackage.class);
                            } else if (type.equalsIgnoreCase("episode")) {
                                item = gson.fromJson(itemJson.toString(), SeriesEpisode.class);
                            } else {
                                item = gson.fromJson(itemJson.toString(), BaseVideoAsset.class);
                            }
                            // Gson can create objects without running constructors or field
                            // initializers, so list fields absent from the JSON may be null until
                            // initV1Data replaces them.
                            item.initV1Data();
                            items.add(item);
                        } catch (Throwable e) {
                            Log.e("TAG", e.toString());
                        }
                    }
                    return items;
                } catch (Throwable e) {
                    // If the response itself cannot be read, for example because "data" is
                    // missing, the caller receives an empty list instead of an error.
                    return new ArrayList<>();
                }
            }
        };
    }

    /**
     * Brings a Gson-built object to the state the JSON constructor would produce. Any failure
     * while building resourceStore falls back to an empty store. isFree is always set to true on
     * this path, and packageIDList is rebuilt from the ids of the deserialized packages.
     */
    private void initV1Data() {
        try {
            if (resources != null) {
                resourceStore = new ResourceStore(resources);
            } else {
                resourceStore = new ResourceStore();
            }
        } catch (Throwable e) {
            resourceStore = new ResourceStore();
        }
        this.isFree = true;
        packageIDList = new ArrayList<>();
        if (packages != null) {
            for (SeriesPackage seriesPackage: packages) {
                packageIDList.add(seriesPackage.id);
            }
        }
        if (genreList == null) {
            genreList = new ArrayList<>();
        }
        if (categoryList == null) {
            categoryList = new ArrayList<>();
        }

        if (personList == null) {
            personList = new ArrayList<>();
        }
    }

    @NonNull
    public static List<BaseVideoAsset> parseList(JSON list) {
        List<BaseVideoAsset> infoList = new ArrayList<>(list.length());
        for (int i = 0; i < list.length(); i++) {
            try {
                JSON json = list.getJSON(i);
                infoList.add(AssetFabric.createBaseVideoAsset(json));
            } catch (Exception e) {
                AppLog.error(e);
            }
        }
        return infoList;
    }

    @NonNull
    protected String parseTitle(JSON json) throws Exception {
        return json.getString("title");
    }

    public boolean containsGenre(int genreID) {
        for (Genre g: genreList) {
            if (g.id == genreID) {
                return true;
            }
        }
        return false;
    }

    /**
     * The argument must not be null because equalsIgnoreCase is called on it; matching against
     * genre extid ignores case.
     */
    public boolean containsGenre(String genreExtID) {
        for (Genre g: genreList) {
            if (genreExtID.equalsIgnoreCase(g.extid)) {
                return true;
            }
        }
        return false;
    }

    public boolean containsCategory(int categoryID) {
        for (Category g: categoryList) {
            if (g.id == categoryID) {
                return true;
            }
        }
        return false;
    }

    public boolean containsCategory(String categoryExtID) {
        for (Category g: categoryList) {
            if (categoryExtID.equalsIgnoreCase(g.extid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Joins a year above 1900 and the first genre's title with " / ": year 2010 and genre "Drama"
     * give "2010 / Drama", year 0 gives "Drama", and no genres with year 1899 give "".
     */
    public String getSubtitle() {
        String result = "";
        if (year > 1900) {
            result += year;
        }

        if (genreList.size() > 0 && genreList.get(0).title.length() > 0) {
            if (result.length() > 0) {
                result += " / ";
            }
            result += genreList.get(0).title;
        }
        return result;
    }

    public boolean isFavorite() {
        return Favorite.isFavorite(id);
    }

    /**
     * The comparison is exact and case-sensitive, unlike containsCategory(String), which ignores
     * case.
     */
    public boolean isFeatured() {
        for (Category category: categoryList) {
            if ("featured".equals(category.extid)) {
                return true;
            }
        }
        return false;
    }

    @Nullable
    public String itemTitle() {
        return title;
    }

    @Nullable
    public String topBarTitle() {
        return title;
    }

    @Nullable
    public String subTitle() {
        return description;
    }

    /**
     * Any two BaseVideoAssets with the same id are equal whatever their subclass or other fields;
     * non-assets fall back to identity.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof BaseVideoAsset) {
            return id == ((BaseVideoAsset)obj).id;
        }
        return super.equals(obj);
    }
    /**
     * This field and the ones below are filled only by the Gson path through their JSON names; the
     * JSON constructor leaves them unset.
     */
    @SerializedName("series_seasons")
    public List<SeriesPackage.Season> seasonList;
    @SerializedName("episode_index")
    public Integer episodeIndex;
    @SerializedName("persons")
    public List<Person> personList;
    @SerializedName("ratings")
    public ArrayList<RatingData> ratings;

    @SerializedName("resources")
    @Nullable
    public ArrayList<ResourceV2> resources = new ArrayList<>();
    public ProviderV2 provider;
    public String imdb;
    public String imdb_vote_count;
    public String kinopoisk;
    public String kinopoisk_vote_count;
    public String adult;
    public String mpaa;
    public String age_limit;

    String update_time;
    String create_time;
    String vlive_origin_time;
    String status;
    String vast;
    String rotation_end;
    String rotation_start;
    String season_index;
    String season_episodes;
    @SerializedName("lcn")
    public Integer number = 0;

    boolean favorite;
    String bookmark;
    String metascore;
    String studio;
    Operator operator;
    public @Nullable String streamUrl;

    @NonNull
    public List<Schedule> scheduleList = new ArrayList<>();

    /**
     * Shape Gson fills from the "provider" object of a V2 item.
     */
    public static class ProviderV2 {
        public int id;
        public String ext_id;
        public String name;
    }

    /**
     * Shape Gson fills for each element of the V2 "resources" array before initV1Data wraps the
     * list in a ResourceStore.
     */
    public static class ResourceV2 {
        int id;
        String url;
        String type;
        String state;
        String category;
        String stream_type;
        String group_id;
        String create_time;
        String update_time;
        Operator operator;
    }




}
