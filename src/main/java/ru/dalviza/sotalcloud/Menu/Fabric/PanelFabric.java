/*
 * Turns XML panel descriptions into menu Panel objects. create(List) loads the shared panel_list
 * templates once, sets each tag's own name as its "source", and builds each tag through
 * create(XMLTag), logging and dropping any tag that fails. create(XMLTag) first merges the tag
 * into its template chain via updatePanel, then dispatches on the resolved name to a builder.
 * Scroll and collection panels get their data from a request that createRequestBuilder picks from
 * the tag's parameters, while unmatched names become containers that recurse into their children.
 * Because panelInfoList is static and filled only by create(List), that method must run before
 * create(XMLTag) is called on its own.
 */
package ru.dalviza.sotalcloud.Menu.Fabric;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ru.dalviza.sotalcloud.AppDecisionConfig;
import ru.dalviza.sotalcloud.BuildConfig;
import ru.dalviza.sotalcloud.Menu.Assets.Banner;
import ru.dalviza.sotalcloud.Menu.Assets.BaseVideoAsset;
import ru.dalviza.sotalcloud.Menu.Assets.Channel;
import ru.dalviza.sotalcloud.Menu.Assets.Movie;
import ru.dalviza.sotalcloud.Menu.Assets.Schedule;
import ru.dalviza.sotalcloud.Menu.Assets.SeriesPackage;
import ru.dalviza.sotalcloud.Menu.Module.Info.Channel.ChannelInfoPanel;
import ru.dalviza.sotalcloud.Menu.Module.Info.MovieInfoPanel;
import ru.dalviza.sotalcloud.Menu.Module.Info.Series.EpisodeBrowser;
import ru.dalviza.sotalcloud.Menu.Module.Info.Series.SeriesInfoPanel;
import ru.dalviza.sotalcloud.Menu.Module.Info.ShowInfoPanel;
import ru.dalviza.sotalcloud.Menu.Panel.Banner.BannerPanelItem;
import ru.dalviza.sotalcloud.Menu.Panel.Block.CategoryBlock;
import ru.dalviza.sotalcloud.Menu.Panel.Block.PanelContainer;
import ru.dalviza.sotalcloud.Menu.Panel.Item.PanelItem;
import ru.dalviza.sotalcloud.Menu.Panel.Item.PanelItemBuilder;
import ru.dalviza.sotalcloud.Menu.Panel.ItemPanel.AutoScrollPanel;
import ru.dalviza.sotalcloud.Menu.Panel.ItemPanel.CollectionPanel;
import ru.dalviza.sotalcloud.Menu.Panel.ItemPanel.ManualScrollPanel;
import ru.dalviza.sotalcloud.Menu.Panel.ItemPanel.ManualScrollPanelAdaptive;
import ru.dalviza.sotalcloud.Menu.Panel.Panel;
import ru.dalviza.sotalcloud.Menu.Panel.Records.RecordsStatusPanel;
import ru.dalviza.sotalcloud.Net.AssetRequest;
import ru.dalviza.sotalcloud.Net.BannerRequest;
import ru.dalviza.sotalcloud.Net.BaseListRequest;
import ru.dalviza.sotalcloud.Net.ChannelRequest;
import ru.dalviza.sotalcloud.Net.LastWatchedRequest;
import ru.dalviza.sotalcloud.Net.MovieCollectionRequest;
import ru.dalviza.sotalcloud.Net.RecordRequest;
import ru.dalviza.sotalcloud.Net.ScheduleRequest;
import ru.dalviza.sotalcloud.Net.ShowcaseRequest;
import ru.dalviza.sotalcloud.R;
import ru.dalviza.sotalcloud.Utility.AppLog;
import ru.dalviza.sotalcloud.Utility.Data.DataManager;

public class PanelFabric {

    private final Context context;
    /**
     * Read only by create(List) to decide whether the Home filter applies; it stays null until
     * setModuleType is called, and then no filtering happens.
     */
    private ModuleType moduleType;
    /**
     * Template tags parsed from R.xml.panel_list, shared by every instance and filled by loadInfo;
     * getPanelInfo searches it by name.
     */
    private static List<DataManager.XMLTag> panelInfoList;

    public PanelFabric(Context context) {
        this.context = context;
    }

    public void setModuleType(ModuleType moduleType) {
        this.moduleType = moduleType;
    }

    /**
     * Returns an empty list for a null tag list, after still loading the templates. A tag whose
     * build throws is logged and left out, so the result can be shorter than the input: three
     * tags, one with an unknown banner type, give two panels.
     */
    @NonNull
    public List<Panel> create(List<DataManager.XMLTag> tagList, @Nullable Object custom) throws Exception {
        loadInfo();

        if (tagList == null) {
            return new ArrayList<>();
        }

        ArrayList<Panel> panelList = new ArrayList<>(tagList.size());

        // On the Home module of this build, Collection and Series panels are skipped
        if (moduleType == ModuleType.Home && BuildConfig.APPLICATION_ID.equalsIgnoreCase("com.nar.tv")) {
            for (int i = 0; i < tagList.size(); i++) {
                DataManager.XMLTag tag = tagList.get(i);
                // Overwrites any source written in the XML with the tag's own name, so updatePanel
                // starts resolution at the template named like this tag.
                tag.parameterList.put("source", tag.name);

                try {
                    if (!tag.name.equalsIgnoreCase("Collection") && !tag.name.equalsIgnoreCase("Series")) {
                        panelList.add(create(tag, custom));
                    }
                } catch (Exception e) {
                    AppLog.error(e);
                }
            }
        } else {
            for (int i = 0; i < tagList.size(); i++) {
                DataManager.XMLTag tag = tagList.get(i);
                tag.parameterList.put("source", tag.name);

                try {
                    panelList.add(create(tag, custom));
                } catch (Exception e) {
                    AppLog.error(e);
                }
            }

        }
        return panelList;
    }

    /**
     * Tests the resolved name in a fixed order and returns the first match. The info panels and
     * EpisodeBrowser also require custom to be of the matching class, so MovieInfo with a Channel
     * as custom matches nothing here and ends in createContainer.
     */
    @NonNull
    public Panel create(@Nullable DataManager.XMLTag tag, @Nullable Object custom) throws Exception {
        if (tag == null) {
            throw new Exception("No panel info");
        }

        // The name tested below comes from the resolved tag, so when a template's own source
        // points to another template, the final template's name decides the panel kind.
        tag = updatePanel(tag);

        String type = tag.name;
        System.out.println("fhiofewhioefhwioihofw " + type);
        if ("Banner".equalsIgnoreCase(type)) {
            return createBanner(tag);
        }

        if ("MovieInfo".equalsIgnoreCase(type) && custom instanceof Movie) {
            return new MovieInfoPanel(context, (Movie) custom);
        }

        if ("SeriesInfo".equalsIgnoreCase(type) && custom instanceof SeriesPackage) {
            return new SeriesInfoPanel(context, (SeriesPackage) custom);
        }

        if ("ChannelInfo".equalsIgnoreCase(type) && custom instanceof Channel) {
            return new ChannelInfoPanel(context, (Channel) custom);
        }

        if ("ShowInfo".equalsIgnoreCase(type) && custom instanceof Schedule) {
            return new ShowInfoPanel(context, (Schedule) custom);
        }

        if ("EpisodeBrowser".equalsIgnoreCase(type) && custom instanceof SeriesPackage) {
            return new EpisodeBrowser(context, (SeriesPackage) custom);
        }

        if ("ManualScroll".equalsIgnoreCase(type)) {
            return createManualScroll(tag, custom);
        }

        if ("AutoScroll".equalsIgnoreCase(type)) {
            return createAutoScroll(tag, custom);
        }

        if ("Collection".equalsIgnoreCase(type)) {
            return createCollection(tag, custom);
        }

        if ("CategoryBlock".equalsIgnoreCase(type)) {
            return createCategoryBlock(tag);
        }

        if ("RecordStatus".equalsIgnoreCase(type)) {
            return createRecordStatus(tag);
        }

        return createContainer(tag, custom);
    }

    /**
     * Parses the template XML only while panelInfoList is still null, so later calls and other
     * instances reuse it. A parse failure propagates out of create(List) and leaves the list null,
     * so the next call tries again.
     */
    private void loadInfo() throws Exception {
        if (panelInfoList == null) {
            panelInfoList = DataManager.parse(context, R.xml.panel_list);
        }
    }

    /**
     * Resolves a tag against its template chain. It looks up the template named by the tag's
     * source, or creates a fresh tag of that name, appends the tag's children, copies the tag's
     * parameters onto it leaving out source, and repeats with the result. Resolution ends at the
     * first tag without a source parameter, which is returned.
     */
    @NonNull
    private DataManager.XMLTag updatePanel(@NonNull DataManager.XMLTag tag) {
        String source = tag.parameterList.get("source");
        if (source == null) {
            return tag;
        }

        DataManager.XMLTag base = getPanelInfo(source);
        if (base == null) {
            base = DataManager.createTag(source);
        }

        // The template's children come first and the tag's own children follow, so the order of
        // the merged children is template then screen XML.
        base.children.addAll(tag.children);
        tag.copyParametersTo(base, "source");

        return updatePanel(base);
    }

    /**
     * Matches template names ignoring case and returns copy() of the first match, or null when no
     * template has that name; it relies on loadInfo having filled panelInfoList.
     */
    @Nullable
    private DataManager.XMLTag getPanelInfo(@NonNull String source) {
        for (DataManager.XMLTag tag : panelInfoList) {
            if (source.equalsIgnoreCase(tag.name)) {
                return tag.copy();
            }
        }
        return null;
    }

    /**
     * Builds a container whose title, button title and underline flag come from the tag, and whose
     * child panels are built from tag.children with the same custom object.
     */
    private Panel createContainer(DataManager.XMLTag tag, Object custom) throws Exception {
        PanelContainer panelContainer = new PanelContainer(context);
        panelContainer.setTitle(tag.parameterList.get("title"));
        panelContainer.setButtonTitle(tag.parameterList.get("actionTitle"));
        // parseBoolean gives true only for "true" in any case, so a missing showContainerUnderline
        // turns underlines off.
        panelContainer.setShowTitleUnderlines(Boolean.parseBoolean(tag.parameterList.get("showContainerUnderline")));

        // Hands the container's parameters except its title and action down before the children
        // are built.
        // Each child is built through create(List), which resets its "source" to its own name.
        tag.copyParametersTo(tag.children, "title", "actionTitle", "actionSegue");

        // Children that fail to build are logged and dropped inside create(List), so a container
        // can end up with fewer panels than its XML lists, or with none.
        panelContainer.setPanelList(this.create(tag.children, custom));

        String moduleSegue = tag.parameterList.get("actionSegue");
        // The button gets a segue only when actionSegue is set; otherwise none is assigned.
        if (moduleSegue != null) {
            panelContainer.setActionSegue(ModuleType.custom(moduleSegue));
        }

        return panelContainer;
    }

    /**
     * Picks the banner request from bannerType and wraps the banners, mapped to panel items, in an
     * auto-scrolling panel. A missing bannerType means Home. Category and Genre carry their
     * arguments after colons: "Category:12" calls category("12") and "Genre:3:7" calls genre("3",
     * "7"), while "Category" alone or "Genre:3" gives no request and throws.
     */
    @NonNull
    private Panel createBanner(DataManager.XMLTag tag) throws Exception {
        final Single<List<Banner>> bannerRequest;

        String bannerType = tag.parameterList.get("bannerType");

        if (bannerType == null || "Home".equalsIgnoreCase(bannerType)) {
            bannerRequest = BannerRequest.load().home().getUIRequest();
        } else if ("Channels".equalsIgnoreCase(bannerType)) {
            bannerRequest = BannerRequest.load().channel().getUIRequest();
        } else if ("CatchUp".equalsIgnoreCase(bannerType)) {
            bannerRequest = BannerRequest.load().catchup().getUIRequest();
        } else if (bannerType.startsWith("Category")) {
            String[] genre = bannerType.split(":");
            if (genre.length > 1) {
                bannerRequest = BannerRequest.load().category(genre[1]).getUIRequest();
            } else {
                bannerRequest = null;
            }
        } else if (bannerType.startsWith("Genre")) {
            String[] genre = bannerType.split(":");
            if (genre.length > 2) {
                bannerRequest = BannerRequest.load().genre(genre[1], genre[2]).getUIRequest();
            } else {
                bannerRequest = null;
            }
        } else {

            bannerRequest = null;
        }

        if (bannerRequest == null) {
            throw new Exception("Unknown banner " + bannerType);
        }

        Single<List<PanelItem>> singleItems = bannerRequest.map(BannerPanelItem.parseFunction(context));

        return new AutoScrollPanel(context,singleItems);
    }

    /**
     * Maps the item parameter to a PanelItemBuilder type by exact, case-sensitive string. Both
     * "movie_item" and "Movie" give Movie, and null or any unlisted value returns the builder with
     * its type untouched.
     */
    public static PanelItemBuilder createItemBuilder(Context context, @Nullable String itemType) throws Exception {
        PanelItemBuilder builder = new PanelItemBuilder(context);

        if (itemType == null) {
            return builder;
        }

        switch (itemType) {
            case "movie_item":
            case "Movie":
                builder.type = PanelItemBuilder.Type.Movie; break;
            case "Channel":
                builder.type = PanelItemBuilder.Type.Channel; break;
            case "ChannelFastPlayItem":
                builder.type = PanelItemBuilder.Type.ChannelInstantPlay; break;
            case "Program":
                builder.type = PanelItemBuilder.Type.Program; break;
            case "Program stack":
                builder.type = PanelItemBuilder.Type.Schedule; break;
            case "Movie collection":
                builder.type = PanelItemBuilder.Type.MovieCollection; break;
        }

        return builder;
    }

    /**
     * Chooses and configures a list request from the panel parameters. "category" and "genre" pass
     * through as strings, while "category_id" and "genre_id" are parsed to integers, so a
     * non-numeric id throws NumberFormatException before any request is chosen. "sort" is used
     * only by the generic asset request at the end.
     */
    private BaseListRequest createRequestBuilder(@NonNull Map<String, String> parameterList, @Nullable Object custom) throws Exception {
        String requestType = parameterList.get("request");
        String categoryID  = parameterList.get("category");
        String genreID     = parameterList.get("genre");
        String assetType   = parameterList.get("type");
        String categoryId  = parameterList.get("category_id");
        String genreId     = parameterList.get("genre_id");
        String sort        = parameterList.get("sort");
        String limitString = parameterList.get("limit");

        final Integer catId  = categoryId != null ? Integer.parseInt(categoryId) : null;
        final Integer genId  = genreId != null ? Integer.parseInt(genreId) : null;
        final Integer fixedLimit = 21;
        final Integer limit;

        // The limit resolves as follows: absent gives 21, the literal "null" gives null, a number
        // gives that number, and any other text is swallowed to null. For example "10" gives 10
        // and "ten" gives null.
        if (limitString != null) {
            if (limitString.equals("null")) {
                limit = null;
            } else {
                Integer _limit = null;
                try {
                    _limit = Integer.parseInt(limitString);
                } catch (Exception e) {}

                limit = _limit;
            }
        } else {
            limit = fixedLimit;
        }

        // Each flag is true only when its parameter equals "true" ignoring case; an absent
        // parameter means false.
        boolean favorite = "true".equalsIgnoreCase(parameterList.get("favorite"));
        boolean favoriteFirst = "true".equalsIgnoreCase(parameterList.get("favoriteFirst"));

        boolean featuresFirst = "true".equalsIgnoreCase(parameterList.get("featuresFirst"));

        System.out.println("efopjiefjiefjifijf " + requestType + "  " + categoryID + "  " + genreID + "  " + assetType + "  " + limitString + "  " + limit + "  " + categoryId + "  " + sort);

        // Lower-casing lets the case labels match whatever the XML's case. A missing request
        // parameter makes this throw, and the exception reaches create(List), which logs it and
        // skips the panel.
        switch (requestType.toLowerCase()) {
            case "asset_request": {
                // Leaves the switch and falls through to the generic asset request below.
                break;
            }

            case "channel": {
                return AssetRequest.load().
                        categoryExtID(categoryID).
                        genre(genreID).
                        type("channel").
                        limit(limit).
                        favoriteFirst(favoriteFirst).
                        favorite(favorite).
                        useV2(AppDecisionConfig.useApiV2InAssetRequest);
            }

            // Ignores the limit parameter and sorts by lcn, taking the asset type from the type
            // parameter instead of fixing it.
            case "channel_lcn_sorted_request": {
                return AssetRequest.load().
                        categoryExtID(categoryID).
                        genre(genreID).
                        type(assetType).
                        limit(null).
                        favoriteFirst(favoriteFirst).
                        favorite(favorite).
                        orderBy("lcn").
                        useV2(AppDecisionConfig.useApiV2InAssetRequest);
            }

            // Unlike "program stack" below, asks for 15 next programs instead of 3 and applies
            // favoriteFirst and the API v2 switch.
            case "program_stack_lcn_sorted_request": {
                return ChannelRequest.load().
                        favorite(favorite).
                        favoriteFirst(favoriteFirst).
                        loadNextPrograms(15).
                        useV2(AppDecisionConfig.useApiV2InSheduleRequest);
            }

            case "channel live": {
                return ChannelRequest.load().loadCurrentProgram();
            }

            // Ignores the favorite parameter and always requests favorites.
            case "channel favorite": {
                return AssetRequest.load().
                        type("channel").
                        favorite(true).
                        limit(limit);
            }

            case "program stack": {
                return ChannelRequest.load().
                        favorite(favorite).
                        loadNextPrograms(3);
            }

            case "catch up": {
                return ScheduleRequest.load().
                        loadOldPrograms().
                        catchUpRequired(true);
            }

            // The only case that passes both the category and genre strings and the parsed
            // category_id and genre_id.
            case "category_asset_request": {
                return AssetRequest.load().
                        categoryExtID(categoryID).
                        category(catId).
                        genre(genreID).
                        genre(genId).
                        type(assetType).
                        limit(limit).
                        favoriteFirst(favoriteFirst).
                        featuresFirst(featuresFirst).
                        favorite(favorite).
                        useV2(AppDecisionConfig.useApiV2InAssetRequest);
            }

            // Fixes the type to movie and adds a -year ordering; the sort parameter is not used
            // here.
            case "movie": {
                return AssetRequest.load().
                        categoryExtID(categoryID).
                        category(catId).
                        orderBy("-year").
                        genre(genreID).
                        type("movie").
                        limit(limit).
                        favoriteFirst(favoriteFirst).
                        featuresFirst(featuresFirst).
                        favorite(favorite).
                        useV2(AppDecisionConfig.useApiV2InAssetRequest);
            }

            case "tv_serial": {
                return AssetRequest.load().
                        categoryExtID(categoryID).
                        category(catId).
                        genre(genreID).
                        type("series").
                        limit(limit).
                        favoriteFirst(favoriteFirst).
                        featuresFirst(featuresFirst).
                        favorite(favorite).
                        useV2(AppDecisionConfig.useApiV2InAssetRequest);
            }

            case "video": {
                return AssetRequest.load().
                        categoryExtID(categoryID).
                        genre(genreID).
                        type("movie,package").
                        limit(limit).
                        favorite(favorite).
                        useV2(AppDecisionConfig.useApiV2InAssetRequest);
            }

            case "last watched": {
                return LastWatchedRequest.load().type(assetType);
            }

            case "recommended": {
                // Needs an asset as custom. The request is built from the asset's id and the id of
                // its first genre, so the asset must have at least one genre or get(0) throws.
                if (custom instanceof BaseVideoAsset) {
                    BaseVideoAsset asset = (BaseVideoAsset) custom;
                    int id = asset.id;
                    return AssetRequest.load().
                            recommended(id).
                            categoryExtID(categoryID).
                            genre(asset.genreList.get(0).id).
                            type(assetType).
                            favorite(favorite);
                }
                break;
            }

            case "showcase": {
                return ShowcaseRequest.base();
            }

            case "movie collection": {
                return MovieCollectionRequest.base();
            }

            case "record current": {
                return RecordRequest.load().current();
            }

            case "record recorded": {
                return RecordRequest.load().recorded();
            }

            case "record scheduled": {
                return RecordRequest.load().scheduled();
            }

            // Any other request value, such as a misspelt one, fails the panel with an exception
            // naming the value.
            default:
                throw new Exception("Unknown request " + requestType);
        }

        // Generic asset request, also used when "recommended" has no asset to base on
        return AssetRequest.load().
                categoryExtID(categoryID).
                genre(genreID).
                type(assetType).
                limit(limit).
                favoriteFirst(favoriteFirst).
                favorite(favorite).
                orderBy(sort).
                useV2(AppDecisionConfig.useApiV2InAssetRequest);
    }

    /**
     * The config flag chooses between two panels. One is an adapter-based panel fed with raw
     * assets, where the item parameter goes to buildDataItems. The other is fed with ready
     * PanelItem objects through createPanelItemRequest.
     */
    private Panel createManualScroll(DataManager.XMLTag tag, @Nullable Object custom) throws Exception {
        if (AppDecisionConfig.useAdapterBasedScrollPanel) {
            Single<List<BaseVideoAsset>> assetsRequest = createDataItemsRequest(tag, custom);
            return new ManualScrollPanelAdaptive(context, assetsRequest, null);
        }

        Single<List<PanelItem>> panelItemsRequest = createPanelItemRequest(tag, custom);
        return new ManualScrollPanel(context, panelItemsRequest);
    }

    private Panel createAutoScroll(DataManager.XMLTag tag, @Nullable Object custom) throws Exception {
        Single<List<PanelItem>> panelItemsRequest = createPanelItemRequest(tag, custom);
        return new AutoScrollPanel(context, panelItemsRequest);
    }

    /**
     * The variant and the request both read the type parameter: "MyTV" selects the MyTV panel
     * here, and the same value is passed as the asset type by request kinds that use it.
     */
    private Panel createCollection(DataManager.XMLTag tag, @Nullable Object custom) throws Exception {
        Single<List<PanelItem>> panelItemsRequest = createPanelItemRequest(tag, custom);

        CollectionPanel collectionPanel = null;

        if ("MyTV".equalsIgnoreCase(tag.parameterList.get("type"))) {
            collectionPanel = CollectionPanel.myTV(context, panelItemsRequest);
        } else {
            collectionPanel = CollectionPanel.base(context, panelItemsRequest);
        }

        // update_delay_sec is in seconds and is converted to milliseconds, so "30" passes 30000. A
        // value that is present but not numeric is swallowed and 0 is passed.
        if (tag.parameterList.containsKey("update_delay_sec")) {
            String updateInterval = tag.parameterList.get("update_delay_sec");
            int delay  = 0;
            try {
                delay = Integer.parseInt(updateInterval);
            } catch (Exception e) {}

            collectionPanel.planUpdateByTime(delay * 1000);
        }

        return collectionPanel;
    }

    /**
     * Requires category and sourceType and throws when either is missing; sourceSort is optional
     * and is null when absent.
     */
    private Panel createCategoryBlock(DataManager.XMLTag tag) throws Exception {
        String category = tag.parameterList.get("category");
        if (category == null) {
            throw new Exception("No category for category block panel");
        }

        String sourceType  = tag.parameterList.get("sourceType");
        if (sourceType == null) {
            throw new Exception("No source type for category block panel");
        }

        String sort = tag.parameterList.get("sourceSort");

        return new CategoryBlock(context, category, sourceType, sort);
    }

    /**
     * Ignores the tag; the panel needs only the context.
     */
    private Panel createRecordStatus(DataManager.XMLTag tag) throws Exception {
        return new RecordsStatusPanel(context);
    }


    /**
     * Maps the item parameter to a builder and lets the chosen request produce PanelItems with it;
     * exceptions from either step propagate to the caller.
     */
    private Single<List<PanelItem>> createPanelItemRequest(@NonNull DataManager.XMLTag tag, @Nullable Object custom) throws Exception {
        String srcItem = tag.parameterList.get("item");

        PanelItemBuilder builder = createItemBuilder(context, srcItem);

        return createRequestBuilder(tag.parameterList, custom).buildPanelItems(builder);
    }

    /**
     * Uses the same request selection as createPanelItemRequest but returns raw assets, passing
     * the item parameter as a string for the adaptive panel.
     */
    private Single<List<BaseVideoAsset>> createDataItemsRequest(@NonNull DataManager.XMLTag tag, @Nullable Object custom) throws Exception {

        String itemType = tag.parameterList.get("item");

        return createRequestBuilder(tag.parameterList, custom).buildDataItems(itemType);
    }

}
