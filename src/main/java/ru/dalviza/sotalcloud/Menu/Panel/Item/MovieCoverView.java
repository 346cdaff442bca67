/*
 * Draws a video asset as a cover with a title, a subtitle and a progress bar. It extends
 * BaseCoverView, which gets the cover size and favorite-icon margins from the two hooks here.
 * setAsset lets the base class handle the asset first and then fills in the texts. updateStyle
 * sizes both labels and the progress bar to the cover width from style.movie and sets the heights
 * of the spacer views. Children are found by id on every call instead of being kept in fields, so
 * these ids must exist in the item layout.
 */
package ru.dalviza.sotalcloud.Menu.Panel.Item;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.widget.TextView;

import ru.dalviza.sotalcloud.Menu.Assets.BaseVideoAsset;
import ru.dalviza.sotalcloud.R;
import ru.dalviza.sotalcloud.Utility.Data.Inset;
import ru.dalviza.sotalcloud.Utility.Data.Size;
import ru.dalviza.sotalcloud.Utility.Style.ViewService;
import ru.dalviza.sotalcloud.Utility.View.ProgressBarView;

public class MovieCoverView extends BaseCoverView {
    public MovieCoverView(@NonNull Context context) {
        super(context, R.layout.panel_movie_item);
    }

    @Override
    public void setAsset(@NonNull BaseVideoAsset asset) {
        super.setAsset(asset);

        // Each call runs after the base class has processed the same asset.
        TextView titleLabel = findViewById(R.id.title_label);
        titleLabel.setText(asset.title);

        TextView descriptionLabel = findViewById(R.id.description_label);
        descriptionLabel.setText(asset.getSubtitle());

    }

    @NonNull
    @Override
    protected Size coverSize() {
        return style.movie.imageSize();
    }

    @NonNull
    @Override
    protected Rect favoriteIconMargins() {
        return new Rect(0, style.movie.favoriteTopMargin(), style.movie.favoriteRightMargin(), 0);
    }

    @Override
    protected void updateStyle() {
        super.updateStyle();

        TextView titleLabel = findViewById(R.id.title_label);
        {
            style.movie.updateTitleLabel(context, titleLabel);

            // The label width is set to the cover image width, so the text wraps under the image
            // rather than past it.
            ViewService.changeViewSize(titleLabel, style.movie.imageSize().width, null);
        }

        TextView descriptionLabel = findViewById(R.id.description_label);
        {
            style.movie.updateSubtitleLabel(context, descriptionLabel);

            ViewService.changeViewSize(descriptionLabel, style.movie.imageSize().width, null);
        }

        // These spacer views set the vertical gaps above the title, between title and subtitle,
        // and below the subtitle, using only their heights.
        ViewService.changeViewSize(findViewById(R.id.top_space), null, style.movie.titleTopMargin());
        ViewService.changeViewSize(findViewById(R.id.midle_space), null, style.movie.subtitleTopMargin());
        ViewService.changeViewSize(findViewById(R.id.bottom_space), null, style.movie.subtitleBottomMargin());

        // Runs after the label styling above so the title is measured with its final font. A title
        // that fits in the cover width gets one line plus extra space on the description; a longer
        // one gets two lines.
        restrainTitleLabel(R.id.title_label, R.id.description_label, style.movie.imageSize().width);

        ProgressBarView progressBar = findViewById(R.id.progress_bar);
        {
            progressBar.setProgressColor(style.movie.progressBarColor());
            progressBar.setBackgroundColor(style.movie.progressBarBackgroundColor());

            // The progress bar spans the cover width, and its height comes from the style.
            ViewService.changeViewSize(progressBar, style.movie.imageSize().width, style.movie.progressBarHeight());
            ViewService.changeViewMargins(progressBar, new Rect(0, 0, 0, style.movie.progressBarBottomMargin()));

            style.movie.updateProgressLabel(context, progressBar.label);
        }
    }

    @NonNull
    @Override
    public Inset getMarginInset() {
        return new Inset(0, 0, style.movie.rightMargin(), style.movie.bottomMargin());
    }
}
