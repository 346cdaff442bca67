/*
 * Panel item for a movie collection: it builds a MovieCollectionCoverView and fills it from the
 * given collection at construction.
 */
package ru.dalviza.sotalcloud.Menu.Panel.Item;

import android.content.Context;
import android.support.annotation.NonNull;

import ru.dalviza.sotalcloud.Menu.Assets.MovieCollection;

public class MovieCollectionCover extends PanelItem<MovieCollectionCoverView> {
    public MovieCollectionCover(@NonNull Context context, @NonNull MovieCollection movieCollection) {
        super(context, new MovieCollectionCoverView(context));
        view.setInfo(movieCollection);
    }
}
