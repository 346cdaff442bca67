/*
 * Lays out the main menu: nine layout containers receive tiles in creation order, alongside
 * sign-out and settings buttons and spacer views sized from the style. Two kinds of marking are
 * kept apart. setSelection, also run on a tile click, sets the persistent selected look on one
 * tile. selectItem, deselectItems, selectSignOut and selectSettings move remote focus, drawn on
 * tiles through changeSelection and on the buttons through their foreground views.
 */
package ru.dalviza.sotalcloud.Menu.Module.MainMenu;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import ru.dalviza.sotalcloud.Menu.Base.BaseLayoutView;
import ru.dalviza.sotalcloud.R;
import ru.dalviza.sotalcloud.Utility.RemoteDeviceService;
import ru.dalviza.sotalcloud.Utility.Style.StyleService;
import ru.dalviza.sotalcloud.Utility.Style.ViewService;
import ru.dalviza.sotalcloud.Utility.View.ColorImageView;

public class MainMenuView extends BaseLayoutView {
    /**
     * Tile slots in fill order. Because of the modulo in createItem, a tenth tile would go back
     * into the first container.
     */
    private static final int[] containerList = {
            R.id.item_container1, R.id.item_container2, R.id.item_container3,
            R.id.item_container4, R.id.item_container5, R.id.item_container6,
            R.id.item_container7, R.id.item_container8, R.id.item_container9
    };

    private static final int[] buttonHorizontalSpaceList = {
            R.id.button_horizontal_space1, R.id.button_horizontal_space2
    };

    private static final int[] buttonVerticalSpaceList = {
            R.id.button_vertical_space1, R.id.button_vertical_space2, R.id.button_vertical_space3,
            R.id.button_vertical_space4, R.id.button_vertical_space5, R.id.button_vertical_space6
    };

    /**
     * Tiles in creation order; a tile's position in this list is the index the module's remote
     * navigation uses.
     */
    private final List<MainMenuItem> itemList = new ArrayList<>();
    @NonNull
    public final ColorImageView signOutButton;
    @NonNull private final View signOutForeground;
    @NonNull
    public final ColorImageView settingsButton;
    @NonNull private final View settingsForeground;

    public MainMenuView(@NonNull Context context) {
        super(context, R.layout.module_main_menu);

        signOutButton = findViewById(R.id.sign_out_button);
        signOutForeground = findViewById(R.id.sign_out_foreground);
        settingsButton = findViewById(R.id.settings_button);
        settingsForeground = findViewById(R.id.settings_foreground);
    }

    public void createItem(@DrawableRes int iconId, @Nullable String title, @NonNull final Runnable action) {
        // The slot and index are taken before the add, so the first tile goes into container 1
        // with index 0. The index is captured for the click listener.
        ViewGroup container = findViewById(containerList[itemList.size() % containerList.length]);
        final int index = itemList.size();
        MainMenuItem itemView = new MainMenuItem(context);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the clicked tile as selected, then runs the module action.
                setSelection(index);
                action.run();
            }
        });
        itemView.label.setText(title);
        itemView.iconView.setImageResource(iconId);
        container.addView(itemView);
        itemList.add(itemView);
    }

    @Override
    public void setStyle(@NonNull StyleService style) {
        // Each tile is restyled too, so tiles created earlier pick up the new style.
        super.setStyle(style);

        for (MainMenuItem item : itemList)
            item.setStyle(style);
    }

    @Override protected void updateStyle() {
        super.updateStyle();

        for (int id : buttonHorizontalSpaceList)
            ViewService.changeViewSize(findViewById(id), style.mainMenu.buttonRightMargin(), null);

        for (int id : buttonVerticalSpaceList)
            ViewService.changeViewSize(findViewById(id), null, style.mainMenu.buttonBottomMargin());

        ViewService.changeViewMargins(findViewById(R.id.container), style.mainMenu.buttonPadding());
        signOutButton.setColor(style.general.activeColor());
        settingsButton.setColor(style.general.activeColor());
    }

    public void setSelection(int index) {
        for (int i = 0; i < itemList.size(); ++i)
            itemList.get(i).setSelection(i == index);
    }

    void selectItem(int index) {
        for (int i = 0; i < itemList.size(); ++i)
            itemList.get(i).changeSelection(i == index);
        // Focusing a tile clears both button highlights, so focus is shown in only one place.
        signOutForeground.setBackground(null);
        settingsForeground.setBackground(null);
    }

    void deselectItems() {
        for (MainMenuItem item : itemList)
            item.changeSelection(false);
    }

    void selectSignOut() {
        // Only the foreground overlays change here; the module clears tile focus separately
        // through deselectItems.
        signOutForeground.setBackground(RemoteDeviceService.selectionBackground(style));
        settingsForeground.setBackground(null);
    }

    void selectSettings() {
        signOutForeground.setBackground(null);
        settingsForeground.setBackground(RemoteDeviceService.selectionBackground(style));
    }

    void clickOnItem(int index) {
        // An out-of-range index does nothing, for example Enter on a menu with no tiles at index
        // 0.
        if (index >= itemList.size())
            return;

        itemList.get(index).callOnClick();
    }
}
