/*
 * A single main-menu tile with a label, an icon and an underline, inflated from a layout, whose
 * look follows the shared style and its own selected flag. updateStyle applies colours and sizes
 * from the style and then re-applies the selection look, so a restyle keeps the current state.
 * setSelection flips the flag and repaints only the parts that depend on it.
 */
package ru.dalviza.sotalcloud.Menu.Module.MainMenu;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import ru.dalviza.sotalcloud.Menu.Panel.Item.BaseSelectionView;
import ru.dalviza.sotalcloud.R;
import ru.dalviza.sotalcloud.Utility.Style.ViewService;
import ru.dalviza.sotalcloud.Utility.View.ColorImageView;

public class MainMenuItem extends BaseSelectionView {

    /**
     * The persistent selected mark set through setSelection. Remote-control focus is separate:
     * MainMenuView changes it with changeSelection.
     */
    private boolean isSelected = false;

    @NonNull
    public final TextView label;
    @NonNull
    public final View underline;
    @NonNull
    public final ColorImageView iconView;

    public MainMenuItem(Context context) {
        super(context, R.layout.main_menu_item);

        label = findViewById(R.id.label);
        underline = findViewById(R.id.underline);
        iconView = findViewById(R.id.icon);
    }

    @Override protected void updateStyle() {
        super.updateStyle();
        iconView.setColor(style.general.activeColor());
        ViewService.changeViewSize(iconView, style.mainMenu.buttonIconSize());
        ViewService.changeViewSize(underline, null, style.mainMenu.titleUnderlineThickness());
        ViewService.changeViewSize(findViewById(R.id.title_vertical_space), null, style.mainMenu.titleTopMargin());

        // Re-applied after the size changes so that a restyle keeps the selected or unselected
        // colours and border.
        updateSelectionStyle();
    }

    private void updateSelectionStyle() {
        if (isSelected) {
            style.mainMenu.updateHighlightButtonTitle(context, label);
            underline.setBackgroundColor(style.mainMenu.titleUnderlineColor());
            setBackground(style.mainMenu.buttonHighlightBorder());
        } else {
            style.mainMenu.updateButtonTitle(context, label);
            // Colour 0 is fully transparent, so the underline keeps its place in the layout but is
            // not visible while the tile is unselected.
            underline.setBackgroundColor(0);
            setBackground(style.mainMenu.buttonBorder());
        }
    }

    public void setSelection(boolean isSelected) {
        this.isSelected = isSelected;
        updateSelectionStyle();
    }
}
