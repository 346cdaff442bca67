package ru.dalviza.sotalcloud.Net;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import io.reactivex.Single;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

import ru.dalviza.sotalcloud.Menu.Assets.BaseVideoAsset;

/**
 * Asset search by text, optionally within a category or genre. The server answers with v1 assets;
 * the filters are checked again here and the result is cut to the limit.
 */
public class SearchAssetRequest extends BaseAssetRequest
{
    private static final RequestFunction searchRequestFunction = RequestFunction.getStandard(RequestLinkService.Type.search);

    @Nullable
    private String text;

    @NonNull
    public static SearchAssetRequest create()
    {
        return new SearchAssetRequest();
    }

    /**
     * null searches without text, so only the filters apply.
     */
    @NonNull
    public SearchAssetRequest text(@Nullable String text)
    {
        this.text = text;
        return this;
    }

    @NonNull
    @Override
    protected Single<List<BaseVideoAsset>> getRequest()
    {
        // Ext ids are resolved to ids first; -1 means no filter and leaves the key out.
        return Single.zip(getCategoryRequest(), getGenreRequest(), new BiFunction<Integer, Integer, RequestSource>()
        {
            @Override
            public RequestSource apply(@NonNull Integer categoryID, @NonNull Integer genreID) throws Exception
            {
                return RequestSource.simple(
                        "text", text,
                        "category_id", categoryID > 0 ? categoryID : null,
                        "genre_id", genreID > 0 ? genreID : null
                );
            }
        })
                .map(searchRequestFunction)
                .map(BaseVideoAsset.mapFunction())
                .map(new Function<List<BaseVideoAsset>, List<BaseVideoAsset>>()
                {
                    @Override
                    public List<BaseVideoAsset> apply(@NonNull List<BaseVideoAsset> assets) throws Exception
                    {
                        List<BaseVideoAsset> list = new ArrayList<>();
                        for (BaseVideoAsset asset : assets)
                        {
                            if (limit != null && list.size() >= limit)
                                break;
                            if (checkMovie(asset))
                                list.add(asset);
                        }
                        return list;
                    }
                });
    }
}
