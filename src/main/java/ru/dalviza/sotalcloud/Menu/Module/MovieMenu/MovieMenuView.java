/*
 * Inflates the movie menu layout and fills its nine fixed containers with MainMenuItem buttons in
 * creation order. Buttons are kept in itemList, whose positions are the indexes the module uses
 * for remote selection and clicks. updateStyle sizes the spacer views and the outer container's
 * margins from the main menu style. setStyle pushes the style to each button.
 */
package ru.dalviza.sotalcloud.Menu.Module.MovieMenu;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import ru.dalviza.sotalcloud.Menu.Base.BaseLayoutView;
import ru.dalviza.sotalcloud.Menu.Module.MainMenu.MainMenuItem;
import ru.dalviza.sotalcloud.R;
import ru.dalviza.sotalcloud.Utility.Style.StyleService;
import ru.dalviza.sotalcloud.Utility.Style.ViewService;

public class MovieMenuView extends BaseLayoutView {
    /**
     * Containers in the order items fill them. Item n goes into entry n % 9, so a tenth item would
     * share the first container.
     */
    final private static int[] containerList = {
        R.id.item_container1,
        R.id.item_container2,
        R.id.item_container3,
        R.id.item_container4,
        R.id.item_container5,
        R.id.item_container6,
        R.id.item_container7,
        R.id.item_container8,
        R.id.item_container9
    };

    /**
     * Spacer views between columns, sized from the style's right button margin.
     */
    final private static int[] buttonHorizontalSpaceList = {
            R.id.button_horizontal_space1,
            R.id.button_horizontal_space2
    };

    /**
     * Spacer views between rows, sized from the style's bottom button margin.
     */
    final private static int[] buttonVerticalSpaceList = {
            R.id.button_vertical_space1,
            R.id.button_vertical_space2,
            R.id.button_vertical_space3,
            R.id.button_vertical_space4,
            R.id.button_vertical_space5,
            R.id.button_vertical_space6
    };

    private final List<MainMenuItem> itemList = new ArrayList<>();

    public MovieMenuView(@NonNull Context context) {
        super(context, R.layout.module_movie_menu);
    }

    public void createItem(@DrawableRes int icon, @Nullable String title, @NonNull final Runnable action) {
        ViewGroup parent = (ViewGroup) findViewById(containerList[itemList.size() % containerList.length]);
        // Captured before the add so the click listener knows this button's position in itemList.
        final int index = itemList.size();
        MainMenuItem button = new MainMenuItem(context);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap marks only this button selected before running the action.
                setSelection(index);
                action.run();
            }
        });
        button.label.setText(title);
        button.iconView.setImageResource(icon);
        parent.addView(button);
        itemList.add(button);
    }

    @Override
    public void setStyle(@NonNull StyleService style) {
        super.setStyle(style);
        // Buttons created before the style arrives get it here. The module calls this after every
        // createItem.
        for (MainMenuItem item : itemList) {
            item.setStyle(style);
        }
    }

    @Override
    protected void updateStyle() {
        super.updateStyle();
        for (int viewID : buttonHorizontalSpaceList) {
            // Column spacers get the margin as the first size argument and null as the second. Row
            // spacers below get the opposite.
            ViewService.changeViewSize(findViewById(viewID), style.mainMenu.buttonRightMargin(), null);
        }
        for (int viewID : buttonVerticalSpaceList) {
            ViewService.changeViewSize(findViewById(viewID), null, style.mainMenu.buttonBottomMargin());
        }
        ViewService.changeViewMargins(findViewById(R.id.container), style.mainMenu.buttonPadding());
    }

    /**
     * Tap path: only the item at selected gets setSelection(true). An out-of-range index clears
     * them all.
     */
    public void setSelection(int selected) {
        for (int i = 0; i < itemList.size(); ++i) {
            MainMenuItem item = itemList.get(i);
            item.setSelection(i == selected);
        }
    }

    // Remote control
    void selectItem(int selected) {
        // Remote path: the same loop as setSelection, but through changeSelection. An index past
        // the list leaves none highlighted.
        for (int i = 0; i < itemList.size(); ++i) {
            MainMenuItem item = itemList.get(i);
            item.changeSelection(i == selected);
        }
    }

    void deselectItems() {
        for (MainMenuItem item : itemList) {
            item.changeSelection(false);
        }
    }

    void clickOnItem(int index) {
        // Ignores indexes past the last item, so Center on an empty menu does nothing. A click
        // reuses the tap listener, which also runs setSelection.
        if (index >= itemList.size()) return;
        itemList.get(index).callOnClick();
    }
}
