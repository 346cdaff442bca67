/*
 * Handles resume points. addBookmark posts an asset id with a playback position. The list request
 * fetches the bookmarks, takes their asset ids, then loads those assets through AssetRequest,
 * optionally filtered by type. The two requests run in sequence through flatMap, so the asset
 * query waits for the bookmark response.
 */
package ru.dalviza.sotalcloud.Net;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import ru.dalviza.sotalcloud.Menu.Assets.BaseVideoAsset;
import ru.dalviza.sotalcloud.Utility.Data.JSON;

public class LastWatchedRequest extends BaseListRequest<BaseVideoAsset>
{
    private static final RequestFunction addBookmarkRequestFunction = RequestFunction.post( RequestLinkService.Type.addBookmark );
    private static final RequestFunction getListRequestFunction = RequestFunction.getPath( RequestLinkService.Type.getBookmarks );

    /**
     * Asset type handed to AssetRequest when the list loads; null is passed on as is.
     */
    @Nullable
    private String type;

    public static Completable addBookmark( @NonNull final BaseVideoAsset asset, long position )
    {
        // toCompletable drops the response. The call runs on the io scheduler, and completion
        // arrives on the main thread.
        return Single.just( RequestSource.simple( "asset_id", asset.id, "position", position ) )
                .observeOn(Schedulers.io())
                .map( addBookmarkRequestFunction )
                .observeOn(AndroidSchedulers.mainThread())
                .toCompletable();
    }

    @NonNull
    public static LastWatchedRequest load()
    {
        return new LastWatchedRequest();
    }

    @NonNull
    public LastWatchedRequest type( @Nullable String type )
    {
        this.type = type;
        return this;
    }

    @Override
    @NonNull
    protected Single<List<BaseVideoAsset>> getRequest()
    {
        return Single.just( RequestSource.empty() ).map( getListRequestFunction )
                .map( new Function<JSON, List<Integer>>()
                {
                    @Override
                    public List<Integer> apply(@NonNull JSON json) throws Exception
                    {
                        // Collects the asset_id of each bookmark in the order the response lists
                        // them; duplicates are not removed.
                        JSON bookmarks = json.getJSON( "bookmarks" );
                        List<Integer> idList = new ArrayList<>( bookmarks.length() );
                        for( int i = 0; i < bookmarks.length(); i++ )
                        {
                            idList.add( bookmarks.getJSON( i ).getInt( "asset_id" ) );
                        }
                        return idList;
                    }
                } )
                .flatMap( new Function<List<Integer>, SingleSource<? extends List<BaseVideoAsset>>>()
                {
                    @Override
                    public SingleSource<? extends List<BaseVideoAsset>> apply(@NonNull List<Integer> bookmarkAssetIDList) throws Exception
                    {
                        // type is read when this inner request is built, so a type set after
                        // load() but before subscribing still applies. No bookmarks, no titles:
                        // an empty id list would send no id filter.
                        if( bookmarkAssetIDList.isEmpty() ) return Single.just( new ArrayList<BaseVideoAsset>() );
                        // The asset query is built from the bookmark ids, so only bookmarked
                        // assets come back.
                        return AssetRequest.load().idList( bookmarkAssetIDList ).type( LastWatchedRequest.this.type ).getRequest();
                    }
                } );
    }
}
