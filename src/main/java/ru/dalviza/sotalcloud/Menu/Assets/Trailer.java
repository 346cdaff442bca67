package ru.dalviza.sotalcloud.Menu.Assets;

import android.support.annotation.NonNull;

/**
 * A trailer played as an asset of its own: the trailer resource becomes its stream, and it keeps
 * the id and title of the asset it belongs to.
 */
public class Trailer extends BaseVideoAsset
{
    public Trailer(@NonNull Resource trailer, @NonNull String title, int assetId)
    {
        super(assetId, title, null, 0, 0L);
        try
        {
            resourceStore = new ResourceStore(trailer);
        }
        catch (Exception e)
        {
            // The single-resource store only re-labels the resource and does not fail.
            throw new IllegalStateException(e);
        }
    }
}
