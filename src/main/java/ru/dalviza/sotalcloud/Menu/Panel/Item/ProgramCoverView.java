/*
 * Cover view for a program: title, description, progress bar and a poster, with an optional
 * channel logo over it and an optional border. It can be filled from a video asset or from a
 * schedule entry. Both paths end in updatePoster, which decides between the program poster, the
 * channel poster and the logo. updateStyle applies sizes, margins, colors and label styles from
 * style.program. Child views are looked up once in the constructor and kept in fields.
 */
package ru.dalviza.sotalcloud.Menu.Panel.Item;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import ru.dalviza.sotalcloud.Menu.Assets.BaseVideoAsset;
import ru.dalviza.sotalcloud.Menu.Assets.Channel;
import ru.dalviza.sotalcloud.Menu.Assets.Resource;
import ru.dalviza.sotalcloud.Menu.Assets.ResourceStore;
import ru.dalviza.sotalcloud.Menu.Assets.Schedule;
import ru.dalviza.sotalcloud.R;
import ru.dalviza.sotalcloud.Utility.Data.Date.DateService;
import ru.dalviza.sotalcloud.Utility.Data.Inset;
import ru.dalviza.sotalcloud.Utility.Style.ViewService;
import ru.dalviza.sotalcloud.Utility.View.NetImageView;
import ru.dalviza.sotalcloud.Utility.View.ProgressBarView;

public class ProgramCoverView extends BaseCoverView {
    @NonNull
    private final TextView titleLabel;
    @NonNull
    private final TextView descriptionLabel;

    @NonNull
    private final NetImageView logoView;
    @NonNull
    private final NetImageView coverView;

    @NonNull
    private final ProgressBarView progressBar;

    public ProgramCoverView(@NonNull Context context) {
        super(context, R.layout.panel_program_item);

        titleLabel = findViewById(R.id.title_label);
        descriptionLabel = findViewById(R.id.description_label);

        logoView = findViewById(R.id.channel_logo);
        coverView = findViewById(R.id.program_preview);

        progressBar = findViewById(R.id.progress_bar);

        // Both images are added to the inherited imageViewList, so the base class treats them
        // along with its other image views.
        imageViewList.add(logoView);
        imageViewList.add(coverView);

        // Covers start without a border; ProgramCover.setBorderVisibility can turn it on.
        setBorderVisibility(false);
    }

    public void setAssetInfo(@NonNull BaseVideoAsset asset) {
        // The base class gets the asset first. No channel is passed to updatePoster, so the logo
        // stays hidden and only the asset's own poster shows.
        setAsset(asset);

        titleLabel.setText(asset.itemTitle());
        descriptionLabel.setText(asset.subTitle());

        updatePoster(asset.resourceStore, null);
    }

    public void setScheduleInfo(@NonNull Schedule schedule) {
        titleLabel.setText(schedule.title);

        // The description reads date / start time / duration, each part formatted by DateService
        // from the schedule range.
        String description =
                DateService.getDateValue(context, schedule.range) + " / " +
                DateService.getTimeValue(context, schedule.range.start);

        description += " / " + DateService.getDurationValue(context, schedule.range.duration);

        descriptionLabel.setText(description);

        // The progress bar follows the schedule's time range, so its fill reflects how far the
        // broadcast has run.
        progressBar.setTimeRange(schedule.range);

        // The linked program's resources are used ahead of the schedule's own. The channel is
        // passed so the poster can fall back to the channel's poster or show it as a logo.
        updatePoster(schedule.program != null ? schedule.program.resourceStore : schedule.resourceStore, schedule.channel);
    }

    private void updatePoster(@NonNull ResourceStore store, @Nullable Channel channel) {
        // When a channel is given, this resource must be non-null, because its link is read below.
        Resource resource = store.getPoster();

        // No channel: own poster only
        if (null == channel) {
            logoView.setVisibility(View.GONE);
            coverView.setResource(resource);
        }
        // No program poster: channel poster instead
        else if (null == resource.getLink()) {
            logoView.setVisibility(View.GONE);
            coverView.setResource(channel.resourceStore.getPoster());
        }
        // Program poster + channel logo
        else {
            logoView.setVisibility(View.VISIBLE);
            logoView.setResource(channel.resourceStore.getPoster());
            coverView.setResource(resource);
        }
    }

    @Override
    protected void updateStyle() {
        super.updateStyle();

        updateScheduleStyle();
    }

    private void updateScheduleStyle() {
        // The logo gets its own size and is offset from the left and top edges.
        ViewService.changeViewSize(logoView, style.program.channelLogoSize());
        ViewService.changeViewMargins(logoView, new Rect(style.program.channelLogoLeftMargin(), style.program.channelLogoTopMargin(), 0, 0));

        ViewService.changeViewSize(coverView, style.program.imageSize());
        {
            // The border gets the same size as the cover image so that it outlines the cover
            // exactly.
            ViewService.changeViewSize(findViewById(R.id.cover_border), style.program.imageSize());
            findViewById(R.id.cover_border).setBackground(style.program.borderBackground());

            style.program.updateTitleLabel(context, titleLabel);
            ViewService.changeViewSize(titleLabel, style.program.imageSize().width, null);

            style.program.updateSubtitleLabel(context, descriptionLabel);
            ViewService.changeViewSize(descriptionLabel, style.program.imageSize().width, null);

            ViewService.changeViewSize(findViewById(R.id.top_space), null, style.program.titleTopMargin());
            ViewService.changeViewSize(findViewById(R.id.midle_space), null, style.program.subtitleTopMargin());
            ViewService.changeViewSize(findViewById(R.id.bottom_space), null, style.program.subtitleBottomMargin());

            // Runs after both labels are styled so the title is measured with its final font,
            // using the cover width as the limit.
            restrainTitleLabel(R.id.title_label, R.id.description_label, style.program.imageSize().width);
        }

        {
            progressBar.setProgressColor(style.program.progressBarColor());
            progressBar.setBackgroundColor(style.program.progressBarBackgroundColor());

            // The progress bar is as wide as the cover, and its height comes from the style.
            ViewService.changeViewSize(progressBar, style.program.imageSize().width, style.program.progressBarHeight());
            ViewService.changeViewMargins(progressBar, new Rect(0, 0, 0, style.program.progressBarBottomMargin()));

            style.program.updateProgressLabel(context, progressBar.label);
        }
    }

    public void setBorderVisibility(boolean visible) {
        // INVISIBLE rather than GONE keeps the border's space in the layout, so turning it on or
        // off does not shift the cover.
        findViewById(R.id.cover_border).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @NonNull
    @Override
    protected Rect favoriteIconMargins() {
        return new Rect(0, style.program.favoriteTopMargin(), style.program.favoriteRightMargin(), 0);
    }

    @NonNull
    @Override
    public Inset getMarginInset() {
        // Leaves room to the right of and below each program cover, the same way the other covers
        // do.
        return new Inset(0, 0, style.program.rightMargin(), style.program.bottomMargin());
    }
}
