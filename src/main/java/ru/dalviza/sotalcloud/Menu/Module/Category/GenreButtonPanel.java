/*
 * Keeps a horizontal row of GenreButtons in step with a genre list, reusing buttons across calls.
 * When a button is selected, the panel passes its genre to the abstract changeGenre and deselects
 * the others. setGenres marks the first button selected and applies its genre directly. Remote
 * Left and Right move the selection, and scrollToView keeps the chosen button inside the
 * horizontal scroll view.
 */
package ru.dalviza.sotalcloud.Menu.Module.Category;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import ru.dalviza.sotalcloud.Menu.Assets.Genre;
import ru.dalviza.sotalcloud.Menu.Base.VisualElement;
import ru.dalviza.sotalcloud.Utility.RemoteDeviceService;
import ru.dalviza.sotalcloud.Utility.View.CustomHorizontalScrollView;

public abstract class GenreButtonPanel extends VisualElement<ViewGroup> {
    private final List<GenreButton> buttonList = new ArrayList<>();
    private CustomHorizontalScrollView customHorizontalScrollView;


    protected GenreButtonPanel(@NonNull Context context, @NonNull ViewGroup container, @Nullable CustomHorizontalScrollView customHorizontalScrollView) {
        super(context, container);
        this.customHorizontalScrollView = customHorizontalScrollView;
    }

    public void setGenres(final @NonNull List<Genre> genreList) {
        // Buttons past the new list's length are hidden rather than removed so a later, longer
        // list can reuse them; the next loop creates and appends only the missing ones.
        for (int buttonIndex = 0; buttonIndex < buttonList.size(); buttonIndex++) {
            if (buttonIndex < genreList.size()) {
                buttonList.get(buttonIndex).show();
            } else {
                buttonList.get(buttonIndex).hide();
            }
        }

        for (int buttonIndex = buttonList.size(); buttonIndex < genreList.size(); buttonIndex++) {
            GenreButton button = new GenreButton(context);
            addChild(button);
            view.addView(button.view);
            buttonList.add(button);
        }

        // Every call replaces each listener so it captures the current genre; the first button
        // starts selected.
        for (int buttonIndex = 0; buttonIndex < genreList.size(); buttonIndex++) {
            final Genre genre = genreList.get(buttonIndex);
            final GenreButton button = buttonList.get(buttonIndex);
            button.setText(genre.title);
            button.setOnSelectListener(new Runnable() {
                @Override
                public void run() {
                    changeGenre(genre);
                    for (GenreButton item : buttonList) {
                        if (item == button) continue;
                        item.changeSelection(false);
                    }
                }
            });
            boolean isActive = buttonIndex == 0;
            button.changeSelection(isActive);
        }
        // changeSelection does not run the listener, so the first genre is passed to changeGenre
        // explicitly; an empty list applies nothing.
        if (genreList.size() > 0) {
            changeGenre(genreList.get(0));
        }
    }

    @Nullable
    @Override
    protected List<? extends VisualElement> selectionList() {
        return buttonList;
    }

    @Override
    public boolean handleRemoteKey(RemoteDeviceService.Key key, int keyCode, KeyEvent event) {
        boolean isHandled;
        if (super.handleRemoteKey(key, keyCode, event)) {
            isHandled = true;
        } else {
            switch (key) {
                case Left:
                    isHandled = selectPrevious();
                    break;
                case Right:
                    isHandled = selectNext();
                    break;
                default:
                    isHandled = false;
                    break;
            }
        }
        // After every key, handled or not, the current leaf selection is scrolled into view.
        VisualElement leafSelection = getLeafSelection();
        if (leafSelection != null) {
            scrollToView(leafSelection.view);
        }
        return isHandled;
    }

    /**
     * Compares screen x positions: if the view starts left of the scroll view, it scrolls left by
     * the gap; if the view's right edge overflows, it scrolls right by the overflow. Example:
     * scroll view at x 0, width 1000, view at x 950, width 100 gives scrollBy(50, 0).
     */
    public void scrollToView(@NonNull View view) {
        int[] location = {0, 0};
        view.getLocationOnScreen(location);
        int[] containerLocation = {0, 0};
        customHorizontalScrollView.getLocationOnScreen(containerLocation);
        if (location[0] < containerLocation[0]) {
            int scrollDelta = containerLocation[0] - location[0];
            customHorizontalScrollView.scrollBy(-scrollDelta, 0);
            return;
        }

        if (location[0] + view.getWidth() > containerLocation[0] + customHorizontalScrollView.getWidth()) {
            int scrollDelta = location[0] + view.getWidth() - containerLocation[0] - customHorizontalScrollView.getWidth();
            customHorizontalScrollView.scrollBy(scrollDelta, 0);
        }
    }

    /**
     * Receives the genre whenever a button is clicked or setGenres applies the first genre.
     */
    public abstract void changeGenre(@NonNull Genre genre);
}
