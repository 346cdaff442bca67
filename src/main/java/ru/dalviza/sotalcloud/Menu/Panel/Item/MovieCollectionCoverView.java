/*
 * Shows one movie collection as a network-loaded image above a title label, with sizes and spacing
 * taken from the movieCollection part of the shared style. setInfo fills in the content.
 * updateStyle, overriding BaseLayoutView, applies the dimensions. getMarginInset reports the gap
 * to leave to the right of and below each cover.
 */
package ru.dalviza.sotalcloud.Menu.Panel.Item;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.widget.TextView;

import ru.dalviza.sotalcloud.Menu.Assets.MovieCollection;
import ru.dalviza.sotalcloud.Menu.Base.BaseLayoutView;
import ru.dalviza.sotalcloud.R;
import ru.dalviza.sotalcloud.Utility.Data.Inset;
import ru.dalviza.sotalcloud.Utility.Style.ViewService;
import ru.dalviza.sotalcloud.Utility.View.NetImageView;

public class MovieCollectionCoverView extends BaseLayoutView {
    @NonNull
    private final NetImageView imageView;

    @NonNull
    private final TextView titleLabel;

    public MovieCollectionCoverView(@NonNull Context context) {
        super(context, R.layout.panel_movie_collection_item);

        // Both children are looked up once, right after the super constructor has inflated the
        // item layout.
        imageView = findViewById(R.id.image_view);
        titleLabel = findViewById(R.id.title_label);
    }

    public void setInfo(@NonNull MovieCollection collection) {
        imageView.setLink(collection.imageLink);
        titleLabel.setText(collection.title);
    }

    @Override
    protected void updateStyle() {
        super.updateStyle();

        ViewService.changeViewSize(imageView, style.movieCollection.imageSize());
        // Only the vertical margins are set here; horizontal spacing between covers is reported
        // separately through getMarginInset.
        ViewService.changeViewMargins(imageView, new Rect(0, style.movieCollection.topPadding(), 0, style.movieCollection.bottomPadding()));
        imageView.setCornerRadius(style.movieCollection.cornerRadius());

        style.movieCollection.updateTitleLabel(context, titleLabel);
    }

    @NonNull
    @Override
    public Inset getMarginInset() {
        return new Inset(0, 0, style.movieCollection.rightMargin(), style.movieCollection.bottomMargin());
    }
}
