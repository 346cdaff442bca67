/*
 * Fetches categories in two ways. A request object's getRequest queries the category list by title
 * or extid. Static Completables download the V2 list and store it in the shared
 * savedCategoriesList cache, parsing on the io scheduler and completing on the main thread.
 * getSavedCategoryByExtID looks entries up in that cache, so it finds nothing until update or
 * movieCategories has completed.
 */
package ru.dalviza.sotalcloud.Net;

import android.support.annotation.Nullable;

import com.google.gson.Gson;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import ru.dalviza.sotalcloud.Menu.Assets.Category;
import ru.dalviza.sotalcloud.Utility.Data.JSON;

public class CategoryRequest extends BaseListRequest<Category>
{
    private static final RequestFunction categoryRequestFunction = RequestFunction.getPath( RequestLinkService.Type.categoryList );
    private static final RequestFunction categoryRequestFunctionV2 = RequestFunction.getStandard( RequestLinkService.Type.categoryListV2 );

    private String categoryName;
    /**
     * Filled only by parseFunction, which clears it first. It holds the result of whichever update
     * or movieCategories call parsed last.
     */
    public static ArrayList<Category> savedCategoriesList = new ArrayList<>();

    public static CategoryRequest all()
    {
        return new CategoryRequest( null );
    }

    @NonNull
    public static Completable update()
    {
        return Single.just( RequestSource.empty() )
                .observeOn( Schedulers.io() )
                .map( categoryRequestFunctionV2 )
                .flatMapCompletable(parseFunction())
                .observeOn( AndroidSchedulers.mainThread() );
    }
    public static Completable movieCategories()
    {
        // Asks for categories ordered by their order field, excluding those whose ext_id is tv or
        // cartoons. The result replaces the same cache that update fills.
        return Single.just( RequestSource.simple(
                "$orderby", "order",
                "ext_id[neq]", "tv",
                "ext_id[neq]", "cartoons"
        ) )
                .observeOn( Schedulers.io() )
                .map( categoryRequestFunctionV2 )
                .flatMapCompletable(parseFunction())
                .observeOn( AndroidSchedulers.mainThread() );
    }

    /**
     * Linear scan that returns the first cached category whose extid equals the argument exactly,
     * case-sensitive. Returns null when nothing matches or the cache is empty.
     */
    static Category getSavedCategoryByExtID( String extID )
    {

        for( Category category: savedCategoriesList )
        {
            if( category.extid.equals( extID ) )
            {
                return category;
            }
        }
        return null;
    }


    private static Function<JSON, CompletableSource> parseFunction()
    {
        return new Function<JSON, CompletableSource>()
        {
            @Override
            public CompletableSource apply( @NonNull JSON json )
            {
                Gson gson = new Gson();
                // The cache is cleared before parsing. If a later entry throws, the Completable
                // ends with an error and the cache keeps only the entries parsed so far.
                savedCategoriesList.clear();

                JSON categoryData = json.getJSON( "data" );

                for( int index = 0; index < categoryData.length(); index++ )
                {
                    // Each element of the data array is turned back into a string and parsed by
                    // Gson into a Category.
                    Category category = gson.fromJson( categoryData.getJSON( index ).toString(), Category.class );

                    savedCategoriesList.add( category );
                }

                return Completable.complete();
            }
        };

    }
    public static CategoryRequest search( @NonNull String categoryName )
    {
        return new CategoryRequest( categoryName );
    }

    private CategoryRequest( @Nullable String categoryName )
    {
        this.categoryName = categoryName;
    }

    @Override
    @NonNull
    protected Single<List<Category>> getRequest()
    {

        // Without a name (from all()) the request sends title=a; with a name (from search()) it
        // filters on extid.
        return Single.just( categoryName == null ? RequestSource.single( "title", "a" )
                : RequestSource.simple( "extid", categoryName ) )
                .map( categoryRequestFunction )
                .map( Category.mapFunction( Category.class ) );
    }

    @Override
    @NonNull
    protected Single<Category> getRequestV2()
    {

        // The category name is appended to the fixed path, so the V2 request targets one category,
        // with its genres expanded and ordered by -order.
        return Single.just( RequestSource.simple( "$expand", "genres", "$orderby", "-order" ) )
                .map( RequestFunction.getCustom( "http://discovery.example/sdp/v2/categories/" + categoryName ) )
                .map( Category.mapFunctionV2( Category.class ) );
    }
}
