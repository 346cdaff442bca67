/*
 * Holds static helpers that convert JSON responses into typed asset objects through AssetFabric.
 * The mapFunction variants are RxJava Function objects meant for a map step: the first reads the
 * "collection" array into a list, and the V2 form reads the "data" object into a single asset.
 */
package ru.dalviza.sotalcloud.Menu.Assets;

import android.support.annotation.NonNull;

import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

import ru.dalviza.sotalcloud.Utility.Data.JSON;

public class BaseAsset {

    @NonNull
    public static <Type extends BaseAsset> Function<JSON, List<Type>> mapFunction(final Class<Type> type) {
        return new Function<JSON, List<Type>>() {
            @Override
            public List<Type> apply(@NonNull JSON json) throws Exception {
                return BaseAsset.parseList(getInfoList(json), type);
            }
        };
    }

    @NonNull
    public static <Type extends BaseAsset> Function<JSON, Type> mapFunctionV2(final Class<Type> type) {
        return json -> parseCategory(json.getJSON("data"), type);
    }

    @NonNull
    protected static JSON getInfoList(JSON json) throws Exception {
        return json.getJSON("collection");
    }

    @NonNull
    public static <Type extends BaseAsset> Type parseCategory(JSON json, Class<Type> type) throws Exception {
        return AssetFabric.create(json, type);
    }

    @NonNull
    public static <Type extends BaseAsset> List<Type> parseList(JSON list, Class<Type> type) throws Exception {
        List<Type> infoList = new ArrayList<>(list.length());
        for (int i = 0; i < list.length(); i++) {
            JSON json = list.getJSON(i);
            infoList.add(AssetFabric.create(json, type));
        }
        return infoList;
    }
}
