/*
 * Keeps a process-wide list of favorite asset ids in step with the server. update downloads the
 * ids and replaces the list. change sends an add or remove call and edits the list only after the
 * server call succeeds, and isFavorite answers from the list. Every access to favoriteList holds
 * its lock, because update parses on the io scheduler while change edits on the main thread.
 */
package ru.dalviza.sotalcloud.Net;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.CompletableSource;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import ru.dalviza.sotalcloud.Utility.Data.JSON;

public class Favorite
{
    /**
     * The first fetches the favorites list; the other two post an asset id to add or remove it.
     */
    private static final RequestFunction favoriteRequestFunction = RequestFunction.getStandard( RequestLinkService.Type.favorite );
    private static final RequestFunction addFavoriteRequestFunction = RequestFunction.postPath( RequestLinkService.Type.addFavorite );
    private static final RequestFunction removeFavoriteRequestFunction = RequestFunction.postPath( RequestLinkService.Type.removeFavorite );

    /**
     * Ids of favorite assets. The list itself is the lock object.
     */
    private static final List<Integer> favoriteList = new ArrayList<>();
    private static final List<Favorite> favoriteListObject = new ArrayList<>();

    @NonNull
    public static Completable update()
    {
        // Only the id of each favorite is selected. Parsing and replacing the list run on the io
        // scheduler, and completion is delivered on the main thread.
        return Single.just( RequestSource.single( "select", "id" ) )
                .observeOn( Schedulers.io() )
                .map( favoriteRequestFunction )
                .flatMapCompletable(parseFunction())
                .observeOn( AndroidSchedulers.mainThread() );
    }

    @NonNull
    public static Completable change( final int id, final boolean add )
    {

        // Work starts only on subscription, so the isFavorite check reflects the list at that
        // moment.
        return Completable.create(new CompletableOnSubscribe()
        {
            @Override
            public void subscribe(@NonNull final CompletableEmitter emitter) throws Exception
            {
                // When the id is already in the wanted state, no request is sent and the
                // Completable completes at once.
                if( isFavorite( id ) == add )
                {
                    emitter.onComplete();
                    return;
                }
                // toCompletable discards the server response; only success or failure matters.
                Single.just( RequestSource.single( "asset_id", id ) )
                .observeOn( Schedulers.io() )
                .map( add ? addFavoriteRequestFunction : removeFavoriteRequestFunction )
                .toCompletable()
                .observeOn( AndroidSchedulers.mainThread() )
                .subscribe( new Action()
                {
                    @Override
                    public void run() throws Exception
                    {

                        synchronized( favoriteList )
                        {
                            // The contains check keeps the id from appearing twice.
                            if( add && !favoriteList.contains( id ) )
                            {
                                favoriteList.add( id );
                            }
                            if( !add )
                            {
                                // Boxing the id makes remove match by value. Passing the int id
                                // straight to remove would treat it as an index.
                                favoriteList.remove( Integer.valueOf( id ) );
                            }
                        }
                        emitter.onComplete();
                    }
                }, new Consumer<Throwable>()
                        {
                            @Override
                            public void accept( @NonNull Throwable throwable) throws Exception
                            {
                                // A failed call leaves the local list unchanged and passes the
                                // error on.
                                emitter.onError(throwable);
                            }
                        } );
            }
        });
    }

    private static Function<JSON, CompletableSource> parseFunction()
    {
        return new Function<JSON, CompletableSource>()
        {
            @Override
            public CompletableSource apply(@NonNull JSON json) throws Exception
            {
                JSON favoritesData = json.getJSON( "favorites" );
                List<Integer> ids = new ArrayList<>();
                for( int index = 0; index < favoritesData.length(); index++ )
                {
                    // A missing id reads as -1 and is skipped, as is any id of 0 or less.
                    int id = favoritesData.getJSON( index ).getInt( "id", -1 );
                    if( id > 0 )
                        ids.add( id );
                }
                // The new ids are collected first and swapped in under the lock, so a reader never
                // sees a half-filled list.
                synchronized( favoriteList )
                {
                    favoriteList.clear();
                    favoriteList.addAll( ids );
                }
                return Completable.complete();
            }
        };
    }

    public static boolean isFavorite( int id )
    {
        synchronized( favoriteList )
        {
            System.out.println( "wgoewowgeogwewgeweg " + favoriteList.contains( id ) );
            return favoriteList.contains( id );
        }
    }
}
