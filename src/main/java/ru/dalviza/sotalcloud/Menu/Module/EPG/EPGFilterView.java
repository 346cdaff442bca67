/*
 * Builds the EPG filter bar, which holds a genre picker and a date label with a click action.
 * updateGenreFilter uses a config flag to choose one of two genre pickers: a text label that opens
 * an alert list dialog, or a Spinner. Both build a GenreFilterAdapter from the channel list and
 * pass the chosen genre, or null for "all", to the caller's GenreFilterHandler. Field initializers
 * run only after the BaseLayoutView constructor returns, so every findViewById lookup happens
 * after that constructor has been given the epg_filter_panel layout.
 */
package ru.dalviza.sotalcloud.Menu.Module.EPG;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;

import ru.dalviza.sotalcloud.AppDecisionConfig;
import ru.dalviza.sotalcloud.Menu.Assets.Channel;
import ru.dalviza.sotalcloud.Menu.Assets.Genre;
import ru.dalviza.sotalcloud.Menu.Base.BaseLayoutView;
import ru.dalviza.sotalcloud.R;
import ru.dalviza.sotalcloud.Utility.Data.Date.DateBuilder;
import ru.dalviza.sotalcloud.Utility.Data.LocaleService;
import ru.dalviza.sotalcloud.Utility.Style.ViewService;

public class EPGFilterView extends BaseLayoutView
{
	/**
	 * Receives the picked genre; null means no genre filter, from either the "all" entry or an
	 * empty spinner selection.
	 */
	public interface GenreFilterHandler
	{
		void changeGenreFilter(@Nullable Genre value);
	}

	/**
	 * Day and month as two digits and the year as four, separated by dots.
	 */
	private final static String dateFormat = "dd.MM.yyyy";

	@NonNull
	private final View genreFilter = findViewById(R.id.genre_filter);
	@NonNull
	public final Spinner genreFilterLabel = (Spinner) findViewById(R.id.genre_filter_label);
	@NonNull
	public final TextView genreFilterLabelTextView = (TextView) findViewById(R.id.genre_filter_label_text_view);
	@NonNull
	public final View genreFilterForeground = findViewById(R.id.genre_filter_foreground);
	@NonNull
	public final View dateFilter = findViewById(R.id.date_filter);
	@NonNull
	private final TextView dateFilterLabel = (TextView) findViewById(R.id.date_filter_label);
	@NonNull
	public final View dateFilterForeground = findViewById(R.id.date_filter_foreground);

	public EPGFilterView(@NonNull Context context)
	{
		super(context, R.layout.epg_filter_panel);
	}

	/**
	 * Each call replaces the previous click listener, so only the last action runs on a tap.
	 */
	public void setDateFilterAction(final @NonNull Runnable action)
	{
		dateFilter.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v) { action.run(); }
		});
	}

	@Override
	protected void updateStyle()
	{
		super.updateStyle();
		// Only the genre block's left margin and the date block's right margin come from the
		// style; the other sides are set to zero.
		ViewService.changeViewMargins(genreFilter, new Rect(style.epg.genreSelectionLeftMargin(), 0, 0, 0));
		ViewService.changeViewMargins(dateFilter, new Rect(0, 0, style.epg.dateSelectionRightMargin(), 0));
		style.epg.updateDateSelectionLabel(context, dateFilterLabel);
	}

	public void updateGenreFilter(final @NonNull List<Channel> channels, final @NonNull GenreFilterHandler handler)
	{

		// The two branches show opposite views, so exactly one of the label and the spinner is
		// visible after this call.
		if (AppDecisionConfig.useAlertListDialogInsteadSpinners)
		{
			genreFilterLabelTextView.setVisibility(View.VISIBLE);
			genreFilterLabel.setVisibility(View.GONE);

			// The dialog path has no selection until the user picks, so the label starts on the
			// localized "all" title.
			final String titleAll = LocaleService.shared.getCurrentLocale(context).value("all_assets_title");
			genreFilterLabelTextView.setText(titleAll);
			style.epg.updateGenreSelectionLabel(context, genreFilterLabelTextView);

			// This adapter is attached to no view; the dialog uses it only as the ordered list of
			// genres and for lookups by position.
			final GenreFilterAdapter adapter = new GenreFilterAdapter(context, style.epg, channels);

			genreFilterLabelTextView.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					showGenreSelectAlert(context, adapter, handler);
				}
			});
			// Returning false lets every key event continue to the default handling, such as a
			// click on the remote's confirm key.
			genreFilterLabelTextView.setOnKeyListener(new View.OnKeyListener()
			{
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event)
				{
					return false;
				}
			});

		}
		else
		{
			genreFilterLabelTextView.setVisibility(View.GONE);
			genreFilterLabel.setVisibility(View.VISIBLE);

			final GenreFilterAdapter adapter = new GenreFilterAdapter(context, style.epg, channels);
			genreFilterLabel.setAdapter(adapter);
			// Positions map straight to adapter genres; a null genre from getGenre is passed on
			// unchanged and clears the filter.
			genreFilterLabel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
			{
				@Override public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
				{
					final Genre genre = adapter.getGenre(pos);
					handler.changeGenreFilter(genre);
				}

				@Override public void onNothingSelected(AdapterView<?> parent)
				{
					handler.changeGenreFilter(null);
				}
			});
		}
	}

	/**
	 * Builds a fresh list on every open, so it reflects the adapter's current genres; with a null
	 * genre list it shows nothing. Each genre adds exactly one row in order, so the dialog's which
	 * index matches adapter.getGenre positions.
	 */
	void showGenreSelectAlert(final Context context, final GenreFilterAdapter adapter, final @NonNull GenreFilterHandler handler){

		if(adapter.getGenres() == null)  return;

		final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(context, android.R.layout.select_dialog_singlechoice);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		for(Genre genre : adapter.getGenres()){
			// A null entry in the genre list is the "all" choice and is shown with the localized
			// "all" title.
			if(genre == null)
				arrayAdapter.add( LocaleService.shared.getCurrentLocale(context).value("all_assets_title"));
			else
				arrayAdapter.add(genre.title);
		}

		// Cancel only dismisses, leaving the label text and the active filter as they were.
		builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				final Genre genre = adapter.getGenre(which);
				// The label is updated before the handler is called, so it shows the new choice
				// even if the handler reloads the grid.
				if(genre == null)
				{
					final String titleAll = LocaleService.shared.getCurrentLocale(context).value("all_assets_title");
					genreFilterLabelTextView.setText(titleAll);
					handler.changeGenreFilter(null);
				}
				else
				{
					genreFilterLabelTextView.setText(genre.title);
					handler.changeGenreFilter(genre);
				}
			}
		});
		builder.create().show();
	}

	public void setDateFilterValue(@NonNull DateBuilder dateBuilder)
	{
		// The date is formatted through the DateBuilder with the context, then written to the
		// label; the tap action is set separately.
		final String text = dateBuilder.getFormattedDate(context, dateFormat);
		dateFilterLabel.setText(text);
	}
}
