/*
 * Movie variant of the item info panel: adds the movie's trailers with its poster and its cast,
 * then labels the type with the localized "menu_movies" text.
 */
package ru.dalviza.sotalcloud.Menu.Module.Info;

import android.content.Context;

import ru.dalviza.sotalcloud.Menu.Assets.Movie;
import ru.dalviza.sotalcloud.Utility.Data.LocaleService;

public class MovieInfoPanel extends ItemInfoPanel{

    public MovieInfoPanel(Context context, Movie movie) {
        super(context, movie);

        createTrailers(movie.resourceStore.getTrailers(), movie.resourceStore.getPoster());
        createCast(movie.personList);

        view.setType(LocaleService.shared.getCurrentLocale(context).value("menu_movies"));
    }
}
