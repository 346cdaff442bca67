/*
 * Info panel for a series that adds trailers, cast and an episode browser to the base item panel,
 * and acts as the browser's delegate. Each selected episode is saved as the current one, put on
 * the cover and played. The info text switches to the episode from the second selection on. Its
 * key selection list is the base list with the browser added at the end.
 */
package ru.dalviza.sotalcloud.Menu.Module.Info.Series;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import ru.dalviza.sotalcloud.Menu.Assets.SeriesEpisode;
import ru.dalviza.sotalcloud.Menu.Assets.SeriesPackage;
import ru.dalviza.sotalcloud.Menu.Base.VisualElement;
import ru.dalviza.sotalcloud.Menu.Module.Info.ItemInfoPanel;
import ru.dalviza.sotalcloud.Net.SeriesRequest;
import ru.dalviza.sotalcloud.Utility.Data.LocaleService;

public class SeriesInfoPanel extends ItemInfoPanel implements EpisodeBrowser.Delegate {

    @NonNull
    private final EpisodeBrowser episodeBrowser;
    @NonNull
    private final SeriesPackage seriesPackage;
    /**
     * False for the first didSelectEpisode call, so the initial selection leaves the series info
     * in place; true afterwards.
     */
    private boolean needToUpdateInfo = false;

    public SeriesInfoPanel(Context context, @NonNull SeriesPackage series) {
        super(context, series);

        seriesPackage = series;

        createTrailers(series.resourceStore.getTrailers(), series.resourceStore.getPoster());
        createCast(series.personList);

        episodeBrowser = new EpisodeBrowser(context, series);
        initEpisodeBrowser(series);

        view.setType(LocaleService.shared.getCurrentLocale(context).value("menu_series"));
    }

    private void initEpisodeBrowser (@NonNull SeriesPackage series) {

        addChild(episodeBrowser);

        view.episodeBrowserContainer().addView(episodeBrowser.view);

        episodeBrowser.setDelegate(this);
    }

    @Override
    public void didSelectEpisode(@NonNull SeriesEpisode episode) {

        // Fire-and-forget: the result and any error of the save are not observed.
        SeriesRequest.create(seriesPackage).changeCurrentEpisode(context, episode).subscribe();

        cover.changeAsset(seriesPackage);

        if (needToUpdateInfo) {
            setInfo(episode, true);
        }

        needToUpdateInfo = true;

        cover.playAsset();
    }

    @Nullable
    @Override
    protected List<? extends VisualElement> selectionList() {

        List<VisualElement> list = new ArrayList<>(super.selectionList());
        list.add(episodeBrowser);

        return list;
    }
}
