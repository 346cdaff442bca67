/*
 * Inflates the genre module layout. The banner, genre button and asset containers are looked up
 * once, in the constructor. The two scroll views are looked up again on every getter call.
 * setBanner swaps the banner content, and scrollToView scrolls the genre scroll view vertically so
 * that a given view becomes fully visible.
 */
package ru.dalviza.sotalcloud.Menu.Module.Category;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import ru.dalviza.sotalcloud.Menu.Base.BaseLayoutView;
import ru.dalviza.sotalcloud.R;
import ru.dalviza.sotalcloud.Utility.View.CustomHorizontalScrollView;
import ru.dalviza.sotalcloud.Utility.View.CustomVerticalScrollView;
import ru.dalviza.sotalcloud.Utility.View.ViewContainer;

public class GenreModuleView extends BaseLayoutView {
    @NonNull
    public final ViewGroup bannerContainer;

    @NonNull
    public final ViewGroup genreButtonContainer;
    @NonNull
    public final ViewContainer assetContainer;

    public GenreModuleView(@NonNull Context context) {
        super(context, R.layout.module_genre);
        bannerContainer = (ViewGroup) findViewById(R.id.banner_container);
        genreButtonContainer = (ViewGroup) findViewById(R.id.genre_button_container);
        assetContainer = (ViewContainer) findViewById(R.id.asset_container);
    }

    @NonNull
    public CustomVerticalScrollView getAssetScrollView() {
        return (CustomVerticalScrollView) findViewById(R.id.asset_scroll);
    }

    @NonNull
    public CustomHorizontalScrollView getGenreScrollView() {
        return (CustomHorizontalScrollView) findViewById(R.id.genre_scroll);
    }

    /**
     * The container is cleared first, so it holds at most the one view passed in, and passing null
     * simply empties it.
     */
    public void setBanner(@Nullable View view) {
        bannerContainer.removeAllViews();
        if (view != null) bannerContainer.addView(view);
    }

    /**
     * This compares on-screen y positions. If the view's top is above the scroll view's top, it
     * scrolls up by that gap. If the view's bottom is below the scroll view's bottom, it scrolls
     * down by the overhang. A view that is already fully inside causes no scroll.
     */
    public void scrollToView(@NonNull View bottomView) {
        int[] topViewLocation = new int[2];
        topViewLocation[0] = topViewLocation[1] = 0;
        bottomView.getLocationOnScreen(topViewLocation);

        int[] scrollViewLocation = new int[2];
        scrollViewLocation[0] = scrollViewLocation[1] = 0;
        getGenreScrollView().getLocationOnScreen(scrollViewLocation);

        if (topViewLocation[1] < scrollViewLocation[1]) {
            int scrollHeight = scrollViewLocation[1] - topViewLocation[1];
            getGenreScrollView().scrollBy(0, -scrollHeight);
        } else if (topViewLocation[1] + bottomView.getHeight() > scrollViewLocation[1] + getGenreScrollView().getHeight()) {
            // Example: the scroll view sits at y 100 with height 300, so its bottom is 400. A view
            // at y 380 with height 50 ends at 430, so the offset is 380 + 50 - 100 - 300 = 30
            // pixels down.
            int viewHeightOffset = topViewLocation[1] + bottomView.getHeight() - scrollViewLocation[1] - getGenreScrollView().getHeight();
            getGenreScrollView().scrollBy(0, viewHeightOffset);
        }
    }
}
