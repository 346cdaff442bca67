/*
 * Feeds a spinner with genre choices taken from a channel list, for filtering the EPG. The
 * constructor gathers each distinct genre once into genreList, behind a leading null entry that
 * stands for "all channels". Every getter and both rendering paths index into that one list, so
 * positions in the spinner match list indexes. Both view builders style the label through the EPG
 * style and show either the genre title or the localized all-channels text.
 */
package ru.dalviza.sotalcloud.Menu.Module.EPG;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.dalviza.sotalcloud.Menu.Assets.Channel;
import ru.dalviza.sotalcloud.Menu.Assets.Genre;
import ru.dalviza.sotalcloud.Menu.Panel.Base.SpinnerPanelAdapter;
import ru.dalviza.sotalcloud.R;
import ru.dalviza.sotalcloud.Utility.Data.LocaleService;
import ru.dalviza.sotalcloud.Utility.Style.StyleService;

public class GenreFilterAdapter extends SpinnerPanelAdapter {
    @NonNull
    private final Context context;
    @NonNull
    private final StyleService.EPG style;
    /**
     * Index 0 is always null (the all-channels choice) and the genres follow in first-seen order;
     * the list is filled once, in the constructor.
     */
    private final List<Genre> genreList = new ArrayList<>();

    //--------------------------------------------------------------------------------------------
    // MARK: Initialize

    public GenreFilterAdapter(@NonNull Context context, @NonNull StyleService.EPG style, @NonNull List<Channel> channelList) {
        super(context, R.layout.custom_spinner_dropdown_item);
        this.context = context;
        this.style = style;
        parseGenres(channelList);
    }

    //--------------------------------------------------------------------------------------------
    // MARK: Getters

    @Nullable
    public List<Genre> getGenres() {
        // Returns the live internal list, not a copy, so callers that change it also change what
        // the spinner shows.
        return genreList;
    }

    @Nullable
    public Genre getGenre(int position) {
        // Position 0 returns null, meaning no genre filter; an index outside the list throws from
        // List.get.
        return genreList.get(position);
    }

    @Override
    protected void updateView(@NonNull View view, int position) {
        TextView textView = (TextView) view;
        style.updateGenreSelectionLabel(context, textView);
        Genre genre = genreList.get(position);
        if (genre != null) {
            textView.setText(genre.title);
        } else {
            // The null entry has no title, so it is labelled with the locale string for all
            // channels.
            textView.setText(LocaleService.shared.getCurrentLocale(context).value("epg_all_channels"));
        }
    }

    @Override
    public int getCount() {
        return genreList.size();
    }

    @Override
    public Object getItem(int position) {
        Genre genre = getGenre(position);
        // The all-channels entry is returned as the Integer 0 rather than null.
        if (genre == null) return 0;
        return genre;
    }

    @Override
    public long getItemId(int position) {
        // The all-channels entry and any genre whose id is 0 both report id 0.
        Genre genre = getGenre(position);
        if (genre != null) {
            return genre.id;
        }
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Builds a fresh label on every call and ignores convertView, so no view is reused between
        // rows.
        TextView textView = new TextView(context);
        style.updateGenreSelectionLabel(context, textView);
        Genre genre = genreList.get(position);
        if (genre != null) {
            textView.setText(genre.title);
        } else {
            textView.setText(LocaleService.shared.getCurrentLocale(context).value("epg_all_channels"));
        }
        return textView;
    }

    //--------------------------------------------------------------------------------------------
    // MARK: Private

    private void parseGenres(@NonNull List<Channel> channelList) {
        // The null sentinel goes in first so it ends up at position 0. Duplicates are skipped
        // through List.contains, which compares by Genre.equals. For example, channels with genres
        // [g1, g2] and [g2, g3] give [null, g1, g2, g3].
        genreList.add(null);
        for (Channel channel : channelList) {
            for (Genre genre : channel.genreList) {
                if (!genreList.contains(genre)) {
                    genreList.add(genre);
                }
            }
        }
    }
}
