/*
 * Row of season buttons that keeps them in insertion order, adds each to its own view, and marks
 * one as selected either by reference or by position. Left and Right keys the base class declines
 * go to selectPrevious and selectNext.
 */
package ru.dalviza.sotalcloud.Menu.Module.Info.Series;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import ru.dalviza.sotalcloud.Menu.Base.VisualElement;
import ru.dalviza.sotalcloud.Utility.RemoteDeviceService;

public class SeriesBrowserPanel extends VisualElement<ViewGroup>{

    private final List<SeasonNavigationButton> itemList = new ArrayList<>();

    protected SeriesBrowserPanel(@NonNull Context context, @NonNull ViewGroup view) {
        super(context, view);
    }

    public void addItem (SeasonNavigationButton button) {

        itemList.add(button);
        addChild(button);
        view.addView(button.view);
    }

    /**
     * Reference comparison; a button that is not in the row leaves every button cleared.
     */
    public void selectItem (SeasonNavigationButton currentButton) {

        for (SeasonNavigationButton button : itemList) {

            button.changeSelection(button == currentButton);
        }

    }

    /**
     * Selects by position: selectItem(1) with three buttons highlights the second and clears the
     * others; an index outside 0..size-1 clears them all.
     */
    public void selectItem (int index) {

        for (int i = 0; i < itemList.size(); i++) {

            itemList.get(i).changeSelection(i == index);
        }
    }

    @Nullable
    @Override
    protected List<? extends VisualElement> selectionList() {
        return itemList;
    }

    @Override
    public boolean handleRemoteKey(RemoteDeviceService.Key key, int repeat, KeyEvent keyEvent) {

        boolean handled = super.handleRemoteKey(key, repeat, keyEvent);

        if (handled) {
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
