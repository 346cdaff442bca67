/*
 * Text label for one tag, such as a genre title, styled from the item-info style: tag background,
 * equal padding on every side, and the same right and bottom margin.
 */
package ru.dalviza.sotalcloud.Menu.Module.Info;

import android.content.Context;
import android.graphics.Rect;
import android.widget.TextView;

import ru.dalviza.sotalcloud.AppDecisionConfig;
import ru.dalviza.sotalcloud.Menu.Assets.Genre;
import ru.dalviza.sotalcloud.Menu.Base.VisualElement;
import ru.dalviza.sotalcloud.R;

public class TagElement extends VisualElement {

    private final TextView textView;

    public TagElement(Context context) {
        this(context, new TextView(context));
    }

    /**
     * The public constructor creates the TextView; this one keeps it as both the base view and the
     * typed textView field.
     */
    private TagElement(Context context, TextView view) {
        super(context, view);

        this.textView = view;
    }

    @Override
    protected void updateViewStyle() {
        textView.setBackground(style.itemInfo.tagDrawable());
        // When the config flag is set, the text colour comes from the mainTextColor resource
        // instead of the style's primary text colour.
        if (AppDecisionConfig.forceAndroidResBackgroundColors) {
            textView.setTextColor(context.getResources().getColor(R.color.mainTextColor));
        } else {
            textView.setTextColor(style.general.primaryTextColor());
        }
        style.itemInfo.updateTagLabel(context, textView);
        int padding = style.itemInfo.tagPadding();
        textView.setPadding(padding, padding, padding, padding);
        changeViewMargins(view, new Rect(0, 0, style.itemInfo.tagRightMargin(), style.itemInfo.tagRightMargin()));
    }

    public void setGenre(Genre genre) {
        textView.setText(genre.title);
    }

    public void setText(String text) {
        textView.setText(text);
    }
}
