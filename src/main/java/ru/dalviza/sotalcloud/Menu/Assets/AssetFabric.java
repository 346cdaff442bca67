package ru.dalviza.sotalcloud.Menu.Assets;

import android.support.annotation.NonNull;

import ru.dalviza.sotalcloud.Utility.Data.JSON;

/**
 * Builds assets from v1 JSON. Video assets get their class from "type".
 */
class AssetFabric
{
    /**
     * Throws ClassCastException when the JSON describes an asset of another class.
     */
    @NonNull
    static <Type extends BaseAsset> Type create(JSON json, Class<Type> type) throws Exception
    {
        if (type == Category.class)
            return type.cast(new Category(json));
        if (type == Genre.class)
            return type.cast(new Genre(json));
        return type.cast(createBaseVideoAsset(json));
    }

    /**
     * "movie", "channel", "episode" and a "package" of package_type "tv_series" have classes of
     * their own; any other type stays a BaseVideoAsset.
     */
    @NonNull
    static BaseVideoAsset createBaseVideoAsset(JSON json) throws Exception
    {
        String type = json.getString("type", "");
        if ("movie".equalsIgnoreCase(type))
            return new Movie(json);
        if ("channel".equalsIgnoreCase(type))
            return new Channel(json);
        if ("episode".equalsIgnoreCase(type))
            return new SeriesEpisode(json);
        if ("package".equalsIgnoreCase(type) && "tv_series".equalsIgnoreCase(json.getString("package_type", "")))
            return new SeriesPackage(json);
        return new BaseVideoAsset(json);
    }
}
