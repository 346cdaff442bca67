/*
 * Builds and runs a reactive request for a list of video assets, set up through chained setters
 * that fill a private Source object and a few sorting flags. getRequest chooses a path. Favorites
 * come from a favorites endpoint and are filtered locally. Otherwise Source first resolves
 * category and genre external IDs to numeric IDs, then turns its fields into request parameters in
 * either the first or the second API format, and the response is mapped to asset objects. The
 * results may then be reordered (favorites first or featured first), may be served from a
 * per-instance channel-list cache, and lose series episodes unless explicit IDs were requested.
 * Setters change state that is read while the request is built and again when parameters are
 * converted, so they belong before getRequest.
 */
package ru.dalviza.sotalcloud.Net;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.test.espresso.core.deps.guava.base.Predicate;
import android.support.test.espresso.core.deps.guava.collect.Collections2;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import ru.dalviza.sotalcloud.BuildConfig;
import ru.dalviza.sotalcloud.Menu.Assets.BaseVideoAsset;
import ru.dalviza.sotalcloud.Menu.Assets.Category;
import ru.dalviza.sotalcloud.Menu.Assets.Channel;
import ru.dalviza.sotalcloud.Menu.Assets.Genre;
import ru.dalviza.sotalcloud.Menu.Assets.SeriesEpisode;
import ru.dalviza.sotalcloud.Menu.Assets.SeriesPackage;
import ru.dalviza.sotalcloud.Utility.Data.JSON;

public class AssetRequest extends BaseListRequest<BaseVideoAsset> {
    /**
     * The favorites path uses the favorites function. The general path picks the first or second
     * asset-list function according to Source.useApiVersion2.
     */
    private static final RequestFunction favoriteRequestFunction = RequestFunction.getStandard(RequestLinkService.Type.favorite);
    private static final RequestFunction assetRequestFunction = RequestFunction.getPath(RequestLinkService.Type.assetList);
    private static final RequestFunction assetRequestFunctionV2 = RequestFunction.getStandard(RequestLinkService.Type.assetListV2);
    /**
     * Holds every filter and paging setting for this request; the setters below write into it.
     */
    private final Source source = new Source();
    private boolean isFavorite = false;
    private boolean favoriteFirst = false;
    private boolean featuresFirst = false;
    /**
     * Sent as "$orderby" only when the second API format is in use.
     */
    private String mOrderby = null;

    /**
     * Instances come from load() or from subclasses.
     */
    protected AssetRequest() {
    }

    public static AssetRequest load() {
        return new AssetRequest();
    }

    public static SearchAssetRequest search() {
        return SearchAssetRequest.create();
    }

    /**
     * Keeps the elements that Class.cast accepts and silently drops those whose cast throws. For
     * example, [Channel, SeriesPackage] filtered with SeriesPackage.class gives [SeriesPackage]. A
     * null element casts without error, so it is kept.
     */
    public static <Type extends BaseVideoAsset> Function<List<BaseVideoAsset>, List<Type>> filterFunction(@NonNull final Class<Type> type) {
        return new Function<List<BaseVideoAsset>, List<Type>>() {
            @Override
            public List<Type> apply(@NonNull List<BaseVideoAsset> videoAssets) throws Exception {
                List<Type> list = new ArrayList<>();
                for (BaseVideoAsset videoAsset : videoAssets) try {
                    list.add(type.cast(videoAsset));
                } catch (Exception e) {
                    //filter
                }
                return list;
            }
        };
    }

    /**
     * Replaces any earlier list with a new one-element list. Because idList is then non-null,
     * getRequest keeps series episodes, and the channel cache is not used.
     */
    public AssetRequest id(int id) {
        source.idList = new ArrayList<>();
        source.idList.add(id);
        return this;
    }

    /**
     * With the second API format, this value becomes the key prefix: "id" with IDs [3, 7] sends
     * "id[in]" = "3,7".
     */
    public AssetRequest idListType(@Nullable String listType) {
        source.idListType = listType;
        return this;
    }


    /**
     * Stores the given list itself. Null clears it, which re-enables episode filtering. An empty
     * list sends no ID parameter but still counts as non-null.
     */
    public AssetRequest idList(@Nullable List<Integer> idList) {
        source.idList = idList;
        return this;
    }

    public AssetRequest type(@Nullable String type) {
        source.type = type;
        return this;
    }

    public AssetRequest favorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
        return this;
    }

    public AssetRequest favoriteFirst(boolean isFavoriteFirst) {
        this.favoriteFirst = isFavoriteFirst;
        return this;
    }

    public AssetRequest featuresFirst(boolean isFeaturesFirst) {
        this.featuresFirst = isFeaturesFirst;
        return this;
    }

    public AssetRequest orderBy(String mOrderby) {
        this.mOrderby = mOrderby;
        return this;
    }

    /**
     * The asset with this ID is sent as "exclude" and also removed from the response. The page
     * size is raised by one, so the removal can still leave a full page.
     */
    public AssetRequest recommended(int recommendedID) {
        source.recommendedID = recommendedID;
        return this;
    }

    /**
     * A numeric category ID takes precedence over categoryExtID when the ID is resolved. It is
     * also checked locally on favorites.
     */
    public AssetRequest category(@Nullable Integer categoryID) {
        source.categoryID = categoryID;
        return this;
    }

    public AssetRequest categoryExtID(@Nullable String categoryExtID) {
        source.categoryExtID = categoryExtID;
        return this;
    }

    public AssetRequest genre(@Nullable String genreExtID) {
        source.genreExtID = genreExtID;
        return this;
    }

    /**
     * The numeric genre ID takes precedence over the external one when resolved, and both are
     * checked locally on favorites.
     */
    public AssetRequest genre(@Nullable Integer genreID) {
        source.genreID = genreID;
        return this;
    }

    /**
     * Sent only when limit is positive, because offset and limit go out together.
     */
    public AssetRequest offset(int offset) {
        source.offset = offset;
        return this;
    }

    /**
     * Defaults to 20. Null removes the paging parameters and the cap on favorites, and it is one
     * of the conditions for using the channel cache.
     */
    public AssetRequest limit(@Nullable Integer limit) {
        source.limit = limit;
        return this;
    }

    /**
     * Picks one of three paths: favorites, the general load, or the cached channel list. It then
     * strips episodes when no ID list was given.
     */
    @NonNull
    protected Single<List<BaseVideoAsset>> getRequest() {
        Single<List<BaseVideoAsset>> request;
        if (isFavorite) {
            // The no-argument sortFunction never puts favorites first, but the featuresFirst flag
            // still applies.
            request = getLoadFavoriteRequest().map(sortFunction());
        } else {
            request = getLoadRequest().map(sortFunction(favoriteFirst));
            if (source.isChannelList()) {
                final Single<List<BaseVideoAsset>> sourceRequest = request;
                // Single.just wraps the cache list as it is at this call. If that list is empty
                // when the Single runs, the real request runs and its result becomes the cache;
                // otherwise the current cache is returned without a network call.
                request = Single.just(channelListCache).flatMap(new Function<List<BaseVideoAsset>, SingleSource<? extends List<BaseVideoAsset>>>() {
                    @Override
                    public SingleSource<? extends List<BaseVideoAsset>> apply(@NonNull List<BaseVideoAsset> baseVideoAssets) throws Exception {
                        if (baseVideoAssets.isEmpty()) {
                            return sourceRequest.map(new Function<List<BaseVideoAsset>, List<BaseVideoAsset>>() {
                                @Override
                                public List<BaseVideoAsset> apply(@NonNull List<BaseVideoAsset> baseVideoAssets) throws Exception {
                                    channelListCache = baseVideoAssets;
                                    return baseVideoAssets;
                                }
                            });
                        } else return Single.just(channelListCache);
                    }
                });
            }
        }
        // Collections2.filter returns a live filtered view, so it is copied into a new ArrayList
        // before it goes downstream.
        return source.idList == null ? request.map(new Function<List<BaseVideoAsset>, List<BaseVideoAsset>>() {
            @Override
            public List<BaseVideoAsset> apply(@NonNull List<BaseVideoAsset> videoAssets) throws Exception {
                return new ArrayList<>(Collections2.filter(videoAssets, new Predicate<BaseVideoAsset>() {
                    @Override
                    public boolean apply(@Nullable BaseVideoAsset video) {
                        return !(video instanceof SeriesEpisode);
                    }
                }));
            }
        }) : request;
    }

    @NonNull
    private Single<List<BaseVideoAsset>> getFavoriteToHomeScreen() {
        // A fixed second-format request for up to 20 favorite movies and series, ordered by the
        // "-year" key. It does not depend on Source.
        return  Single.just(RequestSource.simple(
                        "$expand","resources(url)",
                                "$limit", "20",
                                "favorite[eq]", "1",
                                "type[in]" ,"movie,series",
                                "$orderby","-year",
                                "$expand","*"
                        ))
                .map(assetRequestFunctionV2)
                .map(BaseVideoAsset.mapFunctionV2());

    }
    /**
     * A fixed second-format request for the first 20 movies and series in one hard-coded category.
     * It does not depend on Source.
     */
    private Single<List<BaseVideoAsset>> getFeaturedToHomeScreen() {
       return  Single.just(RequestSource.simple(
                        "categories.id[eq]", "1896",
                        "$offset", "0",
                        "$limit", "20",
                        "type[in]" ,"movie,series",
                        "$orderby","-year",
                        "$expand","*"
                                ))
                .map(assetRequestFunctionV2)
                .map(BaseVideoAsset.mapFunctionV2());
    }
    /**
     * Calls the favorites endpoint with no parameters, filters the result by type, wraps it in the
     * shape mapFunction parses, and then applies the local filters and the limit.
     */
    @NonNull
    private Single<List<BaseVideoAsset>> getLoadFavoriteRequest() {
        return Single.just(RequestSource.empty())
                .map(favoriteRequestFunction)
                .map(new Function<JSON, JSON>() {
                    @Override
                    public JSON apply(@NonNull JSON json) throws Exception {
                        // The kept items are wrapped as {"collection": [...]}, the same shape
                        // mapFunction reads from an ordinary asset-list response.
                        JSON collection = JSON.array();
                        JSON favorites = json.getJSON("favorites");
                        for (int i = 0; i < favorites.length(); i++) {
                            JSON video = favorites.getJSON(i);
                            String type = video.getString("type");
                            // The type match here is case-insensitive. A null type keeps every
                            // favorite.
                            if (source.type == null || source.type.equalsIgnoreCase(type)) collection.add(video);
                        }
                        JSON result = JSON.dictionary();
                        result.put("collection", collection);
                        return result;
                    }
                })
                .map(BaseVideoAsset.mapFunction())
                .map(new Function<List<BaseVideoAsset>, List<BaseVideoAsset>>() {
                    @Override
                    public List<BaseVideoAsset> apply(@NonNull List<BaseVideoAsset> videoAssets) throws Exception {
                        List<BaseVideoAsset> list = new ArrayList<>();
                        for (BaseVideoAsset videoAsset : videoAssets) {
                            // The size is checked before adding, so a limit of 20 keeps at most 20
                            // matching assets. A null limit keeps all of them.
                            if (source.limit != null && list.size() >= source.limit) {
                                break;
                            }
                            if (checkMovie(videoAsset)) {
                                list.add(videoAsset);
                            }
                        }
                        return list;
                    }
                });
    }

    /**
     * Every filter that is set must pass. The type "series" (any case) matches only SeriesPackage
     * instances. Any other type is compared case-sensitively with movie.type. When both the
     * numeric and the external genre or category IDs are set, both must match.
     */
    private boolean checkMovie(BaseVideoAsset movie) {
        if (source.type != null) if (source.type.equalsIgnoreCase("series")) {
            if (!(movie instanceof SeriesPackage)) {
                return false;
            }
        } else if (!source.type.equals(movie.type)) {
            return false;
        }
        if (source.genreID != null) if (!movie.containsGenre(source.genreID)) {
            return false;
        }
        if (source.genreExtID != null) if (!movie.containsGenre(source.genreExtID)) {
            return false;
        }
        if (source.categoryID != null) if (!movie.containsCategory(source.categoryID)) {
            return false;
        }
        if (source.categoryExtID != null) if (!movie.containsCategory(source.categoryExtID)) {
            return false;
        }
        return true;
    }

    /**
     * Empty means the cache is not loaded yet. It is filled by the first channel-list load on this
     * instance and lives only as long as the instance.
     */
    @NonNull
    private List<BaseVideoAsset> channelListCache = new ArrayList<>();

    @NonNull
    private Single<List<BaseVideoAsset>> getLoadRequest() {
        // When the type is "movie" and the build's application ID equals one specific value,
        // Source is ignored and two fixed requests are combined.
        if (source.type != null && source.type.equalsIgnoreCase("movie") && BuildConfig.APPLICATION_ID.equalsIgnoreCase("com.nar.tv")) {
            // Favorites first, topped up with featured items up to 20 unique assets
            return getFavoriteToHomeScreen().zipWith(getFeaturedToHomeScreen(), (favorites, featured) -> {
                // With fewer than 20 favorites, favorites are listed first and featured items
                // after them, duplicates are dropped by id, and the result is capped at 20.
                // Example: 5 favorites and 20 featured items, 2 of which are also favorites, give
                // the 5 favorites plus the first 15 new featured items.
                if (favorites.size() < 20){
                    List<BaseVideoAsset> combined = new ArrayList<>();
                    List<BaseVideoAsset> merged = new ArrayList<>();
                    combined.addAll(favorites);
                    combined.addAll(featured);
                    HashSet<Integer> resultID = new HashSet<>();
                    for (int i = 0; i < combined.size(); i++) {
                        // The set check runs first, so the ID is recorded even after merged is
                        // full. That changes nothing, because no further items are added.
                        if (resultID.add(combined.get(i).id) && merged.size() != 20){
                            merged.add(combined.get(i));
                        }
                    }
                    return merged;
                }else {
                    return favorites;
                }
            });
        }else {
            // The request function and the response mapper are chosen by the same flag, so both
            // always use the same API format.
            return source.getSource().map( source.useApiVersion2?assetRequestFunctionV2:assetRequestFunction).map(source.useApiVersion2?BaseVideoAsset.mapFunctionV2():BaseVideoAsset.mapFunction())
                    .map(videoAssets -> {
                        System.out.println("oeoegwojewgjoegwojwegoj "+videoAssets.size());
                        // Walking backwards lets remove(i) drop every entry with the recommended
                        // ID without skipping the element that shifts into a removed slot.
                        if (source.recommendedID != null) {
                            for (int i = videoAssets.size() - 1; i >= 0; i--) {
                                if (videoAssets.get(i).id == source.recommendedID) {
                                    videoAssets.remove(i);
                                }
                            }
                        }
                        return videoAssets;
                    });
        }
    }
    /**
     * Does the same as the general branch of getLoadRequest, but first sets source.type to
     * "series". That change stays in place for any later request on this instance.
     */
    @NonNull
    private Single<List<BaseVideoAsset>> getLoadRequestss() {
        source.type = "series";
        return source.getSource().map( source.useApiVersion2?assetRequestFunctionV2:assetRequestFunction).map(source.useApiVersion2?BaseVideoAsset.mapFunctionV2():BaseVideoAsset.mapFunction())
                .map(videoAssets -> {
                    if (source.recommendedID != null) {
                        for (int i = videoAssets.size() - 1; i >= 0; i--) {
                            if (videoAssets.get(i).id == source.recommendedID) {
                                videoAssets.remove(i);
                            }
                        }
                    }
                    return videoAssets;
                });
    }
    /**
     * Equivalent to sortFunction(false).
     */
    @NonNull
    private Function<List<BaseVideoAsset>, List<BaseVideoAsset>> sortFunction() {
        return sortFunction(false);
    }

    @NonNull
    private Function<List<BaseVideoAsset>, List<BaseVideoAsset>> sortFunction(final boolean isFavoriteFirst) {
        return new Function<List<BaseVideoAsset>, List<BaseVideoAsset>>() {
            @Override
            public List<BaseVideoAsset> apply(@NonNull List<BaseVideoAsset> list) throws Exception {
                boolean isChannelList = true;
                for (BaseVideoAsset item : list) {
                    if (!(item instanceof Channel)) {
                        isChannelList = false;
                        break;
                    }
                }
                // With favorites first, featured ordering is applied only inside the non-favorite
                // group. For example, [A fav, B feat, C, D fav+feat] with both flags set becomes
                // [A, D, B, C].
                if (isFavoriteFirst) {
                    list = sortFavoritesFirst(list, featuresFirst);
                }
                // Without favorites first, featured ordering is applied to the whole list.
                if (!isFavoriteFirst && featuresFirst) {
                    list = sortFeaturesFirst(list);
                }
                return list;
            }
        };
    }

    /**
     * Splits the list into favorites and non-favorites, keeping the input order in each group, and
     * optionally puts featured items first within the non-favorites.
     */
    List<BaseVideoAsset> sortFavoritesFirst(List<BaseVideoAsset> list, Boolean featuresFirst) {
        List<BaseVideoAsset> favoriteList = new ArrayList<>();
        List<BaseVideoAsset> withoutFavoriteList = new ArrayList<>();

        for (BaseVideoAsset asset : list) {
            if (asset.isFavorite()) {
                favoriteList.add(asset);
            } else {
                withoutFavoriteList.add(asset);
            }
        }
        List<BaseVideoAsset> resultList = new ArrayList<>();

        System.out.println("jewejigijoewgijogwjiowijoweg " + favoriteList.size());
        resultList.addAll(favoriteList);
        if (featuresFirst) {
            resultList.addAll(sortFeaturesFirst(withoutFavoriteList));
        } else {
            resultList.addAll(withoutFavoriteList);
        }
        return resultList;
    }

    List<BaseVideoAsset> sortFeaturesFirst(List<BaseVideoAsset> list) {
        // The split is stable, so each group keeps the input order.
        List<BaseVideoAsset> featuredList = new ArrayList<>();
        List<BaseVideoAsset> notFeaturedList = new ArrayList<>();

        for (BaseVideoAsset asset : list) {
            if (asset.isFeatured()) {
                featuredList.add(asset);
            } else {
                notFeaturedList.add(asset);
            }
        }
        List<BaseVideoAsset> resultList = new ArrayList<>();

        // Featured items come first: [P, Q featured, R] becomes [Q, P, R].
        resultList.addAll(featuredList);
        resultList.addAll(notFeaturedList);
        return resultList;
    }

    /**
     * Defaults to "*" in Source. It is sent as "$expand" only with the second API format; null
     * omits it.
     */
    public AssetRequest expand(String expand) {
        source.expand = expand;
        return this;
    }
    /**
     * Switches Source between the two request formats. The request functions and mappers in
     * getLoadRequest follow this switch.
     */
    public AssetRequest useV2(boolean useV2) {
        source.setVersion2(useV2);
        return this;
    }

    /**
     * A non-static inner class, so its parameter builder can read the outer mOrderby.
     */
    private class Source{
        @Nullable
        private String type;
        @Nullable
        private List<Integer> idList;
        private String idListType;
        @Nullable
        private Integer recommendedID;
        private Integer categoryID;
        private String categoryExtID;
        private String genreExtID;
        private Integer genreID;
        private int offset;
        private Integer limit = 20;
        private boolean useApiVersion2 = false;
        public String expand = "*";
        /**
         * True only for type "channel" (any case) with no IDs, recommendation, category, genre or
         * offset, and with limit set to null. Because the default limit is 20, a caller has to
         * call limit(null) to use the channel cache.
         */
        boolean isChannelList() {
            return idList == null && type != null && type.equalsIgnoreCase("channel") && recommendedID == null && categoryExtID == null && categoryID == null && genreExtID == null && genreID == null && offset == 0 && limit == null;
        }
        <Type> String listToString(List<Type> idList, String divider){
            boolean isFirst = true;
            StringBuilder stringBuilder = new StringBuilder();
            for (Type id : idList) {
                if (!isFirst){
                    stringBuilder.append(divider);
                }
                stringBuilder.append(id.toString());
                isFirst = false;
            }
            return stringBuilder.toString();
        }

        @NonNull
        Single<RequestSource> getSource() {
            return Single.zip(getCategoryRequest(), getGenreRequest(), new BiFunction<Integer, Integer, RequestSource>() {
                @Override
                public RequestSource apply(@NonNull final Integer categoryID, @NonNull final Integer genreID) throws Exception {
                    return new RequestSource() {
                        @Override
                        public JSON convertToRequestParameters() throws Exception {

                            System.out.println("fojpjfjfjfjfjf "+categoryExtID);
                            JSON  result = JSON.dictionary();
                            // The first format sends the list as "id"; the second sends it as
                            // "<idListType>[in]" with the IDs joined by commas.
                            if (idList != null && !idList.isEmpty()) {
                                if (useApiVersion2) result.put(idListType+"[in]", listToString(idList,  ","));
                                else result.put("id", idList);
                            }
                            if (categoryExtID != null && useApiVersion2){
                                // Looks up the external ID among saved categories and adds a
                                // filter only when one is found.
                                Category tempcategory = CategoryRequest.getSavedCategoryByExtID(categoryExtID);
                                if (tempcategory != null) result.put("categories.id[eq]", tempcategory.id);

                            }
                            // categoryID here is the resolved lambda parameter, not the field.
                            // Values of zero or below, including the -1 for "none", add no filter.
                            if (categoryID > 0) {
                                if (useApiVersion2)result.put("categories.id[eq]",categoryID);
                                else result.put("category_id", categoryID);
                            }
                            if (genreID > 0) {
                                if (useApiVersion2)result.put("genres.id[eq]",genreID);
                                else result.put("genre_id", genreID);
                            }
                            // For example, a limit of 20 with a recommended ID becomes 21, sent as
                            // "$limit" 21 or as "enum" "0,21" with offset 0.
                            if (limit != null && limit > 0) {
                                int limitValue = limit;
                                if (recommendedID != null) {
                                    limitValue++;
                                }
                                if (useApiVersion2) {
                                    result.put("$offset", offset);
                                    result.put("$limit", limitValue);
                                } else {
                                    result.put("enum", offset + "," + limitValue);
                                }
                            }

                            if (recommendedID != null && recommendedID > 0) {
                                result.put("exclude", recommendedID);
                            }
                            // The second format sends the raw type. The first format maps "series"
                            // to a package type, splits a comma list such as "movie,series" into
                            // ["movie", "series"], and otherwise sends the type unchanged.
                            if (type != null) {
                                if (useApiVersion2) result.put("type[eq]", type);
                                else if (type.equalsIgnoreCase("series")) {
                                    result.put("type", "package");
                                    result.put("package_type", "tv_series");
                                } else if (type.contains(",")){
                                    result.put("type", Arrays.asList(type.split(",")));
                                }else {
                                    result.put("type", type);
                                }
                            }
                            if (useApiVersion2){
                                if (mOrderby != null){
                                    result.put("$orderby", mOrderby);
                                }
                                if (expand != null){
                                    result.put("$expand", expand);
                                }
                            }
                            return result;
                        }
                    };
                }
            });
        }

        @NonNull
        private Single<Integer> getCategoryRequest() {
            if (categoryID != null) {
                return Single.just(categoryID);
            } else if (categoryExtID != null) {
                return CategoryRequest.search(categoryExtID)
                        .getRequest()
                        .map(CategoryRequest.<Category>searchSingleValue("Category \"" + categoryExtID + "\" not found"))
                        .map(new Function<Category, Integer>() {
                            @Override
                            public Integer apply(Category category) throws Exception {
                                return category == null ? -1 : category.id;
                            }
                        });
            } else {
                return Single.just(-1);
            }
        }

        @NonNull
        private Single<Integer> getGenreRequest() {
            if (genreID != null) {
                return Single.just(genreID);
            } else if (genreExtID != null) {
                return GenreRequest.search(genreExtID)
                        .getRequest()
                        .map(CategoryRequest.<Genre>searchSingleValue("Genre \"" + genreExtID + "\" not found"))
                        .map(new Function<Genre, Integer>() {
                            @Override
                            public Integer apply(@NonNull Genre genre) throws Exception {
                                return genre.id;
                            }
                        });
            } else {
                return Single.just(-1);
            }
        }

        /**
         * Read when the request is built and again when parameters are converted, so it should be
         * set before getRequest.
         */
        public void setVersion2(boolean version2) {
            useApiVersion2 = version2;
        }

    }
}
