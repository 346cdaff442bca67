/*
 * Holds one cover per episode of the current season, tracks the selected episode and tells its
 * delegate whenever that selection is set. setSeason rebuilds the covers; a click, or Center on
 * the focused cover, stores the episode, notifies the delegate and moves the border to that cover.
 * Left and Right keys the base class declines go to selectPrevious and selectNext.
 */
package ru.dalviza.sotalcloud.Menu.Module.Info.Series;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import ru.dalviza.sotalcloud.Menu.Assets.SeriesEpisode;
import ru.dalviza.sotalcloud.Menu.Assets.SeriesPackage;
import ru.dalviza.sotalcloud.Menu.Base.VisualElement;
import ru.dalviza.sotalcloud.Menu.Panel.Item.ProgramCover;
import ru.dalviza.sotalcloud.Utility.RemoteDeviceService;

public class EpisodeContainer extends VisualElement<EpisodeContainerView> {

    /**
     * Covers for the current season in episode order; also returned as the selection list.
     */
    private final List<ProgramCover> itemList = new ArrayList<>();

    @Nullable
    public Delegate episodeDelegate;
    @Nullable
    private SeriesEpisode selectedEpisode;

    protected EpisodeContainer(@NonNull Context context, @NonNull EpisodeContainerView view) {
        super(context, view);
    }

    private void addItem (final SeriesEpisode episode) {

        final ProgramCover item = new ProgramCover(context, episode);

        addChild(item);
        view.addView(item.view);
        itemList.add(item);
        // Compared by reference, so the border shows only when this is the same episode object
        // stored by setSelectedEpisode.
        item.setBorderVisibility(episode == selectedEpisode);

        item.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                setSelectedEpisode(episode);
                updateSelection(item);

            }
        });
    }

    public void setSeason (SeriesPackage.Season season) {

        // Clears the old covers from both the view and itemList before adding the new season's, so
        // both hold only the new covers.
        view.removeAllViews();
        itemList.clear();

        for (SeriesEpisode episode : season.episodeList) {

            addItem(episode);
        }

    }

    /**
     * Notifies the delegate on every call, including null or an unchanged episode; borders are not
     * touched here.
     */
    public void setSelectedEpisode(@Nullable SeriesEpisode episode) {

        selectedEpisode = episode;

        if (episodeDelegate != null) {
            episodeDelegate.changeSelection();
        }
    }

    @Nullable
    public SeriesEpisode getSelectedEpisode() {
        return selectedEpisode;
    }

    private void updateSelection (ProgramCover currentItem) {

        for (ProgramCover item : itemList) {

            item.setBorderVisibility(item == currentItem);
        }
    }

    public interface Delegate {
        void changeSelection();
    }

    @Nullable
    @Override
    protected List<? extends VisualElement> selectionList() {
        return itemList;
    }

    @Override
    public boolean handleRemoteKey(RemoteDeviceService.Key key, int repeat, KeyEvent keyEvent) {

        VisualElement currentElement = getTvSelection();

        // Center is checked before the base class sees the key and acts as a click on the focused
        // cover.
        if (key == RemoteDeviceService.Key.Center && currentElement != null) {

            currentElement.view.callOnClick();

            return true;
        }

        boolean selectionEnded = super.handleRemoteKey(key, repeat, keyEvent);

        if (selectionEnded) {
            return true;
        }

        switch (key) {
            case Left:
                return selectPrevious();
            case Right:
                return selectNext();
        }

        return false;
    }

}
