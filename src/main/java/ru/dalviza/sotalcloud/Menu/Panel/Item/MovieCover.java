/*
 * Panel item that wraps a MovieCoverView and holds one video asset. setAsset stores the asset and
 * passes it on to the view. A tap pushes an info module onto the stack, and the asset's concrete
 * type decides which module that is.
 */
package ru.dalviza.sotalcloud.Menu.Panel.Item;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ru.dalviza.sotalcloud.Menu.Assets.BaseVideoAsset;
import ru.dalviza.sotalcloud.Menu.Assets.Movie;
import ru.dalviza.sotalcloud.Menu.Assets.SeriesPackage;
import ru.dalviza.sotalcloud.Menu.Controller.ModuleDelegate;
import ru.dalviza.sotalcloud.Menu.Fabric.ModuleType;

public class MovieCover extends PanelItem<MovieCoverView> {
    @Nullable
    private BaseVideoAsset asset;

    /**
     * With this constructor the asset stays null until setAsset is called, so taps do nothing
     * until then.
     */
    public MovieCover(@NonNull Context context) {
        super(context, new MovieCoverView(context));
    }

    public MovieCover(@NonNull Context context, @NonNull BaseVideoAsset asset) {
        this(context);
        setAsset(asset);
    }

    public void setAsset(@NonNull BaseVideoAsset asset) {
        this.asset = asset;

        view.setAsset(asset);
    }

    @Nullable
    public BaseVideoAsset getAsset() {
        return asset;
    }

    @Override
    public void onTap() {
        // A null asset, or one that is neither a Movie nor a SeriesPackage, makes a tap do
        // nothing.
        if (asset instanceof Movie) {
            delegate.addModule(ModuleType.MovieInfo, ModuleDelegate.StackType.Stack, this.asset);
        } else if (asset instanceof SeriesPackage) {
            delegate.addModule(ModuleType.SeriesInfo, ModuleDelegate.StackType.Stack, this.asset);
        }
    }
}
