/*
 * Inflates the episode browser layout and exposes its episode container, season button row and
 * season info label to EpisodeBrowser, which reads them directly. updateStyle applies horizontal
 * block margins to all three, and updateSeasonTitle writes the chosen season's summary line.
 */
package ru.dalviza.sotalcloud.Menu.Module.Info.Series;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.dalviza.sotalcloud.Menu.Assets.SeriesPackage;
import ru.dalviza.sotalcloud.Menu.Base.BaseLayoutView;
import ru.dalviza.sotalcloud.R;
import ru.dalviza.sotalcloud.Utility.Data.LocaleService;
import ru.dalviza.sotalcloud.Utility.Style.ViewService;

public class EpisodeBrowserView extends BaseLayoutView {

    @NonNull
    final EpisodeContainerView episodeContainer;
    @NonNull
    final TextView infoLabel;
    @NonNull
    final ViewGroup navigationBar;

    public EpisodeBrowserView(@NonNull Context context) {
        super(context, R.layout.panel_episode_browser);

        episodeContainer = findViewById(R.id.episode_container);
        navigationBar = findViewById(R.id.season_navigator_bar);
        infoLabel = findViewById(R.id.season_info_label);

    }

    @Override
    protected void updateStyle() {
        super.updateStyle();

        episodeContainer.setStyle(style);

        // The season row alone also gets vertical margins from the series style; the label and
        // episode list keep zero top and bottom.
        ViewService.changeViewMargins(navigationBar, new Rect(style.block.leftMargin(), style.series.seasonBarTopMargin(), style.block.rightMargin(), style.series.seasonBarBottomMargin()));
        ViewService.changeViewMargins(infoLabel, new Rect(style.block.leftMargin(), 0, style.block.rightMargin(), 0));
        ViewService.changeViewMargins(episodeContainer, new Rect(style.block.leftMargin(), 0, style.block.rightMargin(), 0));

    }

    void updateSeasonTitle (SeriesPackage.Season season) {

        // The year comes from the first episode, so it is printed only when the season has
        // episodes. For index 2 with ten episodes the text is the SEASON_ string, then "2 / <year>
        // / 10", then the _EPISODES string.
        if (season.episodeList.size() > 0) {
            infoLabel.setText(LocaleService.getText(context, "SEASON_") + season.index + " / " + season.episodeList.get(0).year + " / " + season.episodeList.size() + LocaleService.getText(context, "_EPISODES"));
        } else {
            infoLabel.setText(LocaleService.getText(context, "SEASON_") + season.index + " / " + season.episodeList.size() + LocaleService.getText(context, "_EPISODES"));
        }

    }
}
