/*
 * Requests genres through the path-style genre list request. all() asks for the full list by
 * sending title=a, and search() asks for the genre with a given extid. The JSON result is mapped
 * to Genre objects.
 */
package ru.dalviza.sotalcloud.Net;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import io.reactivex.Single;

import java.util.List;

import ru.dalviza.sotalcloud.Menu.Assets.Genre;

public class GenreRequest extends BaseListRequest<Genre>
{
    private static final RequestFunction genreRequestFunction = RequestFunction.getPath( RequestLinkService.Type.genreList );

    private String genreName;

    public static GenreRequest all()
    {
        return new GenreRequest( null );
    }
    public static GenreRequest search( String genreName )
    {
        return new GenreRequest( genreName );
    }

    /**
     * Protected, unlike the private CategoryRequest constructor, so subclasses can build it
     * directly.
     */
    protected GenreRequest( @Nullable String genreName )
    {
        this.genreName = genreName;
    }

    @Override
    @NonNull
    protected Single<List<Genre>> getRequest()
    {
        // Unlike CategoryRequest, both cases use RequestSource.single.
        return Single.just( genreName == null ? RequestSource.single( "title", "a" )
                : RequestSource.single( "extid", genreName ) )
                .map( genreRequestFunction )
                .map( Genre.mapFunction( Genre.class ) );
    }
}
