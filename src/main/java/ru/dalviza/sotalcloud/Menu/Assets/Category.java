/*
 * Represents a content category with an id, an external id, a title and the genres it contains,
 * read from JSON that may use either of two key spellings for extid and title. The genre list is
 * sorted by each genre's order value.
 */
package ru.dalviza.sotalcloud.Menu.Assets;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.dalviza.sotalcloud.Utility.Data.JSON;

public class Category extends BaseAsset {

    public final int id;
    @SerializedName("ext_id")
    @NonNull
    public final String extid;
    @SerializedName("name")
    @NonNull
    public final String title;

    public List<Genre> genreList = new ArrayList<>();

    Category(JSON json) throws Exception {
        id = json.getInt("id", 0);
        extid = json.getStringOrAnotherString("extid", "ext_id");
        title = json.getStringOrAnotherString("title", "name");
        genreList = Genre.parseList(json.getJSON("genres"), Genre.class);
        // Sorts ascending by order, so orders 3, 1, 2 become 1, 2, 3; the sort is stable, so
        // genres with equal order keep their JSON order.
        Collections.sort(genreList, (first, second) -> Integer.compare(first.order, second.order));
    }

}
