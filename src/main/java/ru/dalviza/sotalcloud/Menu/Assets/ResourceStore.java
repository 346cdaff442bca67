/*
 * Holds the fixed array of Resources belonging to one asset and answers lookups by category or
 * type. A store can be built from a v1 JSON array, a list of ResourceV2 objects, a single stream
 * resource, or nothing. Lookups never return null: a missing match, including a null array, gives
 * Resource.nullObject or an empty list.
 */
package ru.dalviza.sotalcloud.Menu.Assets;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import ru.dalviza.sotalcloud.Utility.Data.JSON;

public class ResourceStore
{
    @Nullable
    private final Resource[] resourceList;

    ResourceStore(JSON json) throws Exception
    {
        // Resource.parse yields null for empty input, so the store then acts like the no-argument
        // one.
        resourceList = Resource.parse(json);
    }

    ResourceStore(ArrayList<BaseVideoAsset.ResourceV2> resources) throws Exception
    {
        Resource[] list = new Resource[resources.size()];
        int n = 0;
        for (BaseVideoAsset.ResourceV2 res : resources) {
            list[n] = new Resource(res);
            n++;
        }

        resourceList = list;
    }

    ResourceStore() {
        resourceList = null;
    }

    @NonNull
    public List<Resource> getListByName(@NonNull String name)
    {
        if (resourceList == null) {
            return new ArrayList<>();
        }

        List<Resource> result = new ArrayList<>();

        for (Resource res : resourceList) {
            // Case-insensitive exact match on category. A null category never matches.
            if (name.equalsIgnoreCase(res.category))
            {
                result.add(res);
            }
        }

        return result;
    }

    /**
     * Returns the first match in array order.
     */
    @NonNull
    public Resource getByCategory(@NonNull String category)
    {
        if (resourceList == null) {
            return Resource.nullObject;
        }

        for (Resource res : resourceList) {

            if (category.equalsIgnoreCase(res.category)) {
                return res;
            }
        }

        return Resource.nullObject;
    }

    /**
     * The type must contain the given text as a substring, and the category must be absent: null,
     * empty or the literal text "null". For example, type "hls_stream" with category "" matches
     * getByType("stream").
     */
    @NonNull
    public Resource getByType(@NonNull String type)
    {
        if (resourceList == null) {
            return Resource.nullObject;
        }

        for (Resource resource : resourceList)
        {
            if ( resource.type != null && resource.type.contains(type) )
            {
                if (resource.category == null
                        || resource.category.isEmpty()
                        || "null".equalsIgnoreCase(resource.category))
                {
                    return resource;
                }
            }
        }

        return Resource.nullObject;
    }

    @NonNull
    public Resource getPoster()
    {
        Resource result = getByCategory("poster");
        // The identity comparison works because lookups return the shared nullObject when nothing
        // matches.
        if (result != Resource.nullObject)
        {
            return result;
        }
        else
        {
            return getByCategory("poster_blueprint");
        }
    }

    @NonNull
    public List<Resource> getTrailers() {
        return getListByName("trailer");
    }

    @NonNull
    public Resource getSource()  {
        return getByType("stream");
    }

    /**
     * The passed resource itself is changed: its type becomes "stream" and its category "", so
     * getSource finds it through getByType.
     */
    ResourceStore(Resource source) throws Exception {
        List<Resource> sourceList = new ArrayList<>();
        sourceList.add(source);
        resourceList = sourceList.toArray( new Resource[sourceList.size()] );
        resourceList[0].type = "stream";
        resourceList[0].category = "";
    }
}
