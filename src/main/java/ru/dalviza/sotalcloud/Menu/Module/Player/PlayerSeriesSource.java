/*
 * Player source for series: an episode browser in the top bar and the switch panel's previous/next
 * buttons change the current episode. Each change is sent to the server, and once that request
 * completes, the neighbouring episodes are worked out again. prepare asks the server for the
 * current episode and starts it. Playback itself goes through the PlayerSource delegate.
 */
package ru.dalviza.sotalcloud.Menu.Module.Player;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.functions.Action;
import io.reactivex.functions.Function;

import ru.dalviza.sotalcloud.Menu.Assets.SeriesEpisode;
import ru.dalviza.sotalcloud.Menu.Assets.SeriesPackage;
import ru.dalviza.sotalcloud.Menu.Module.Info.Series.EpisodeBrowser;
import ru.dalviza.sotalcloud.Net.SeriesRequest;
import ru.dalviza.sotalcloud.Utility.Style.StyleService;

public class PlayerSeriesSource extends PlayerSource {

    @NonNull private final Context context;
    @NonNull private final SeriesPackage seriesPackage;

    private SeriesEpisode episode;
    @Nullable private SeriesEpisode previousEpisode;
    @Nullable private SeriesEpisode nextEpisode;

    @NonNull
    public static PlayerSeriesSource create(@NonNull Context context, @NonNull SeriesPackage seriesPackage) {
        EpisodeBrowser episodeBrowser = new EpisodeBrowser(context, seriesPackage) {
            @Override
            public void setStyle(@NonNull StyleService style) {
                super.setStyle(style
                        .change("gen_primary_text_color", "#FFFFFFFF")
                        .change("gen_secondary_text_color", "#FFFFFFFF")
                );
            }
        };
        return new PlayerSeriesSource(context, episodeBrowser, seriesPackage);
    }

    private PlayerSeriesSource(
            @NonNull Context context,
            @NonNull EpisodeBrowser topBarPanel,
            @NonNull SeriesPackage seriesPackage)
    {
        super(topBarPanel);

        this.context = context;
        this.seriesPackage = seriesPackage;

        // Picking an episode in the browser records it and plays it.
        topBarPanel.setDelegate(new EpisodeBrowser.Delegate() {
            @Override
            public void didSelectEpisode(@NonNull SeriesEpisode episode) {
                changeEpisode(episode);
                playAsset(episode);
            }
        });
    }

    /**
     * episode is set at once, but previousEpisode and nextEpisode are updated only when the server
     * request completes and a switch panel is attached, so buttons can briefly point to the old
     * neighbours.
     */
    private void changeEpisode(@NonNull final SeriesEpisode episode) {
        this.episode = episode;

        SeriesRequest.create(seriesPackage)
                .changeCurrentEpisode(context, episode)
                .subscribe(new Action() {
                    @Override
                    public void run() throws Exception {
                        if (switchPanel != null) {
                            previousEpisode = seriesPackage.episodeBefore(episode);

                            // A missing neighbour hides its button; an existing one shows its
                            // title.
                            if (previousEpisode == null) {
                                switchPanel.hidePreviousAssetButton();
                            } else {
                                switchPanel.showPreviousAssetTitle(previousEpisode.itemTitle());
                            }

                            nextEpisode = seriesPackage.episodeAfter(episode);

                            if (nextEpisode == null) {
                                switchPanel.hideNextAssetButton();
                            } else {
                                switchPanel.showNextAssetTitle(nextEpisode.itemTitle());
                            }
                        }
                    }
                });
    }

    @Override
    @NonNull
    public Completable prepare() {
        // The current episode from the server is recorded and played; the base prepare runs only
        // after the play request completes.
        return SeriesRequest.create(seriesPackage).currentEpisode(context)
                .flatMapCompletable(new Function<SeriesEpisode, CompletableSource>() {
                    @Override
                    public CompletableSource apply(@NonNull SeriesEpisode episode) throws Exception {
                        changeEpisode(episode);
                        return playAssetRequest(episode);
                    }
                })
                .andThen(super.prepare());
    }


    @Override
    public void moveToPreviousAsset() {
        // Does nothing at the first episode or before neighbours are known; moveToNextAsset does
        // the same for the last episode.
        if (previousEpisode == null)
            return;

        changeEpisode(previousEpisode);
        // changeEpisode has already set episode to the earlier one, so this plays the new episode.
        playAsset(episode);
    }

    @Override
    public void moveToNextAsset() {
        if (nextEpisode == null)
            return;

        changeEpisode(nextEpisode);
        playAsset(episode);
    }
}
