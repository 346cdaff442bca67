/*
 * Divider placed between tags: a plain View tagSeparatorWidth wide with wrap-content height, drawn
 * with the separator drawable and spaced with the same right and bottom margin as a tag.
 */
package ru.dalviza.sotalcloud.Menu.Module.Info;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.LinearLayout;

import ru.dalviza.sotalcloud.Menu.Base.VisualElement;

public class TagSeparator extends VisualElement {

    public TagSeparator(Context context) {
        super(context, new View(context));
    }

    @Override
    protected void updateViewStyle() {
        changeViewMargins(view, new Rect(0, 0, style.itemInfo.tagRightMargin(), style.itemInfo.tagRightMargin()));
        changeViewSize(view, style.itemInfo.tagSeparatorWidth(), LinearLayout.LayoutParams.WRAP_CONTENT);
        view.setBackground(style.itemInfo.tagSeparatorDrawable());
    }
}
