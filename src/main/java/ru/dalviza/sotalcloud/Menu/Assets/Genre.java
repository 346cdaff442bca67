/*
 * Represents a genre with an id, an external id, a title and a sort order. Two genres are equal
 * when their ids match, and a missing id or order defaults to 0. The serialized names let Gson
 * fill the same fields on the V2 path.
 */
package ru.dalviza.sotalcloud.Menu.Assets;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import ru.dalviza.sotalcloud.Utility.Data.JSON;

public class Genre extends BaseAsset {
    @SerializedName("id")
    public final int id;
    @SerializedName("ext_id")
    @NonNull
    public final String extid;
    @SerializedName("name")
    @NonNull
    public final String title;
    @NonNull
    public final int order;

    Genre(JSON json) throws Exception {
        id = json.getInt("id", 0);
        extid = json.getStringOrAnotherString("extid", "ext_id");
        title = json.getStringOrAnotherString("title", "name");
        order = json.getInt("order", 0);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Genre) {
            return id == ((Genre)obj).id;
        }
        return super.equals(obj);
    }
}
