/*
 * Supplies the showcase list to the inherited list request from three fixed JSON movie
 * descriptions rather than a network reply. The strings are parsed into Movie objects, and the
 * list is then padded by repeating its own entries in order.
 */
package ru.dalviza.sotalcloud.Net;

import android.support.annotation.NonNull;

import io.reactivex.Single;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

import ru.dalviza.sotalcloud.Menu.Assets.Movie;
import ru.dalviza.sotalcloud.Utility.Data.JSON;

public class ShowcaseRequest extends BaseListRequest<Movie> {
    public static ShowcaseRequest base() {
        return new ShowcaseRequest();
    }

    @NonNull
    @Override
    protected Single<List<Movie>> getRequest() {
        List<String> list = new ArrayList<>();
        list.add("{\"id\":0,\"title\":\"My Little Pony\",\"year\":2016,\"genres\":[{\"title\":\"Kids\"}],\"resources\":[{\"id\":0,\"category\":\"poster\",\"resource_group_id\":0,\"url\":\"http://www.hollywoodreporter.com/sites/default/files/custom/Mia/FINAL_LOGO_Merged.jpg\"}]}");
                list.add("{\"id\":0,\"title\":\"Adventure Time\",\"year\":2016,\"genres\":[{\"title\":\"Kids\"}],\"resources\":[{\"id\":0,\"category\":\"poster\",\"resource_group_id\":0,\"url\":\"http://i.cdn.turner.com/v5cache/CARTOON/site/Images/i70/adventure-time.png\"}]}");
        list.add("{\"id\":0,\"title\":\"Rick and Morty\",\"year\":2016,\"genres\":[{\"title\":\"Kids\"}],\"resources\":[{\"id\":0,\"category\":\"poster\",\"resource_group_id\":0,\"url\":\"http://static.fanserials.tv/uploads/poster/rick-and-morty.jpg\"}]}");


        // Going by the types, the inherited convert helper turns the per-string parser into a
        // List<String> to List<Movie> step, whose list the padding function then extends in place.
        return Single.just(list).map(convert(new Function<String, Movie>() {
            @Override
            public Movie apply(@NonNull String s) throws Exception {
                JSON json = JSON.parse(s);
                return new Movie(json);
            }
        })).map(updateListForCycle());
    }

    private static Function<List<Movie>, List<Movie>> updateListForCycle() {
        return new Function<List<Movie>, List<Movie>>() {
            @Override
            public List<Movie> apply(@io.reactivex.annotations.NonNull List<Movie> movies) throws Exception {
                int itemCount = movies.size();
                int i = 0;
                // Appends entries in their original order until there are at least four and the
                // last is the same object as the one at index 2. With movies A, B, C this adds A,
                // B, C, giving A B C A B C, six in all. The check compares references, not ids,
                // which are all 0 here.
                while (movies.size() < 4 || movies.get(2) != movies.get(movies.size()-1)) {
                    movies.add(movies.get(i));
                    i++;
                    // Wrapping i back to 0 makes the copies cycle through the original items only.
                    i %= itemCount;
                }
                return movies;
            }
        };
    }
}
