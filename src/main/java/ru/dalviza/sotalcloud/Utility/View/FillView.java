package ru.dalviza.sotalcloud.Utility.View;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Full-screen frame that the login forms are built on; overlays and panels are stacked into it.
 */
public class FillView extends FrameLayout {

    public FillView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
