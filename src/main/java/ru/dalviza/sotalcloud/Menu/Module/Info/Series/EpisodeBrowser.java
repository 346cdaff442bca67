/*
 * Shows a series' seasons as a row of buttons above the episodes of the chosen season, and reports
 * each chosen episode to a delegate. prepare must run first: it loads the package's episodes, then
 * asks for the current episode and marks it selected, and only then builds the season buttons and
 * shows the first season. Clicking a season button highlights it and swaps the episode list.
 * Selecting an episode reaches the delegate through EpisodeContainer's changeSelection callback.
 */
package ru.dalviza.sotalcloud.Menu.Module.Info.Series;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableObserver;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.CompletableSource;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import ru.dalviza.sotalcloud.Menu.Assets.SeriesEpisode;
import ru.dalviza.sotalcloud.Menu.Assets.SeriesPackage;
import ru.dalviza.sotalcloud.Menu.Base.VisualElement;
import ru.dalviza.sotalcloud.Menu.Panel.Panel;
import ru.dalviza.sotalcloud.Net.SeriesRequest;
import ru.dalviza.sotalcloud.Utility.AppLog;
import ru.dalviza.sotalcloud.Utility.RemoteDeviceService;

public class EpisodeBrowser extends Panel<EpisodeBrowserView> {

    @NonNull
    private final SeriesBrowserPanel seriesBrowserPanel;
    @NonNull
    private final EpisodeContainer episodeContainer;
    @NonNull
    private final SeriesPackage seriesPackage;
    /**
     * Receives selected episodes; null until setDelegate, and changes made before then are
     * replayed only if an episode is selected at that moment.
     */
    @Nullable
    private Delegate delegate;

    public EpisodeBrowser(Context context, @NonNull SeriesPackage seriesPackage) {
        super(context, new EpisodeBrowserView(context));


        seriesBrowserPanel = new SeriesBrowserPanel(context, view.navigationBar);
        addChild(seriesBrowserPanel);

        episodeContainer = new EpisodeContainer(context, view.episodeContainer);
        addChild(episodeContainer);

        this.seriesPackage = seriesPackage;

        //Setup delegate

        episodeContainer.episodeDelegate = new EpisodeContainer.Delegate() {
            @Override
            public void changeSelection() {

                SeriesEpisode episode = episodeContainer.getSelectedEpisode();

                if (delegate != null && episode != null) {
                    delegate.didSelectEpisode(episode);
                }

            }
        };
    }

    @NonNull
    @Override
    public Completable prepare () {
        // Chained so each step starts only after the previous completes: the season data from
        // loadEpisodesRequest must exist before setupInfo reads seasonList.
        return seriesPackage.loadEpisodesRequest().andThen(loadEpisode()).andThen(new CompletableSource() {
            @Override
            public void subscribe(@NonNull CompletableObserver observer) {

                setupInfo();

                observer.onComplete();
            }
        });
    }

    /**
     * Never fails: if the current-episode request errors, the error is logged and the Completable
     * still completes, so prepare goes on to build the seasons without a selection.
     */
    private Completable loadEpisode () {

        return Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(@NonNull final CompletableEmitter emitter) throws Exception {

                SeriesRequest.create(seriesPackage).currentEpisode(context).subscribe(new Consumer<SeriesEpisode>() {
                    @Override
                    public void accept(@NonNull SeriesEpisode episode) throws Exception {

                        // Set before setupInfo fills the episode list, so addItem can draw the
                        // border on the matching cover; it also fires the delegate if one is
                        // attached.
                        episodeContainer.setSelectedEpisode(episode);

                        emitter.onComplete();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable error) throws Exception {

                        AppLog.error(error);
                        emitter.onComplete();
                    }
                });
            }
        });
    }

    private void setupInfo () {

        createNavigationBar();

        selectSeason(0);
    }

    /**
     * Adds one button per season in seasonList order, labelled with the season's index and episode
     * count; each click highlights that button and loads its season.
     */
    private void createNavigationBar () {

        for (final SeriesPackage.Season season : seriesPackage.seasonList) {

            final SeasonNavigationButton button = new SeasonNavigationButton(context);

            button.setSeasonIndex(season.index);
            button.setSeasonSize(season.episodeList.size());

            seriesBrowserPanel.addItem(button);

            button.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    seriesBrowserPanel.selectItem(button);
                    selectSeason(season);
                }
            });

        }
    }

    /**
     * Index form used for the initial display. With an empty seasonList the season is skipped, but
     * selectItem still runs and, finding no buttons, highlights nothing.
     */
    private void selectSeason (int index) {

        if (seriesPackage.seasonList.size() > index) {

            selectSeason(seriesPackage.seasonList.get(index));

        }

        seriesBrowserPanel.selectItem(index);
    }

    private void selectSeason (SeriesPackage.Season season) {

        view.updateSeasonTitle(season);

        updateSeriesList(season);
    }

    private void updateSeriesList (SeriesPackage.Season season) {

        episodeContainer.setSeason(season);

    }

    /**
     * Replays the current selection at once, so a delegate attached after loadEpisode has run
     * still learns the selected episode.
     */
    public void setDelegate(@NonNull Delegate delegate) {
        this.delegate = delegate;

        //Init state

        SeriesEpisode episode = episodeContainer.getSelectedEpisode();

        if (episode != null) {
            delegate.didSelectEpisode(episode);
        }
    }

    public interface Delegate {
        void didSelectEpisode (@NonNull SeriesEpisode episode);
    }

    /**
     * Two entries in fixed order: the season row, then the episode list.
     */
    @Nullable
    @Override
    protected List<? extends VisualElement> selectionList() {
        List<VisualElement> list = new ArrayList<>();

        list.add(seriesBrowserPanel);
        list.add(episodeContainer);

        return list;
    }

    @Override
    public boolean handleRemoteKey(RemoteDeviceService.Key key, int repeat, KeyEvent keyEvent) {

        boolean handled = super.handleRemoteKey(key, repeat, keyEvent);

        if (handled) {
            return true;
        }

        // Up and Down are tried only after the base class has declined the key; other keys return
        // false.
        switch (key) {
            case Up:
                return selectPrevious();
            case Down:
                return selectNext();
        }

        return false;
    }

}
