package ru.dalviza.sotalcloud.Menu.Assets;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Single;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ru.dalviza.sotalcloud.Net.RequestFunction;
import ru.dalviza.sotalcloud.Net.RequestLinkService;
import ru.dalviza.sotalcloud.Net.RequestSource;
import ru.dalviza.sotalcloud.Utility.Data.JSON;
import ru.dalviza.sotalcloud.Utility.Data.Size;

public class Origin
{
    public final int id;
    @Nullable public final String extid;
    @NonNull public final String url;
    @NonNull private final int[] resourceGroupList;

    @Nullable private final String cdn_url;

    /**
     * Static state shared by every caller. It is null until the first successful parse, and each
     * later load replaces the whole array.
     */
    private static Origin[] originServerList = null;

    @NonNull
    public static Completable load()
    {
        // The standard request function for the origin-servers link type turns the empty source
        // into the JSON that the next step parses.
        RequestFunction mapFunc = RequestFunction.getStandard(RequestLinkService.Type.originServers);
        Single<RequestSource> request = Single.just(RequestSource.empty());
        return request.observeOn(Schedulers.io())
                .map( mapFunc )
                .flatMapCompletable(new Function<JSON, CompletableSource>() {
                    @Override
                    public CompletableSource apply(@NonNull JSON json) throws Exception
                    {
                        // apply may throw, so a missing "origins" key or a bad entry surfaces as
                        // an error of the returned Completable and leaves the previous list in
                        // place.
                        parseOriginServers(json);
                        return Completable.complete();
                    }
                });
    }

    private static void parseOriginServers(JSON json) throws Exception
    {
        JSON originList = json.getJSON("origins");

        List<Origin> list = new ArrayList<>();

        for (int i = 0; i < originList.length(); i++)
        {
            JSON originPack = originList.getJSON(i);
            Origin origin = new Origin(originPack);

            // Duplicates by equals (same url and same group ids in the same order) are skipped, so
            // the first occurrence in response order is kept.
            boolean found = false;
            for (Origin item : list)
            {
                if (origin.equals(item)) {
                    found = true;
                    break;
                }
            }

            if (found) {
                continue;
            }

            list.add(origin);
        }

        originServerList = new Origin[list.size()];
        list.toArray(originServerList);
    }

    /**
     * Linear scan in response order: the first origin whose group list contains the id wins.
     * Returns null when nothing has been loaded yet or no origin lists the id.
     */
    public static Origin getServerForResource(int resourceGroupID)
    {
        if (originServerList == null) {
            return null;
        }

        for (Origin orig : originServerList)
        {
            // Null entries are skipped; the array is assigned before toArray fills it.
            if (orig == null) {
                continue;
            }

            for (int resGroup : orig.resourceGroupList) {
                if (resGroup == resourceGroupID) {
                    return orig;
                }
            }
        }

        return null;
    }

    private Origin(JSON json) throws Exception
    {
        // id uses getInt without a default, unlike the group entries, which fall back to 0 when an
        // element is not an int.
        id = json.getInt("id");

        extid = json.getString("extid", null);
        url = json.getString("url", "");
        cdn_url = json.getString("cdn_url", null);

        JSON resourceGroups = json.getJSON("resource_groups");
        resourceGroupList = new int[resourceGroups.length()];
        for (int i = 0; i < resourceGroups.length(); ++i) {
            resourceGroupList[i] = resourceGroups.getInt(i, 0);
        }
    }

    @NonNull
    public String convertLink(@NonNull String link)
    {
        return convertLinkWithSuffix(link, null);
    }

    @NonNull
    public String convertLink(@NonNull String link, @NonNull Size size)
    {
        // For a size of 320 by 180 the suffix becomes "/320x180:crop", appended after the
        // rewritten path.
        return convertLinkWithSuffix(link, "/" + size.width + "x" + size.height + ":crop");
    }

    @NonNull
    private String convertLinkWithSuffix(@NonNull String link, @Nullable String suffix)
    {
        // Links without the origin scheme pass through unchanged, whatever the size.
        if (!link.startsWith("origin://")) {
            return link;
        }

        int s = link.lastIndexOf("/") + 1;
        String converted = url + "/public/r" + link.substring(s);

        if (suffix != null) {
            converted += suffix;
        }

        return converted;
    }

    @Override
    public boolean equals(Object obj)
    {
        // Compares url and resource group ids in order. id, extid and cdn_url play no part in the
        // comparison.
        if (obj instanceof Origin)
        {
            Origin origin = (Origin) obj;

            if (url.equals(origin.url) && resourceGroupList.length == origin.resourceGroupList.length)
            {
                for (int i = 0; i < resourceGroupList.length; i++) {

                    if (resourceGroupList[i] != origin.resourceGroupList[i]) {
                        return false;
                    }
                }
            }
            else
            {
                return false;
            }

            return true;
        }

        // obj is not an Origin here, so Object's identity check returns false.
        return super.equals(obj);
    }
}
