/*
 * Supplies a fixed set of movie collections without any request to a server. getRequest builds six
 * JSON strings, each with a title and an image link, wraps the list in a Single and maps it
 * through the inherited convert helper. That helper is given a per-item parser that turns each
 * string into a MovieCollection. base() is the factory that callers use to get an instance.
 */
package ru.dalviza.sotalcloud.Net;

import android.support.annotation.NonNull;

import io.reactivex.Single;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

import ru.dalviza.sotalcloud.Menu.Assets.MovieCollection;
import ru.dalviza.sotalcloud.Utility.Data.JSON;

public class MovieCollectionRequest extends BaseListRequest<MovieCollection>
{
    @NonNull
    public static MovieCollectionRequest base()
    {
        return new MovieCollectionRequest();
    }
    
    @Override
    @NonNull
    protected Single<List<MovieCollection>> getRequest()
    {
        List<String> data = new ArrayList<>();
        
        // Each entry is the text of a JSON object with "title" and "link" keys, and
        // MovieCollection is built from that parsed object.
        data.add("{\"title\":\"Romantic Movies\",\"link\":\"http://images.cdn.starpulse.com/pictures/2012/01/19/previews/The%20Vow5-20120119-16.jpg\"}");
        data.add("{\"title\":\"Spy movies\",\"link\":\"http://stockfresh.com/files/m/stockauthor/m/55/1303489_stock-photo-armed-man-in-a-suit-jumping.jpg\"}");
        data.add("{\"title\":\"Funniest Comedies\",\"link\":\"http://i2.kym-cdn.com/photos/images/original/000/855/203/b60.png\"}");
        data.add("{\"title\":\"Bruce Lee Movies\",\"link\":\"http://images.example/medias/images/1526949-792703477421751-103302836-n-1.jpg\"}");
        data.add("{\"title\":\"Arthouse movies\",\"link\":\"http://www.craveonline.com/images/stories/2011/Film/Seven_Samurai.jpg\"}");
        data.add("{\"title\":\"Trash Movies\",\"link\":\"https://s-media-cache-ak0.pinimg.com/originals/58/ae/20/58ae2097b0cea2deb32445fc43b963d0.jpg\"}");
        
        // Single.just holds the ready list. The string-to-object parsing inside map runs only when
        // a subscriber arrives, and runs again for every subscription.
        return Single.just(data)
                .map(convert(new Function<String, MovieCollection>()
                {
                    @Override
                    public MovieCollection apply(@NonNull String s) throws Exception
                    {
                        // apply is declared to throw Exception, so if parsing fails here, RxJava
                        // delivers the failure as the Single's error instead of a list.
                        JSON json = JSON.parse(s);
                        
                        return new MovieCollection(json);
                    }
                }));
    }
}
