/*
 * Card view for a recorded program that shows a title, a date/time/duration line, a once-or-always
 * mode label, a channel logo and a cover image. setInfo fills the content from a Record.
 * updateStyle, called from the base class, resizes and restyles the subviews from the shared style
 * object. isLayoutMarker is written by RecordCover and changes only the margins reported by
 * getMarginInset.
 */
package ru.dalviza.sotalcloud.Menu.Panel.Item;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.widget.TextView;

import ru.dalviza.sotalcloud.Menu.Assets.Record;
import ru.dalviza.sotalcloud.Menu.Assets.Resource;
import ru.dalviza.sotalcloud.R;
import ru.dalviza.sotalcloud.Utility.Data.Date.DateService;
import ru.dalviza.sotalcloud.Utility.Data.Inset;
import ru.dalviza.sotalcloud.Utility.Style.ViewService;
import ru.dalviza.sotalcloud.Utility.View.ColorImageView;
import ru.dalviza.sotalcloud.Utility.View.NetImageView;
import ru.dalviza.sotalcloud.Utility.View.ProgressBarView;

public class RecordCoverView extends BaseCoverView {
	/**
	 * When true, getMarginInset reserves twice the marker top padding below the card instead of
	 * the normal program bottom margin.
	 */
	public boolean isLayoutMarker = false;

	@NonNull final private TextView titleLabel;
	@NonNull final private TextView descriptionLabel;
	@NonNull final private TextView modeLabel;
	@NonNull final private NetImageView logoView;
	@NonNull final private NetImageView coverView;
	@NonNull final private ColorImageView recordModeIcon;
	
	/**
	 * Every subview is looked up once after panel_record_item is inflated. The non-null fields
	 * rely on that layout containing each of these ids.
	 */
	public RecordCoverView(@NonNull Context context) {
		super(context, R.layout.panel_record_item);

		this.titleLabel = (TextView) findViewById(R.id.title_label);
		this.descriptionLabel = (TextView) findViewById(R.id.description_label);
		this.modeLabel = (TextView) findViewById(R.id.type_label);
		this.logoView = (NetImageView) findViewById(R.id.channel_logo);
		this.coverView = (NetImageView) findViewById(R.id.program_preview);
		this.recordModeIcon = (ColorImageView) findViewById(R.id.record_icon);
	}

    public void setInfo(@NonNull Record record) {
        this.titleLabel.setText(record.program.title);
        // The description joins three parts with " / ": the record's date, its start time, and
        // then its duration.
        String info = DateService.getDateValue(context, record.time) + " / "
                + DateService.getTimeValue(context, record.time.start);
        String duration = DateService.getDurationValue(context, record.time.duration);
        info += " / " + duration;
        this.descriptionLabel.setText(info);

        // The label receives one of the two key strings as its text, chosen by isRecursive.
        String modeValue = (record.isRecursive) ? "record_always" : "record_once";
        this.modeLabel.setText(modeValue);
        updatePoster(record);
    }

    /**
     * With no program poster link, the cover shows the channel poster and the separate logo is
     * hidden, so the channel image appears only once. Otherwise the program poster fills the cover
     * and the channel poster is shown in the logo view.
     */
    private void updatePoster(@NonNull Record record) {
        Resource channelPoster = record.channel.resourceStore.getPoster();
        Resource programPoster = record.program.resourceStore.getPoster();

        if(programPoster.getLink() == null) {
            this.logoView.setVisibility(GONE);
            this.coverView.setResource(channelPoster);
        }
        else {
            this.logoView.setVisibility(VISIBLE);
            this.logoView.setResource(channelPoster);
            this.coverView.setResource(programPoster);
        }
    }
	
	@Override
	protected void updateStyle() {
		super.updateStyle();
		updateProgramStyle();
		updateRecordStyle();
	}

	/**
	 * Nearly every size here is taken from style.program.imageSize(). The title, the description
	 * and the progress bar are all given the cover's width, so the text block and the bar line up
	 * with the image.
	 */
	private void updateProgramStyle() {
		ViewService.changeViewSize(logoView, style.program.channelLogoSize());
		ViewService.changeViewMargins(logoView, new
                Rect(style.program.channelLogoLeftMargin(),
				style.program.channelLogoTopMargin(),0, 0));
		ViewService.changeViewSize(coverView, style.program.imageSize());

		style.program.updateTitleLabel(context, titleLabel);
		ViewService.changeViewSize(titleLabel, style.program.imageSize().width, null);
		style.program.updateSubtitleLabel(context, descriptionLabel);
		ViewService.changeViewSize(descriptionLabel, style.program.imageSize().width, null);

		// Spacer views carry the vertical gaps between title, description and mode rows, so those
		// gaps are set as spacer heights rather than margins.
		ViewService.changeViewSize(findViewById(R.id.title_space), null, style.record.titleTopMargin());
		ViewService.changeViewSize(findViewById(R.id.description_space), null, style.record.subtitleTopMargin());
		ViewService.changeViewSize(findViewById(R.id.mode_space), null, style.record.recordModeTopMargin());
		ViewService.changeViewSize(findViewById(R.id.bottom_space), null, style.record.subtitleBottomMargin());

		// The title is restrained against the record-mode container within the cover width.
		this.restrainTitleLabel(R.id.title_label, R.id.record_mode_container, style.program.imageSize().width);
		
		// The progress bar and its label are styled with the program colours, the program height
		// and a bottom margin.
		ProgressBarView progressBar = (ProgressBarView) findViewById(R.id.progress_bar);
		progressBar.setProgressColor(style.program.progressBarColor());
		progressBar.setBackgroundColor(style.program.progressBarBackgroundColor());
		ViewService.changeViewSize(progressBar, style.program.imageSize().width, style.program.progressBarHeight());
		ViewService.changeViewMargins(progressBar, new Rect(0, 0, 0, style.program.progressBarBottomMargin()));
		style.program.updateProgressLabel(context, progressBar.label);
	}

	private void updateRecordStyle() {
		// The style's recordModeLeftMargin is placed in the right slot of the icon's margin
		// rectangle.
		ViewService.changeViewMargins(recordModeIcon, new Rect(0, 0, style.record.recordModeLeftMargin(), 0));
		style.record.updateRecordModeLabel(context, modeLabel);
	}
	
	@NonNull
	@Override
	public Inset getMarginInset() {
		// The right inset is the larger of the program right margin and twice the marker left
		// margin. For example, with a right margin of 20 and a marker left margin of 12, it is
		// max(20, 24) = 24.
		int bottom = isLayoutMarker ? style.record.markerTopPadding() * 2 : style.program.bottomMargin();
		return new Inset(0, 0, Math.max(style.program.rightMargin(), style.record.markerLeftMargin() * 2), bottom);
	}
}
