/*
 * A genre label that acts as a toggle. A click selects it, recolors it and runs the select
 * listener; changeSelection only sets the state and color, and the owning panel uses it to
 * deselect the other buttons.
 */
package ru.dalviza.sotalcloud.Menu.Module.Category;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import ru.dalviza.sotalcloud.Menu.Base.VisualElement;
import ru.dalviza.sotalcloud.Menu.Panel.Item.BaseSelectionView;
import ru.dalviza.sotalcloud.R;

public class GenreButton extends VisualElement<BaseSelectionView> {
    private boolean isSelect = false;
    private @NonNull final View selection;
    private @NonNull final TextView label;
    private Runnable selectListener;

    public GenreButton(Context context) {
        super(context, new BaseSelectionView(context, R.layout.genre_button));
        selection = view.findViewById(R.id.genre_selection);
        label = view.findViewById(R.id.genre_label);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click on an already selected button does nothing, so the listener runs only on
                // a change from unselected to selected.
                if (isSelect) return;
                isSelect = true;
                updateColor();
                if (selectListener != null) selectListener.run();
            }
        });
    }

    public void show() {
        view.setVisibility(View.VISIBLE);
    }

    public void hide() {
        view.setVisibility(View.GONE);
    }

    public void setText(String text) {
        label.setText(text);
    }

    public void setOnSelectListener(Runnable selectListener) {
        this.selectListener = selectListener;
    }

    @Override
    protected void updateViewStyle() {
        super.updateViewStyle();
        updateColor();
    }

    public void changeSelection(boolean isSelect) {
        // Unlike a click, this never runs the select listener.
        this.isSelect = isSelect;
        updateColor();
    }

    private void updateColor() {
        // Selected: white text on a rounded fill in the style's active color. Unselected: text in
        // the active color with no fill.
        if (isSelect) {
            label.setTextColor(Color.WHITE);
            GradientDrawable background = new GradientDrawable();
            background.setColor(style.general.activeColor());
            background.setCornerRadius(30);
            selection.setBackground(background);
        } else {
            label.setTextColor(style.general.activeColor());
            selection.setBackground(null);
        }
    }

    @Override
    public void enableTVSelection() {
        super.enableTVSelection();
        // Moving the TV focus onto the button clicks it, so focusing a genre also selects it.
        view.callOnClick();
    }
}
