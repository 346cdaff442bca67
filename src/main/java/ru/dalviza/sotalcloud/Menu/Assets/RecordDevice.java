/*
 * Parses the recording devices listed in a response's "devices" array, and each device keeps only
 * its id. mapFunction chains getInfoList and parseList so the whole step can sit in a reactive
 * map.
 */
package ru.dalviza.sotalcloud.Menu.Assets;

import android.support.annotation.NonNull;

import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

import ru.dalviza.sotalcloud.Utility.Data.JSON;

public class RecordDevice extends BaseAsset
{
    public final int id;

    @NonNull
    public static Function<JSON, List<RecordDevice>> mapFunction()
    {
        return new Function<JSON, List<RecordDevice>>() {
            @Override
            public List<RecordDevice> apply(@NonNull JSON json) throws Exception
            {
                JSON array = getInfoList(json);
                return parseList(array);
            }
        };
    }

    @NonNull
    protected static JSON getInfoList(JSON json) throws Exception {
        return json.getJSON("devices");
    }

    /**
     * One device per element, in array order. An exception from any element propagates and no
     * partial list is returned.
     */
    @NonNull
    public static List<RecordDevice> parseList(JSON array) throws Exception {
        List<RecordDevice> list = new ArrayList<>(array.length());

        for (int i = 0; i < array.length(); i++) {
            JSON itemJSON = array.getJSON(i);
            RecordDevice item = new RecordDevice(itemJSON);
            list.add(item);
        }

        return list;
    }

    public RecordDevice(@NonNull JSON json) throws Exception
    {
        id      = json.getInt("id");
    }
}
