package ru.dalviza.sotalcloud.Utility;

import android.content.res.ColorStateList;
import android.support.annotation.ColorInt;

/**
 * Button text color: the second color while pressed, focused or selected, the first otherwise.
 */
public class ButtonTextStateColor extends ColorStateList {
    public ButtonTextStateColor(@ColorInt int color, @ColorInt int activeColor) {
        super(new int[][]{
                        {android.R.attr.state_pressed},
                        {android.R.attr.state_focused},
                        {android.R.attr.state_selected},
                        {}},
                new int[]{activeColor, activeColor, activeColor, color});
    }
}
