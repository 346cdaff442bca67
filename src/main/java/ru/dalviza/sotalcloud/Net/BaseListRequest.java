/*
 * Adds list helpers to BaseRequest for requests whose result is a list. Two builders turn the
 * main-thread list result into video assets or panel items, and two static functions can be used
 * inside RxJava chains. Both builders start from getUIRequest, so their mapping runs on the
 * Android main thread.
 */
package ru.dalviza.sotalcloud.Net;

import android.support.annotation.NonNull;

import io.reactivex.Single;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

import ru.dalviza.sotalcloud.Menu.Assets.BaseVideoAsset;
import ru.dalviza.sotalcloud.Menu.Panel.Item.PanelItem;
import ru.dalviza.sotalcloud.Menu.Panel.Item.PanelItemBuilder;

public abstract class BaseListRequest<Type> extends BaseRequest<List<Type>>
{
    /**
     * Returns a mapping function that yields the first element of the list, or null when the list
     * is empty.
     */
    public static <Type> Function<List<Type>,Type> searchSingleValue( String name )
    {
        return new Function<List<Type>,Type>()
        {
            @Override
            public Type apply(@NonNull List<Type> types) throws Exception
            {
                if( types.size() == 0 )
                    return null;

                return types.get( 0 );
            }
        };
    }

    /**
     * Keeps only the elements that are BaseVideoAsset instances, in their original order, and
     * drops the rest. For example, five items of which two are assets yield those two.
     */
    public Single<List<BaseVideoAsset>> buildDataItems( final String extraName )
    {
        return getUIRequest().map(new Function<List<Type>, List<BaseVideoAsset>>()
        {
            @Override
            public List<BaseVideoAsset> apply(@NonNull List<Type> types) throws Exception
            {
                System.out.println("wogkoepkgeoprgkeorger " + types.size() );
                List<BaseVideoAsset> items = new ArrayList<>( types.size() );
                for( Type item : types )
                {
                    if( item instanceof BaseVideoAsset )
                    {
                        BaseVideoAsset asset = (BaseVideoAsset)item;
                        // The flag is set on the asset objects themselves, so anyone else holding
                        // them sees the change. A null extraName leaves them untouched, and the
                        // name match ignores case.
                        if( extraName != null && extraName.equalsIgnoreCase( "ChannelFastPlayItem" ) )
                        {
                            asset.instantPlay = true;
                        }

                        items.add( asset );
                    }
                }

                return items;
            }
        });
    }

    /**
     * Each element goes to the builder. A null from the builder skips that element, so the result
     * can be shorter than the source but keeps its order.
     */
    public Single<List<PanelItem>> buildPanelItems(final PanelItemBuilder itemBuilder )
    {

        return getUIRequest().map(new Function<List<Type>, List<PanelItem>>()
        {
            @Override
            public List<PanelItem> apply(@NonNull List<Type> types) throws Exception
            {
                List<PanelItem> items = new ArrayList<>( types.size() );
                for( Type item : types )
                {
                    PanelItem panelItem = itemBuilder.create(item);
                    if( panelItem != null )
                    {
                        items.add( panelItem );
                    }
                }

                return items;
            }
        });
    }

    /**
     * Builds a list of the same length and order by applying convertFunction to every element. An
     * exception for any element fails the whole mapping, and null results are added as they are.
     */
    public static <Source, Result> Function<List<Source>, List<Result>> convert(@NonNull final Function<Source, Result> convertFunction )
    {
        return new Function<List<Source>, List<Result>>()
        {
            @Override
            public List<Result> apply(@io.reactivex.annotations.NonNull List<Source> source) throws Exception
            {
                List<Result> list = new ArrayList<>( source.size());
                for( Source item : source )
                {
                    list.add( convertFunction.apply( item ) );
                }
                return list;
            }
        };
    }
}
