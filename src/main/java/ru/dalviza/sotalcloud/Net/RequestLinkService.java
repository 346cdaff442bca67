/*
 * Holds one shared table that initialize fills by joining the API server address from resources
 * with each type's relative path; getLink reads it for RequestFunction. Until initialize runs the
 * table is empty, and every lookup fails with an exception instead of returning a partial address.
 * Calling initialize again overwrites every entry with the current resource value.
 */
package ru.dalviza.sotalcloud.Net;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.EnumMap;
import java.util.Map;

import ru.dalviza.sotalcloud.R;

/**
 * Table from request type to address. Each type's path lies under the API server address;
 * initialize must run before the first request.
 */
public class RequestLinkService
{
    /**
     * This is the single shared instance; the private constructor keeps it the only one.
     */
    public static final RequestLinkService instance = new RequestLinkService();

    /**
     * Each path is relative and has no leading slash, and is appended to the base after the base's
     * trailing slash is ensured.
     */
    public enum Type
    {
        //region Authorisation
        ssoKey("sdp/v1/auth/sso"),
        ssoKeyV2("sdp/v2/auth/token"),
        tokenDevice("sdp/v1/auth/device"),
        tokenDeviceV2("sdp/v2/auth/device"),
        subscriberToken("sdp/v1/auth/subscriber"),
        subscriberTokenNar("sdp/v2/auth/subscriber"),
        getOperatorInfo("sdp/v2/operator"),
        //endregion

        //region Content
        structure("sdp/v2/structure"),
        originServers("sdp/v1/origins"),
        assetList("sdp/v1/assets"),
        assetListV2("sdp/v2/assets"),
        categoryList("sdp/v1/categories"),
        categoryListV2("sdp/v2/categories"),
        genreList("sdp/v1/genres"),
        scheduleList("sdp/v1/schedules"),
        scheduleListV2("sdp/v2/schedules"),
        banner("sdp/v2/banners"),
        search("sdp/v1/search"),
        purchaseList("sdp/v1/purchases"),
        //endregion

        //region Favorites and bookmarks
        favorite("sdp/v1/favorites"),
        addFavorite("sdp/v1/favorites/add"),
        removeFavorite("sdp/v1/favorites/remove"),
        addBookmark("sdp/v1/bookmarks/add"),
        getBookmarks("sdp/v1/bookmarks"),
        //endregion

        //region Parental control
        checkStateParentalControl("sdp/v1/parental/state"),
        checkPinParentalControl("sdp/v1/parental/pin"),
        enableParentalControl("sdp/v1/parental/enable"),
        disableParentalControl("sdp/v1/parental/disable"),
        editParentalControl("sdp/v1/parental/edit"),
        addToListParentalControl("sdp/v1/parental/channels/add"),
        removeFromListParentalControl("sdp/v1/parental/channels/remove"),
        //endregion

        //region Streams and records
        videoLink("sdp/v1/links/video"),
        catchUpLink("sdp/v1/links/catchup"),
        recordStream("sdp/v1/links/record"),
        recordDeviceList("sdp/v1/records/devices"),
        recordList("sdp/v1/records"),
        recordLimit("sdp/v1/records/limit"),
        addRecord("sdp/v1/records/add"),
        deleteRecord("sdp/v1/records/delete");
        //endregion

        private final String path;

        Type(String path)
        {
            this.path = path;
        }
    }

    /**
     * EnumMap is not thread-safe, so every read and write happens inside a synchronized block on
     * the map, since initialize and request threads may differ.
     */
    private final Map<Type, String> linkMap = new EnumMap<>(Type.class);

    private RequestLinkService()
    {
    }

    public void initialize(@NonNull Context context)
    {
        String base = context.getString(R.string.api_server_address);
        // A base without a trailing slash gets one, so base and path always join with exactly one
        // slash.
        if (!base.endsWith("/"))
            base += "/";

        synchronized (linkMap)
        {
            for (Type type : Type.values())
                linkMap.put(type, base + type.path);
        }
    }

    @NonNull
    String getLink(@NonNull Type type) throws Exception
    {
        String link;
        synchronized (linkMap)
        {
            link = linkMap.get(type);
        }
        // An entry can be missing only when initialize has not run, since initialize puts every
        // Type into the map.
        if (link == null)
            throw new Exception("No address for " + type + ": RequestLinkService is not initialized");

        return link;
    }
}
