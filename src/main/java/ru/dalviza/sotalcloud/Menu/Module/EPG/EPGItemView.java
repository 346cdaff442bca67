/*
 * Renders one programme cell: the title, the time range with genres, a poster logo, and catch-up
 * and recording badges. setContent fills the cell from a Schedule and keeps its interval for
 * getTimeInterval. updateRecordState can be called again later to refresh only the recording
 * badge. updateStyle takes colours, margins, padding, shadow and the logo size from the shared epg
 * style.
 */
package ru.dalviza.sotalcloud.Menu.Module.EPG;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Locale;

import ru.dalviza.sotalcloud.AppDecisionConfig;
import ru.dalviza.sotalcloud.Menu.Assets.Genre;
import ru.dalviza.sotalcloud.Menu.Assets.Resource;
import ru.dalviza.sotalcloud.Menu.Assets.Schedule;
import ru.dalviza.sotalcloud.Menu.Panel.Item.BaseSelectionView;
import ru.dalviza.sotalcloud.Net.RecordRequest;
import ru.dalviza.sotalcloud.R;
import ru.dalviza.sotalcloud.Utility.Data.Date.DateService;
import ru.dalviza.sotalcloud.Utility.Data.Inset;
import ru.dalviza.sotalcloud.Utility.Shadow.ShadowOption;
import ru.dalviza.sotalcloud.Utility.Shadow.ShadowView;
import ru.dalviza.sotalcloud.Utility.Style.ViewService;
import ru.dalviza.sotalcloud.Utility.View.ColorImageView;
import ru.dalviza.sotalcloud.Utility.View.NetImageView;

public class EPGItemView extends BaseSelectionView
{
	private boolean logoSizeIsAcceptable = true;
	private boolean logoContainPoster = true;

	@NonNull private final NetImageView logoView = (NetImageView) findViewById(R.id.logo_view);
	@NonNull private final TextView titleLabel = (TextView) findViewById(R.id.title_label);
	@NonNull private final TextView descriptionLabel = (TextView) findViewById(R.id.description_label);
	@NonNull private final ColorImageView catchupImageView = (ColorImageView) findViewById(R.id.catchup_image_view);
	@NonNull private final ColorImageView recordImageView = (ColorImageView) findViewById(R.id.record_image_view);
	@NonNull private final ColorImageView recordScheduledImageView = (ColorImageView) findViewById(R.id.record_schedule_image_view);

	/**
	 * Interval of the last schedule passed to setContent; it is null before the first call.
	 */
	@Nullable private DateService.Interval timeInterval;

	public EPGItemView(@NonNull Context context) { super(context, R.layout.epg_item); }

	@Override
	protected void updateStyle()
	{
		catchupImageView.setColor(style.general.activeColor());
		recordImageView.setColor(style.general.activeColor());
		recordScheduledImageView.setColor(style.general.activeColor());

		style.epg.updateTitleLabel(context, titleLabel);
		style.epg.updateSubtitleLabel(context, descriptionLabel);

		// Each cell takes half the spacing on every side, so two neighbours end up a full spacing
		// apart: for example, a spacing of 10 gives 5 per side and 10 between cells.
		final int spacing = style.epg.spacing() / 2;

		ShadowView shadowView = (ShadowView) findViewById(R.id.shadow_view);
		ShadowOption shadowOption = style.epg.shadow();
		if (shadowOption != null)
		{
			// The corner radius is fixed at 4 whatever the style says. The shadow radius is
			// subtracted so the shadow fits inside the margin: with spacing 5 and a shadowRadius
			// of 2.4, round gives 2, so the margin is 3.
			shadowOption.cornerRadius = 4;
			int margin = spacing - Math.round(shadowOption.shadowRadius);
			ViewService.changeViewMargins(shadowView, new Rect(margin, margin, margin, margin));
			shadowView.changeOption(shadowOption);
		}

		final View container = findViewById(R.id.container);
		// The flag chooses the app resource colour over the style's background colour.
		if(AppDecisionConfig.forceAndroidResBackgroundColors)
		{
			container.setBackgroundColor(getResources().getColor(R.color.mainBackgroundColor));
		}
		else {
			container.setBackgroundColor(style.general.backgroundColor());
		}
		final Inset padding = style.epg.itemPadding();
		container.setPadding(padding.left, padding.top, padding.right, padding.bottom);
		ViewService.changeViewMargins(container, new Rect(spacing, spacing, spacing, spacing));

		// The logo fits the row after the spacing and padding are removed, with twice that width.
		// For example, rowHeight 100, spacing 10 and vertical padding 8 give a logo 82 high and
		// 164 wide.
		final int size = style.epg.rowHeight() - style.epg.spacing() - padding.verticalInset();
		ViewService.changeViewSize(logoView, size * 2, size);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// The cell counts as wide enough when its width is at least twice its height, the same 2:1
		// ratio as the logo box.
		logoSizeIsAcceptable = getMeasuredWidth() >= getMeasuredHeight() * 2;
		updateLogoVisibility();

	}

	private void updateLogoVisibility()
	{
		// Calls setVisibility only when the logo is not already GONE.
		if (logoView.getVisibility() != GONE)
			logoView.setVisibility(GONE);
	}

	public void setContent(@NonNull Schedule schedule)
	{
		timeInterval = schedule.range;
		// A programme of 15 minutes or less, exactly 15 included, shows only "..." as its title
		// and no description.
		if (schedule.range.duration <= DateService.Minute * 15L)
		{
			titleLabel.setText("...");
			descriptionLabel.setText(null);
		}
		else
		{
			titleLabel.setText(schedule.program.title);
			descriptionLabel.setText(getDescription(schedule));
		}

		// The schedule's own poster comes first and the programme's poster is the fallback.
		// Resource.nullObject is compared by identity as the "no poster" marker.
		Resource scheduleLogo = schedule.resourceStore.getPoster();

		if(scheduleLogo == Resource.nullObject){
			Resource logo = schedule.program.resourceStore.getPoster();
			if(logo != Resource.nullObject)
				scheduleLogo = logo;
		}


		logoContainPoster = scheduleLogo != Resource.nullObject;
		logoView.setResource(scheduleLogo);
		// Both recording badges are hidden first, and updateRecordState then shows only the
		// recording badge if it applies; the scheduled-record badge stays hidden here.
		catchupImageView.setVisibility(!schedule.isCatchupAvailable ? GONE : VISIBLE);
		recordImageView.setVisibility(GONE);
		recordScheduledImageView.setVisibility(GONE);
		updateRecordState(schedule);
		updateLogoVisibility();
	}

	public void updateRecordState(@NonNull Schedule schedule)
	{
		if (RecordRequest.isRecording(schedule))
		{
			recordImageView.setVisibility(VISIBLE);
			// A recording that has started is fully opaque, and one not yet started is drawn at
			// half opacity.
			recordImageView.setAlpha(schedule.range.isStarted() ? 1.0f : 0.5f);
		}
		else
		{
			recordImageView.setVisibility(GONE);
		}
	}

	/**
	 * Produces "start - end" as HH:mm in the default locale, followed by " / " and the genres
	 * joined by ", ". For example: "09:00 - 10:30 / Drama, Comedy"; with no genres, only "09:00 -
	 * 10:30".
	 */
	private String getDescription(Schedule schedule)
	{
		final SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
		String result = dateFormat.format(schedule.range.startDate()) + " - "
				+ dateFormat.format(schedule.range.endDate());

		String genre = null;
		for (Genre genreItem : schedule.program.genreList)
		{
			if (genre == null)
				genre = genreItem.title;
			else
				genre += ", " + genreItem.title;
		}

		if (genre == null) return result;
		else return result + " / " + genre;
	}

	@Nullable
	public DateService.Interval getTimeInterval() { return timeInterval; }
}
