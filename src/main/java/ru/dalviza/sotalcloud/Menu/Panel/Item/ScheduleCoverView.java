/*
 * Card for a channel listing that shows the channel poster and up to three schedule lines. It also
 * shows a display-only seek bar with the elapsed time of the first entry. updateScheduleLabels
 * fills the lines from a Channel and calls updateProgramProgress for the first entry only.
 * updateStyle sizes the image and styles the labels, and it sets the container width from the
 * device type through getPanelWidth.
 */
package ru.dalviza.sotalcloud.Menu.Panel.Item;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.widget.SeekBar;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import ru.dalviza.sotalcloud.Menu.Assets.Channel;
import ru.dalviza.sotalcloud.Menu.Assets.Schedule;
import ru.dalviza.sotalcloud.R;
import ru.dalviza.sotalcloud.Utility.Data.Date.DateService;
import ru.dalviza.sotalcloud.Utility.Data.Inset;
import ru.dalviza.sotalcloud.Utility.Device;
import ru.dalviza.sotalcloud.Utility.Style.ViewService;
import ru.dalviza.sotalcloud.Utility.View.NetImageView;

public class ScheduleCoverView extends BaseSelectionView {
	@NonNull private final NetImageView imageView;
    SeekBar programProgressSeekBar;
	public ScheduleCoverView(@NonNull Context context) {
		super(context, R.layout.panel_schedule_item);
		this.imageView = (NetImageView) findViewById(R.id.icon_view);
        this.programProgressSeekBar= (SeekBar) findViewById(R.id.programProgressSeekBar);
        // Disabled and not clickable, the seek bar only displays progress and cannot be dragged.
        programProgressSeekBar.setClickable(false);
        programProgressSeekBar.setEnabled(false);
        style.customizeMiniEgpItemProgressSeekBar(programProgressSeekBar);

    }
	
	public void updateScheduleLabels(@NonNull Channel channel) {
		this.imageView.setResource(channel.resourceStore.getPoster());

		// Exactly three label slots exist. Entries past the third are ignored, and slots with no
		// entry have their text cleared.
		int[] labelIDs = { R.id.schedule1_label, R.id.schedule2_label, R.id.schedule3_label };
		for (int i = 0; i < labelIDs.length; ++i) {
			TextView label = (TextView) findViewById(labelIDs[i]);
			if(channel.scheduleList != null && channel.scheduleList.size() > i) {
				Schedule schedule = channel.scheduleList.get(i);
				// Each line reads "start - title". The linked program's title is used when a
				// program exists, and the schedule's own title otherwise.
				label.setText(DateService.getTimeValue(context, schedule.range.start) + " - " 
                        + (schedule.program != null ? schedule.program.title : schedule.title));
                // The seek bar is made visible here, and only for the first entry.
                if(i==0) {
                    programProgressSeekBar.setVisibility(VISIBLE);
                    updateProgramProgress(schedule);
                }
			} else {
				label.setText(null);
			}
		}

		// A null or empty list shows the empty label. INVISIBLE rather than GONE keeps the space
		// of whichever view is hidden.
		boolean isValid = channel.scheduleList != null && channel.scheduleList.size() > 0;
		findViewById(R.id.empty_label).setVisibility(isValid ? INVISIBLE : VISIBLE);
		findViewById(R.id.schedule_list).setVisibility(isValid ? VISIBLE : INVISIBLE);
	}

    public void updateProgramProgress(Schedule firstScheduleElement){
        // Progress is the current time minus the first entry's start converted from UTC to local
        // time, and the maximum is the entry's duration. Both are cast to int. Android's
        // ProgressBar clamps the progress to its range, so a start still in the future shows an
        // empty bar.
        long currentTime = System.currentTimeMillis();
        long scheduleStartTime = DateService.convertUtcTimeToLocal(firstScheduleElement.range.startDate())
                .getTime();
        long programProgress = currentTime - scheduleStartTime;

        DateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

        String programStartTime = dateFormat.format(DateService.convertUtcTimeToLocal
                (firstScheduleElement.range.startDate()));
        String currentTimeString = dateFormat.format(currentTime);

        programProgressSeekBar.setMax((int)firstScheduleElement.range.duration);
        programProgressSeekBar.setProgress((int) programProgress);
    }
	@Override protected void updateStyle() {
		super.updateStyle();

		ViewService.changeViewSize(imageView, style.myTV.imageSize());
		ViewService.changeViewMargins(imageView, new Rect(0, 0, style.myTV.listingItemInnerMargin(), 0));

		TextView schedule1 = (TextView) findViewById(R.id.schedule1_label);
		style.myTV.updateListingLabel(context, schedule1);
		// Only the first schedule line is bold.
		schedule1.setTypeface(schedule1.getTypeface(), Typeface.BOLD);

		TextView schedule2 = (TextView) findViewById(R.id.schedule2_label);
		style.myTV.updateListingLabel(context, schedule2);

		TextView schedule3 = (TextView) findViewById(R.id.schedule3_label);
		style.myTV.updateListingLabel(context, schedule3);

		TextView emptyLabel = (TextView) findViewById(R.id.empty_label);
		style.myTV.updateListingLabel(context, emptyLabel);

		int width = getPanelWidth();
		ViewService.changeViewSize(findViewById(R.id.container), width, null);
	}

	/**
	 * Only a bottom gap separates listing cards.
	 */
	@NonNull @Override public Inset getMarginInset() {
		return new Inset(0, 0, 0, style.myTV.listingItemBottomMargin());
	}

	/**
	 * The usable width is the screen width minus the block's left and right margins. On tablets
	 * and TVs a card takes a third of it; for example, 1920 − 60 − 60 = 1800 gives 600. Any other
	 * device type uses the full width.
	 */
	private int getPanelWidth() {
		int availableWidth =
				Device.getWidth() - style.block.leftMargin() - style.block.rightMargin();

		switch (Device.getType()) {
			case Tablet:
				return availableWidth / 3;
			case TV:
				return availableWidth / 3;
		}

		return availableWidth;
	}
}
