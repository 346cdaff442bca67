/*
 * Holds the title and image link of a movie collection, both required in the JSON.
 */
package ru.dalviza.sotalcloud.Menu.Assets;

import android.support.annotation.NonNull;

import ru.dalviza.sotalcloud.Utility.Data.JSON;

public class MovieCollection {
    @NonNull
    public final String imageLink;
    @NonNull
    public final String title;

    public MovieCollection(@NonNull JSON json) throws Exception {
        title = json.getString("title");
        imageLink = json.getString("link");
    }
}
