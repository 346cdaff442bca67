/*
 * Shows one channel's schedule as a horizontal row of ProgramCover items, with spare covers pooled
 * across every panel in a static list. A panel starts hidden holding one invisible cover; show
 * fills one cover per schedule entry, reusing or creating covers as needed, and hide returns every
 * cover but the first to the shared pool. onStop releases all covers, the first included. Left and
 * Right move selection between covers once the selected cover has declined the key.
 */
package ru.dalviza.sotalcloud.Menu.CatchUp;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import ru.dalviza.sotalcloud.Menu.Assets.Schedule;
import ru.dalviza.sotalcloud.Menu.Base.VisualElement;
import ru.dalviza.sotalcloud.Menu.Panel.Item.ProgramCover;
import ru.dalviza.sotalcloud.Menu.Panel.ItemPanel.ScrollPanelView;
import ru.dalviza.sotalcloud.Menu.Panel.Panel;
import ru.dalviza.sotalcloud.Utility.Data.Inset;
import ru.dalviza.sotalcloud.Utility.RemoteDeviceService;

public class CatchUpPanel extends Panel<ScrollPanelView> {
    private final List<ProgramCover> coverList = new ArrayList<>();
    // covers released by hidden panels, reused by all panels
    private static final List<ProgramCover> coverQueue = new ArrayList<>();

    @NonNull private final List<Schedule> scheduleList;

    public CatchUpPanel(@NonNull Context context, @NonNull List<Schedule> scheduleList) {
        super(context, new ScrollPanelView(context));
        this.scheduleList = scheduleList;
        // One cover is created up front so the row always has a first cover for hide to make
        // invisible.
        createCover();
        hide(true);
    }

    @Override
    public void onStop() {
        // hide(false) releases the first cover too, returning every cover to the pool before the
        // panel's own children stop.
        hide(false);
        super.onStop();
    }

    @Override
    protected void updateViewStyle() {
        super.updateViewStyle();
        // Horizontal padding comes from the block style and vertical padding from the stripe
        // style.
        view.itemContainer().setPadding(new Inset(style.block.leftMargin(), style.stripe.topMargin(), style.block.rightMargin(), style.stripe.bottomMargin()));
    }

    @NonNull
    private ProgramCover createCover() {
        // Reuses a pooled cover when one is available, otherwise builds a new one. Covers pooled under
        // another context are dropped.
        if (coverQueue.size() > 0 && coverQueue.get(0).view.getContext() != context) coverQueue.clear();
        // Reuse takes from the front of the pool; addChild then brings the cover to this panel's
        // style, delegate and state.
        ProgramCover cover = coverQueue.size() > 0 ? coverQueue.remove(0) : new ProgramCover(context);
        coverList.add(cover);
        addChild(cover);
        view.itemContainer().addView(cover.view);
        return cover;
    }

    public void show() {
        if (scheduleList == null) return;

        for (int i=0; i< scheduleList.size(); i++) {
            Schedule schedule = scheduleList.get(i);
            // Covers past the ones already held are taken from the pool or created; for example,
            // five entries with one held cover reuse cover 0 and add four more.
            ProgramCover cover = coverList.size() > i ? coverList.get(i) : createCover();
            cover.view.setVisibility(View.VISIBLE);
            cover.setSchedule(schedule);
        }
    }

    public void hide() {
        hide(true);
    }

    // keeps the first (invisible) cover unless the whole row is released
    private void hide(boolean hideFullRow) {
        // The first cover is always hidden; with hideFullRow false the loop below also removes it.
        coverList.get(0).view.setVisibility(View.INVISIBLE);
        // Runs from the end so remove(i) leaves lower indices in place; a lower bound of 1 keeps
        // cover 0 in the row.
        for (int i = coverList.size()-1; i>=(hideFullRow ? 1 : 0); i--) {
            ProgramCover cover = coverList.remove(i);
            removeChild(cover);
            view.itemContainer().removeView(cover.view);
            // Released covers go to the shared pool, where any panel's createCover can take them.
            coverQueue.add(cover);
        }
    }

    @Override
    @Nullable
    protected List<? extends VisualElement> selectionList() {
        return coverList;
    }

    @Override
    public boolean handleRemoteKey(RemoteDeviceService.Key key, int action, KeyEvent event) {
        if (super.handleRemoteKey(key, action, event)) {
            return true;
        }

        switch (key) {
            case Left:
                return selectPrevious();
            case Right:
                return selectNext();
            default:
                return false;
        }
    }
}
