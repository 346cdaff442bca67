/*
 * A single media resource with an id, category, type, url and resource group. It can be built from
 * v1 JSON, from a ResourceV2 object, from a bare link via custom, or used as the shared
 * nullObject. getLink resolves the stored url step by step. A null url gives null, and a
 * YouTube-scheme url is rewritten. Otherwise the Origin registered for the resource group rewrites
 * the link, optionally with a size. With no such origin, the url can instead get a resize query
 * from cutImageSize.
 */
package ru.dalviza.sotalcloud.Menu.Assets;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ru.dalviza.sotalcloud.AppDecisionConfig;
import ru.dalviza.sotalcloud.Utility.Data.JSON;
import ru.dalviza.sotalcloud.Utility.Data.Size;

public class Resource {

    public final int id;
    @Nullable
    public String category;
    @Nullable public String type;
    @Nullable private final String url;
    private final int resourceGroup;

    /**
     * Shared empty instance that ResourceStore returns when nothing matches, compared by identity
     * in getPoster. Its getLink returns null.
     */
    public static final Resource nullObject = new Resource();

    /**
     * Returns null, not an empty array, for a null or empty JSON array. ResourceStore then behaves
     * as empty.
     */
    public static Resource[] parse(JSON json) throws Exception {

        Resource[] list = null;

        if (json == null || json.length() == 0) {
            return null;
        }

        list = new Resource[json.length()];

        for (int i = 0; i < json.length(); i++)
        {
            JSON item = json.getJSON(i);
            list[i] = new Resource(item);
        }

        return list;
    }

    public static Resource custom(String link)
    {
        return new Resource(link);
    }

    private Resource(JSON json) throws Exception
    {
        id          = json.getInt("id");
        category    = json.getString("category", null);
        type        = json.getString("type", null);
        url         = json.getString("url", null);
        // The group id is the key later passed to Origin.getServerForResource.
        resourceGroup    = json.getInt("resource_group_id");
    }

    public Resource(BaseVideoAsset.ResourceV2 resource)
    {
        id              = resource.id;
        category        = resource.category;
        type            = resource.group_id;
        url             = resource.url;
        // Group 0 resolves to an origin only if some origin lists 0 among its groups.
        resourceGroup   = 0;
    }

    // Not very beautiful, but valid solution
    private Resource(String link) {
        id          = 0;
        category    = null;
        type        = null;
        url         = link;
        resourceGroup = 0;
    }

    private Resource() {
        id          = 0;
        category    = null;
        type        = null;
        url         = null;
        resourceGroup = 0;
    }

    /**
     * The checks run in order and the first match wins, so a link containing "256X256" is never
     * changed. For example, "a1400x2100.jpg" becomes "a1400x2100.jpg?img.resize=140x210". A banner
     * link is only changed when useBannerImageCut is set.
     */
    public static String cutImageSize(String link) {
        if (link.contains("256X256"))
        {
            return link;
        }
        else if (link.contains("1400x2100"))
        {
            return link + "?img.resize=140x210"; // Crop image to 2:3 ratio
        }
        else if (link.contains("banner"))
        {
            if (AppDecisionConfig.useBannerImageCut) {
                return link + "?img.resize=450x225"; // Crop image to 2:1 ratio
            }
        }

        return link;
    }

    @Nullable
    public String getLink()
    {
        return getLink(null);
    }

    @Nullable
    public String getLinkAsIS()
    {
        return getLink(null, false  );
    }

    @Nullable
    public String getLink(@Nullable Size size)
    {
        // Whether to cut is decided by cutSizeForAllImages. getLinkAsIS passes false instead, so
        // the url is never cut there.
        return getLink(size, AppDecisionConfig.cutSizeForAllImages);
    }

    @Nullable
    public String getLink(@Nullable Size size, boolean cut)
    {
        String link = url;
        if (link == null) {
            return null;
        }

        // The YouTube check comes before the origin lookup, so those links never reach Origin.
        String youtube = convertYoutubeLink(url);
        if (youtube != null) {
            return youtube;
        }

        Origin origin = Origin.getServerForResource(resourceGroup);
        if (origin == null)
        {
            if (cut) {
                return cutImageSize(link);
            } else {
                return url;
            }
        }

        // The size only affects links resolved through an origin. Without an origin it is ignored.
        if (size == null) {
            return origin.convertLink(link);
        }

        return origin.convertLink(link, size);
    }

    @Nullable
    private String convertYoutubeLink(@NonNull String link)
    {
        if (!link.startsWith("youtube+video://")) {
            return null;
        }

        // The scheme prefix is replaced by the protocol-relative YouTube watch path, so the text
        // after the prefix becomes the v parameter.
        return link.replace("youtube+video://", "//www.youtube.com/watch?v=");
    }
}
