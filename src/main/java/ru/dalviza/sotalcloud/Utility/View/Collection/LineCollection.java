package ru.dalviza.sotalcloud.Utility.View.Collection;

import android.content.Context;
import android.util.AttributeSet;

import ru.dalviza.sotalcloud.Utility.View.ViewContainer;

/**
 * Tag cloud: its children follow each other in lines that wrap at its width, each spaced by its
 * margins.
 */
public class LineCollection extends ViewContainer {

    public LineCollection(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
